/*
 * Alliance creation popup variant that only swaps styles: the insignia button gets the HYBREA_18
 * text button style, and the cost label passes the HYBREA_18 and HYBREA_24 label styles to the
 * base class's style-taking overload.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpDE extends AllianceCreatePopUp {

    protected void addInsigniaButton(Container insigniaContainer){
        addInsigniaButton(insigniaContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
    }

    @Override
    protected void addCostLabel(Container costContainer, UserAlliance alliance) {
        addCostLabel(costContainer, alliance, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
    }
}
