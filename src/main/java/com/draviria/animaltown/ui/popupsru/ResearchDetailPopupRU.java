/*
 * Research detail popup variant that chooses its title bar from the ongoing research state. The
 * title is the RESEARCH text, a space, then the unit's translated name in upper case. The name is
 * trimmed before the translation lookup.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.util.Utility;

public class ResearchDetailPopupRU extends ResearchDetailPopup {

	public ResearchDetailPopupRU(ResearchCenter researchCenter, Asset unit) {
		super(researchCenter, unit);
	}
	
	@Override
	protected void addTitle() {
		// During ongoing research only a close button is shown. Otherwise the title bar also gets
		// a back button.
		if (onGoingResearch){
			initTitleAndCloseButton(UiText.RESEARCH.getText()+ " "+Utility.toUpperCase(IntlTranslation.getTranslation(unit.name.trim())), titleLabelStyle, this,
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(),UIProperties.TWELVE.getValue());
		}
		else {
			// The back button uses the same blue back asset for both its normal and highlighted
			// states. Its layout offsets are TWELVE three times, then EIGHT and TWENTY.
			initTitleAndCloseAndBackButton(UiText.RESEARCH.getText()+ " "+Utility.toUpperCase(IntlTranslation.getTranslation(unit.name.trim())), titleLabelStyle, this,
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE, UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(),  UIProperties.EIGHT.getValue(), UIProperties.TWENTY.getValue());
		}
	}
}
