/*
 * Decides, each time an alarm intent reaches the overloaded onStartCommand that takes a
 * UserPreference, whether to post a game notification now, move it to a later time, or drop it.
 * The notification type is read from the last dot-separated segment of the intent action. Counters
 * and epoch-second timestamps, stored as strings in the preferences, gate showing by a daily
 * volume, a throttle gap since the last shown notification, the time since the app closed, and an
 * allowed hour window. Later delivery goes through the shared static
 * Utilities.notificationManager, which is created lazily as a GameNotificationManager, or straight
 * through AlarmManager when no preferences are given. Showing builds a launch intent for the game
 * activity, skips ids whose PendingIntent already exists, posts through NotificationManager and
 * logs the event; subclasses supply the next-reminder scheduling.
 */
package com.draviria.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.Calendar;
import java.util.Collections;

/**
 * Subclasses have to call the four-argument onStartCommand themselves, because the platform's
 * three-argument override returns START_NOT_STICKY without doing any work.
 */
public abstract class NotificationService extends Service {

	private static final String TAG = NotificationService.class.getSimpleName();
	/**
	 * Fallback icon, used when the intent has no notificationIcon extra or carries 0 in it.
	 */
	public static final int BTN_PLUS = android.R.drawable.btn_plus;
	public static PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) { return null;}

	@Override
	public void onCreate() {	super.onCreate();}

	@Override
	public void onDestroy() { }

	@Override
	public void onRebind(Intent intent) { super.onRebind(intent);}

	@Override
	public void onStart(Intent intent, int startId) {super.onStart(intent, startId);}

	/**
	 * Only the platform entry point; it returns START_NOT_STICKY, so the system will not recreate
	 * the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { return START_NOT_STICKY; }
	
	/**
	 * The real entry point: the whole evaluation runs synchronously on the calling thread, and
	 * START_NOT_STICKY is returned whatever the outcome.
	 */
	public int onStartCommand(Intent intent, int flags, int startId, UserPreference preference) { 
		//new and split logic using handleCommandNew
		handleCommandNew(intent, startId, preference);
		return START_NOT_STICKY;
	}
	
	/**
	 * Older evaluation, in which every type shares the same preference keys:
	 * notificationStartTime, lastNotificationShownTime and notificationsShownToday.
	 * handleCommandNew keeps separate keys per type.
	 */
	private void handleCommand(Intent intent, int startId, UserPreference preference) { 	
		if (preference==null) {
			//reschedule the alarm.
			scheduleIntentForNotification(intent, Constants.NOTIFICATIONS_RESCHEDULE_DEFAULT_TIME);
		} else {
			// Stored values are parsed with Integer.parseInt, so a non-numeric stored string
			// throws NumberFormatException and the whole evaluation aborts.
			int current_game_reminder_notifications = Integer.parseInt( preference.getString( "current_game_reminder_notifications", "0" ) );	
			long notificationStartTime = Integer.parseInt( preference.getString( "notificationStartTime", "0" ) ) ;
			int lastNotificationShownTime = Integer.parseInt( preference.getString( "lastNotificationShownTime", "0" ) );
			
			int notificationShownToday = Integer.parseInt( preference.getString( "notificationsShownToday", "0" ) );
			long appCloseTime = Long.parseLong ( preference.getString("appCloseTime", "0") );
			
			// The limits come from the intent extras, not from the preferences. A missing volume
			// extra gives 0, so the check notificationShownToday < 0 fails and GAME_PLAY and
			// reminders are never shown, only rescheduled.
			int notificationMinTime = intent.getIntExtra("notificationMinTime", 0);
			int notificationThrottleTime = intent.getIntExtra("throttleTime", 0);
			int notificationVolume = intent.getIntExtra("volume", 0);
			int max_game_reminder_notifications = intent.getIntExtra("max_game_reminder_notifications", 100);
			
			// All timing here is in epoch seconds, matching the values written back into the
			// preferences.
			long currTime = System.currentTimeMillis()/1000;
		 
			long timeSinceAppClose = 0;
			// if the app was never closed, treat the minimum time as already elapsed
			if (appCloseTime == 0) {
				timeSinceAppClose = notificationMinTime;
			} else {
				timeSinceAppClose = (currTime - appCloseTime);
			}  
				
			long timeDiff = 0;
			// No earlier notification recorded makes timeDiff equal to the throttle, so the
			// throttle gate passes on the first showing.
			if (lastNotificationShownTime == 0) {
				timeDiff = notificationThrottleTime;
			}
			else {
				timeDiff = (currTime - lastNotificationShownTime);
			}
			
			NotificationType nt = getActionFromIntent(intent);
			if (nt!=null) {
					
				// A rolling 24-hour period starts at notificationStartTime. With a start of 1000
				// and currTime 87400 the difference is 86400, so the counter resets and a new
				// period begins now.
				if ( ( currTime - notificationStartTime ) >= 86400L ) {
					//Reset count to 0
					preference.put( "notificationStartTime", currTime+"" );
					preference.put( "notificationsShownToday", "0" );
					
					notificationStartTime = currTime;
					notificationShownToday = 0;
				}
 						
				String notificationString = intent.getStringExtra("notificationString");
				String notificationTitle = intent.getStringExtra("notificationTitle");
				String notificationType = intent.getStringExtra("notificationType");
				String notificationSubType = intent.getStringExtra("notificationSubType");
				String notificationPayLoad = intent.getStringExtra("notificationPayload");
				int id = intent.getIntExtra("ID", 0);
				int icon = intent.getIntExtra("notificationIcon", BTN_PLUS);
				// An explicit 0 icon extra is replaced as well, because getIntExtra returns the
				// stored 0 rather than the default.
				if (icon == 0 ) {
					icon = BTN_PLUS;
				} 
 						
				Log.d(TAG, "Alarm id="+id);
				Log.d(TAG, "notificationMinTime="+notificationMinTime);
				Log.d(TAG, "notificationsShownToday="+notificationShownToday);
				Log.d(TAG, "notificationVolume="+notificationVolume);
				Log.d(TAG, "notificationThrottleTime="+notificationThrottleTime);
				Log.d(TAG, "timeSinceAppClose="+timeSinceAppClose);
				Log.d(TAG, "timeDiff="+timeDiff);
		
				// Push and sale notifications skip every counter and timing gate and are shown at
				// once.
				switch( nt ) {
					case PUSH_NOTIFICATION:
					case CLIENT_SALE_EVENT:
						showNotification(notificationTitle, notificationString, notificationType, notificationSubType,
								notificationPayLoad, id, icon, preference, nt);
						break;
					case GAME_PLAY:
						//first condition is for number of notifications shown, second is the sign in/out duration, 3rd is for last notification shown.
						if ((notificationShownToday < notificationVolume) ) {
									if ((timeSinceAppClose >= notificationMinTime) && (timeDiff >= notificationThrottleTime)) {
										showNotification(notificationTitle, notificationString, notificationType, notificationSubType,
											notificationPayLoad, id, icon, preference, nt);
										// Reset lastNotificationShownTime as this notification was just shown
										preference.put( "lastNotificationShownTime",(int) (System.currentTimeMillis()/1000)+"" );
										notificationShownToday++;
										preference.put( "notificationsShownToday",notificationShownToday+"" );
										
									} else {	
										Log.d(TAG,"time diff and timeSinceAppClose conditions hit");
										// A reschedule happens only when exactly one timing gate
										// fails. When both fail, this path neither shows nor
										// reschedules the notification.
										if ((timeDiff >= notificationThrottleTime) && (timeSinceAppClose < notificationMinTime)) {
											// get notification manager instance
											if (Utilities.notificationManager == null)
												Utilities.notificationManager = new GameNotificationManager(
														getApplicationContext(), preference);

											// allow the game startup time. If user closed the app now, reschedule this alarm
											if (Utilities.notificationManager != null)
												Utilities.notificationManager.reschedule(id, NotificationType.GAME_PLAY, notificationTitle,
														notificationString, notificationSubType, notificationPayLoad,
														(int) (notificationMinTime - timeSinceAppClose),
														notificationMinTime, notificationThrottleTime,
														notificationVolume,
														icon
														);	
										} else if (timeDiff < notificationThrottleTime && timeSinceAppClose >= notificationMinTime) {
											// get notification manager instance
											if (Utilities.notificationManager == null)
												Utilities.notificationManager = new GameNotificationManager(
														getApplicationContext(), preference);
	 
											// reschedule this event to arrive after notification throttle time. This holds true for both ending condition.
											if (Utilities.notificationManager != null)
												Utilities.notificationManager.reschedule(id, NotificationType.GAME_PLAY, notificationTitle,
														notificationString, notificationSubType, notificationPayLoad,
														(int) (notificationThrottleTime - timeDiff + 10),
														notificationMinTime, notificationThrottleTime,
														notificationVolume,
														icon
														);	
										}
										
									}
							
						} else {
							Log.d(TAG,"Notification volume hit");
							// reset counters at the end of the day.
							// get notification manager instance
							if (Utilities.notificationManager == null)
								Utilities.notificationManager = new GameNotificationManager(
										getApplicationContext(), preference);
							if (Utilities.notificationManager != null)
								Utilities.notificationManager.reschedule(id, NotificationType.GAME_PLAY, notificationTitle, notificationString,
										notificationSubType, notificationPayLoad,
										//notification would be ready after 1 day 
										(int) (86400L+notificationStartTime-currTime), 
										notificationMinTime, notificationThrottleTime,
										notificationVolume,
										icon
										);
						}
						break;
					case GAME_REMINDER:
					case LIMITED_TIME_GAME_REMINDER:
						// Reminders ignore the time since app close and check only the daily
						// volume and the throttle gap.
						if ((notificationShownToday < notificationVolume)) {	 
									if (timeDiff >= notificationThrottleTime) {
										showNotification(notificationTitle, notificationString, notificationType, notificationSubType,
												notificationPayLoad, id, icon, preference, nt);
										// Reset lastNotificationShownTime 							
										preference.put( "lastNotificationShownTime",(int) (System.currentTimeMillis()/1000)+"" );
										
										notificationShownToday++;
										preference.put( "notificationsShownToday", notificationShownToday+"" );
										// current_game_reminder_notifications counts reminders
										// shown over the app's lifetime. The daily reset never
										// clears it, so once it reaches the maximum no follow-up
										// reminder is scheduled.
										current_game_reminder_notifications++;
										preference.put( "current_game_reminder_notifications", current_game_reminder_notifications+"");
										if ( current_game_reminder_notifications < max_game_reminder_notifications ) {
											Log.d( TAG, "Scheduling next Game reminder" );
											scheduleNextGameReminderAlarm( id, icon );
										}
									}
									else {
											// get notification manager instance
											if (Utilities.notificationManager == null)
												Utilities.notificationManager = new GameNotificationManager(
														getApplicationContext(), preference);
											// reschedule this event to arrive after notification throttle time. This holds true for both ending condition.
											if (Utilities.notificationManager != null)
												Utilities.notificationManager.reschedule(id, NotificationType.GAME_REMINDER, notificationTitle,
														notificationString, notificationSubType, notificationPayLoad,
														(int) (notificationThrottleTime - timeDiff + 1),
														notificationMinTime, notificationThrottleTime,
														notificationVolume, icon);
									}
						} 
						else if ( current_game_reminder_notifications < max_game_reminder_notifications ) 
						{
							if (Utilities.notificationManager == null)
								Utilities.notificationManager = new GameNotificationManager(
										getApplicationContext(), preference);
							if (Utilities.notificationManager != null)
								Utilities.notificationManager
										.scheduleEvent(
											id,  
											nt, 
											notificationTitle,
											notificationString, 
											notificationSubType, 
											notificationPayLoad,
											//notification would be ready after 1 day 
											  (int)(86400L+notificationStartTime-currTime),
											notificationMinTime,
											notificationThrottleTime,
											notificationVolume,
											icon, max_game_reminder_notifications);
						}
						break;
					default:
						break;
				 
				}
			}
		}
	}
	
 
	/**
	 * The int parameter receives the service start id; the notification id is taken from the ID
	 * extra instead.
	 */
	private void handleCommandNew(Intent intent, int id, UserPreference preference) {
		if(preference == null) {
			// Without preferences nothing can be evaluated, so the same intent is broadcast again
			// after NOTIFICATIONS_RESCHEDULE_DEFAULT_TIME, five minutes.
			scheduleIntentForNotification(intent, Constants.NOTIFICATIONS_RESCHEDULE_DEFAULT_TIME);
		}
		else {
			//NotificationType is saved in the intent itself.
			NotificationType notificationType = getActionFromIntent(intent);
			if (notificationType != null)
			{
				//Initializing the variables required.
				int currentGameReminderNotifications=0;
				long notificationStartTime=0;
				int lastNotificationShownTime=0;
				int notificationShownToday=0;
				// Allowed hours come from the preferences and default to 10 through 23, inclusive
				// at both ends.
				int notificationStartWindow = Integer.parseInt(preference.getString("notificationWindowStart","10"));
				int notificationCloseWindow =  Integer.parseInt(preference.getString("notificationWindowClose","23"));
				// Only GAME_REMINDER and GAME_PLAY load their own counters; for every other type
				// these stay 0.
				if (notificationType == NotificationType.GAME_REMINDER) {
					currentGameReminderNotifications = Integer.parseInt(preference.getString("current_game_reminder_notifications", "0"));
					notificationStartTime = Integer.parseInt(preference.getString("gameReminderNotificationStartTime", "0"));
					lastNotificationShownTime = Integer.parseInt(preference.getString("gameReminderLastNotificationShownTime", "0"));
					notificationShownToday = Integer.parseInt(preference.getString("gameReminderNotificationsShownToday", "0"));
				}
				else if (notificationType == NotificationType.GAME_PLAY) {
					notificationStartTime = Integer.parseInt(preference.getString("gamePlayNotificationStartTime", "0"));
					lastNotificationShownTime = Integer.parseInt(preference.getString("gamePlayLastNotificationShownTime", "0"));
					notificationShownToday = Integer.parseInt(preference.getString("gamePlayNotificationsShownToday", "0"));
				}
				// The total across both types feeds the separate maxNotificationDaily cap. It is
				// computed again after the possible reset below.
				int totalNotificationShownToday = 0;
				int temp_game_reminder_notifications_shown_today =  Integer.parseInt(preference.getString("gameReminderNotificationsShownToday", "0"));
				int temp_game_play_notifications_shown_today =  Integer.parseInt(preference.getString("gamePlayNotificationsShownToday", "0"));
				totalNotificationShownToday = temp_game_reminder_notifications_shown_today + temp_game_play_notifications_shown_today;
				long appCloseTime = Long.parseLong ( preference.getString("appCloseTime", "0") );
				
				int notificationMinTime = intent.getIntExtra("notificationMinTime", 0);
				int notificationThrottleTime = intent.getIntExtra("throttleTime", 0);
				int notificationVolume = intent.getIntExtra("volume", 0);
				int max_game_reminder_notifications = intent.getIntExtra("max_game_reminder_notifications", 100);
				// Default daily cap for the two counted types is 5.
				int maxTotalNotifications = Integer.parseInt(preference.getString("maxNotificationDaily", "5"));
				
				long currTime = System.currentTimeMillis()/1000;
				long timeSinceAppClose = 0;
				if (appCloseTime == 0) {
					// A missing close time counts as the minimum time having passed, as in
					// handleCommand.
					timeSinceAppClose = notificationMinTime;
				} else {
					timeSinceAppClose = (currTime - appCloseTime);
				}
				long timeDiff = 0;
				if (lastNotificationShownTime == 0) {
					timeDiff = notificationThrottleTime;
				}
				else {
					timeDiff = (currTime - lastNotificationShownTime);
				}
				// The hour comes from the device's default calendar, so it is local time, 0 to 23.
				int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				
				//checks if notification counters needs to be reset
				if ( (notificationType == NotificationType.GAME_REMINDER || notificationType == NotificationType.GAME_PLAY)
						&& ( currTime - notificationStartTime ) >= 86400L ) {
					//Reset count to 0
					preference.put( "gameReminderNotificationStartTime", currTime+"" );
					preference.put( "gamePlayNotificationStartTime", currTime+"" );
					preference.put( "gameReminderNotificationsShownToday", "0" );
					preference.put( "gamePlayNotificationsShownToday", "0" );
				
					notificationStartTime = currTime;
					notificationShownToday = 0;
				}
				// Re-read from the preferences so the total reflects a reset that just happened.
				totalNotificationShownToday = Integer.parseInt(preference.getString("gameReminderNotificationsShownToday", "0")) + Integer.parseInt(preference.getString("gamePlayNotificationsShownToday", "0"));
				
				String notificationString = intent.getStringExtra("notificationString");
				String notificationTitle = intent.getStringExtra("notificationTitle");
				String notificationTypeName = intent.getStringExtra("notificationType");
				String notificationSubType = intent.getStringExtra("notificationSubType");
				String notificationPayLoad = intent.getStringExtra("notificationPayload");
				int idOfNotification = intent.getIntExtra("ID", 0);
				int icon = intent.getIntExtra("notificationIcon", BTN_PLUS);
				if (icon == 0 ) {
					icon = BTN_PLUS;
				} 
				
				Log.d(TAG, "In handle command");
				Log.d(TAG, "Alarm id="+idOfNotification);
				Log.d(TAG, "notificationMinTime="+notificationMinTime);
				Log.d(TAG, "notificationsShownToday="+notificationShownToday);
				Log.d(TAG, "notificationVolume="+notificationVolume);
				Log.d(TAG, "notificationThrottleTime="+notificationThrottleTime);
				Log.d(TAG, "timeSinceAppClose="+timeSinceAppClose);
				Log.d(TAG, "timeDiff="+timeDiff);
				Log.d(TAG, "hourOfDay="+hourOfDay);
				
				// Each category can be switched off in the preferences and is on by default. A
				// switched-off category is dropped without any reschedule.
				boolean isHarvestNotificationsOn = preference.getBoolean("isHarvestNotificationsOn", true);
				boolean isReminderNotificationsOn = preference.getBoolean("isReminderNotificationsOn", true);
				boolean isSocialNotificationsOn = preference.getBoolean("isSocialNotificationsOn", true);
				
				boolean showlNofication = false;
				
				// get notification manager instance
				if (Utilities.notificationManager == null)
					Utilities.notificationManager = new GameNotificationManager(
							getApplicationContext(), preference);
				
				// GAME_REMINDER and GAME_PLAY return from inside the switch. PUSH_NOTIFICATION,
				// and CLIENT_SALE_EVENT after showing within the window, break out to the
				// hour-window check after the switch.
				switch (notificationType) {
				case PUSH_NOTIFICATION:
				{
					break;
				}
				case GAME_REMINDER:
				{
					if(isReminderNotificationsOn)
					{
						// Example with the default window: hour 9 is outside, while hours 10 and
						// 23 are both inside.
						if ((hourOfDay >= notificationStartWindow) && (hourOfDay <= notificationCloseWindow))
						{	
							showlNofication = true;
						}
						else
						{
							Log.d(TAG, "hourofDay not in window");
							//initiating notification time
							if(Utilities.notificationManager != null)
								Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_REMINDER, notificationTitle,
										notificationString, notificationSubType, notificationPayLoad,
										(notificationStartWindow-hourOfDay + 24 ) % 24 * 3600,
										notificationMinTime, notificationThrottleTime,notificationVolume, icon);
						}
						if(showlNofication)
						{
							//checks that neither the daily limit nor the reminder limit is hit
							if( totalNotificationShownToday <= maxTotalNotifications && notificationShownToday < notificationVolume )
							{
									//usual
									if (timeDiff >= notificationThrottleTime) 
									{
										Log.d(TAG, "timeDiff >=notificationThrottleTime");
										Log.d(TAG, "show notification!"+"total="+totalNotificationShownToday+"max="+maxTotalNotifications);
										showNotification(notificationTitle, notificationString, notificationTypeName, 
												notificationSubType,notificationPayLoad, idOfNotification,
												icon, preference,notificationType);
										// Reset lastNotificationShownTime 							
										preference.put( "gameReminderLastNotificationShownTime", (int) (System.currentTimeMillis()/1000)+"" );
										notificationShownToday++;
										preference.put( "gameReminderNotificationsShownToday", notificationShownToday+"" );
										currentGameReminderNotifications++;
										preference.put( "current_game_reminder_notifications", currentGameReminderNotifications+"");
										//max limit
										if ( currentGameReminderNotifications < max_game_reminder_notifications ) {
											Log.d( TAG, "Scheduling next Game reminder" );	   
											// The subclass schedules the next reminder only while
											// the lifetime count stays below the maximum from the
											// intent, which defaults to 100.
											scheduleNextGameReminderAlarm( idOfNotification, icon );
									}
									
								} else {
									// reschedule this event to arrive after notification throttle time. This holds true for both ending condition.
									
									Log.d(TAG,"Gamereminder otherwise case");
									if(Utilities.notificationManager != null)
										Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_REMINDER, notificationTitle,
											notificationString, notificationSubType, notificationPayLoad,
											(int) (notificationThrottleTime - timeDiff + 10),
											notificationMinTime, notificationThrottleTime,
											notificationVolume,
											icon
											);
								}
							}
							else
							{
								Log.d(TAG,"volume hit!");
								// After the daily limit, the reminder moves to the end of the
								// 24-hour period, if the lifetime limit still allows more.
								if ( currentGameReminderNotifications < max_game_reminder_notifications ) {
									if(Utilities.notificationManager != null)
										Utilities.notificationManager.scheduleEvent(
												idOfNotification,  
												notificationType, 
												notificationTitle,
												notificationString, 
												notificationSubType, 
												notificationPayLoad,
											    (int)(86400L+notificationStartTime-currTime),
												notificationMinTime,
												notificationThrottleTime,
												notificationVolume,
												icon, max_game_reminder_notifications);
								}
							}
						}
					}
					return;
				}
				case GAME_PLAY:
				{
					if(isHarvestNotificationsOn)
					{
						if ((hourOfDay >= notificationStartWindow) && (hourOfDay <= notificationCloseWindow))
						{	
							showlNofication = true;
						}
						else
						{
							Log.d(TAG, "HourOfDay not in window");
							// Out-of-window game play is retried after the throttle time, not at
							// the window start as reminders are.
							if(Utilities.notificationManager != null)
								Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_PLAY, notificationTitle, notificationString,
									notificationSubType, notificationPayLoad,
									notificationThrottleTime, notificationMinTime, 
									notificationThrottleTime, notificationVolume, icon);
						}
						
						if(showlNofication)
						{
							//checks that neither the daily limit nor the game play limit is hit
							if( totalNotificationShownToday < maxTotalNotifications && notificationShownToday < notificationVolume)
							{
									//checks for both timings
									if ((timeSinceAppClose >= notificationMinTime) && (timeDiff >= notificationThrottleTime)) 
									{
										Log.d(TAG, "show notification!"+"total="+totalNotificationShownToday+"max="+maxTotalNotifications);
										showNotification(notificationTitle, notificationString, notificationTypeName, notificationSubType,
												notificationPayLoad, idOfNotification, icon, preference,notificationType);
										// Reset lastNotificationShownTime
										preference.put( "gamePlayLastNotificationShownTime", (int) (System.currentTimeMillis()/1000)+"" );
										
										notificationShownToday++;
										preference.put( "gamePlayNotificationsShownToday", notificationShownToday+"" );
										
									} else {	
										// As in handleCommand, a reschedule happens only when
										// exactly one timing gate fails.
										if ((timeDiff >= notificationThrottleTime) && (timeSinceAppClose < notificationMinTime)) {
											Log.d(TAG,"timeDiff >=notificationThrottleTime && timeSinceAppClose < notificationMinTime");
											// allow the game startup time. If user closed the app now, reschedule this alarm
											if(Utilities.notificationManager != null)
												Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_PLAY, notificationTitle,
													notificationString, notificationSubType, notificationPayLoad,
													(int) (notificationMinTime - timeSinceAppClose),
													notificationMinTime, notificationThrottleTime,
													notificationVolume, icon);	
										} else if (timeDiff < notificationThrottleTime && timeSinceAppClose >= notificationMinTime) {
											Log.d(TAG,"timeDiff < notificationThrottleTime && timeSinceAppClose >= notificationMinTime");
											// reschedule this event to arrive after notification throttle time. This holds true for both ending condition.
											if(Utilities.notificationManager != null)
												Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_PLAY, notificationTitle,
													notificationString, notificationSubType, notificationPayLoad,
													(int) (notificationThrottleTime - timeDiff + 10),
													notificationMinTime, notificationThrottleTime,
													notificationVolume, icon);	
										}
									}
							}
							else
							{
								// The daily or type limit was reached, so the notification is
								// retried when the current 24-hour period ends.
								Log.d(TAG,"Notification volume hit");		
								// reset counters at the end of the day.							
								if(Utilities.notificationManager != null)
									Utilities.notificationManager.reschedule(idOfNotification, NotificationType.GAME_PLAY, notificationTitle, notificationString,
										notificationSubType, notificationPayLoad,
										//notification would be ready after 1 day 
										(int) (86400L+notificationStartTime-currTime), 
										notificationMinTime, notificationThrottleTime,
										notificationVolume,
										icon
										);
							}
						}
					}
				return;
			}
			case CLIENT_SALE_EVENT:
			{
				// Any payer_flag value other than "0" counts as a payer, on both the intent and
				// the local side; the local value defaults to "0".
				String notifPayer = intent.getStringExtra( "payer_flag" );
				boolean isNotifPayer = notifPayer.equals( "0" ) ? false : true;
				String localPayer = preference.getString( "payer_flag", "0" );
				boolean isLocalPayer = localPayer.equals( "0" ) ? false : true;
				if(!isNotifPayer && isLocalPayer)
				{
					// a non-payer notification is not shown to a paying user
					return;
				}
				else if ((hourOfDay < notificationStartWindow) || (hourOfDay > notificationCloseWindow))
				{
					// outside the window the sale, payer flag included, is scheduled again at the window start
					if(Utilities.notificationManager != null)
						Utilities.notificationManager.scheduleEvent(idOfNotification, NotificationType.CLIENT_SALE_EVENT, notificationTitle,
							notificationString, notificationSubType, notificationPayLoad,
							(notificationStartWindow-hourOfDay + 24 ) % 24 * 3600,
							notificationMinTime, notificationThrottleTime, notificationVolume, icon,
							max_game_reminder_notifications, Collections.singletonMap("payer_flag", notifPayer));
					return;
				}
				else
				{
					// After showing, break falls through to the window check after the switch,
					// which is already known to pass here.
					showNotification(notificationTitle, notificationString, notificationTypeName, 
							notificationSubType,
							notificationPayLoad,
							idOfNotification,
							icon, preference, notificationType);
				}
				break;
			}
			default:
				return;
			}//main switch
				// Reached only by PUSH_NOTIFICATION, and by CLIENT_SALE_EVENT after it has shown
				// within the window.
				if ( (hourOfDay >= notificationStartWindow) && (hourOfDay <= notificationCloseWindow)) {
					Log.d(TAG, "work done");
					showNotification(notificationTitle, notificationString, notificationTypeName, 
							notificationSubType,
							notificationPayLoad,
							idOfNotification,
							icon, preference, notificationType);
				} else {
					Log.d(TAG, "HourOfDay not in Allowed Time"+hourOfDay);
					//initiating notification time 
					if(Utilities.notificationManager != null)
						Utilities.notificationManager.reschedule(idOfNotification, NotificationType.PUSH_NOTIFICATION, notificationTitle, notificationString,
							notificationSubType, notificationPayLoad, 
							(notificationStartWindow-hourOfDay + 24 ) % 24 * 3600, 
							0, 0,0,icon);
				}
			}
		}
	}
	
 
	
	/**
	 * For an action such as "a.b.GAME_PLAY" the last segment, GAME_PLAY, is passed to
	 * NotificationType.getValue. An action without dots is passed whole, and a null action gives
	 * null, which makes both handlers do nothing.
	 */
	private NotificationType getActionFromIntent(Intent intent) {
 		NotificationType result = null;
 		String action = intent.getAction();
 		if (action != null) {
 			// The dot is escaped because String.split takes a regular expression.
 			String[] splitAction = action.split("\\.");
 			if (splitAction.length > 0)
 				//because the last one is the name
 				result = NotificationType.getValue(splitAction[splitAction.length - 1]);
 		}	
		return result;
	}
	
	/**
	 * Re-broadcasts the same intent after a delay in seconds. The PendingIntent request code is
	 * the ID extra, and FLAG_UPDATE_CURRENT replaces the extras of an already pending matching
	 * broadcast.
	 */
	private void scheduleIntentForNotification(Intent intent, long time) {
		int id = intent.getIntExtra("ID", 0);
		PendingIntent pendingIntent = PendingIntent
	         .getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	      Calendar wakeUpTime = Calendar.getInstance();
		   
		   wakeUpTime.setTimeInMillis(System.currentTimeMillis());
		   // The delay is cast to int seconds before being added to the current time.
		   wakeUpTime.add(Calendar.SECOND, (int)time);
		
		   AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		   // RTC_WAKEUP wakes the device at that wall-clock time; set lets the system batch or
		   // shift the delivery.
		   alarmManager.set(AlarmManager.RTC_WAKEUP,
				   wakeUpTime.getTimeInMillis(), pendingIntent);
	}
	
	private void showNotification(String notificationTitle, String notificationString, String notificationType, 
			String notificationSubType, String notificationPayLoad, int id, int icon, UserPreference preference, NotificationType action) {
		// A null message text means nothing is shown and nothing is logged.
		if (notificationString != null) {
			
			Intent intent;
			// Any exception while building the launch intent, for example from resolving the
			// activity class, stops the method before anything is posted.
			try {
				intent = new Intent(this, getGameActivityClass(preference));
				intent.putExtra("FROM_NOTIFICATION",  true);
				intent.putExtra("notificationType", notificationType);
				intent.putExtra("notificationTitle", notificationTitle);
				intent.putExtra("notificationString", notificationString);
				intent.putExtra("ID", id);			
				intent.putExtra("notificationSubType", notificationSubType);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
 
 			// With FLAG_NO_CREATE, a matching PendingIntent is returned if it exists and null
 			// otherwise. Since extras do not affect matching, this acts as a check of whether this
 			// id was already posted for the same activity.
 			PendingIntent existingPI = PendingIntent.getActivity(this, id,
 			        intent, PendingIntent.FLAG_NO_CREATE);
	 
 			
			if (existingPI == null) {
				Log.d(TAG, "Notification does not exist. creating notification");
				// FLAG_ONE_SHOT makes the tap intent usable only once, and FLAG_UPDATE_CURRENT
				// loads the latest extras into it.
				PendingIntent contentIntent = PendingIntent
						.getActivity(this,id, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);			

				@SuppressWarnings("deprecation")
				Notification notification = new Notification(icon, notificationString,
						System.currentTimeMillis());			
				notification.setLatestEventInfo(this, notificationTitle, notificationString,
						contentIntent);
				// Default sound and vibration are added to the flags set on the notification.
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= 0x10;
				// The event is logged as displayed only after posting, using the type name string
				// from the intent rather than the enum.
				displayNotification(id,notification, action);
 				//log the displayed notification event
				EventManager.logNotificationEvent(notificationType, notificationSubType, notificationPayLoad,
 					"displayed", id,  preference);
			} else {
				Log.d(TAG,"Notification already exists, doing nothing");
			}
		}
	}
	

	/**
	 * When nothing is stored, the default returned is the key string itself, and that string is
	 * what Class.forName then receives.
	 */
	private String getGameActivityClassName( UserPreference prefs ){
		return prefs.getString( "game_activity_class_name", "game_activity_class_name" );
			

	}
	
	/**
	 * The resolved class is cached in the static Constants.GAME_ACTIVITY_CLASS, so resolution
	 * happens once per process. A non-empty static class name takes priority over the preference
	 * value.
	 */
	private Class<?> getGameActivityClass(UserPreference preferences) {
		if (Constants.GAME_ACTIVITY_CLASS == null) {
			//falls back to the class name stored in the preferences when the static name is not set
			try {
				if (Constants.GAME_ACTIVITY_CLASS_NAME != null && !Constants.GAME_ACTIVITY_CLASS_NAME.equals("") ) {
					Constants.GAME_ACTIVITY_CLASS = Class.forName(Constants.GAME_ACTIVITY_CLASS_NAME);
				} else {
					String GAME_ACTIVITY_CLASS_NAME = getGameActivityClassName(preferences);
					Constants.GAME_ACTIVITY_CLASS = Class.forName(GAME_ACTIVITY_CLASS_NAME);
					android.util.Log.d("ATAlarmReceiver","Static variables for Game_ACTIVITY are null" );
				}
			}catch(Exception e){
				// On failure the trace is printed and the cached field stays null, so the next
				// call tries again and this call returns null.
				e.printStackTrace();
			}
		}
		return Constants.GAME_ACTIVITY_CLASS;		
	}


	/**
	 * Replaces any notification with the same id by the given one.
	 */
	private void displayNotification(int id, Notification notification, NotificationType action) {
		// Cancelling first and then notifying with the same id ensures that only the newest
		// notification for the id is visible.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		//remove any previous notification that exists with the same id
		mNotificationManager.cancel(id);
		
		mNotificationManager.notify(id, notification);
	}
	
	//abstract methods
	public abstract void scheduleNextGameReminderAlarm( int id, int icon );
	

	

	/**
	 * Defers to the base class, which returns false, so onRebind is not called when clients bind
	 * again.
	 */
	@Override
	public boolean onUnbind(Intent intent) { return super.onUnbind(intent); }
}
