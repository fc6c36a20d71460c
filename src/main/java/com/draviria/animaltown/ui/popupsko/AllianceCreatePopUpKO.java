/*
 * KO variant of alliance creation that passes fixed spacing values (SIX, SIX, FOUR) to the base
 * text-field builder.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpKO extends AllianceCreatePopUp{

    @Override
    protected void addTextFields(VerticalContainer itemsTable, UserAlliance alliance){
        // The three UIProperties values feed the base overload's extra layout parameters; their
        // meaning is set by that overload.
        addTextFields(itemsTable, alliance, UIProperties.SIX.getValue(), UIProperties.SIX.getValue(), UIProperties.FOUR.getValue());
    }
}
