/*
 * Swaps in its own layout numbers for the cost row of the alliance creation popup and hands them
 * to the parent's parameterized overload.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpES extends AllianceCreatePopUp {

	@Override
    protected void addCostContainer(TextButton createButton, UserAlliance alliance){
        // Six UIProperties values, the last one negated, go to the parent overload in the order it
        // defines.
        addCostContainer(createButton, alliance, UIProperties.FIVE.getValue(), UIProperties.SIX.getValue(), UIProperties.NINE.getValue(), UIProperties.FIVE.getValue(), UIProperties.FOUR.getValue(), -UIProperties.THREE.getValue());
    }

}
