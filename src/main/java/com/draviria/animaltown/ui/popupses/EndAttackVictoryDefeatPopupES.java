/*
 * Builds the button row shown when an attack ends. A return button is always added. A wider
 * next-enemy button follows only when all of these hold: the current switch mode shows next
 * enemies or the attack chain has a next enemy, the popup was created with showNextEnemyButton,
 * and the player's health in the combat selection menu is above zero.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;
import com.draviria.animaltown.user.User;

public class EndAttackVictoryDefeatPopupES extends EndAttackVictoryDefeatPopup {

	public EndAttackVictoryDefeatPopupES(String title, Boolean isDefeat, Boolean showNextEnemyButton) {
		super(title, isDefeat, showNextEnemyButton);
	}
	
	@Override
	protected Container getReturnButtonContainer () {
        TextButton.TextButtonStyle returnButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
        Container buttonContainer = new Container(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.END_ATTACK_RETURN, UiText.RETURN.getText(), returnButtonStyle);
        TextButton.TextButtonStyle nextButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
        // All three conditions must hold, and a health of exactly 0 hides the button. When shown,
        // the button gets a fixed width and a left pad that separates it from the return button.
        if((Config.getCurrentSwitchMode().isShowNextEnemy() || User.getNextEnemyInAttackChain() != null) && showNextEnemyButton && KiwiGame.uiStage.getCombatSelectionMenu().getCurrentUserHealth() > 0f) {
            buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H,
            		WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, UiText.NEXT_ENEMY.getText(), nextButtonStyle)
                    .width(UIProperties.THREE_HUNDRED.getValue())
    				.padLeft(UIProperties.SIX.getValue());
        }
        return buttonContainer;
    }

}
