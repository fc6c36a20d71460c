/*
 * Sends messages to the libGDX application logger under the tag ASSETS; debug messages are dropped
 * unless AssetConfig.isDebug is true, and the app log level must still allow debug output.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.Gdx;

public class AssetLogger {

	private static final String TAG = "ASSETS";

	public static void error(String message, Throwable t) {
		Gdx.app.error(TAG, message, t);
	}

	public static void error(String message) {
		Gdx.app.error(TAG, message);
	}

	public static void info(String message) {
		Gdx.app.log(TAG, message);
	}

	public static void debug(String message) {
		if (AssetConfig.isDebug)
			Gdx.app.debug(TAG, message);
	}

	public static void debug(String message, Object object) {
		if (AssetConfig.isDebug) {
			// Appends the object's string form after " : "; a null object prints as null.
			Gdx.app.debug(TAG, message + " : " + object);
		}
	}
}
