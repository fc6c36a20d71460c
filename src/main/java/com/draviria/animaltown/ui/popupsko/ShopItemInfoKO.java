/*
 * Rebuilds the shop item info popup. It clears the popup and adds the upper-cased asset name with
 * a level subtitle. It then builds the image, detail and final containers and places the final one
 * with fixed padding. Finally it gives both title labels a white shadow.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

public class ShopItemInfoKO extends ShopItemInfo {

	public ShopItemInfoKO(String assetId, Integer currentLevel) {
		super(assetId, currentLevel);
	}

	public ShopItemInfoKO(UserAsset userAsset) {
		super(userAsset);
	}

	@Override
	protected void initializeAll() {
		// Clearing first keeps repeated calls from stacking a second title and body.
		clear();
		initTitleSubTitleAndCloseButton(
				Utility.toUpperCase( asset.name),
				LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE.getName(),
				UiText.LEVEL.getText() + " " + currentLevel,
				LabelStyleName.RESEARCH_DETAIL_POPUP_SUBTITLE.getName());
		initializeImageContainer();
		initializeDetailContainer();
		initFinalContainer();
		// Padding is asymmetric: FOURTEEN on the left, TWENTY_SIX on the right and bottom, and SIX
		// on top.
		add(finalContainer)
				.expand()
				.fill()
				.padLeft(UIProperties.FOURTEEN.getValue())
				.padRight(
						UIProperties.TWENTY_SIX.getValue())
				.padTop(UIProperties.SIX.getValue())
				.padBottom(UIProperties.TWENTY_SIX.getValue());
		titleLabel.drawShadow(Color.WHITE);
		subTitleLabel.drawShadow(Color.WHITE);
	}
}
