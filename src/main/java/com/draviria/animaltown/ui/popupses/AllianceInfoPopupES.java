/*
 * Customizes the alliance info popup by giving the parent's parameterized helpers a particular
 * button style and layout values. Both constructors pass every argument unchanged to the matching
 * parent constructor, so the parent still does all construction.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceInfoPopupES extends AllianceInfoPopup {

    public AllianceInfoPopupES(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded) {
        super(parentPopup, alliance, widgit, isBackButtonNeeded);
    }

    public AllianceInfoPopupES(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded, Boolean isJoiningClosedAlliance) {
        super(parentPopup, alliance, widgit, isBackButtonNeeded, isJoiningClosedAlliance);
    }
    
    @Override
    protected void addLeaveButton(Container buttonContainer) {
    	// The leave button uses the white Hybrea 14 text button style taken from the shared game
    	// skin.
    	addLeaveButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
    
    @Override
	protected void addNewMemberDetails(VerticalContainer allianceDetailContainer){
    	// Three UIProperties values go to the parent overload, the last one negated, in the order
    	// that overload defines.
    	addNewMemberDetails(allianceDetailContainer, UIProperties.FOURTEEN.getValue(), UIProperties.SIXTEEN.getValue(), -UIProperties.TEN.getValue());
    }

}
