/*
 * Japanese tournament member info popup whose only change is a twenty-four-unit value passed to
 * the base setup.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceTournamentMemberInfoPopUpJA extends AllianceTournamentMemberInfoPopUp {

	public AllianceTournamentMemberInfoPopUpJA(PopUp parentPopup, UserAlliance userTournamentInfo,WidgetId widgit){
		super(parentPopup, userTournamentInfo, widgit);
	}
	
	@Override
	protected void intitializeAll(UserAlliance userTournamentInfo, WidgetId widgit){
			// Passes the same member info and widget id on to the base setup, together with the
			// Japanese size value.
			intitializeAll(userTournamentInfo, widgit, UIProperties.TWENTY_FOUR.getValue());
	}
	
}
