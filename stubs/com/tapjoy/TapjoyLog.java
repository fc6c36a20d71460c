// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// Only the members this project calls.
package com.tapjoy;

import android.util.Log;

/** Logging switch of the Tapjoy stand-in; its messages go to logcat only while enabled. */
public class TapjoyLog {

	private static boolean loggingEnabled = false;

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}

	static void i(String tag, String message) {
		if (loggingEnabled) {
			Log.i(tag, message);
		}
	}
}
