/*
 * Repair popup that builds its repair button through the parent's three-argument addRepairButton,
 * giving both the button and its label the HYBREA_24 style.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;

/**
 * Class to represent the popup for repairing units.
 */
public class UnitRepairPopupFR extends UnitRepairPopup {
    protected void addRepairButton(Container attackButtonContainer) {
    	addRepairButton(attackButtonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
    }
}
