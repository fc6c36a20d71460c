/*
 * French variant of the end-of-attack result popup that rebuilds only the bottom button row. The
 * return button is always added. A second button for choosing another enemy joins it only when the
 * checks below pass, and the finished row is handed back to the parent to place.
 */
package com.draviria.animaltown.ui.popupsfr;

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

public class EndAttackVictoryDefeatPopupFR extends EndAttackVictoryDefeatPopup {

    public EndAttackVictoryDefeatPopupFR(String bgRegionName, Boolean isSetbackPopup, Boolean showNextEnemyBtn) {
        super(bgRegionName, isSetbackPopup, showNextEnemyBtn);
    }

    @Override
    protected Container getReturnButtonContainer() {
        TextButton.TextButtonStyle returnButtonStyle = skin.get(TextButtonStyleName.HYBREA_21.getName(), TextButton.TextButtonStyle.class);
        Container returnButtonContainer = new Container(this);
        returnButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.END_ATTACK_RETURN, UiText.RETURN.getText(), returnButtonStyle) ;
        // The next-enemy button uses the smaller HYBREA_18 style, while the return button keeps
        // HYBREA_21.
        TextButton.TextButtonStyle returnButtonStyle1 = skin.get(TextButtonStyleName.HYBREA_18.getName(), TextButton.TextButtonStyle.class);
        // All three parts must hold. The current switch mode offers next enemies or an attack
        // chain target exists, the popup's showNextEnemyButton flag is set, and the player's
        // combat health is above zero.
        if((Config.getCurrentSwitchMode().isShowNextEnemy() || User.getNextEnemyInAttackChain() != null) && showNextEnemyButton && KiwiGame.uiStage.getCombatSelectionMenu().getCurrentUserHealth() > 0) {
            returnButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.CHOOSE_ANOTHER_ENEMY_BUTTON, UiText.NEXT_ENEMY.getText(), returnButtonStyle1).padLeft(UIProperties.SIX.getValue());
        }
        return returnButtonContainer;
    }
}
