/*
 * Schedules and cancels the game's local notifications through a wrapped GameNotificationManager.
 * These cover random reminders, limited-time reminders active in the current server-time window,
 * gameplay events and push messages. Every method does nothing when the wrapped manager is null.
 * Every scheduling method also checks the matching user setting, and takes the minimum time,
 * throttle, volume and maximum count from User on each call. registerGameClosed keeps the
 * session-length totals in KiwiGame's static fields and reports them to the manager whenever the
 * game is closed or paused.
 */
package com.draviria.animaltown.notifications;

import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.notifications.NotificationType;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimalTownNotificationManager {
	public static int GAME_PLAY_MULTIPLIER = 1000000;
	/**
	 * Read once at construction and used as the title of every notification scheduled here.
	 */
	private String notificationTitle = UiText.GAME_NAME.getText();

	private String TAG = AnimalTownNotificationManager.class.getName();
	
	private GameNotificationManager gameNotificationManager = null;
	
	private int notificationIcon;

	public AnimalTownNotificationManager(GameNotificationManager gNM, int icon) {
		this.gameNotificationManager = gNM;
		this.notificationIcon = icon;
		
	}
	
	public void scheduleGameReminderAlarm(int prevNotificationId) {
		if (gameNotificationManager != null && UserGameSettings.getReminderNotifications()) {
			GameReminderNotification notification = AssetHelper.getRandomGameReminderNotification(prevNotificationId);
			if(notification != null){
				Log.d(TAG, "Next reminder is : "+ notification.notificationString);
				// The delay is multiplied by 60, so a delay of 30 becomes 1800. That value is
				// passed both as the data string and as the time argument.
				int time = (notification.notificationDelay*60);
				Log.d(TAG, "Scheduling KiwiGame reminder alarm " + time );
				// The id is stored as a string and parsed here, so a non-numeric id throws
				// NumberFormatException.
				gameNotificationManager.scheduleEvent(Integer.parseInt(notification.id)
						,NotificationType.GAME_REMINDER, notificationTitle, notification.notificationString, ""+time
						, "", time, User.getNotificationsMinTime(), 
						User.getNotificationsThrottleTime(), 
						User.getNotificationsVolume(), notificationIcon,
						User.getGameReminderNotificationMaxCount());
			}
		}
	}
	
	public void scheduleLimitedReminderAlarm() {
		if (gameNotificationManager != null && UserGameSettings.getReminderNotifications()) {
			List<SpecialReminderNotification> notifications = AssetHelper.getSpecialReminderNotifications();
			if(notifications != null){
				// Shuffling reorders the list the helper returned. Every entry active now is
				// scheduled, in the shuffled order, with no break after the first.
				Collections.shuffle(notifications);
				long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
				// The window is half-open: with startTime 1000 and endTime 2000, time 1000
				// schedules and 2000 does not.
				for ( SpecialReminderNotification notification:notifications)
					if (currentEpochTime >= notification.getSpecialTime("startTime") &&
							currentEpochTime < notification.getSpecialTime("endTime")) {
							int time = (notification.delay*60);
							Log.d(TAG, "Scheduling Limited Time reminder alarm " + time);
							gameNotificationManager.scheduleEvent(
									Integer.parseInt(notification.id), 
									NotificationType.LIMITED_TIME_GAME_REMINDER, 
									notificationTitle, 
									notification.description, 
									""+time , 
									"", 
									time, 
									User.getNotificationsMinTime(), 
									User.getNotificationsThrottleTime(), 
									User.getNotificationsVolume(), notificationIcon,
									User.getGameReminderNotificationMaxCount());
					}
			}
		}
	}
	
	public void scheduleGamePlayNotification(String notificationString, NotificationEventType notificationEventType, String payLoad, int time, int uniqueKey) {
		if (gameNotificationManager != null && UserGameSettings.getHarvestNotifications()) {
			Log.d(TAG, "Scheduling Game Play Notification " + time);
			// uniqueKey is the id that cancelNotification later takes to remove this event.
			gameNotificationManager.scheduleEvent(uniqueKey, NotificationType.GAME_PLAY, notificationTitle, 
					notificationString,notificationEventType.getName() , payLoad, time, User.getNotificationsMinTime(), User.getNotificationsThrottleTime(), User.getNotificationsVolume(), notificationIcon, User.getGameReminderNotificationMaxCount());
		}
	}
	
	public void cancelNotification(int uniqueKey) {
		if (gameNotificationManager != null) {
			gameNotificationManager.cancelEvent(uniqueKey);
		}
	}	
	
	public void cancelAllNotifications() {
		if (gameNotificationManager != null) {
			gameNotificationManager.cancelAllNotifications();
		}
	}
	
	public void registerGameClosed(Constants.GAME_CLOSE_MODE mode) {
		if (gameNotificationManager != null) {
			// Pause time is taken from server epoch time, the same clock as sessionStartTime.
			KiwiGame.sessionPauseTime = Utility.getCurrentEpochTimeOnServer();
			Map<String, String> extraParams = new HashMap<String, String>();
			extraParams.put("level_xp", String.valueOf(User.getLevel(DbResource.Resource.XP)));

			// A start time of 0 means no session is open. For example, start 1000 and pause 1600
			// add 600 to the total, and that session is logged.
			if(KiwiGame.sessionStartTime != 0) {
				KiwiGame.sessionLengthCumulative +=  (KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime);
				if((KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime) < 3600)	{ // sessions of an hour or more are not logged
					EventManager.logSessionPrimitiveLengthEvent(User.userPreferences, (int)(KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime), User.getLevel(DbResource.Resource.XP), Utilities.toLowerCase(mode.toString()),extraParams);
				}
				// Zeroing the start means a second close without a new start adds nothing to the
				// total.
				KiwiGame.sessionStartTime = 0;
			}
			
			int resumeSessionThreshold = GameParameter.sessionResumeThreshold;

			
			// Only the threshold argument differs between the two branches.
			if(mode != Constants.GAME_CLOSE_MODE.EXIT) {
				gameNotificationManager.scheduleSessionLengthEvent(
						(int)KiwiGame.sessionLengthCumulative, 
						mode, 
						(int)KiwiGame.sessionStartTime, 
						resumeSessionThreshold, notificationIcon, 
						User.getGameReminderNotificationMaxCount(),extraParams);
				
			} else {
				// no resume threshold on exit
				gameNotificationManager.scheduleSessionLengthEvent(
						(int)KiwiGame.sessionLengthCumulative, 
						mode, 
						(int)KiwiGame.sessionStartTime, 
						0, notificationIcon,
						User.getGameReminderNotificationMaxCount(),extraParams);				
			}

			// Closing time is in epoch seconds, as NotificationService reads it.
			gameNotificationManager.setGameClosingTime((System.currentTimeMillis() / 1000));
			// EXIT and CRASH restart the cumulative total at zero. Other modes keep adding to it
			// across resumes.
			if(mode == Constants.GAME_CLOSE_MODE.EXIT || mode == Constants.GAME_CLOSE_MODE.CRASH){
				// reset cumulative session length and pause time
				KiwiGame.sessionLengthCumulative = 0;
				KiwiGame.sessionPauseTime = 0;
			}

		}	
	}
	
	public void schedulePushNotification(int id, String title, String message, String subType, int delay){
		// Needs the manager, the GCM flag in Config and the social setting. Otherwise it only
		// logs.
		if (gameNotificationManager != null && Config.GCM_ENABLED && UserGameSettings.getSocialNotifications())
		{
			EventLogger.GENERAL.debug("GCMMessage", "Notification scheduled");
			// Extras are passed as alternating key and value strings. The title is also sent as
			// the payload.
			gameNotificationManager.scheduleEvent(Constants.GAME_ALARM_RECEIVER_CLASS, id, delay, notificationIcon,
					"notificationType",NotificationType.PUSH_NOTIFICATION.getName(), 
					"notificationTitle", title,
					"notificationString", message, 
					"notificationPayload", title,
					"notificationSubType", subType);
		}
		else
			EventLogger.GENERAL.debug("GCMMessage", "Notification not scheduled");
	}


}
