/*
 * Japanese variant of the alliance creation popup that only passes text styles and spacing values
 * to the base class's parameterised builders.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceCreatePopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceCreatePopUpJA extends AllianceCreatePopUp {

	@Override
	protected void addCostLabel(Container costContainer, UserAlliance alliance) {
		// Passes a size-18 text style and a size-24 text style to the base method that builds the
		// cost label.
		addCostLabel(costContainer, alliance, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
	}
	@Override
	protected void addCostContainer(TextButton createButton, UserAlliance alliance) {
	// A negative six-unit offset shifts the cost container relative to the create button.
	addCostContainer(createButton, alliance, -UIProperties.SIX.getValue());
	}
	@Override
	protected void addTextFields(VerticalContainer itemsTable, UserAlliance alliance) {
		// Passes the spacing values the Japanese text fields use.
		addTextFields(itemsTable, alliance, UIProperties.SIX.getValue(), UIProperties.SIX.getValue(), UIProperties.FOUR.getValue());
	}
}
