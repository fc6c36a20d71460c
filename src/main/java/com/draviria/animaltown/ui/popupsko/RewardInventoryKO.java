/*
 * Builds the reward inventory popup by adding the DROP_ZONE title with a blue close button and
 * fixed offsets, then calling initilizeLayout for the rest.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.RewardInventory;

public class RewardInventoryKO extends RewardInventory{

	@Override
	protected void initializeAll() {
		initTitleAndCloseButton(UiText.DROP_ZONE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(),UIProperties.THREE.getValue(),
				UIProperties.TWELVE.getValue());
		initilizeLayout();
	}
}
