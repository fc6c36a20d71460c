/*
 * Lists the notification kinds, converts them to and from the lowercase names carried in intents,
 * and gives the two reminder kinds fixed alarm ids.
 */
package com.draviria.notifications;

import com.draviria.util.Utilities;

public enum NotificationType {
	PUSH_NOTIFICATION, GAME_REMINDER, LIMITED_TIME_GAME_REMINDER, GAME_PLAY, DAILY_BONUS, SESSION_EVENT, CLIENT_SALE_EVENT ;
	
	// generic notification alarm id's
	public static final int GAME_REMINDER_NOTIFICATION_ID = 1;
	public static final int LIMITED_REMINDER_NOTIFICATION_ID = 2;
	public static final int PUSH_NOTIFICATION_ID = 3;

	/**
	 * For example, GAME_REMINDER with 7 returns 1, and PUSH_NOTIFICATION with 7 returns 7.
	 */
	public static int setAlarmIndex(NotificationType nType, int defaultValue) {
		int alarmIndex = defaultValue;   
		
		if (nType.equals(GAME_REMINDER)) {
			alarmIndex = GAME_REMINDER_NOTIFICATION_ID;
		} else if (nType.equals(LIMITED_TIME_GAME_REMINDER)) {
			alarmIndex = LIMITED_REMINDER_NOTIFICATION_ID;
		}
		
		return alarmIndex;		
	}
	
	public String getName()
	{
		return Utilities.toLowerCase(name());

	}
	
	public static NotificationType getValue(String name)
	{
		// Undoes getName; a name that matches no constant makes valueOf throw
		// IllegalArgumentException.
		return valueOf(Utilities.toUpperCase(name));

	}

}
