// Stand-in for Google Analytics SDK v1 for Android (com.google.android.apps.analytics), which can't
// be had from a registry. Only the members this project calls; nothing is sent to Google.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/** The one tracker: page views, events and transactions are only logged, dispatch sends nothing. */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.d(TAG, "session start for " + accountId + " (stand-in)");
	}

	public void stopSession() {
		Log.d(TAG, "session stop (stand-in)");
	}

	public void trackPageView(String pageUrl) {
		Log.d(TAG, "page view " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void addTransaction(Transaction transaction) {
		Log.d(TAG, "transaction " + transaction);
	}

	public void addItem(Item item) {
		Log.d(TAG, "item " + item);
	}

	public void trackTransactions() {
		Log.d(TAG, "track transactions");
	}

	public void dispatch() {
		Log.d(TAG, "dispatch (stand-in, nothing sent)");
	}
}
