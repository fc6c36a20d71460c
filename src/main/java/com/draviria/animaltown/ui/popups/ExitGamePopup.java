/*
 * Builds a goodbye popup on the shared character-message popup base, with one okay button whose
 * clicks go to the listener passed in.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class ExitGamePopup extends GenericCharacterMessagePopup {
    
    public ExitGamePopup(IClickListener listner) {
        super(
                UiText.GOODBYE_TEXT.getText(),
                UiText.EXIT_GAME_POPUP_DESC.getText(),
                WidgetId.EXIT_GAME_BUTTON,
                UiText.OKAY_TEXT.getText(),
                listner,
                WidgetId.GAME_EXIT_POPUP,
                true
        );
    }
}
