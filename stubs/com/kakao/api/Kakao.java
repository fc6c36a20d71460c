// Stand-in for the Kakao SDK (com.kakao.api), which can't be had from a registry.
// Only the members this project calls. Sign-in is not rebuilt and nothing is sent off the machine:
// the user is signed in only while setTokens holds both tokens (the caller restores them from its
// preferences); every call that needs Kakao's server ends at once, on the calling thread, with
// onError and HTTP status 0 (nothing received). Logout only drops the tokens on this device.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {

	/** Told when the client itself changes the tokens. */
	public static interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private String accessToken;
	private String refreshToken;
	private KakaoTokenListener tokenListener;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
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

	/** No login activity is ever started, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
			KakaoResponseHandler handler) {
	}

	public void authorize(KakaoResponseHandler handler) {
		fail(handler, "Kakao sign-in is not available in this build: not signed in");
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		fail(handler, "Kakao sign-in is not available in this build: not signed in");
	}

	public void localUser(KakaoResponseHandler handler) {
		notSent(handler, "localUser");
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
		notSent(handler, "friends");
	}

	public void sendPaymentInfo(KakaoResponseHandler handler, String marketName, float price,
			String currency) {
		notSent(handler, "sendPaymentInfo");
	}

	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId,
			boolean directSend, String message, List<Map<String, String>> metaInfo) {
		notSent(handler, "sendMessage");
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
