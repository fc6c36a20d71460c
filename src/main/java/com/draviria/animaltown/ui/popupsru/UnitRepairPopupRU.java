/*
 * A repair popup that extends UnitRepairPopupKO and changes only the repair button. It passes the
 * HYBREA_24 text-button style and label style to the parent's three-argument addRepairButton.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popupsko.UnitRepairPopupKO;

public class UnitRepairPopupRU extends UnitRepairPopupKO {

    public UnitRepairPopupRU() {
        super();
    }
    
    /**
     * The container is passed through unchanged. Only the two styles differ from the parent's
     * default.
     */
    @Override
    protected void addRepairButton(Container attackButtonContainer) {
        addRepairButton(attackButtonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24),
                KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)); 
    }

}
