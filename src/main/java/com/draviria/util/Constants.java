/*
 * Holds shared constants: string keys grouped under the section comments, int priorities and
 * limits, a close-mode enum, and three mutable static fields that stay null until other code
 * assigns them. The static final strings and primitives are compile-time constants, so javac
 * copies their values into each class that reads them, and changing one here means rebuilding
 * those classes too.
 */
package com.draviria.util;

public class Constants {
	//ANDROID SPECIFIC CONSTANTS
	public static final String RECEIVER_EXCEPTION_KEY		="intent_exception";
	public static final String GAME_ACTIVITY_CLASS_NAME_PREFS	="game_activity_class_name";
	public static final String GAME_ALARM_RECEIVER_CLASS_NAME_PREFS	="game_receiver_class_name";
	public static final String SHARED_PREFS_SUFFIX			="app_data";
	/**
	 * Every key from CAMPAIGN_KEY to OTHER_KEY below begins with this prefix, so a startsWith
	 * check against it matches all five, for example utm_source.
	 */
	public static final String REFERRER_PREFIX				="utm_";
	/**
	 * Unlike their neighbours, LOCALE_CODE and REFERRER_KEY are not final, so they are not inlined
	 * and readers see whatever value was last assigned.
	 */
	public static String LOCALE_CODE						="locale_code";
	public static String REFERRER_KEY						="referrer";
	public static final String CAMPAIGN_KEY					="utm_campaign";
	public static final String SOURCE_KEY					="utm_source";
	public static final String MEDIUM_KEY					="utm_medium";
	public static final String CONTENT_KEY					="utm_content";
	public static final String OTHER_KEY					="utm_other";
	
	//Notification related Tags
	public static final String USER_ID_TAG									= "user_id";
	public static final String GAME_ID_TAG									= "game_id";
	/**
	 * Max and current count keys come as one pair per kind, with distinct strings for game play
	 * and game reminder.
	 */
	public static final String GAME_PLAY_NOTIFICATION_MAX_COUNT_TAG			= "max_game_play_notifications";
	public static final String GAME_PLAY_NOTIFICATION_CURRENT_COUNT_TAG		= "current_game_play_notifications";
	public static final String GAME_REMINDER_NOTIFICATION_MAX_COUNT_TAG		= "max_game_reminder_notifications";
	public static final String GAME_REMINDER_NOTIFICATION_CURRENT_COUNT_TAG	= "current_game_reminder_notifications";
	public static final String NOTIFICATION_MESSAGE_TAG						= "notificationMessage";
	public static final String NOTIFICATION_ICON_TAG						= "notificationIcon";
	public static final String NOTIFICATION_TITLE_TAG						= "notificationTitle";
	public static final String NOTIFICATION_ID_TAG							= "ID";
	public static final String LAST_NOTIFICATION_TAG						= "lastNotificationShownTime";
	public static final String NOTIFICATION_STRING_TAG						= "notificationString";
	public static final String LEVEL_TAG									= "level";
	public static final String EVENTS_SERVER_URL_TAG   						= "events_server_url";
	public static final String NOTIFICATION_TYPE_TAG        				= "notificationType";
	public static final String NOTIFICATION_SUBTYPE_TAG    					 = "notificationSubType";
	/**
	 * Game play and game reminder each get the same trio of keys (a counter start time, a count
	 * for today and a last-shown time), mirroring the general NOTIFICATIONS_COUNTER_START_TIME,
	 * NOTIFICATIONS_TODAY_TAG and LAST_NOTIFICATION_TAG; all nine strings differ, so none collide
	 * as keys.
	 */
	public static final String GAME_PLAY_NOTIFICATIONS_COUNTER_START_TIME 	= "gamePlayNotificationStartTime";
	public static final String GAME_PLAY_NOTIFICATIONS_TODAY_TAG 			= "gamePlayNotificationsShownToday";
	public static final String GAME_PLAY_LAST_NOTIFICATION_TAG 				= "gamePlayLastNotificationShownTime";
	public static final String GAME_REMINDER_NOTIFICATIONS_COUNTER_START_TIME	= "gameReminderNotificationStartTime";
	public static final String GAME_REMINDER_NOTIFICATIONS_TODAY_TAG 		= "gameReminderNotificationsShownToday";
	public static final String GAME_REMINDER_LAST_NOTIFICATION_TAG 			= "gameReminderLastNotificationShownTime";
	public static final String TOTAL_NOTIFICATIONS_SHOWN_TODAY_TAG 			= "totalNotificationsShownToday";
	public static final String NOTIFICATION_THROTTLE_TIME_TAG 				= "throttleTime";
	public static final String NOTIFICATION_PAYLOAD 						= "notificationPayload";
	public static final String MAX_NOTIFICATION_DAILY						= "maxNotificationDaily";
	public static final String SERVER_REQUEST_COUNT							= "server_request_count";
	/**
	 * These two are values rather than keys; UNKNOWN_INTERNET_CONNECTION and UNKNOWN_SOURCE_NAME
	 * are both "unknown", so an equals check cannot tell which one a string came from.
	 */
	public static final String NO_INTERNET_CONNECTION						= "none";
	public static final String UNKNOWN_INTERNET_CONNECTION					= "unknown";
	public static final String NOTIFICATION_DELAY							= "notificationDelay";
	public static final String NOTIFICATION_MIN_TIME_TAG					= "notificationMinTime";
	public static final String NOTIFICATION_WINDOW_CLOSE					= "notificationWindowClose";
	public static final String NOTIFICATION_WINDOW_START					= "notificationWindowStart";
	/**
	 * ordinal() gives PAUSE 0, EXIT 1 and CRASH 2, so appending a mode keeps existing ordinals
	 * while reordering changes them.
	 */
	public static enum GAME_CLOSE_MODE {PAUSE, EXIT, CRASH};
	public static final String APP_START_TIME_TAG							= "appStartTime";
	public static final String APP_CLOSE_TIME_TAG							= "appCloseTime";
	public static final String APP_CLOSE_MODE_TAG							= "appCloseMode";
	public static final String NOTIFICATION_VOLUME_TAG	 					= "volume";
	public static final String SESSION_LENGTH_TAG							= "sessionLength";
	public static final String REMINDERS_SETTING							= "isReminderNotificationsOn";
	public static final String SOCIAL_SETTING								= "isSocialNotificationsOn";
	public static final String HARVEST_SETTING								= "isHarvestNotificationsOn";
	public static final String PUSH_NOTIFICATION_EXACT_TIME					= "notificationHourOfDay";
	public static final String PAYER_TAG									= "payer_flag";
	
	//Notification and event constants
	public static final boolean NEW_NOTIFICATION_IMPLEMENTATION			= true;
	public static final String NOTIFICATION_DISPLAY_STAGE				= "displayed";
	public static final String NOTIFICATION_CLICK_STAGE					= "clicked";
	public static final String NOTIFICATIONS_TODAY_TAG    				= "notificationsShownToday";
	/**
	 * Evaluates to 86400, the seconds in a day; the note marks the leading 1 as the day count X,
	 * so two days is 2*24*3600 = 172800. The product is int arithmetic widened to long, which
	 * holds up to 24855 days.
	 */
	public static final long   NOTIFICATIONS_DELAY		 				= 1*24*3600; //X * 24 * 3600
	public static final String NOTIFICATIONS_COUNTER_START_TIME			= "notificationStartTime";
	/**
	 * Same 86400 as NOTIFICATIONS_DELAY.
	 */
	public static final long   NOTIFICATION_REFRESH_WINDOW	 			= 1*24*3600; //X * 24 * 3600
	/**
	 * 5*60 = 300 seconds, equal to SESSION_PAUSE_LIMIT_SEC.
	 */
	public static final int NOTIFICATIONS_RESCHEDULE_DEFAULT_TIME 		= 5*60;//default: 5 * 60 seconds
	/**
	 * Priorities run from 1 to 3, and SERVER_REQUESTS_EVENT_PRIORITY is the only 3.
	 */
	public static final int APP_INIT_EVENT_PRIORITY 					= 1;
	public static final int APP_START_EVENT_PRIORITY 					= 1;
	public static final int METRICS_EVENT_PRIORITY 						= 1;
	public static final int LOCATION_START_EVENT_PRIORITY				= 1;
	
	public static final int BALANCE_SHEET_EVENT_PRIORITY 				= 2;
	public static final int EXCEPTION_EVENT_PRIORITY  					= 2;
	public static final int SESSION_EVENT_SENDING_TIME 					= 2;
	public static final int SERVER_REQUESTS_EVENT_PRIORITY 				= 3;
	public static final int TAPJOY_EVENTS_PRIORITY						= 1;
	/**
	 * No unit is attached to the 30 below or to the 50000 limit; the code that reads them decides
	 * it.
	 */
	public static final int NUM_FAILURES_ALLOWED	   					= 5;
	public static final int DELAY_FOR_FAILED_EVENTS					   	= 30;
	public static final int SERVER_REQUESTS_EVENT_SIZE_LIMIT 			= 50000;
	/**
	 * 300 seconds, five minutes.
	 */
	public static final int SESSION_PAUSE_LIMIT_SEC 					= 300;
	//"-----------------------------------------
	//----------------referrer related constants-------------------------
	//"-----------------------------------------
	public static final String TAPJOY_REFERRER_ID						= "tapjoy";
	public static final String FACEBOOK_REFERRER_ID						= "apps.facebook.com";
	public static final String ORGANIC_REFERRER_ID						= "organic";
	public static final String UNKNOWN_SOURCE_NAME						= "unknown";
	//"-----------------------------------------
	//----------------Log for analytics------------------- 
	//"-----------------------------------------
	public static final String USER_SHARD_TAG								= "kiwi_user_shard_007"; 
	public static final String USER_SOCIAL_SHARD_TAG						= "kiwi_social_user_shard_007";
	public static final String LOG_DIRECTORY 								= "LOG_DIR";
	
	/**
	 * These start null and are plain mutable statics, so a read before assignment gets null; the
	 * raw Class type means nothing checks which class is stored.
	 */
	public static Class	GAME_ALARM_RECEIVER_CLASS=null;
	public static Class	GAME_ACTIVITY_CLASS=null;
	public static String GAME_ACTIVITY_CLASS_NAME=null;
}
