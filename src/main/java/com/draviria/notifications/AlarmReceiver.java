/*
 * Abstract broadcast receiver. Subclasses implement onReceive and pass their service class and
 * foreground state to processIntent. processIntent copies the alarm intent's extras into a service
 * intent and routes by the "notificationType" extra. User-facing types are dropped in the
 * foreground and otherwise get an action built from the package name. Session events may log a
 * session length against the stored "appStartTime", and they never start the service. Starting the
 * service goes through sendNotificationIntent, which holds a partial wake lock kept statically on
 * NotificationService.
 */
package com.draviria.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.draviria.Log.Log;
import com.draviria.events.EventManager;
import com.draviria.util.Constants;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.HashMap;
import java.util.Map;

public abstract class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public abstract void onReceive(Context context, Intent intent);

	public void processIntent(Context context, Intent intent, Class notificationService, UserPreference preference, boolean isInForeground) {
		final Intent serviceIntent = new Intent(context, notificationService);
		serviceIntent.putExtras(intent);
		// With no preference, the type checks are skipped and the service starts directly.
		if(preference == null) {
			sendNotificationIntent(context, serviceIntent);
		} else {
			final String notificationType = intent.getStringExtra("notificationType");
			if(notificationType == null) {
				Log.d(TAG, "Notification Type for the intent " + intent + " is null, doing nothing");
				return;
			} else {
				Log.d(TAG, "Processing notification type : " + notificationType);
				NotificationType nType = NotificationType.getValue(notificationType);
				switch (nType) {
					case PUSH_NOTIFICATION:
					case GAME_REMINDER:
					case LIMITED_TIME_GAME_REMINDER:
					case GAME_PLAY:
					case CLIENT_SALE_EVENT:
						// In the foreground these types are dropped and no service starts.
						if(isInForeground == true) return;
						// The action is the package name, a dot, then the lowercased type string.
						String action  = getActionForIntent(context, Utilities.toLowerCase(notificationType));
						serviceIntent.setAction(action);
						break;
					case SESSION_EVENT:
						// The generic payload extras are reused here: payload holds the session
						// length, title holds the close mode, and the string holds the start time.
						String sessionLength = intent.getStringExtra("notificationPayload");
						String closeMode = intent.getStringExtra("notificationTitle");
						String startTime = intent.getStringExtra("notificationString");
						Map<String, String> extraParams = new HashMap<String, String>();
						if(intent.hasExtra("level_xp")) {
							extraParams.put("level_xp", intent.getStringExtra("level_xp"));
						}
						if(intent.hasExtra("level_aura")) {
							extraParams.put("level_aura", intent.getStringExtra("level_aura"));
						}
						// In the foreground, a session closed in PAUSE mode is not logged.
						if(isInForeground == true  && closeMode.equalsIgnoreCase(Constants.GAME_CLOSE_MODE.PAUSE.toString())) return;
						String lastStartTimeRecordedString = preference.getString("appStartTime", "0");
						// This parse is outside the try block. Only the parsing of startTime and
						// sessionLength, and the logging itself, are caught.
						int lastStartTimeRecorded = Integer.parseInt(lastStartTimeRecordedString);
						try {
							int startTimeInt = Integer.parseInt(startTime);
							Log.d(TAG, "Comparing " + startTimeInt + " with " + lastStartTimeRecorded);
							// An event is logged only when its start time equals the last recorded
							// start. Resetting the stored value to "0" afterwards stops the same
							// session from being logged twice.
							if(startTimeInt == lastStartTimeRecorded) {
								EventManager.logSessionLengthEvent(context, Integer.parseInt(sessionLength), closeMode, preference, extraParams);
								preference.put("appStartTime", "0");
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						return;
					default:
						break;
				}
				// Reached by the reminder-style types once their action is set, and by any type
				// that takes the default branch.
				sendNotificationIntent(context, serviceIntent);
			}
		}
	}


	private void sendNotificationIntent(Context context, final Intent serviceIntent) {
		// The wake lock is created once and shared statically. acquire() with no timeout holds it
		// until it is released.
		if (NotificationService.wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			NotificationService.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		if (!NotificationService.wakeLock.isHeld()) {
			NotificationService.wakeLock.acquire();
		}
		// isHeld is checked again after acquiring, so the service starts only while the lock is
		// held.
		if(NotificationService.wakeLock.isHeld()) {
			Log.d(TAG, "launching service");
			context.startService(serviceIntent);
		} else {
			Log.d(TAG, "not starting the service");
		}
	}

	private static final String getActionForIntent(final Context context, final String key) {
		return context.getPackageName() + "." + key;
	}
}
