/*
 * Schedules and cancels one-shot alarm broadcasts through AlarmManager, each built as a
 * PendingIntent keyed by an alarm id and a receiver class, with the notification details carried
 * as intent extras. Every schedule path sets the shared calendar to the current time plus a delay
 * in seconds and then arms an RTC_WAKEUP alarm. When no receiver class is given, it is read by
 * name from preferences and cached in a static Constants field, with AlarmReceiver as the
 * fallback. Cancelling rebuilds a PendingIntent with the same id and receiver class. The class
 * also keeps the app close time and daily notification counters in UserPreference.
 */
package com.draviria.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draviria.util.Constants;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.Calendar;
import java.util.Map;

/**
 * 
 * 
 * notifications utility class
 * 
 * 
 */
public class GameNotificationManager {
	private Context ctx;
	/**
	 * Shared by every schedule method; each one resets it to the current time before adding its
	 * delay, so an earlier fire time never carries over.
	 */
	private Calendar calendar = null;
	protected UserPreference preference;
	private static final String TAG = GameNotificationManager.class

	.getSimpleName();

	/**
	 * Stays 0 when the two-argument constructor is used, and is the icon sent by the overloads
	 * that take no icon argument.
	 */
	private int notificationIcon = 0;

	public GameNotificationManager(Context ctx, UserPreference preference) {
		this.ctx = ctx;
		this.calendar = Calendar.getInstance();
		this.preference = preference;
	}

	public GameNotificationManager(Context ctx, UserPreference preference,
			int notificationIcon) {
		this.ctx = ctx;
		this.calendar = Calendar.getInstance();
		this.preference = preference;
		this.notificationIcon = notificationIcon;
	}

	public Context getContext() {
		return this.ctx;
	}

	public UserPreference getPreference() {
		return this.preference;
	}

	/**
	 * extraParams alternate key and value, so ("a","1","b","2") adds two string extras; an odd
	 * count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	public void scheduleEvent(Class receiverClass, int alarmId, int delay,
			String... extraParams) {

		if(receiverClass == null){
			receiverClass = getAlarmReceiverClass();
		}
		Intent intent = new Intent(ctx,receiverClass);
		for (int i = 0; i < extraParams.length; i += 2) {
			intent.putExtra(extraParams[i], extraParams[i + 1]);
		}

		Class c = receiverClass == null?getAlarmReceiverClass(): receiverClass;
		intent.putExtra("notificationIcon", notificationIcon);
		intent.putExtra("ID", alarmId);
		// FLAG_UPDATE_CURRENT swaps the extras into any matching PendingIntent with the same id
		// and receiver, and AlarmManager.set then replaces that earlier alarm instead of adding a
		// second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, alarmId,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With a delay of 60, the alarm fires 60 seconds after this call.
        calendar.add(Calendar.SECOND, delay);
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
        Log.d(TAG,"notification alarm scheduled at time: "
                            + calendar.getTimeInMillis() / 1000+" Receiver Class:"+c.getName());
	}
	
	/**
	 * Same as the overload above, except that notificationId is stored under the
	 * "notificationIcon" extra in place of the icon field.
	 */
	public void scheduleEvent(Class receiverClass, int alarmId, int delay,
			int notificationId,String... extraParams) {
		if(receiverClass == null){
			receiverClass = getAlarmReceiverClass();
		}
		Intent intent = new Intent(ctx,receiverClass);
		for (int i = 0; i < extraParams.length; i += 2) {
			intent.putExtra(extraParams[i], extraParams[i + 1]);
		}

		Class c = receiverClass == null?getAlarmReceiverClass(): receiverClass;
		intent.putExtra("notificationIcon", notificationId);
		intent.putExtra("ID", alarmId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, alarmId,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delay);
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
       Log.d(TAG,"notification alarm scheduled at time: "
                            + calendar.getTimeInMillis() / 1000+" Receiver Class:"+c.getName());
	}


	/**
	 * schedule a notification
	 *
	 * @param alarmIndex : PUSH_NOTIFICATION_ID, GAME_REMINDER_NOTIFICATION_ID or LIMITED_REMINDER_NOTIFICATION_ID
	 * @param notificationType
	 * @param notificationTitle
	 * @param notificationString
	 * @param notificationSubType
	 * @param payLoad
	 * @param time  : fire time after current time in seconds
	 * @param notificationsMinTime
	 * @param throttleTime
	 * @param volume
	 */

	public void scheduleEvent(int alarmIndex, NotificationType notificationType,
							  String notificationTitle, String notificationString,
							  String notificationSubType, String payLoad, int time, int notificationsMinTime,
							  int throttleTime, int volume,  int notificationIcon, int gameReminderNotificationMaxCount) {
		// Uses the given icon and passes no extra map.
		scheduleEvent(alarmIndex, notificationType, notificationTitle, notificationString, notificationSubType,
				payLoad, time, notificationsMinTime, throttleTime, volume, notificationIcon, gameReminderNotificationMaxCount, null);
	}


	public void scheduleEvent(int alarmIndex, NotificationType notificationType,
							  String notificationTitle, String notificationString,
							  String notificationSubType, String payLoad, int time, int notificationsMinTime,
							  int throttleTime, int volume, int gameReminderNotificationMaxCount) {
		// Uses the icon field and passes no extra map.
		scheduleEvent(alarmIndex, notificationType, notificationTitle, notificationString, notificationSubType,
				payLoad, time, notificationsMinTime, throttleTime, volume,  notificationIcon, gameReminderNotificationMaxCount, null);
	}



	public void scheduleEvent(int alarmIndex, NotificationType notificationType,
							  String notificationTitle, String notificationString,
							  String notificationSubType, String payLoad, int time, int notificationsMinTime,
							  int throttleTime, int volume, int notificationIcon,int gameReminderNotificationMaxCount, Map<String, String> extraParams) {
		// notificationType must be non-null: it is dereferenced here and again when the alarm id
		// is chosen.
		Log.d(TAG, notificationString + "," + notificationType.toString() + "," + time);
		Intent intent = new Intent(ctx, getAlarmReceiverClass());
		intent.putExtra("notificationType", notificationType.getName());
		intent.putExtra("notificationTitle", notificationTitle);
		intent.putExtra("notificationString", notificationString);
		intent.putExtra("notificationSubType", notificationSubType);
		intent.putExtra("notificationPayload", payLoad);
		intent.putExtra("notificationMinTime", notificationsMinTime);
		intent.putExtra("throttleTime", throttleTime);
		intent.putExtra("volume", volume);
		intent.putExtra("notificationIcon", notificationIcon);
		intent.putExtra("max_game_reminder_notifications", gameReminderNotificationMaxCount);

		// Map entries are added after the fixed extras, so a map key such as "volume" overwrites
		// the value set above.
		if(extraParams != null)
		{
			for (Map.Entry<String, String> entry : extraParams.entrySet())
			{
				intent.putExtra(entry.getKey(), entry.getValue());
			}

		}

		// GAME_REMINDER always uses id 1 and LIMITED_TIME_GAME_REMINDER always uses id 2, whatever
		// alarmIndex was passed. A new reminder of either type therefore replaces the pending one.
		// Other types keep the caller's index, for example 50 stays 50.
		alarmIndex = NotificationType.setAlarmIndex(notificationType, alarmIndex);
		intent.putExtra("ID", alarmIndex);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,alarmIndex, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, time);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		Log.d(TAG, "notification alarm scheduled with id : "+alarmIndex+",time:"+ calendar.getTimeInMillis() / 1000 +" Receiver Class:"+getAlarmReceiverClass());
	}



	public void reschedule(int notificationID, NotificationType notificationType,
						   String notificationTitle, String notificationString,
						   String notificationSubType, String notificationPayLoad, int time,
						   int notificationMinTime, int throttleTime, int volume, int notificationIcon) {

		// Sends 1000 as the reminder maximum count, because reschedule takes no such argument.
		scheduleEvent(notificationID, notificationType, notificationTitle,
				notificationString, notificationSubType, notificationPayLoad, time,
				notificationMinTime, throttleTime, volume, notificationIcon,1000);

	}


	public void reschedule(int notificationID, NotificationType notificationType,
						   String notificationTitle, String notificationString,
						   String notificationSubType, String notificationPayLoad, int time,
						   int notificationMinTime, int throttleTime, int volume) {

		scheduleEvent(notificationID, notificationType, notificationTitle,
				notificationString, notificationSubType, notificationPayLoad, time,
				notificationMinTime, throttleTime, volume, notificationIcon,1000);

	}
	
	


	/**
	 * Intent matching ignores extras, so an intent with no extras matches the scheduled one,
	 * provided the id and receiver class are the same. For the two reminder types, the id to pass
	 * is the fixed 1 or 2.
	 */
	public void cancelEvent(int alarmIndex) {
		Log.d(TAG, "cancelling Notification with id : " + alarmIndex);
		Intent intent = new Intent(ctx, getAlarmReceiverClass());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				alarmIndex, intent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	
	/**
	 * The class name is looked up and cached only on the first successful call. Any failure, such
	 * as a missing name or a class that cannot be found, returns AlarmReceiver.class without
	 * caching, so the lookup is tried again next time.
	 */
	public Class getAlarmReceiverClass() {
        try{
            if(Constants.GAME_ALARM_RECEIVER_CLASS == null) {
                String alarmReceiverClassName = preference.getString("game_receiver_class_name");
                Constants.GAME_ALARM_RECEIVER_CLASS = (Class) Class.forName(alarmReceiverClassName);
            }
        }catch(Exception e){
        e.printStackTrace();
            return AlarmReceiver.class;
        }

        return Constants.GAME_ALARM_RECEIVER_CLASS;
    }

	public void cancelEvent(Class receiverClass , int alarmIndex) {
		Log.d(TAG, "cancelling Notification with id : " + alarmIndex);
		// Lets the caller cancel an alarm that was scheduled with an explicit receiver class; the
		// receiver must match for the PendingIntent to match.
		Class c = receiverClass == null?getAlarmReceiverClass(): receiverClass;
		Intent intent = new Intent(ctx, c);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
				alarmIndex, intent, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);		
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	
	// cancel all the notifications
	public void cancelAllNotifications() {
		// The counters are stored as the string "0". NotificationManager.cancelAll only removes
		// notifications already posted; alarms that are still pending keep firing.
		if (preference != null) {
			preference.put("notificationsShownToday", "0");
			preference.put("current_game_reminder_notifications", "0");
		}
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	public void setGameClosingTime(long time) {
		if (preference != null) {
			// The same timestamp is written under two keys, as decimal strings, and
			// getGameClosingTime parses it back.
			preference.put("notificationStartTime", time + "");
			preference.put("appCloseTime", time + "");
		}
	}

	public long getGameClosingTime() {
		// Returns 0 when nothing is stored; a stored value that is not numeric makes parseLong
		// throw NumberFormatException.
		return Long.parseLong(preference.getString("appCloseTime", "0"));
	}

	public void scheduleSessionLengthEvent(int sessionLength,
			Constants.GAME_CLOSE_MODE mode, int startTime, int sessionTimeout, int notificationIcon, int gameReminderNotificationMaxCount) {

		// Passes null extras.
		scheduleSessionLengthEvent(sessionLength, mode, startTime, sessionTimeout, notificationIcon, gameReminderNotificationMaxCount,null);

	}

	public void scheduleSessionLengthEvent(int sessionLength,
										   Constants.GAME_CLOSE_MODE mode, int startTime, int sessionTimeout, int gameReminderNotificationMaxCount) {

		// Uses the icon field and null extras.
		scheduleSessionLengthEvent(sessionLength, mode, startTime, sessionTimeout,notificationIcon, gameReminderNotificationMaxCount,null);

	}

	public void scheduleSessionLengthEvent(int sessionLength,
										   Constants.GAME_CLOSE_MODE mode, int startTime, int sessionTimeout, int gameReminderNotificationMaxCount, Map<String, String> extraParams) {

		// Uses the icon field and passes the extras through.
		scheduleSessionLengthEvent(sessionLength, mode, startTime, sessionTimeout,
				notificationIcon, gameReminderNotificationMaxCount,extraParams);

	}

	public void scheduleSessionLengthEvent(int sessionLength,
										   Constants.GAME_CLOSE_MODE mode, int startTime, int sessionTimeout, int notificationIcon, int gameReminderNotificationMaxCount, Map<String, String> extraParams) {

		// startTime serves both as the alarm id and, as a string, as the notification text. The
		// lowercased mode name becomes the title and sessionLength becomes the payload. EXIT and
		// CRASH fire after 2 seconds.
		if (mode == Constants.GAME_CLOSE_MODE.EXIT || mode == Constants.GAME_CLOSE_MODE.CRASH) {
			scheduleEvent(startTime, NotificationType.SESSION_EVENT,
					Utilities.toLowerCase(mode.toString()), startTime + "", null,
					sessionLength + "", 2, 0, 0, 0, notificationIcon, gameReminderNotificationMaxCount, extraParams);
		}

		// PAUSE waits sessionTimeout seconds; any other mode schedules nothing.
		if (mode == Constants.GAME_CLOSE_MODE.PAUSE) {
			scheduleEvent(startTime, NotificationType.SESSION_EVENT,
					Utilities.toLowerCase(mode.toString()), startTime + "", null,
					sessionLength + "", sessionTimeout, 0, 0, 0, notificationIcon, gameReminderNotificationMaxCount, extraParams);
		}
	}

}
