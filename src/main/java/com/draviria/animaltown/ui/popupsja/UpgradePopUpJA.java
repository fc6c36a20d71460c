/*
 * JA variant of the upgrade popup that builds its header through the internationalised
 * title/subtitle initializer. It puts the asset name into the title afterwards and supplies a
 * fixed white 14-point button style for the start button.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

public class UpgradePopUpJA extends UpgradePopUp {
    public UpgradePopUpJA(UpgradableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeAll() {
        // The uppercased level text and the number are joined with nothing between them. Any
        // spacing must therefore come from the LEVEL text itself.
        String subTitle = UiText.LEVEL.getText().toUpperCase() + currentLevel;
        // The title is passed as an empty string here because the real text is written into
        // titleLabel on the next line, after this call has set up the header.
        initTitleSubTitleAndCloseButtonIntl("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle, LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName(), UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.SIX.getValue(), (int) -UIProperties.SIX.getValue(), (int) UIProperties.TWO.getValue(), (int) UIProperties.THIRTEEN.getValue(), (int) UIProperties.THIRTY.getValue());
        // Must run after the header initializer, since that call is what sets up the title label
        // being written to.
        titleLabel.setText(asset.name,true,true,false);
        // Body content is built only after the header is in place.
        initialize();
    }

    /**
     * Delegates to the two-argument overload so every start button in this popup uses the same
     * white Hybrea 14 style, whatever the disabled flag.
     */
    protected Container getStartButtonContainer(boolean disabled){
        return getStartButtonContainer(disabled, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
}
