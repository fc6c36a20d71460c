// Stand-in for the Kakao SDK (com.kakao.api), which can't be had from a registry.
// Only the members this project calls; nothing is sent off the machine. Sign-in is KakaoTalk's: login
// starts its sign-in screen for a result, which only a test gives (the app installed, then the result
// with both tokens); without the app it answers not signed in. The user is signed in only while
// setTokens holds both tokens. The user and friends that Kakao keeps for an account (addAccount)
// answer localUser and friends, and messages go to its friends; every other call that needs Kakao's
// server ends at once, on the calling thread, with onError and HTTP status 0 (nothing received).
// Logout only drops the tokens on this device.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {

	/** Told when the client itself changes the tokens. */
	public static interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	static final int LOGIN_REQUEST_CODE = 0x4b4b;

	/** Each account by its access token: "user" (localUser's fields) and "friends" (friends' answer). */
	static final Map<String, JSONObject> ACCOUNTS = new HashMap<String, JSONObject>();

	/** An account on Kakao, reached by a sign-in that gives this access token. */
	public static void addAccount(String accessToken, JSONObject user, JSONObject friends) throws JSONException {
		ACCOUNTS.put(accessToken, new JSONObject().put("user", user).put("friends", friends));
	}

	private String accessToken;
	private String refreshToken;
	private KakaoTokenListener tokenListener;
	private final String clientId;
	private final String redirectUri;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
		this.redirectUri = redirectUri;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
	}

	public void setTokenListener(KakaoTokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	/** KakaoTalk's sign-in result: both tokens sign in, anything else is not signed in. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			KakaoResponseHandler handler) {
		if (requestCode != LOGIN_REQUEST_CODE || handler == null) {
			return;
		}
		String access = data != null ? data.getStringExtra("access_token") : null;
		String refresh = data != null ? data.getStringExtra("refresh_token") : null;
		if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(access) || TextUtils.isEmpty(refresh)) {
			fail(handler, "Kakao sign-in cancelled: not signed in");
			return;
		}
		setTokens(access, refresh);
		if (tokenListener != null) {
			tokenListener.onSetTokens(access, refresh);
		}
		handler.onComplete(200, 0, new JSONObject());
	}

	public void authorize(KakaoResponseHandler handler) {
		fail(handler, "Kakao sign-in is not available in this build: not signed in");
	}

	/** Without KakaoTalk no sign-in screen is shown: the handler gets not signed in. */
	public void login(Activity activity, KakaoResponseHandler handler) {
		Intent intent = new Intent().setClassName("com.kakao.talk", "com.kakao.talk.activity.AuthActivity")
				.putExtra("client_id", clientId).putExtra("redirect_uri", redirectUri);
		if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
			fail(handler, "Kakao sign-in is not available in this build: not signed in");
			return;
		}
		handler.onStart();
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	public void localUser(KakaoResponseHandler handler) {
		// Answers on the calling thread before returning, with the user that addAccount stored.
		// The Kakao SDK instead fetches the user from Kakao's server and answers once that request
		// completes.
		JSONObject account = account();
		if (account == null) {
			notSent(handler, "localUser");
		} else {
			handler.onStart();
			handler.onComplete(200, 0, account.optJSONObject("user"));
		}
	}

	public void logout(KakaoResponseHandler handler) {
		handler.onStart();
		setTokens(null, null);
		if (tokenListener != null) {
			tokenListener.onSetTokens(null, null);
		}
		handler.onComplete(200, 0, new JSONObject());
	}

	public void unregister(KakaoResponseHandler handler) {
		notSent(handler, "unregister");
	}

	public void postStory(KakaoResponseHandler handler, String content, String mediaPath,
			boolean sharable, List<Map<String, String>> metaInfo) {
		notSent(handler, "postStory");
	}

	public void friends(KakaoResponseHandler handler) {
		JSONObject account = account();
		if (account == null) {
			notSent(handler, "friends");
		} else {
			handler.onStart();
			handler.onComplete(200, 0, account.optJSONObject("friends"));
		}
	}

	public void sendPaymentInfo(KakaoResponseHandler handler, String marketName, float price,
			String currency) {
		notSent(handler, "sendPaymentInfo");
	}

	/** A message reaches a friend of the account (by user_id) who has not blocked messages. */
	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId,
			boolean directSend, String message, List<Map<String, String>> metaInfo) {
		// Nothing leaves the device: the receiver is looked up among the friends that addAccount
		// stored, and the handler is answered before this returns.
		JSONObject account = account();
		if (account == null) {
			notSent(handler, "sendMessage");
			return;
		}
		JSONObject friends = account.optJSONObject("friends");
		JSONObject receiver = null;
		for (String list : new String[] {"app_friends_info", "friends_info"}) {
			JSONArray array = friends.optJSONArray(list);
			for (int i = 0; array != null && i < array.length(); i++) {
				if (receiverId.equals(array.optJSONObject(i).optString("user_id"))) {
					receiver = array.optJSONObject(i);
				}
			}
		}
		handler.onStart();
		try {
			if (receiver == null || receiver.optBoolean("message_blocked")) {
				handler.onError(200, -17, new JSONObject().put("status", -17).put("message", "message blocked: " + receiverId));
			} else {
				handler.onComplete(200, 0, new JSONObject().put("status", 0).put("message", message));
			}
		} catch (JSONException e) {
			handler.onError(200, -500, new JSONObject());
		}
	}

	/** The signed-in account, or null. */
	private JSONObject account() {
		return hasTokens() ? ACCOUNTS.get(accessToken) : null;
	}

	private void notSent(KakaoResponseHandler handler, String call) {
		if (!hasTokens()) {
			fail(handler, "Kakao " + call + ": not signed in");
		} else {
			fail(handler, "Kakao " + call + ": no network, the request is not sent from this build");
		}
	}

	private static void fail(KakaoResponseHandler handler, String message) {
		JSONObject body = new JSONObject();
		try {
			body.put("message", message);
		} catch (JSONException e) {
			// a String value is always accepted
		}
		handler.onStart();
		handler.onError(0, 0, body);
	}
}
