/*
 * A unit training info popup whose initializeLayout builds a title, a level subtitle and a detail
 * container. The level comes from the research center for units and from the placed actor
 * otherwise, and falls back to 1. The detail layout is then built by the parent's powerup builder
 * or its unit builder, depending on the asset.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class UnitTrainingInfoJA extends UnitTrainingInfo {

    public UnitTrainingInfoJA(Asset unit) {
        super(unit);
    }

    public UnitTrainingInfoJA(MyPlaceableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeLayout(){
        // 1 stays in place when the asset is not a unit and actor is null.
        int currentLevel = 1;
        if (unit.isUnit())
            currentLevel = ResearchCenter.getCurrentActorLevel(unit);
        else if (actor != null)
            currentLevel = actor.getLevel();
        String unitName = unit.name;
        // The LEVEL text is upper-cased and joined to the level with no space, then upper-cased
        // again through Utility. Level 3 gives the upper-cased LEVEL text followed directly by 3.
        String subTitle = Utility.toUpperCase(UiText.LEVEL.getText().toUpperCase() + currentLevel);
        // The title is created empty and receives the unit name through the four-argument setText
        // on the next line, so only the subtitle text is passed through this init call.
        initTitleSubTitleAndCloseButtonIntl("",LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(),subTitle,LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
        titleLabel.setText(unitName, true, true, false);
        titleLabel.drawShadow(Color.WHITE);
        subTitleLabel.drawShadow(Color.WHITE);
        Container detailContainer = new Container();
        // The container is given this popup as its listener before either detail builder fills it.
        detailContainer.setListener(this);

        if (unit.isPowerup()) {
            initilizePowerupDetailLayout(detailContainer, currentLevel);
        } else {
            initilizeUnitDetailLayout(detailContainer, currentLevel);
        }
        this.add(detailContainer).expand().fill().padTop(UIProperties.SIX.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue()).padLeft(UIProperties.EIGHT.getValue());
    }

}
