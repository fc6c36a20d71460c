/*
 * Event kinds for game-play notifications; the string from getName is what
 * scheduleGamePlayNotification forwards as the event type.
 */
package com.draviria.animaltown.notifications;

import com.draviria.animaltown.util.Utility;

public enum NotificationEventType {
	CATEGORY_ACTIVITY,
	CATEGORY_STATE,
	HELPER_ACTIVITY,
	ASSET_ACTIVITY,
	ASSET_STATE;

	public String getName() {
		return Utility.toLowerCase(name());
	}
}
