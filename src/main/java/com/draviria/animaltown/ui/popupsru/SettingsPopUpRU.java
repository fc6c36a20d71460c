/*
 * A settings popup whose setup is done by the parent's initializeAll overload, which is passed a
 * value of sixteen.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.SettingsPopUp;

public class SettingsPopUpRU extends SettingsPopUp {
	@Override
	protected void initializeAll() {
		initializeAll(UIProperties.SIXTEEN.getValue());
	}
}
