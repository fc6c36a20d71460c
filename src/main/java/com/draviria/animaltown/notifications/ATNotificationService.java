/*
 * Notification service that holds the file database helper for its lifetime, supplies user
 * preferences to the base start logic and hands reminder scheduling to the game's notification
 * manager.
 */
package com.draviria.animaltown.notifications;

import android.content.Intent;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.notifications.NotificationService;

public class ATNotificationService extends NotificationService {

	@Override
	public void onCreate() {
		// Acquired before super.onCreate and released before super.onDestroy, both keyed by this
		// class.
		FileDbHelper.getHelper(this, ATNotificationService.class);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		FileDbHelper.releaseHelper(ATNotificationService.class);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId, AndroidUserPreference.getInstance(true, getApplicationContext()));
	}

	@Override
	public void scheduleNextGameReminderAlarm(int prevNotificationId, int notificationIcon) {
		KiwiGame.getCustomNotificationManager().scheduleGameReminderAlarm(prevNotificationId);
	}

}
