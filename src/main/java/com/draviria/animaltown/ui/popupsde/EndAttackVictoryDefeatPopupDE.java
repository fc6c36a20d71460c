/*
 * End-of-attack victory or defeat popup variant that builds its own button row. The return button
 * is always present in the HYBREA 21 style, and a next-enemy button in HYBREA 18 is added to its
 * right only when allowed.
 */
package com.draviria.animaltown.ui.popupsde;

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

public class EndAttackVictoryDefeatPopupDE extends EndAttackVictoryDefeatPopup {

    public EndAttackVictoryDefeatPopupDE(String title, Boolean isDefeat, Boolean showNextEnemyButton) {
        super(title, isDefeat, showNextEnemyButton);
    }

    protected Container getReturnButtonContainer(){
        TextButton.TextButtonStyle returnButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
        Container buttonContainer = new Container(this);
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.END_ATTACK_RETURN, UiText.RETURN.getText(), returnButtonStyle);

        TextButton.TextButtonStyle nextButtonStyle = skin.get(TextButtonStyleName.HYBREA_18.getName(), TextButton.TextButtonStyle.class);
        // All three must hold: the current switch mode shows a next enemy or the attack chain has
        // a next enemy; the popup was built with showNextEnemyButton true; and the player's health
        // in the combat selection menu is above zero. With health at 0 the button is left out even
        // in a chained attack.
        if((Config.getCurrentSwitchMode().isShowNextEnemy() || User.getNextEnemyInAttackChain() != null) && showNextEnemyButton && KiwiGame.uiStage.getCombatSelectionMenu().getCurrentUserHealth() > 0){
            buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, UiText.NEXT_ENEMY.getText(), nextButtonStyle).padLeft(UIProperties.SIX.getValue());
        }
        return  buttonContainer;
    }
}
