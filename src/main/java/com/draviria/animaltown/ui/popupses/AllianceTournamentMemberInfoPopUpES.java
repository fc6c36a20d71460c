/*
 * Customizes the alliance tournament member info popup only in its choice of leave-button style.
 * The constructor forwards its arguments unchanged.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceTournamentMemberInfoPopUpES extends AllianceTournamentMemberInfoPopUp {

    public AllianceTournamentMemberInfoPopUpES(PopUp parentPopup, UserAlliance alliance, WidgetId widgit) {
        super(parentPopup,alliance, widgit);
    }
    
    @Override
    protected void addLeaveButton(Container buttonContainer) {
    	// Gives the parent overload the white Hybrea 14 text button style from the game skin.
    	addLeaveButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
   
}
