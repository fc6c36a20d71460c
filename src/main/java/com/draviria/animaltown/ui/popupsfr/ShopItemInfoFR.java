/*
 * Info popup for a single shop asset that keeps both parent constructors and changes only the
 * description layout, by passing SEVENTY to the parent's two-argument addDescriptionLabel.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.user.UserAsset;

/**
 * * Shop item Info active Popup listing up individual asset.* 
 */
public class ShopItemInfoFR extends ShopItemInfo{

    /**
     * @param assetId
     * @param currentLevel
     */
    public ShopItemInfoFR(String assetId, Integer currentLevel) {
        super(assetId, currentLevel);
    }
    public ShopItemInfoFR(UserAsset userAsset) {
        super(userAsset);
    }

    protected void addDescriptionLabel(Container detailContainer){
        addDescriptionLabel(detailContainer, UIProperties.SEVENTY.getValue());
    }
}
