/*
 * French variant of the game update popup that replaces only the play button.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GameUpdatePopup;

public class GameUpdatePopupFR extends GameUpdatePopup {

    @Override
    protected void addPlayButon(Container gameUpdateDetailContainer) {
        // expand and bottom push the button to the foot of the detail container, and padTop keeps
        // twenty units between it and the content above.
        gameUpdateDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand().bottom().padTop(UIProperties.TWENTY.getValue());
    }
}
