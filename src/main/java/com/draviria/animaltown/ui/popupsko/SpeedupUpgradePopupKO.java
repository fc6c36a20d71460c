/*
 * Lays out the speedup upgrade popup by calling the parent's initializeLayout overload with true.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.ui.popups.SpeedupUpgradePopup;

public class SpeedupUpgradePopupKO extends SpeedupUpgradePopup {

    public SpeedupUpgradePopupKO(MyPlaceableActor actor) {
        super(actor);
    }

    @Override
    protected void initializeLayout() {
        initializeLayout(true);
    }
}
