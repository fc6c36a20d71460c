/*
 * Replaces the player-name entry of the profile popup with the alliance text field, prefilled with
 * the user's base name and accepting special characters. Its length limit comes from
 * Config.TEXTFIELD_TITLE_LENGTH.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.acore.ui.CustomTextField;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.ui.popups.PlayerProfilePopup;
import com.draviria.animaltown.user.User;

public class PlayerProfilePopupES extends PlayerProfilePopup {

    @Override
    protected void addPlayerName(Container playerNameContainer) {
        // When there is no base name, the third argument supplies the player-name entry text;
        // otherwise it is an empty string.
        playerName = new AllianceCreatePopUp.AllianceTextField(UiText.PLAYER_NAME.getText(), User.getBaseName(), 
        		User.getBaseName() == null? UiText.PLAYER_NAME_ENTRY.getText():"", WidgetId.PLAYER_PROFILE_POPUP, CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, Config.TEXTFIELD_TITLE_LENGTH, this, UIProperties.FOUR_HUNDRED_SIXTY.getValue(), UIProperties.THIRTY.getValue(), false, 0);
        // A negative bottom padding shrinks the space below the field.
        playerNameContainer.add(playerName).padBottom(-UIProperties.SIX.getValue());
    }

}
