/*
 * KO variant of the alliance request popup that passes SIX to the base initializer.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestPopup;

public class AllianceRequestPopupKO extends AllianceRequestPopup{

    public AllianceRequestPopupKO(WidgetId widget) {
        super(widget);
    }


    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.SIX.getValue());
    }
}
