// Stand-in for the Kakao SDK (com.kakao.api), which can't be had from a registry.
// Only the members this project calls; no Kakao service is contacted.
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Result of a Kakao call: onStart when it begins, then onComplete or onError with the HTTP
 * status (0 when nothing was received), Kakao's status and the JSON body.
 */
public abstract class KakaoResponseHandler {

	public KakaoResponseHandler(Context context) {
	}

	protected void onStart() {
	}

	protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
