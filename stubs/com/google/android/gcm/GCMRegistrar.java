// Stand-in for the GCM client library (com.google.android.gcm), which can't be had from a
// registry. Only the members this project calls or overrides; Google is never contacted.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Registration with GCM. There is no GCM service on this machine: a registration request is
 * accepted, and an id comes only with a REGISTRATION broadcast that a caller's own code sends
 * (GCMBroadcastReceiver hands it to GCMBaseIntentService.onRegistered).
 */
public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Never throws, unlike GCM's library, which throws when the device cannot use GCM.
		Log.d(TAG, "checkDevice (stand-in)");
	}

	public static void register(Context context, String senderId) {
		Log.d(TAG, "register for sender " + senderId + ": no GCM service here, the id comes only with a REGISTRATION broadcast (stand-in)");
	}
}
