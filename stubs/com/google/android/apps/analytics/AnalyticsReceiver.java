// Stand-in for Google Analytics SDK v1 for Android (com.google.android.apps.analytics), which can't
// be had from a registry. Only the members this project calls; nothing is sent to Google.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Install-referrer receiver of Google Analytics: here it only logs the intent. */
public class AnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AnalyticsReceiver", "install intent received (stand-in, nothing sent): " + intent);
	}
}
