/*
 * Supplies fixed values to the parent unit repair popup: TWENTY_FOUR for initializeAll and FOUR
 * for initializeLayout.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;

public class UnitRepairPopupKO extends UnitRepairPopup{

	@Override
	protected void initializeAll() {
		initializeAll(UIProperties.TWENTY_FOUR.getValue());
	}

	@Override
	protected void initializeLayout() {
		initializeLayout(UIProperties.FOUR.getValue());
	}
}
