/*
 * Sets up an upgrade popup whose subtitle is the upper-cased level word plus the current level. It
 * uses the blue close button with explicit offsets, then puts the asset name in the title before
 * running the shared initialize step.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

public class UpgradePopUpKO extends UpgradePopUp {
    public UpgradePopUpKO(UpgradableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeAll() {
        String subTitle = UiText.LEVEL.getText().toUpperCase()+currentLevel;
        // The title starts empty; the asset name is set once the title label has been created.
        initTitleSubTitleAndCloseButtonIntl("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle ,LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName(), UiAsset.CLOSE_BUTTON_BLUE,
                UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.SIX .getValue(), (int) -UIProperties.SIX .getValue(), (int) UIProperties.TWO.getValue(), (int) UIProperties.THIRTEEN.getValue(), (int) UIProperties.THIRTY.getValue());
        titleLabel.setText(asset.name, true,true,false);
        // Runs last, so the title and subtitle are already in place when the rest of the popup is
        // built.
        initialize();
    }

}
