/*
 * Maps each request path string to one enum constant through a static lookup table built when the
 * enum is initialized. executeRequest and the login listener use this mapping to choose which SDK
 * call to make.
 */
package com.draviria.social.kakao;

import com.draviria.social.SocialNetworkRequestHandler;

import java.util.HashMap;
import java.util.Map;

public enum KakaoRequests {
	KAKAO_LOGIN("login"), KAKAO_USERDATA("userdata"), KAKAO_LOGOUT("logout"), KAKAO_UNREG("unregister"), KAKAO_PUBLISH(
			"pubilsh"), KAKAO_FRIENDS("friends"), KAKAO_SENDMESSAGE("sendmessage"), KAKAO_PAYMENT_INFO("payment"), KAKAO_OTHER(
			"other");

	private String request = null;

	public static Map<String, KakaoRequests> requestMap = new HashMap<String, KakaoRequests>();
	static {
		for (KakaoRequests request : values()) {
			requestMap.put(request.getRequest(), request);
		}
	}

	/**
	 * Exact, case-sensitive lookup: an unmapped path returns null, unlike equalsRequest below,
	 * which ignores case.
	 */
	public static KakaoRequests getRequest(String requestString) {
		return requestMap.get(requestString);
	}

	KakaoRequests(String text) {
		request = text;
	}

	public String getRequest() {
		return request;
	}

	public Boolean equalsRequest(SocialNetworkRequestHandler reqHandler) {
		return reqHandler.requestPath.equalsIgnoreCase(request);
	}
}
