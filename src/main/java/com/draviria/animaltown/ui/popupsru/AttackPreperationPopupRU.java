/*
 * Attack preparation popup variant that builds its own title bar before the shared layout. The
 * close button is left out while a guided forced task is active. Title sizes come from
 * UIProperties floats cast to int.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;

public class AttackPreperationPopupRU extends AttackPreperationPopup {

	
	public AttackPreperationPopupRU(String userId, Config.SwitchMode switchMode) {
		super(userId, switchMode);
	}

	@Override
	protected void initializeAll() {
		// While a forced task is pending, only the title is drawn, so the popup offers no close
		// button during that task.
		if(KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
			initTitle(UiText.ATTACK.getText(), titleLabelStyle, (int)UIProperties.TWENTY_SIX.getValue());
		}
		else {
			initTitleAndCloseButton(UiText.ATTACK.getText(), titleLabelStyle, this,
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.TWENTY_SIX.getValue(), (int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
		}
		
		// A new container is created on each call. initializeLayout runs after it exists and
		// before it is added to the popup, expanded and aligned to the top.
		attackPrepContainer = new VerticalContainer();
		initializeLayout();
		add(attackPrepContainer).expand().top();
	}
}
