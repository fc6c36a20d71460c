/*
 * Rebuilds the research center popup from a map of research assets to the units each one unlocks.
 * reinitialize clears the popup and recreates the title with the center's current level. It then
 * adds one set of research rows per map entry into a single vertical container that fills the
 * remaining space.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.ResearchBuildingPopUp;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;
import java.util.Map;

public class ResearchBuildingPopUpJA extends ResearchBuildingPopUp {
    public ResearchBuildingPopUpJA(ResearchCenter researchCenter, List<Asset> assetsUnitGenerate) {
        super(researchCenter, assetsUnitGenerate);
    }

    @Override
    protected void reinitialize(Map<Asset,List<Asset>> researchMap) {
        // Clearing first lets reinitialize run repeatedly without stacking a second title and
        // container on top of the old content.
        this.clear();
        String title = UiText.RESEARCH_CENTER_LEVEL.getText() + this.researchCenter.getLevel();
        initTitleAndCloseButton(title, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
        VerticalContainer detailContainer = new VerticalContainer();
        for(Map.Entry<Asset, List<Asset>> researchMapEntry: researchMap.entrySet()) {
            Asset cityTechResearch = researchMapEntry.getKey();
            List<Asset> unlockedUnits = researchMapEntry.getValue();
            // The last argument is true when the user holds zero of the asset found by this
            // research's id. Rows appear in the order the map's entrySet yields them.
            addResearchRows(detailContainer, cityTechResearch, unlockedUnits, UserAsset.getAssetCount(AssetHelper.getAsset(cityTechResearch.id)) == 0);
        }
        add(detailContainer).expand().fill().top();
    }

}
