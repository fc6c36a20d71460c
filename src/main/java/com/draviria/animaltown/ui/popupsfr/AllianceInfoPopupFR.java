/*
 * French variant of the alliance info popup. Both constructors pass straight to AllianceInfoPopup,
 * and the single override feeds fixed spacing into the parent's new-member section.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceInfoPopupFR  extends AllianceInfoPopup {

    public AllianceInfoPopupFR(PopUp parentPopUp, UserAlliance userAlliance, WidgetId returnButtonId, Boolean isBackButtonRequired) {
        super(parentPopUp, userAlliance, returnButtonId, isBackButtonRequired);
    }

    /**
     * This form also forwards the attack button flag; the first constructor leaves that choice to
     * the parent's shorter constructor.
     */
    public AllianceInfoPopupFR(PopUp parentPopUp, UserAlliance userAlliance, WidgetId returnButtonId, Boolean isBackButtonRequired, Boolean attackButtonRequired) {
        super(parentPopUp, userAlliance, returnButtonId, isBackButtonRequired, attackButtonRequired);
    }

    @Override
    protected void addNewMemberDetails(VerticalContainer allianceDetailContainer) {
        // Fourteen, sixteen and negative ten match the spacing used by the tournament member
        // popup.
        this.addNewMemberDetails(allianceDetailContainer, UIProperties.FOURTEEN.getValue(), UIProperties.SIXTEEN.getValue(), -UIProperties.TEN.getValue());
    }
}
