/*
 * Gives the alliance tournament member info popup its own size value by routing the build hook to
 * the three-argument overload with TWENTY_FOUR.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceTournamentMemberInfoPopUpKO extends AllianceTournamentMemberInfoPopUp {
    public AllianceTournamentMemberInfoPopUpKO(PopUp parentPopup, UserAlliance alliance, WidgetId widget)
    {
        super(parentPopup,alliance, widget);
    }

    @Override
    protected void intitializeAll(UserAlliance alliance, WidgetId widgit) {
        // Calls the overload, not itself, because the extra argument picks the other signature.
        intitializeAll(alliance, widgit, UIProperties.TWENTY_FOUR.getValue());
    }
}
