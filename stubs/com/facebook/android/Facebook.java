// Stand-in for the old Facebook Android SDK (com.facebook.android), which can't be had from a registry.
// Only the members this project calls; nothing is sent off the machine. Sign-in is the Facebook app's
// (single sign-on): authorize starts its login screen for a result, which only a test gives (the
// app installed, then the result with an access token); without the app it answers not signed in.
// The session is valid only while an access token is set and has not expired. What Facebook keeps
// for an account (addAccount) answers the Graph requests (AsyncFacebookRunner) and app requests.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	static final String NOT_SIGNED_IN = "Facebook sign-in is not available in this build: not signed in";

	static final int AUTH_ACTIVITY_CODE = 32665;

	/** Each account by its access token: "me" (the user's fields), "friends", "feed" and "requests". */
	static final Map<String, JSONObject> ACCOUNTS = new HashMap<String, JSONObject>();

	/** An account on Facebook, reached by a sign-in that gives this token. */
	public static void addAccount(String accessToken, JSONObject me, JSONArray friends) throws JSONException {
		ACCOUNTS.put(accessToken, new JSONObject().put("me", me).put("friends", friends)
				.put("feed", new JSONArray()).put("requests", new JSONArray()));
	}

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
	private final String appId;
	private DialogListener authListener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Nothing is published: the install notice would go to Facebook. */
	public void publishInstall(Context context) {
	}

	/** Without the Facebook app no login dialog is shown: the listener gets a DialogError. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
				.putExtra("client_id", appId).putExtra("scope", android.text.TextUtils.join(",", permissions));
		// The SDK falls back to a web login dialog when the Facebook app is missing; this one
		// fails instead.
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onError(new DialogError(NOT_SIGNED_IN));
			return;
		}
		authListener = listener;
		activity.startActivityForResult(intent, AUTH_ACTIVITY_CODE);
	}

	/** The login screen's result: a token signs in, anything else is a cancel. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTH_ACTIVITY_CODE || authListener == null) {
			return;
		}
		DialogListener listener = authListener;
		authListener = null;
		String token = data != null ? data.getStringExtra("access_token") : null;
		if (resultCode != Activity.RESULT_OK || token == null) {
			listener.onCancel();
			return;
		}
		setAccessToken(token);
		String expiresIn = data.getStringExtra("expires_in");
		setAccessExpires(expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
		listener.onComplete(data.getExtras());
	}

	/** No token service is bound, so nothing is extended and the listener is not called. */
	public boolean extendAccessToken(Context context, ServiceListener serviceListener) {
		// The SDK binds the Facebook app's token refresh service and returns true when that works.
		return false;
	}

	/**
	 * The app-request dialog, for a signed-in account: Send keeps the request and completes with its
	 * id and recipients ("to", else the "suggestions"), Cancel cancels. Signed out it fails.
	 */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		final JSONObject account = isSessionValid() ? ACCOUNTS.get(accessToken) : null;
		if (account == null) {
			listener.onError(new DialogError(NOT_SIGNED_IN));
			return;
		}
		// The SDK shows the dialog as a Facebook web page in its own window; here a plain
		// AlertDialog with the message and Send and Cancel buttons decides the result.
		new AlertDialog.Builder(context).setTitle(action).setMessage(parameters.getString("message"))
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String to = parameters.getString(parameters.containsKey("to") ? "to" : "suggestions");
						JSONArray requests = account.optJSONArray("requests");
						requests.put(to);
						Bundle values = new Bundle();
						values.putString("request", String.valueOf(requests.length()));
						String[] ids = to.split(",");
						for (int i = 0; i < ids.length; i++) {
							values.putString("to[" + i + "]", ids[i]);
						}
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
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
