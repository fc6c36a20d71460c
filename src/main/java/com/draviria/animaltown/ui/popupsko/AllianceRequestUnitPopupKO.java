/*
 * KO variant of the unit-request popup that fixes one value for each of the base initializer
 * (TWENTY_FOUR) and the layout builder (ONE).
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.AllianceRequestUnitPopup;

public class AllianceRequestUnitPopupKO extends AllianceRequestUnitPopup {

    public AllianceRequestUnitPopupKO(IClickListener listener){
        super(listener);
    }
    protected void initializeAll(){
        initializeAll(UIProperties.TWENTY_FOUR.getValue());
    }

    protected void initializeLayout(){
        // The layout overload receives ONE as its single tuning value.
        initializeLayout(UIProperties.ONE.getValue());
    }

}
