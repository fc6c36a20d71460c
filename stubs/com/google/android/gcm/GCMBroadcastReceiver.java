// Stand-in for the GCM client library (com.google.android.gcm), which can't be had from a
// registry. Only the members this project's manifest needs; Google is never contacted.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The receiver the manifest declares for GCM's REGISTRATION and RECEIVE broadcasts: it hands each
 * one on to the app's intent service, <package>.GCMIntentService, as the library does. On this
 * machine nothing sends these broadcasts but a caller's own code.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.v("GCMBroadcastReceiver", "onReceive: " + intent.getAction());
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// Starts the service without a wake lock, unlike GCM's library, which takes one before
		// starting it.
		context.startService(service);
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
