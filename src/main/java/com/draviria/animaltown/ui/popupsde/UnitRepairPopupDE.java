/*
 * Unit repair popup that builds its repair button through the parent's three-argument
 * addRepairButton, using the HYBREA_18 text-button style and the HYBREA_24 label style.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;

public class UnitRepairPopupDE extends UnitRepairPopup {

    @Override
    protected void addRepairButton(Container attackButtonContainer) {
        addRepairButton(attackButtonContainer,KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
    }

}
