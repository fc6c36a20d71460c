/*
 * Gives a callout's UI asset and widget id through two getters.
 */
package com.draviria.animaltown.ui;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.WidgetId;

public interface ICallout {

	public UiAsset getCalloutUiAsset();
	public WidgetId getCalloutWidgetId();
}
