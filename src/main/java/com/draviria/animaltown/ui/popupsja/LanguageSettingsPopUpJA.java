/*
 * Keeps the parent's constructor and calls the parent's sized initializeAll with
 * UIProperties.SIXTEEN.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.LanguageSettingsPopUp;

public class LanguageSettingsPopUpJA extends LanguageSettingsPopUp {

	public LanguageSettingsPopUpJA(WidgetId widgetId) {
		super(widgetId);
	}
	
	@Override
	protected void initializeAll()
	{
		initializeAll(UIProperties.SIXTEEN.getValue());
	}
}
