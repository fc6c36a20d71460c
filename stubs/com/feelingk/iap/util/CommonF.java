// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap.util;

import android.util.Log;

/** Common helpers of the library; the project uses only its logger. */
public class CommonF {

	public static final Logger LOGGER = new Logger();

	public static class Logger {

		public void i(String tag, String message) {
			Log.i(tag, message);
		}
	}
}
