/*
 * Research building popup variant that rebuilds its whole content from a map of assets. It clears
 * the popup, sets a title with the research centre level, then adds one research row group per map
 * entry into a new vertical container. That container fills the rest of the popup.
 */
package com.draviria.animaltown.ui.popupsru;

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

public class ResearchBuildingPopUpRU extends ResearchBuildingPopUp {

	public ResearchBuildingPopUpRU(ResearchCenter researchCenter, List<Asset> researchItemList) {
		super(researchCenter, researchItemList);
	}

	@Override
	protected void reinitialize(Map<Asset, List<Asset>> assetMap) {
		// Clearing first lets reinitialize run repeatedly without leaving old rows or a second
		// title.
		clear();
		// The level number is appended directly to the text with no separator, e.g. the text
		// followed by "3" for level 3.
		String title = UiText.RESEARCH_CENTER_LEVEL.getText()	+ researchCenter.getLevel();
		initTitleAndCloseButton(title, titleLabelStyle, this,	UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,	UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
		VerticalContainer detailContainer = new VerticalContainer();
		// Rows follow the iteration order of the map passed in.
		for (Map.Entry<Asset, List<Asset>> entry : assetMap.entrySet()) {
			// The last argument is true only when the user owns none of the key asset, counted
			// after looking the asset up again by its id.
			addResearchRows(detailContainer, entry.getKey(), entry.getValue(),
					UserAsset.getAssetCount(AssetHelper.getAsset(entry.getKey().id)) == 0);
		}
		add(detailContainer).expand().fill().top();
	}
}
