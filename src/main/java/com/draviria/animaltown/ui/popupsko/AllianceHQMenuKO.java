/*
 * KO variant of the alliance HQ menu that only supplies TWENTY_FOUR to the base initializer.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.AllianceHQMenu;

public class AllianceHQMenuKO extends AllianceHQMenu {
    protected void initializeAll(){
        initializeAll(UIProperties.TWENTY_FOUR.getValue());
    }

}
