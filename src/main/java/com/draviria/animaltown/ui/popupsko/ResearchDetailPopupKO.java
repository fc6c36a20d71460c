/*
 * Sets the research detail title to the RESEARCH text followed by the upper-cased translation of
 * the unit's trimmed name. While a research is ongoing only a close button is added. Otherwise a
 * back button is added as well, with extra layout values.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.util.Utility;

public class ResearchDetailPopupKO extends ResearchDetailPopup {

	public ResearchDetailPopupKO(ResearchCenter researchCenter, Asset unit) {
		super(researchCenter, unit);
	}

	@Override
	protected void addTitle() {
		if(onGoingResearch) {
			// The name is trimmed before the translation lookup, so surrounding spaces in
			// unit.name do not change the key used.
			initTitleAndCloseButton(UiText.RESEARCH.getText() + " "
					+Utility.toUpperCase( IntlTranslation.getTranslation(unit.name.trim())), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,
                    UiAsset.CLOSE_BUTTON_BLUE_H,
					UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
		} else {
			// The back button uses BACK_BUTTON_BLUE for both its normal and pressed image. This
			// overload takes five layout values instead of three.
			initTitleAndCloseAndBackButton(
					UiText.RESEARCH.getText() + " "
							+Utility.toUpperCase( IntlTranslation.getTranslation(unit.name
                            .trim())), titleLabelStyle, this,
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
					UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, UIProperties.TWELVE.getValue(),
					UIProperties.TWELVE.getValue(),UIProperties.TWELVE.getValue(),UIProperties.EIGHT
							.getValue(), UIProperties.TWENTY.getValue());

		}
	}
}
