/*
 * Shop item tile with the pending-item widget id that shows the spinner sprite animation while an
 * item is pending.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.animation.SpriteAnimator;
import com.draviria.animaltown.ui.animation.UiAnimationAsset;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

public class ShopItemAnimation extends VerticalContainer {

    /**
     * Name of the sprite animation that the spinner plays.
     */
    public static String SPINNER = "pending_item";

    public ShopItemAnimation() {
        super(UiAsset.SHOP_ITEM_TILE, WidgetId.SHOP_PENDING_ITEM);
        add(new SpriteAnimator(SPINNER, UiAnimationAsset.DOOBER_ANIME));
    }
}
