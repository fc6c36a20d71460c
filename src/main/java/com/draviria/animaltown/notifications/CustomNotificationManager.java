/*
 * Wraps a platform GameNotificationManager to schedule and cancel local game notifications: game
 * reminders, limited-time reminders, game-play events and push messages. Each of these is gated by
 * its matching user setting, though push messages can be forced past it. Every public scheduling
 * or cancelling method first calls isDeviceCompatible, which binds the platform manager from
 * KiwiGame.deviceApp when none was passed in. The private setting checks read that manager's
 * preferences, so they rely on that call coming first. registerGameClosed also keeps session
 * timing in KiwiGame's static fields across pauses and resumes, and hands the cumulative length to
 * the platform manager.
 */
package com.draviria.animaltown.notifications;

import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.intl.IntlTranslation;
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

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomNotificationManager {

	public static int GAME_PLAY_MULTIPLIER = 1000000;
	/**
	 * Resolved once per instance from the translated game name and used as the title of every
	 * reminder and game-play notification; push messages carry their own title.
	 */
	private String notificationTitle = IntlTranslation.getTranslation(UiText.GAME_NAME.getText());
	private String TAG = CustomNotificationManager.class.getName();
	/**
	 * May start null; isDeviceCompatible fills it in from the device app on first use.
	 */
	private GameNotificationManager gameNotificationManager = null;

	public CustomNotificationManager(GameNotificationManager notificationManager) {
		this.gameNotificationManager = notificationManager;
	}

	/**
	 * Returns the seconds until the given hour today when that hour is still ahead, otherwise the
	 * default delay; the default must parse as an int or NumberFormatException propagates. Minutes
	 * are ignored: at 9:00 or 9:45 with hour "14" the result is (14 - 9) * 3600 = 18000, and at
	 * 15:00 the default is returned.
	 */
	public int computeNotificationDelay(String hour, String defaultDelay) {
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int notificationDelay = Integer.parseInt(defaultDelay);

		if (hour != null && hour != "") {
			int timeToShow = 0;
			try {
				// An unparsable hour leaves timeToShow at 0, which the check below treats as no
				// target hour, so the default stands.
				timeToShow = Integer.parseInt(hour, 10);
			} catch (Exception e) {
			}
			if (hourOfDay < timeToShow && timeToShow != 0) {
				notificationDelay = (timeToShow - hourOfDay) * 3600;
			}
		}
		return notificationDelay;
	}

	/**
	 * Returns the time left until epochTime when that is longer than the default, else the
	 * default; an epochTime of 0 or one already past also yields the default. Example: a target
	 * 1000 ahead with default "600" gives max(600, 1000) = 1000.
	 */
	public int computeNotificationDelay(long epochTime, String defaultDelay) {
		long currentTime = Utility.getCurrentEpochTime();
		// Local time is only the fallback when no device app is set.
		if (KiwiGame.deviceApp != null) {
			currentTime = Utility.getCurrentEpochTimeOnServer();
		}
		int notificationDelay = Integer.parseInt(defaultDelay);
		if (epochTime != 0 && (epochTime - currentTime) > 0) {
			notificationDelay = Math.max(notificationDelay, (int) (epochTime - currentTime));
		}
		return notificationDelay;
	}

	/**
	 * Picks one game reminder from AssetHelper, passing it the previous notification id, and
	 * schedules it under the reminder's own id with the reminder throttling parameters. Its delay
	 * column is scaled by 60, so notificationDelay 30 gives 1800. The id must be a decimal integer
	 * string, or Integer.parseInt throws.
	 */
	public void scheduleGameReminderAlarm(int prevNotificationId){
		if (isDeviceCompatible() && isGameReminderOn()) {
				GameReminderNotification notification = AssetHelper.getRandomGameReminderNotification(prevNotificationId);
				if (notification != null) {
					Log.d(TAG, "Next reminder is : " + notification.notificationString) ;
					int delay = notification.notificationDelay * 60;
					Log.d(TAG,"Scheduling KiwiGame reminder alarm "+ delay);
					gameNotificationManager.scheduleEvent( Integer.parseInt(notification.id),NotificationType.GAME_REMINDER, notificationTitle,
							IntlTranslation.getTranslation(notification.notificationString), ""+delay, "", delay,
							GameParameter.gameReminderNotificationMinTime, GameParameter.gameReminderNotificationThrottlingVelocity ,
							GameParameter.gameReminderNotificationThrottlingVolume , GameParameter.gameReminderNotificationMaxCount );
				}

		}
	}

	/**
	 * Shuffles the list from AssetHelper in place, then schedules every reminder whose window
	 * contains the current server time. Several can therefore be scheduled at once, each under its
	 * own id.
	 */
	public void scheduleLimitedReminderAlarm(){
		if (isDeviceCompatible() && isGameReminderOn()) {
			List<SpecialReminderNotification> notifications =  AssetHelper.getSpecialReminderNotifications();
			if(notifications!=null){
				Collections.shuffle(notifications);
				long currentTime = Utility.getCurrentEpochTimeOnServer();
				for(SpecialReminderNotification notification: notifications){
					long startTime = notification.getSpecialTime(SpecialReminderNotification.START_TIME);
					long endTime = notification.getSpecialTime(SpecialReminderNotification.END_TIME);

					// The window is half-open: a reminder with start 100 and end 200 is scheduled
					// at times 100 through 199 but not at 200.
					if(currentTime >= startTime && currentTime < endTime ){
						int delay = notification.delay * 60;
						Log.d(TAG,"Scheduling Limited Time reminder alarm "+ delay);
						gameNotificationManager.scheduleEvent(Integer.parseInt(notification.id),NotificationType.LIMITED_TIME_GAME_REMINDER, notificationTitle,
								IntlTranslation.getTranslation(notification.description), ""+delay, "", delay,
								GameParameter.gameReminderNotificationMinTime, GameParameter.gameReminderNotificationThrottlingVelocity ,
								GameParameter.gameReminderNotificationThrottlingVolume , GameParameter.gameReminderNotificationMaxCount );
					}

				}
			}
		}
	}

	/**
	 * Schedules a game-play event under the caller's uniqueKey and passes the event type's name
	 * and the payload through to the platform manager. It is gated by the harvest setting, not the
	 * reminder setting, and the notification string is used as given, without translation.
	 */
	public void scheduleGamePlayNotification(String notificationString,
	                                         NotificationEventType notificationEventType, String payLoad, int time , int uniqueKey) {
		if (isDeviceCompatible() && isHarvestReminderOn()) {
			Log.d(TAG,"Scheduling Game Play Notification "+ time);
			gameNotificationManager.scheduleEvent( uniqueKey, NotificationType.GAME_PLAY, notificationTitle,
					notificationString, notificationEventType.getName(), payLoad, time,
					GameParameter.gameplayNotificationMinTime, GameParameter.gameplayNotificationThrottlingVelocity ,
					GameParameter.gameplayNotificationThrottlingVolume , GameParameter.gameReminderNotificationMaxCount);
		}
	}

	/**
	 * Cancels by the same key used when scheduling; nothing happens when no platform manager is
	 * available.
	 */
	public void cancelNotification(int uniqueKey) {
		if (isDeviceCompatible()) {
			gameNotificationManager.cancelEvent(uniqueKey);
		}
	}

	public void cancelAllNotifications() {
		if (isDeviceCompatible()) {
			gameNotificationManager.cancelAllNotifications();
		}
	}

	/**
	 * Ends or pauses a session: it records the pause time and adds the time since sessionStartTime
	 * to the cumulative length. It then hands the cumulative length to the platform manager, with
	 * delay 0 for EXIT and sessionResumeThreshold for every other mode.
	 */
	public void registerGameClosed(Constants.GAME_CLOSE_MODE mode) {
		if (isDeviceCompatible()) {
			KiwiGame.sessionPauseTime = Utility.getCurrentEpochTimeOnServer();
			Map<String,String> extraParams = new HashMap<String,String>();
			int levelXp =  User.getLevel(DbResource.Resource.XP);
			extraParams.put("level_xp", String.valueOf(levelXp));
			// A start time of 0 skips accumulation, and the start time is zeroed below after
			// counting, so a repeated close without a new start does not add the same stretch
			// twice.
			if (KiwiGame.sessionStartTime != 0) {
				KiwiGame.sessionLengthCumulative += KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime;
				// Only stretches shorter than 60*60 are logged as a session-length event; longer
				// ones still count toward the cumulative length.
				if(KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime < 60*60)
					EventManager.logSessionPrimitiveLengthEvent(User.userPreferences, (int) (KiwiGame.sessionPauseTime - KiwiGame.sessionStartTime), User.getLevel(DbResource.Resource.XP), Utilities.toLowerCase(mode.toString()), extraParams);
                KiwiGame.sessionStartTime = 0;
			}

			int delay = GameParameter.sessionResumeThreshold;
			if (mode != Constants.GAME_CLOSE_MODE.EXIT) {
				gameNotificationManager.scheduleSessionLengthEvent((int) KiwiGame.sessionLengthCumulative, mode, (int)KiwiGame.sessionStartTime, delay, User.getGameReminderNotificationMaxCount(),extraParams);
			} else {
				gameNotificationManager.scheduleSessionLengthEvent((int) KiwiGame.sessionLengthCumulative, mode, (int)KiwiGame.sessionStartTime,0, User.getGameReminderNotificationMaxCount(), extraParams);
			}

			// Closing time is passed in whole seconds from the local clock, not from server time.
			gameNotificationManager.setGameClosingTime((System.currentTimeMillis() / 1000));

			// EXIT and CRASH end the session outright, so the totals restart; other modes keep the
			// cumulative length so the next stretch adds to it.
			if (mode == Constants.GAME_CLOSE_MODE.EXIT || mode == Constants.GAME_CLOSE_MODE.CRASH) {
				KiwiGame.sessionLengthCumulative = 0;
				KiwiGame.sessionPauseTime = 0;
			}
		}
	}


	/**
	 * Schedules a push notification through a receiver class loaded by name; a class name stored
	 * in the platform preferences under game_receiver_class_name overrides
	 * Config.ALARM_RECEIVER_CLASS. isForced bypasses the social setting. Any exception while
	 * resolving the class or scheduling is caught and printed, and nothing is scheduled.
	 */
	@SuppressWarnings("unchecked")
	public void schedulePushNotification(int id, boolean isForced ,String title, String message, String subType, int delay){
		if(isDeviceCompatible() && ( isSocialReminderOn() ||isForced)){
			EventLogger.GENERAL.debug("GCMMessage", "Notification scheduled");
			try {
			String receiverClassName = Config.ALARM_RECEIVER_CLASS;
			receiverClassName = gameNotificationManager.getPreference().getString("game_receiver_class_name", receiverClassName);
			Class receiverClass = Class.forName(receiverClassName);
			// Extras go as a flat key/value array; the title fills both the title and payload
			// entries.
			gameNotificationManager.scheduleEvent( receiverClass, id, delay, new String[]{"notificationType", NotificationType.PUSH_NOTIFICATION.getName(),
					"notificationTitle", title, "notificationString", message , "notificationPayload", title , "notificationSubType" , subType} );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
			EventLogger.GENERAL.debug("GCMMessage", "Notification not scheduled");
	}

	/**
	 * Reports whether a platform manager is available and binds it from KiwiGame.deviceApp on
	 * first success; once bound, it returns true without checking again. A null device manager, or
	 * any exception during the lookup, yields false.
	 */
	public boolean isDeviceCompatible() {
		boolean isDeviceCompatible = true;
		if(gameNotificationManager == null){
			try{
				if(KiwiGame.deviceApp.getDeviceNotificationManager() != null){
					gameNotificationManager = KiwiGame.deviceApp.getDeviceNotificationManager();
				}else{
					isDeviceCompatible = false;
				}
			}catch (Exception e) {
				isDeviceCompatible = false;
			}
		}
		return isDeviceCompatible;
	}

	/**
	 * Reads the reminder switch from the platform preferences and defaults to on when the key is
	 * absent; with no preference store it falls back to UserGameSettings. gameNotificationManager
	 * must already be non-null.
	 */
	private boolean isGameReminderOn(){
		if(gameNotificationManager.getPreference() != null){
			return gameNotificationManager.getPreference().getBoolean("isReminderNotificationsOn", true);
		}else{
			return UserGameSettings.getReminderNotifications();
		}
	}

	/**
	 * Same lookup as isGameReminderOn, for the harvest switch that gates game-play notifications.
	 */
	private boolean isHarvestReminderOn(){
		if(gameNotificationManager.getPreference() != null ){
			return gameNotificationManager.getPreference().getBoolean("isHarvestNotificationsOn" , true);
		}else{
			return UserGameSettings.getHarvestNotifications();
		}
	}

	/**
	 * Same lookup, for the social switch that gates push notifications unless they are forced.
	 */
	private boolean isSocialReminderOn(){
		if(gameNotificationManager.getPreference() != null ){
			return gameNotificationManager.getPreference().getBoolean("isSocialNotificationsOn" , true);
		}else{
			return UserGameSettings.getSocialNotifications();
		}
	}
}
