/*
 * Feeds fixed values into the parent's setup and layout: TWENTY_FOUR for initializeAll and ONE for
 * initializeLayout.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.AllianceRequestUnitPopup;

public class AllianceRequestUnitPopupRU extends AllianceRequestUnitPopup {
    public AllianceRequestUnitPopupRU(IClickListener listner) {
        super(listner);
    }
    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.TWENTY_FOUR.getValue());
    }
    @Override
    protected void initializeLayout() {
        initializeLayout(UIProperties.ONE .getValue());
    }
}
