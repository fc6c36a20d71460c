/*
 * Adds the play-now button to the game update popup, using medium blue button art and an 18-size
 * text style.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GameUpdatePopup;

public class GameUpdatePopupKO extends GameUpdatePopup {
    @Override
    protected void addPlayButon(Container gameUpdateDetailContainer) {
        // expand with bottom pins the button to the bottom of the space it takes up, 20 units
        // below the content above it.
        gameUpdateDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,UiAsset.BUTTON_BLUE_MEDIUM_H,WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().bottom().padTop(UIProperties.TWENTY.getValue());
    }
}
