/*
 * Builds the body of a unit or power-up detail popup: the title is the asset name and the subtitle
 * is the upper-cased level word followed by the current level. The level comes from the research
 * center for units, from the placed actor otherwise, or defaults to 1. One detail container is
 * filled by the power-up or unit layout routine and then added to the popup with fixed padding.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.util.Utility;

public class UnitTrainingInfoKO extends UnitTrainingInfo {

    public UnitTrainingInfoKO(Asset unit) {
        super(unit);
    }

    public UnitTrainingInfoKO(MyPlaceableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeLayout() {
        // Stays 1 when the asset is not a unit and no actor was supplied.
        int currentLevel = 1;
        // For units the research-center level wins, even when an actor is also present.
        if(unit.isUnit()) {
            currentLevel = ResearchCenter.getCurrentActorLevel(unit);
        }
        else
        if(actor != null) {
            currentLevel = actor.getLevel();
        }
        String unitName = unit.name;
        // The level number is appended with no separator, e.g. level 3 gives the upper-cased level
        // word followed directly by "3".
        String subTitle = UiText.LEVEL.getText().toUpperCase()+ (currentLevel);
        subTitle = Utility.toUpperCase(subTitle);
        // The title is passed empty here and filled with the unit name on the next line, after the
        // title label exists.
        initTitleSubTitleAndCloseButtonIntl("", LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(), subTitle ,LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        titleLabel.setText(unitName, true, true, false);
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);

        Container detailContainer = new Container();
        detailContainer.setListener(this);
        // Only one of the two layouts is built, and both receive the same container and level.
        if(this.unit.isPowerup()){
            initilizePowerupDetailLayout(detailContainer,currentLevel);
        }else{
            initilizeUnitDetailLayout(detailContainer,currentLevel);
        }
        add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());
    }
}
