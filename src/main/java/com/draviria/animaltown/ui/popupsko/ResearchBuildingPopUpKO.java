/*
 * Rebuilds the research center popup from scratch. It clears the popup and sets a title showing
 * the center's level along with a blue close button. It then adds one group of research rows per
 * assetMap entry into a vertical container that fills the popup.
 */
package com.draviria.animaltown.ui.popupsko;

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

public class ResearchBuildingPopUpKO extends
		ResearchBuildingPopUp {

	public ResearchBuildingPopUpKO(ResearchCenter researchCenter, List<Asset> assetsUnitGenerate) {
		super(researchCenter, assetsUnitGenerate);
	}

	@Override
	protected void reinitialize(Map<Asset, List<Asset>> assetMap) {
		// Clearing first lets reinitialize run repeatedly without stacking duplicate titles and
		// rows.
		clear();
		String title = UiText.RESEARCH_CENTER_LEVEL.getText()
				+ researchCenter.getLevel();
		initTitleAndCloseButton(title, titleLabelStyle,
				this, UiAsset.CLOSE_BUTTON_BLUE,
				UiAsset.CLOSE_BUTTON_BLUE_H,
				UIProperties.TWENTY_FOUR.getValue(),
				UIProperties.FIFTEEN.getValue(),
				UIProperties.TWELVE.getValue());
		VerticalContainer detailContainer = new VerticalContainer();
		{
			// Row groups follow the map's iteration order, which depends on the Map implementation
			// passed in.
			for (Map.Entry<Asset, List<Asset>> entry : assetMap
					.entrySet()) {
				{
					boolean lockState = false;
					// An entry is locked only when the user owns zero of the key asset, fetched
					// again by its id. Any positive count leaves it unlocked.
					if (UserAsset.getAssetCount(AssetHelper.getAsset(entry.getKey().id)) == 0) {
						lockState = true;
					}
					addResearchRows(detailContainer, entry.getKey(),
							entry.getValue(), lockState);
				}
			}
		}
		add(detailContainer).expand().fill().top();
	}
}
