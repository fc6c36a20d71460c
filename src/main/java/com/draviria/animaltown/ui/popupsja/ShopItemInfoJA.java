/*
 * A shop item info popup whose initializeAll rebuilds all of its content. It clears, adds a title
 * from the upper-cased asset name and a subtitle made of the LEVEL text, a space and currentLevel.
 * It then has the parent build the image, detail and final containers and adds the final container
 * with padding.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

public class ShopItemInfoJA extends ShopItemInfo {

    public ShopItemInfoJA(String assetId, Integer currentLevel) {
        super(assetId, currentLevel);
    }

    public ShopItemInfoJA(UserAsset userAsset){
        super(userAsset);
    }

    @Override
    protected void initializeAll() {
        // Clearing first keeps a repeated initializeAll from duplicating the title and containers.
        clear();
        initTitleSubTitleAndCloseButton(Utility.toUpperCase(asset.name), LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), UiText.LEVEL.getText()+ " " + currentLevel, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        initializeImageContainer();
        initializeDetailContainer();
        initFinalContainer();
        this.add(finalContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY_SIX.getValue()).padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue());
        // Both white shadows are applied only after the title call has run in this method.
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);
    }

}
