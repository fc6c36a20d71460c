/*
 * Runs the parent's popup setup with a fixed spacing value of SIX.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestPopup;

public class AllianceRequestPopupRU extends AllianceRequestPopup {

    public AllianceRequestPopupRU(WidgetId widget) {
        super(widget);
    }
    @Override
    protected void initializeAll() {
        super.initializeAll(UIProperties.SIX.getValue());
    }
}
