/*
 * Shop popup that builds each category tab through the parent's getShopCategory and fixes the
 * label style to HYBREA_18.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.Shop;

/**
 * Shop Popup listing up different asset available for purchase.
 */
public class ShopFR extends Shop{



    /**
     * Get shop category.
     */
    protected VerticalContainer getShopCategory(WidgetId widgetId, TextureAssetImage categoryImage, AssetCategory category) {
        // Forwards the same widget id, image and category to the four-argument overload.
        return getShopCategory(widgetId, categoryImage, category, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
    } 
}
