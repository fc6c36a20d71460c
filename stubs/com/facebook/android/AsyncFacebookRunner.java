// Stand-in for the old Facebook Android SDK (com.facebook.android), which can't be had from a registry.
// Only the members this project calls. Graph API requests are not sent off the machine: each one
// completes with an IOException (no network), or with a FacebookError when not signed in.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	/** Results of a Graph API request; state is the object the caller passed with it. */
	public static interface RequestListener {
		void onComplete(String response, Object state);
		void onFacebookError(FacebookError e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onIOException(IOException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * Signs out on this device only: the token and expiry are cleared, Facebook is not told, and
	 * the listener completes with "true".
	 */
	public void logout(Context context, RequestListener listener) {
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		listener.onComplete("true", null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		if (!facebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError(Facebook.NOT_SIGNED_IN), state);
		} else {
			listener.onIOException(new IOException("No network: the Graph API request "
					+ httpMethod + " " + graphPath + " is not sent from this build"), state);
		}
	}
}
