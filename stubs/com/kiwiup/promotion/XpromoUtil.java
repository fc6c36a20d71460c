// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

import android.content.Context;
import android.util.Log;

import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.util.UserPreference;

/**
 * Preference keys and helpers of the cross-promotion library. The campaign data comes from the
 * game server (ServerConfig.SERVER_BASE_URL, which already tells QA and live apart); installs and
 * credited deals are not reported anywhere.
 */
public final class XpromoUtil {

	private static final String TAG = "XpromoUtil";

	private XpromoUtil() {
	}

	public static String getXpromoPrefsKey() {
		return "xpromo_prefs";
	}

	public static String getXpromoSourceGameIdKey() {
		return "xpromo_source_game_id";
	}

	public static String getXpromoUserIdKey() {
		return "xpromo_user_id";
	}

	public static String getXpromoEmailIdKey() {
		return "xpromo_email_id";
	}

	public static String getXpromoDeviceIdKey() {
		return "xpromo_device_id";
	}

	public static String getCreditDealsKey() {
		return "xpromo_credited_deals";
	}

	public static String getXpromoRejectCountKey() {
		return "xpromo_reject_count";
	}

	public static String getLastXpromoCampaignTime() {
		return "xpromo_last_campaign_time";
	}

	/** Folder, below the assets root, that holds the cross-promotion images. */
	public static String getXpromoSubFolder() {
		return "xpromo";
	}

	/** URL that answers the campaign data changed since a version (query: game_id, locale_code, version). */
	public static String getXpromoDiffUrl(boolean isQa) {
		return ServerConfig.SERVER_BASE_URL + "/xapppromo/diff";
	}

	/**
	 * Would fetch the deals credited to the user and store them under getCreditDealsKey(); with no
	 * promotion server here, the stored value stays as it is.
	 */
	public static void storeCreditedDeals(UserPreference preferences, String postUrl, String userId, String localeCode) {
		Log.d(TAG, "credited deals for user " + userId + ": not fetched (stand-in), stored value kept");
	}

	public static void handleThirdPartyAppInstall(Context context, String packageName, String serverBaseUrl,
			String tfaServerBaseUrl) {
		Log.d(TAG, "install of " + packageName + " not reported (stand-in)");
	}
}
