/*
 * Overrides two layout hooks of the alliance creation popup. Each forwards to an overload with a
 * fixed button style or fixed spacing values.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpRU extends AllianceCreatePopUp {
    @Override
    protected void addInsigniaButton(Container insigniaContainer){
        // Calls the two-argument overload, not itself, so there is no recursion.
        addInsigniaButton(insigniaContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
    }
    @Override
    protected void addTextFields (VerticalContainer itemsTable, UserAlliance alliance) {
        // Passes SIX, MINUS_TWO and TWO as the layout numbers for the text-field rows.
        addTextFields(itemsTable,alliance,UIProperties.SIX.getValue(), UIProperties.MINUS_TWO.getValue(), UIProperties.TWO.getValue());
    }
}
