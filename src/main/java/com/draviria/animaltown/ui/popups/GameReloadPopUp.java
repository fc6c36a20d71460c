/*
 * Shows a reload message with one reload button on the character-message popup base, and hides the
 * HUD group when it is built. Its priority and override flag come from the GAME_RELOAD_POPUP entry
 * in PopUpMetaData. It always reports itself unblocked, and back presses do nothing.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.common.PopUpMetaData;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class GameReloadPopUp extends GenericCharacterMessagePopup {

    public GameReloadPopUp(IClickListener listener) {

        super( UiText.POPUP_RELOAD_GAME_TITLE.getText(), UiText.POPUP_RELOAD_GAME_DESC.getText(),
                        WidgetId.RELOAD_BUTTON, UiText.POPUP_RELOAD_GAME_RELOAD_BUTTON.getText(), listener,
                        WidgetId.GAME_RELOAD_POPUP, false);
        // Both the UI stage and its HUD group are checked, so building this popup before either
        // exists skips the hiding and does not throw.
        if(KiwiGame.uiStage != null && KiwiGame.uiStage.getHudGroup()  != null) {
            KiwiGame.uiStage.getHudGroup().setVisible(false);
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {}

    @Override
    public int getPriority() {
        return PopUpMetaData.GAME_RELOAD_POPUP.getPriority();
    }

    @Override
    public boolean canOverride() {
        return PopUpMetaData.GAME_RELOAD_POPUP.getCanOverride();
    }

    @Override
    public boolean isUnblocked() {
        return true;
    }

    /**
     * Returns without calling the parent's handler, so the back key has no effect while this popup
     * is shown.
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
