/*
 * Contract for the platform side of a network. Login, logout, requests and app requests report
 * through the SocialNetworkRequestHandler they are given, and the host forwards onResume and
 * onActivityResult to it.
 */
package com.draviria.social;

import com.draviria.social.data.SocialUser;

public interface INativeSocialHandler {
	String LOGGING_TAG = "SOCIAL";

	void login(SocialNetworkRequestHandler requestHandler);
	void request(SocialNetworkRequestHandler handler);
	void request(SocialNetworkRequestHandler handler, SocialUser sender);
	void logout(SocialNetworkRequestHandler requestHandler);
	void sendAppRequest(Object objectToShare, SocialNetworkRequestHandler requestHandler);
	
	void onResume();
	
	void onActivityResult(int requestCode, int resultCode, Object data);
	
	boolean isLoggedIn();
}
