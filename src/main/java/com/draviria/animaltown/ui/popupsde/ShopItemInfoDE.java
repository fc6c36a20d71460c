/*
 * Shop item info popup whose description label is added through the parent's two-argument
 * addDescriptionLabel with the SEVENTY spacing value; both constructors only forward to the
 * parent.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.user.UserAsset;

public class ShopItemInfoDE extends ShopItemInfo {
    public ShopItemInfoDE(String assetId, Integer currentLevel) {
        super(assetId, currentLevel);
    }

    public ShopItemInfoDE(UserAsset userAsset) {
        super(userAsset);
    }

    @Override
    protected void addDescriptionLabel(Container detailContainer) {
        addDescriptionLabel(detailContainer, UIProperties.SEVENTY.getValue());

    }
}
