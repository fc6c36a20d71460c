/*
 * Language settings popup variant that passes a fixed SIXTEEN size to the parent's initializer.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.LanguageSettingsPopUp;

public class LanguageSettingsPopUpRU extends LanguageSettingsPopUp {

	public LanguageSettingsPopUpRU(WidgetId widgetId) {
		super(widgetId);
	}

	/**
	 * No other setup is added; the parent's one-argument initializer does the building.
	 */
	@Override
	protected void initializeAll() {
		super.initializeAll(UIProperties.SIXTEEN.getValue());
	}

	
}
