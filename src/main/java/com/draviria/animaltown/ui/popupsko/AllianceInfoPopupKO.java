/*
 * KO variant of the alliance info popup that passes TWENTY_FOUR as the title parameter.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceInfoPopupKO extends AllianceInfoPopup {
    /**
     * The shorter constructor always passes false for isJoiningClosedAlliance.
     */
    public AllianceInfoPopupKO(PopUp popup, UserAlliance alliance, WidgetId widgetId, Boolean isBackButtonNeeded){
        super(popup, alliance, widgetId, isBackButtonNeeded, false);
    }
    public AllianceInfoPopupKO(PopUp popup, UserAlliance alliance, WidgetId widgetId, Boolean isBackButtonNeeded, Boolean isJoiningClosedAlliance){
        super(popup, alliance, widgetId, isBackButtonNeeded, isJoiningClosedAlliance);
    }

    protected void addTitle(boolean isBackButtonNeeded) {
        // The fixed value goes to the base two-argument addTitle.
        addTitle(isBackButtonNeeded, UIProperties.TWENTY_FOUR.getValue());
    }

}
