/*
 * Common base for social networks, holding the network's source and a native handler that must be
 * set before it is read. A process-wide RequestCycleHandler is notified through static hooks as
 * requests start and end. initialize registers that handler and, for KAKAO, also fills KakaoConfig
 * from the app key and configs.
 */
package com.draviria.social;

import com.draviria.social.data.SocialUser;
import com.draviria.social.kakao.KakaoConfig;

public abstract class BaseSocialNetwork implements ISocialNetwork {

	public static String LOGGING_TAG = "SOCIAL";

	/**
	 * Static, so one handler serves every network; the hooks do nothing until initialize has been
	 * called.
	 */
	private static RequestCycleHandler requestCycleHandler;

	public SocialNetworkSource source;

	protected INativeSocialHandler nativeSocialHandler;

	public BaseSocialNetwork(SocialNetworkSource source) {
		this.source = source;
	}

	public static void onRequestStart() {
		if (requestCycleHandler != null) {
			requestCycleHandler.onRequestStart();
		}
	}

	public static void onRequestFinish() {
		if (requestCycleHandler != null) {
			requestCycleHandler.onRequestFinish();
		}
	}

	/**
	 * A cancel reaches the handler as onRequestFinish.
	 */
	public static void onRequestCancel() {
		if (requestCycleHandler != null) {
			requestCycleHandler.onRequestFinish();
		}
	}

	public static void initialize(RequestCycleHandler _requestCycleHandler) {
		requestCycleHandler = _requestCycleHandler;
	}

	public static void initialize(RequestCycleHandler _requestCycleHandler,
			SocialNetworkSource source, String appKey, String[] appConfigs) {

		requestCycleHandler = _requestCycleHandler;
		switch (source) {
		case KAKAO:
			KakaoConfig.CLIENT_ID = appKey;
			KakaoConfig.CLIENT_SECRET = appConfigs[0];
			KakaoConfig.CLIENT_REDIRECT_URI = "kakao" + appKey + "://exec";
			break;

		default:
			break;
		}

	}

	/**
	 * The enum creates each network lazily and caches it, so repeated calls return the same
	 * instance.
	 */
	public static ISocialNetwork getNetwork(SocialNetworkSource source) {
		return source.getSocialNetwork();
	}

	@Override
	public SocialNetworkSource getNetworkSource() {
		return source;
	}

	@Override
	public SendMessageHandler getSendMessageHandler(SocialUser socialUser,
			String message) {
		// The user and message arguments are not used in this base.
		return new SendMessageHandler(this);
	}

	@Override
	public INativeSocialHandler getNativeSocialHandler(Object activity) {
		// Throws instead of returning null, so setNativeSocialHandler must run first; the activity
		// argument is ignored here.
		if (nativeSocialHandler == null)
			throw new RuntimeException(
					"Call is made to getNativeSocialHandler() without setting handler's value. "
							+ "Call setNativeSocialHandler to set the value");
		else
			return this.nativeSocialHandler;
	}

	@Override
	public void setNativeSocialHandler(INativeSocialHandler nativeSocialHandler) {
		this.nativeSocialHandler = nativeSocialHandler;
	}

	@Override
	public FriendHandler getAllSocialFriendsHandler() {
		return getSocialFriendsHandler();
	}

	@Override
	public void onDispose() {
		// After this, both getters throw until a new handler is set.
		this.nativeSocialHandler = null;
	}
	
	@Override
	public INativeSocialHandler getNativeSocialHandlerWithoutInitializing() {
		if (nativeSocialHandler == null)
			throw new RuntimeException("Native Social Handler not yet initialized");
		else
			return this.nativeSocialHandler;
	}

	/**
	 * Receives a start notice and a finish notice for requests routed through the static hooks.
	 */
	public interface RequestCycleHandler {
		void onRequestStart();

		void onRequestFinish();
	}
}
