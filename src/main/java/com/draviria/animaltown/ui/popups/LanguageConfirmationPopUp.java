/*
 * Confirmation popup telling the player the game must restart, with a restart button whose clicks
 * go to the listener passed in.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class LanguageConfirmationPopUp extends GenericCharacterMessagePopup{

	public LanguageConfirmationPopUp(IClickListener listner){
		super(UiText.RESTART_GAME.getText(), UiText.RESTART_GAME_DESC.getText(),WidgetId.LANGUAGE_CONFIRMATION_POPUP, UiText.RESTART.getText(), listner,
				WidgetId.GAME_EXIT_POPUP,true,false);
		}
	

}
