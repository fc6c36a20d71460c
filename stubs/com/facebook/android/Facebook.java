// Stand-in for the old Facebook Android SDK (com.facebook.android), which can't be had from a registry.
// Only the members this project calls. Sign-in is not rebuilt: no login or web dialog is shown and
// nothing is sent off the machine. The session is valid only while an access token is set through
// setAccessToken (the callers restore one saved in their preferences) and has not expired.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	static final String NOT_SIGNED_IN = "Facebook sign-in is not available in this build: not signed in";

	/** Results of the login and app-request dialogs. */
	public static interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** Results of a token extension. */
	public static interface ServiceListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(Error e);
	}

	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	/** Nothing is published: the install notice would go to Facebook. */
	public void publishInstall(Context context) {
	}

	/** The login dialog is never shown: the listener gets a DialogError and the session stays as it is. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onError(new DialogError(NOT_SIGNED_IN));
	}

	/** No login activity is ever started, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** No token service is bound, so nothing is extended and the listener is not called. */
	public boolean extendAccessToken(Context context, ServiceListener serviceListener) {
		return false;
	}

	/** Web dialogs are never shown: the listener gets a DialogError. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onError(new DialogError(NOT_SIGNED_IN));
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** A token is set and its expiry (0 for none) has not passed. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
