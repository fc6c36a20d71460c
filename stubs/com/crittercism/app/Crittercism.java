// Stand-in for the Crittercism Android agent (com.crittercism.app). The served
// crittercism-android-agent 5.0.3 and 5.0.6 have initialize(...), not the init(...) this project
// calls, so it can't be had from a registry in the form used here. Only the members this project
// calls; no crash report leaves this machine.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/** Crash reporting: handled exceptions, breadcrumbs and user data are only logged. */
public final class Crittercism {

	private static final String TAG = "Crittercism";

	private Crittercism() {
	}

	public static void init(Context context, String appId) {
		Log.d(TAG, "init for app " + appId + " (stand-in, nothing sent)");
	}

	public static void logHandledException(Throwable throwable) {
		Log.w(TAG, "handled exception", throwable);
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		Log.d(TAG, "breadcrumb: " + breadcrumb);
	}

	public static void setMetadata(JSONObject metadata) {
		Log.d(TAG, "metadata set: " + (metadata == null ? 0 : metadata.length()) + " keys");
	}

	public static void setUsername(String username) {
		Log.d(TAG, "username: " + username);
	}
}
