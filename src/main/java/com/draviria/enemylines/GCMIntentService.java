/*
 * Receives push messages and registration results from the GCM base service and turns each valid
 * message into a scheduled local notification. onMessage reads the string extras, drops messages
 * missing a title, text or ID or whose sub-type is uninstall, fills defaults, builds a
 * SocialNotification, then asks a CustomNotificationManager for the delay and schedules it.
 * onRegistered keeps the stored registration ID in step with the server. A FileDbHelper is taken
 * in onCreate before the base setup and released in onDestroy, spanning the service's life.
 */
package com.draviria.enemylines;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.CustomNotificationManager;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.util.UserPreference;

/*GCM intent service*/

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * The project ID from Config is handed to the base class as the sender ID.
	 */
	public GCMIntentService() {
        super(Config.GCM_PROJECT_ID); // SENDER ID
    }

	// onCreate of the service
	public void onCreate() {
		// Initialize FileDBHelper of GCMIntentService
		FileDbHelper.getHelper(this, GCMIntentService.class);
		super.onCreate();
	}
	
	// onDestroy of the service
	public void onDestroy() {
		// Clean FileDBHelper of GCMIntentService
		FileDbHelper.releaseHelper(GCMIntentService.class);
		super.onDestroy();
	}
	
	protected void onError(Context context, String errorId) {}
	
	// Recieved notification intent
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("notificationString");
		String title = intent.getStringExtra("notificationTitle");
		String id = intent.getStringExtra("ID");
		String subType = intent.getStringExtra("notificationSubType");
		intent.getStringExtra("notificationHourOfDay");
		String delay = intent.getStringExtra("notificationDelay");
		String forced = intent.getStringExtra("notificationForced");
		String social = intent.getStringExtra("notificationSocial");
		String notiifcationEpochTime = intent.getStringExtra("notificationEpochTime");
		Utility.getCurrentEpochTime();
		
		// In-Valid Notification
		if (message == null || title == null || id == null
				|| (subType != null && subType.equalsIgnoreCase("uninstall")))
			return;

		// Stays 0 when the epoch extra is absent or empty; non-numeric text makes parseLong throw
		// and ends the message handling.
		long epochTimeOfPush = 0;
		// Parse EpochTime From NotificationIntent
		if (notiifcationEpochTime != null
				&& !notiifcationEpochTime.equals(""))
			epochTimeOfPush = Long.parseLong(notiifcationEpochTime);
		
		if (subType == null)
			subType = String.valueOf("");
		
		// A missing delay becomes the string "2", which computeNotificationDelay reads together
		// with the push time.
		if (delay == null)
			delay = String.valueOf("2");
		
		// Only the words true and social, in any case, set these flags; any other value leaves
		// them false.
		boolean isForced = false;
		if (forced != null && forced.equalsIgnoreCase("true"))
			isForced = true;
		
		boolean isSocial = false;
		if (social != null && social.equalsIgnoreCase("social"))
			isSocial = true;
		
		SocialNotification receivedNotification = null;
		// Get Notification Instance From ID
		if (id != null && isSocial) {
			// The ID must be numeric or parseInt throws. If the lookup finds nothing,
			// receivedNotification stays null but the push is still scheduled with the
			// untranslated title and message.
			receivedNotification = AssetHelper.getSocialNotificationById(Integer.parseInt(id));
			// Set the Title And Message in Notification Object (String Override)
			if (receivedNotification != null) {
				title = IntlTranslation.getTranslation(title);
				message = receivedNotification.getCorrectedMessage(message);
				receivedNotification.initializeNotification(title, message);
			}
		}
		
		// non-social notification
		if (!isSocial) {
			// Unlike the social path, both title and message pass through the translation table
			// here.
			receivedNotification = new SocialNotification();
			title = IntlTranslation.getTranslation(title);
			message = IntlTranslation.getTranslation(message);
			
			receivedNotification.setTitle(title);
			receivedNotification.setMessage(message);
		}
			
		CustomNotificationManager cnm = null;
		try {
			// A failure to get the game's manager is printed and treated like having none.
			cnm = KiwiGame.getCustomNotificationManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// No notification manager from the game, build one
		if (cnm == null) {
			AndroidUserPreference userPref = AndroidUserPreference.getInstance(true, context);
			GameNotificationManager notificationManager = new GameNotificationManager(context, 
					userPref, AndroidGame.notificationIcon);
			cnm = new CustomNotificationManager(notificationManager);
		}
		
		// Non-social IDs are shifted up by SocialNotification.MAX_SOCIAL_NOTIFICATIONS to keep
		// them apart from social IDs; ID 5 becomes 5 plus that constant.
		int delaySeconds = cnm.computeNotificationDelay(epochTimeOfPush, delay);
		// Schedule Push
		cnm.schedulePushNotification((isSocial? Integer.parseInt(id) : Integer.parseInt(id) + SocialNotification.MAX_SOCIAL_NOTIFICATIONS),
				isForced, title, message, subType, delaySeconds);
				
		// Notification Action Taken
		if (receivedNotification != null && delaySeconds < 10) {
			// Runs only for near-immediate notifications, with a delay below 10 seconds.
			receivedNotification.inGameActionOnNotification();
		}
	}
	
	protected void onRegistered(Context context, String regId) {
		// The new ID is sent and saved only once a user is initialized; until then the stored
		// value stays old, so a later callback with the same ID tries again. Any exception is
		// swallowed.
		if (Config.GCM_ENABLED) {
			try {
				// Get PreferenceSource
				UserPreference userPref = AndroidUserPreference.getInstance(true, context);
				// Reading Existing GCM_ID
				String gcmRegId = userPref.getString(Config.GCM_ID);
				// New Registeration Id
				if (gcmRegId == null || !gcmRegId.equals(regId)) {
					// Regsiter ID Changed
					if (User.isUserInitialized()) {
						// send to server
						ServerApi.sendRegistrationIdToServer(regId);
						// Write into PreferenceSource
						userPref.put(Config.GCM_ID, regId);
						EventLogger.GENERAL.debug("GCMRegister" , "New  Registeration Id:" + regId);
					}		
				}
			} catch (Exception e) {
			}
		}
	}
	
	// Unregister Intent
	protected void onUnregistered(Context context, String regId) {
	}
	
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}
}
