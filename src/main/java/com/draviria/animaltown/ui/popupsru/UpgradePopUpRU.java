/*
 * Builds the upgrade popup's header and supplies fixed 14-point white text styles for its start
 * button and lock panel. initializeAll creates the title, level subtitle and blue close button
 * before filling in the title text, then runs the shared initialize step.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

public class UpgradePopUpRU extends UpgradePopUp {

    public UpgradePopUpRU(UpgradableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeAll() {
        // The subtitle is the upper-cased level text joined directly to currentLevel with no
        // separator.
        String subTitle = UiText.LEVEL.getText().toUpperCase() + currentLevel;
        // The title starts empty because titleLabel must exist before it can be set; the asset
        // name is written into it on the next line.
        initTitleSubTitleAndCloseButtonIntl("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName(), UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.TWO.getValue(), (int) -UIProperties.SIX.getValue(), (int) UIProperties.SIX.getValue(), (int) UIProperties.THIRTEEN.getValue(), (int) UIProperties.THIRTY.getValue());
        titleLabel.setText(asset.name, true, true, false);
        // initialize runs last so the rest of the popup is laid out after the header exists.
        initialize();
    }

    @Override
    protected Container getStartButtonContainer(boolean disabled) {
        return getStartButtonContainer(disabled, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));

    }

    @Override
    protected Container getLockContainer(Config.DependencyContext context) {
        return getLockContainer(KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE), context);
    }
}
