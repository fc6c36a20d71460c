/*
 * Overrides one hook of the unit repair popup, adding the repair button through the parent's
 * overload with the HYBREA_24 text-button style and the HYBREA_24 label style.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;

public class UnitRepairPopupES extends UnitRepairPopup {
    @Override
    protected void addRepairButton(Container attackButtonContainer) {
        addRepairButton(attackButtonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
    }
}
