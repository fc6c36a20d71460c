// Stand-in for the old Facebook Android SDK (com.facebook.android), which can't be had from a registry.
// Only the members this project calls. Graph API requests are not sent off the machine: they are
// answered from what Facebook keeps for the signed-in account (Facebook.addAccount), or end with a
// FacebookError when not signed in.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
		// The SDK does this on a new thread and calls the listener there; here the listener has
		// run before this returns.
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		listener.onComplete("true", null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		// The SDK sends the request from a new thread and calls the listener there; this one calls
		// it before returning.
		JSONObject account = facebook.isSessionValid() ? Facebook.ACCOUNTS.get(facebook.getAccessToken()) : null;
		try {
			if (!facebook.isSessionValid()) {
				listener.onFacebookError(new FacebookError(Facebook.NOT_SIGNED_IN), state);
			} else if (account == null) {
				listener.onFacebookError(new FacebookError("Invalid OAuth access token."), state);
			} else if (graphPath.equals("/me")) {
				listener.onComplete(account.getJSONObject("me").toString(), state);
			} else if (graphPath.equals("/me/friends")) {
				listener.onComplete(new JSONObject().put("data", account.getJSONArray("friends")).toString(), state);
			} else if (graphPath.equals("/me/feed") && httpMethod.equals("POST")) {
				JSONArray feed = account.getJSONArray("feed");
				JSONObject post = new JSONObject();
				for (String key : parameters.keySet()) {
					post.put(key, parameters.getString(key));
				}
				String id = account.getJSONObject("me").getString("id") + "_" + (feed.length() + 1);
				feed.put(post.put("id", id));
				listener.onComplete(new JSONObject().put("id", id).toString(), state);
			} else {
				listener.onFacebookError(new FacebookError("Unsupported request: " + httpMethod + " " + graphPath), state);
			}
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.getMessage()), state);
		}
	}
}
