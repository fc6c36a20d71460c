/*
 * Japanese alliance request popup whose only change is a six-unit value passed to the base setup.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceRequestPopup;

public class AllianceRequestPopupJA extends AllianceRequestPopup{

	public AllianceRequestPopupJA(WidgetId widget) {
		super(widget);
		
	}
	@Override
	protected void initializeAll(){
		initializeAll(UIProperties.SIX.getValue());
	}

	

}
