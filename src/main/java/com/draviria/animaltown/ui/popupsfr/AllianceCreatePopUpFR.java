/*
 * Supplies the French layout values for the alliance creation popup. Each override forwards to an
 * overload in AllianceCreatePopUp with fixed UIProperties offsets and label styles, so the parent
 * keeps the building logic and only the numbers change.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpFR extends AllianceCreatePopUp {

    @Override
    protected void addTextFields(VerticalContainer itemsTable, UserAlliance userAlliance) {
        this.addTextFields(itemsTable, userAlliance, UIProperties.TWO.getValue(), UIProperties.MINUS_TWO.getValue(), UIProperties.FOUR.getValue());
    }

    @Override
    protected void addCostLabel(Container costContainer, UserAlliance userAlliance) {
        // The same HYBREA_21 style goes into both style slots of the overload.
        this.addCostLabel(costContainer, userAlliance, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
    }

    @Override
    protected void addCostContainer(TextButton createButton, UserAlliance userAlliance, float steelImageLeftPadding, float steelImageTopPadding, float steelImageRightPadding, float fuelImageLeftPadding, float fuelImageTopPadding, float fuelImageRightPadding) {
        // The six padding arguments received here are not read; ten fixed values are passed
        // instead, so callers cannot change these offsets through this method.
        this.addCostContainer(createButton, userAlliance, UIProperties.TWENTY.getValue(), UIProperties.SIX.getValue(), -UIProperties.THREE.getValue(), UIProperties.TEN.getValue(), UIProperties.FOUR.getValue(), -UIProperties.THREE.getValue(), UIProperties.TWENTY_THREE.getValue(), UIProperties.TWENTY_FOUR.getValue(), UIProperties.TWENTY_ONE.getValue(), UIProperties.TWENTY_FOUR.getValue());
    }
}
