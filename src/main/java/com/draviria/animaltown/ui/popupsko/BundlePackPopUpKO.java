/*
 * Builds the bundle pack popup's title bar from the bundle's own description, with the blue close
 * button and this popup's size values.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.BundlePackPopUp;

public class BundlePackPopUpKO extends BundlePackPopUp {
    public BundlePackPopUpKO(WidgetId widgetId, Plan plan) {
        super(widgetId, plan);
    }

    @Override
    protected void intiTitle() {

        // The title text comes from bundlePack.description, not from a UiText entry.
        initTitleAndCloseButton(bundlePack.description,titleLabelStyle, this,UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.FIFTEEN.getValue(), UIProperties.FIFTEEN.getValue());

    }
}
