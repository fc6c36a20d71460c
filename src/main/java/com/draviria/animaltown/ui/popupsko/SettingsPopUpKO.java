/*
 * Initializes the settings popup through the parent's one-argument initializeAll, passing SIXTEEN.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.SettingsPopUp;

public class SettingsPopUpKO extends SettingsPopUp {

    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.SIXTEEN.getValue());
    }
}
