// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The promotion service: it shows no ads and sends no app lists here. It keeps the user info it
 * was started with, so that getSavedUserInfo can hand it back (e.g. after a reboot).
 */
public final class KiwiPromotion {

	private static final String TAG = "KiwiPromotion";
	private static final String PREFS_NAME = "kiwi_promotion";
	private static final String USER_INFO_KEY = "user_info";

	public static boolean debug = false;

	private KiwiPromotion() {
	}

	public static void initializeKiwiPromotion(Context context, boolean showAds, int delaySeconds, int timeoutMillis,
			boolean sendAppsData, boolean sendActiveAppsData, boolean isProduction, String userInfo, String extraInfo,
			String baseServerUrl, String customRClassname, int sendIntervalSeconds) {
		if (userInfo != null) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(USER_INFO_KEY, userInfo).commit();
		}
		Log.d(TAG, "promotion started (stand-in): no ads shown, no app data sent");
	}

	public static String getSavedUserInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(USER_INFO_KEY, null);
	}

	public static void sendInstalledApps(Context context, String baseServerUrl, String userId, int intervalSeconds) {
		if (debug) {
			Log.d(TAG, "installed apps of user " + userId + " not sent (stand-in)");
		}
	}
}
