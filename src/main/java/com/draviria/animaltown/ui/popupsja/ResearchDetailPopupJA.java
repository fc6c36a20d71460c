/*
 * Customizes the research detail popup's title bar, lock notice and ongoing-research section.
 * addTitle picks between a title with only a close button and one that also has a back button,
 * depending on onGoingResearch. getlockContainer pairs the lock image with a level-requirement
 * label. getOnGoingResearchContainer forwards fixed sizes to the parent's two-argument overload.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.util.Utility;

public class ResearchDetailPopupJA extends ResearchDetailPopup {

    public ResearchDetailPopupJA(ResearchCenter researchCenter, Asset unit) {
        super(researchCenter, unit);
    }

        @Override
    protected void addTitle() {
        // Both branches build the same title text: RESEARCH, a space, then the unit's trimmed
        // name, translated and upper-cased. While research is ongoing, no back button is offered.
        if(onGoingResearch) {
            initTitleAndCloseButton(UiText.RESEARCH.getText() + " " + Utility.toUpperCase(IntlTranslation.getTranslation(unit.name.trim())), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
        }else {
            // The back button passes the same blue asset for both its normal and highlighted
            // image.
            initTitleAndCloseAndBackButton(UiText.RESEARCH.getText() + " " + Utility.toUpperCase(IntlTranslation.getTranslation(unit.name.trim())), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE, UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.EIGHT.getValue(),UIProperties.TWENTY.getValue());
        }

    }

    @Override
    protected Container getlockContainer(){
        Container lockContainer = new Container();
        lockContainer.addImage(getLockImage());
        // Each '#' in the requirement text is replaced by currentLevel, so with currentLevel 3 the
        // placeholder reads 3. The label expands and is left-aligned with a left pad of FOURTEEN.
        lockContainer.addLabel(UiText.REQUIRE_RESEARCH_LEVEL.getText().replaceAll("#",""+currentLevel), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE)).expand().left().padLeft(UIProperties.FOURTEEN.getValue());
        return lockContainer;
    }

    @Override
    protected Container getOnGoingResearchContainer(){
        // EIGHTY_TWO and TWENTY_THREE are this variant's values for the parent's two-argument
        // builder.
        return getOnGoingResearchContainer(UIProperties.EIGHTY_TWO.getValue(), UIProperties.TWENTY_THREE.getValue());
    }
}
