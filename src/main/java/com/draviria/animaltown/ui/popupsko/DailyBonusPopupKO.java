/*
 * Builds the daily bonus check-in line as one row of three cells. The check-in text comes first,
 * then a counter box showing daysToWait in black, then the closing term text. Both text cells use
 * the light custom blue, and ten-unit pads keep each of them apart from the counter.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.DailyBonusPopup;

public class DailyBonusPopupKO extends DailyBonusPopup {
    @Override
    protected Container getDailyBonustextContainer() {
        Container dailyBonusTextContainer	= new Container();
        Label daysCountText					= new Label(UiText.DAILY_BONUS_CHECKIN.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        daysCountText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        dailyBonusTextContainer.add(daysCountText).padRight(UIProperties.TEN.getValue());
        Container collectionCount = new Container(getCounterBg());
        // daysToWait comes from the superclass; concatenating it with "" turns the number into
        // label text.
        Label daysCount	= new Label("" + daysToWait, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
        daysCount.setColor(Color.BLACK);
        collectionCount.add(daysCount);
        dailyBonusTextContainer.add(collectionCount);

        // The term text goes after the counter, so the number sits between the two phrases.
        Label daysCountTextTerm					= new Label(UiText.DAILY_BONUS_CHECKIN_TERM.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        daysCountTextTerm.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        dailyBonusTextContainer.add(daysCountTextTerm).padLeft(UIProperties.TEN.getValue());

        return dailyBonusTextContainer;
    }
}
