/*
 * Keeps the parent's constructor and only replaces the no-size initializeAll with the parent's
 * two-argument version, passing UIProperties.TWENTY_FOUR.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.user.UserAttackedLogs;

import java.util.List;

public class AttackedLogPopUpJA extends AttackedLogPopUp {

	public AttackedLogPopUpJA(List<UserAttackedLogs> userAttackedLogsList,
			String title, WidgetId widgetId) {
		super(userAttackedLogsList, title, widgetId);
	}

	@Override
	protected void initializeAll(List<UserAttackedLogs> userAttackedLogsList) {
		initializeAll(userAttackedLogsList, UIProperties.TWENTY_FOUR.getValue());
	}
	
}
