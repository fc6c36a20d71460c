/*
 * Routes the language settings build hook to the one-argument overload, passing SIXTEEN as its
 * layout value.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.LanguageSettingsPopUp;

public class LanguageSettingsPopUpKO extends LanguageSettingsPopUp{
    public LanguageSettingsPopUpKO(WidgetId widgetId)
    {
        super(widgetId);
    }

    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.SIXTEEN.getValue());
    }
}
