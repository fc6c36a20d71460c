/*
 * Japanese unit request popup that passes its own spacing values to the base setup and layout
 * methods.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.AllianceRequestUnitPopup;

public class AllianceRequestUnitPopupJA extends AllianceRequestUnitPopup{

	public AllianceRequestUnitPopupJA(IClickListener listner) {
		super(listner);
	}
	@Override
	protected void initializeAll(){
		initializeAll(UIProperties.TWENTY_FOUR.getValue());
	}
	@Override
	protected void initializeLayout(){
		initializeLayout(UIProperties.ONE.getValue());
	}

}
