/*
 * Attacked-log popup variant that passes a fixed TWENTY_FOUR size to the parent's initializer and
 * changes nothing else.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.user.UserAttackedLogs;

import java.util.List;

public class AttackedLogPopUpRU extends AttackedLogPopUp{
 
	public AttackedLogPopUpRU(List<UserAttackedLogs> logs, String imageAsset, WidgetId widget) {
		super(logs, imageAsset, widget);
	}


	/**
	 * The log list is handed through unchanged.
	 */
	@Override
	protected void initializeAll(List<UserAttackedLogs> logs) {
		super.initializeAll(logs, UIProperties.TWENTY_FOUR.getValue());
	}
}
