/*
 * Japanese alliance info popup that reuses the Korean version and only adds a constructor with
 * fewer arguments.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popupsko.AllianceInfoPopupKO;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceInfoPopupJA extends AllianceInfoPopupKO{

	public AllianceInfoPopupJA(PopUp parentPopup, UserAlliance allianceInfo,
			WidgetId widgit, Boolean isBackButtonNeeded) {
		// When no joining flag is given it is passed as false, so the popup acts as if the
		// alliance is not a closed one being joined.
		super(parentPopup, allianceInfo, widgit, isBackButtonNeeded, false);
	}
	public AllianceInfoPopupJA(PopUp parentPopup, UserAlliance allianceInfo,
			WidgetId widgit, Boolean isBackButtonNeeded, Boolean isJoiningClosedAlliance) {
		super(parentPopup, allianceInfo, widgit, isBackButtonNeeded, isJoiningClosedAlliance);
	}
	
}
