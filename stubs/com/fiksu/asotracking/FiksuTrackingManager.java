// Stand-in for the Fiksu app tracking SDK (com.fiksu.asotracking), which can't be had from a
// registry. Only the members this project calls; nothing is sent to Fiksu.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/** Tracking calls of the Fiksu stand-in: they only log. */
public class FiksuTrackingManager {

	private static final String TAG = "FiksuTrackingManager";

	/**
	 * Never throws FiksuIntegrationError, unlike the Fiksu SDK, which throws it when the app is
	 * not set up for Fiksu.
	 */
	public static void initialize(Application application) throws FiksuIntegrationError {
		Log.d(TAG, "initialize (stand-in, nothing sent)");
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		Log.d(TAG, "registration event (stand-in, nothing sent)");
	}

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
		Log.d(TAG, "purchase event " + price + " " + currency + " (stand-in, nothing sent)");
	}
}
