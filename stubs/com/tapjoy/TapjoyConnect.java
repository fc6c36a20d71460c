// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// Only the members this project calls; no Tapjoy service is contacted, no offer or ad is shown.
package com.tapjoy;

import android.content.Context;

/**
 * The connection to Tapjoy. requestTapjoyConnect creates the one instance; before that
 * getTapjoyConnectInstance returns null. Offer walls and ads have nothing to show here: a
 * full-screen ad request reports failure to its notifier, and the show calls only log.
 */
public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";

	/** Error code passed to a notifier when no full-screen ad is available. */
	private static final int NO_AD_AVAILABLE = -1;

	private static TapjoyConnect instance = null;

	private TapjoyConnect() {
	}

	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
		TapjoyLog.i(TAG, "connect requested for app " + appId + " (stand-in, nothing sent)");
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setFeaturedAppDisplayCount(int count) {
		TapjoyLog.i(TAG, "featured app display count: " + count);
	}

	public void setUserID(String userId) {
		TapjoyLog.i(TAG, "user id set: " + userId);
	}

	public void actionComplete(String actionId) {
		TapjoyLog.i(TAG, "action complete: " + actionId + " (stand-in, nothing sent)");
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		TapjoyLog.i(TAG, "offer wall for currency " + currencyId + ": no offers (stand-in)");
	}

	public void getFullScreenAdWithCurrencyID(String currencyId, TapjoyFullScreenAdNotifier notifier) {
		TapjoyLog.i(TAG, "full-screen ad for currency " + currencyId + ": none available (stand-in)");
		if (notifier != null) {
			notifier.getFullScreenAdResponseFailed(NO_AD_AVAILABLE);
		}
	}

	public void showFullScreenAd() {
		TapjoyLog.i(TAG, "no full-screen ad to show (stand-in)");
	}

	public void showFeaturedAppFullScreenAd() {
		TapjoyLog.i(TAG, "no featured app to show (stand-in)");
	}

	public void appPause() {
		TapjoyLog.i(TAG, "app paused");
	}

	public void appResume() {
		TapjoyLog.i(TAG, "app resumed");
	}
}
