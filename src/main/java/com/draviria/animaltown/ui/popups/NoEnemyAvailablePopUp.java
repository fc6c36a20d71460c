/*
 * Shows a message that no enemy is available, with one button that returns the user to their own
 * base and closes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

public class NoEnemyAvailablePopUp extends GenericCharacterMessagePopup implements IClickListener{
    
    public NoEnemyAvailablePopUp( WidgetId widgetid)
    {
        super(UiText.LOCK_TITLE.getText(), UiText.NO_ENEMY_AVAILABLE_TEXT.getText(), WidgetId.NO_ENEMY_AVAILABLE_BUTTON, UiText.RETURN.getText(), null, widgetid, false, false);
    }

    @Override
    public void click ( WidgetId widgetId )
    {
        // Only NO_ENEMY_AVAILABLE_BUTTON is handled; any other id does nothing, so the popup stays
        // open.
        switch(widgetId){
            case NO_ENEMY_AVAILABLE_BUTTON:
                User.switchToCurrentBase();
                stash();
                break;
        }        
    }
    
    @Override
    protected void pushRequiredTextureAssets ()
    {
    }
}
