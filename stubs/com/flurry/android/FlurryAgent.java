// Stand-in for the Flurry Analytics SDK class com.flurry.android.FlurryAgent, which can't be had
// from a registry. Only the members this project calls; nothing is sent to Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Flurry sessions and events: here they only log. */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start (stand-in, nothing sent)");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end (stand-in, nothing sent)");
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event " + eventId + " (stand-in, nothing sent)");
	}
}
