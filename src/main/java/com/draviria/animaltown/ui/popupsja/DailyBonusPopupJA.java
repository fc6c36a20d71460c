/*
 * Replaces the check-in text row with a single line. It reads: the check-in text, then the
 * daysToWait number on the counter background, then the term text.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.DailyBonusPopup;

public class DailyBonusPopupJA extends DailyBonusPopup {
	
	@Override
	protected Container getDailyBonustextContainer() {
			Container dailyBonusTextContainer=new Container();
			// Both text labels use HYBREA_24 in the light custom blue.
			Label daysCountText = new Label(UiText.DAILY_BONUS_CHECKIN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			daysCountText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
			dailyBonusTextContainer.add(daysCountText).padRight(UIProperties.TEN.getValue());
			Container collectionCount = new Container(getCounterBg());
			// daysToWait is an inherited field. It is shown in black, using the style variant
			// fetched with the extra true flag.
			Label daysCount = new Label("" + daysToWait, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
			daysCount.setColor(Color.BLACK);
			collectionCount.add(daysCount);
			// The counter sits between the two texts; the pads on either side keep 10 units of
			// space around it.
			dailyBonusTextContainer.add(collectionCount);
			Label daysCountTextTerm = new Label(UiText.DAILY_BONUS_CHECKIN_TERM.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
			daysCountTextTerm.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
			dailyBonusTextContainer.add(daysCountTextTerm).padLeft(UIProperties.TEN.getValue());
		return dailyBonusTextContainer;
	}
}
