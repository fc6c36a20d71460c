/*
 * A settings popup whose only change is that its no-argument initializeAll passes SIXTEEN to the
 * parent's one-argument version.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.SettingsPopUp;

public class SettingsPopUpJA extends SettingsPopUp {

    @Override
    protected void initializeAll(){
        initializeAll(UIProperties.SIXTEEN.getValue());
    }

}
