// Stand-in for the InMobi ad tracker SDK (com.inmobi.adtracker.androidsdk), which can't be had
// from a registry. Only the members this project calls; nothing is sent to InMobi.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

/** The one InMobi tracker: its calls only log. */
public class IMAdTracker {

	private static final String TAG = "IMAdTracker";

	private static final IMAdTracker INSTANCE = new IMAdTracker();

	private IMAdTracker() {
	}

	public static IMAdTracker getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId) {
		Log.d(TAG, "init for app " + appId + " (stand-in, nothing sent)");
	}

	public void reportAppDownloadGoal() {
		Log.d(TAG, "app download goal (stand-in, nothing sent)");
	}
}
