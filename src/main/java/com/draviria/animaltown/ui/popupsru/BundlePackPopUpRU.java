/*
 * Bundle pack popup variant with a blue close button, a 24-size title, and its own expiry label
 * text.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.BundlePackPopUp;

public class BundlePackPopUpRU extends BundlePackPopUp {

	public BundlePackPopUpRU(WidgetId widgetId, Plan plan) {
		super(widgetId, plan);
	}

	/**
	 * The title text is the bundle pack's description, not a fixed UiText entry.
	 */
	@Override
	protected void intiTitle() {
		initTitleAndCloseButton(bundlePack.description, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(),UIProperties.FIFTEEN.getValue());
	}
	
	protected Label getDiscountedTextLabel(int days, int hours) {
    	// Every "#" in the EXPIRE_IN text is replaced by the days part, a space, then the hours.
    	// For days=2, hours=5 this gives "2"+DAYS+" 5"+HOURS. For days=0 the days part is empty,
    	// so the result starts with a space before "5"+HOURS.
    	Label discountedTextLabel = new CustomLabel(UiText.EXPIRE_IN.getText().replaceAll("#",""+ (days>0?(days+UiText.DAYS.getText()):"") + " " + hours + UiText.HOURS.getText()),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		return discountedTextLabel;
	}

}
