/*
 * A character message popup that warns about ending an attack and listens to its own clicks. Close
 * stashes it and, when the server config is not production, opens a debug popup. The warning
 * button stashes it and ends the attack through the combat selection menu, but only in attack
 * mode.
 */
package com.draviria.animaltown;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.DebugPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;

public class AttackEndWarningPopup extends GenericCharacterMessagePopup implements IClickListener{
	public AttackEndWarningPopup(String title, String message)
	{
		super(title,message,WidgetId.ATTACK_END_WARNING_BUTTON);
		// Registering itself routes the popup's button ids to click below.
		this.setListener(this);
	}

	@Override
	public void click(WidgetId id) {
		switch (id) {
		case CLOSE_BUTTON:
			stash();
			if(!ServerConfig.isProduction())
			{
				PopupGroup.addPopUp(new DebugPopup());
			}
			break;
		case ATTACK_END_WARNING_BUTTON:
			stash();
			// This check means the confirm button only stashes the popup if the combat mode
			// changed while it was open.
			if(Config.currentCombatMode == Config.CombatMode.ATTACK)
			{
				KiwiGame.uiStage.getCombatSelectionMenu().endAttack();
			}
			break;
		default:
			break;
		}
	}
}
