/*
 * Gives applications a base for the Kiwi native handler that KiwiNetwork returns from
 * getNativeSocialHandler. Every request, login, logout, app-request dialog and lifecycle callback
 * has an empty body that does nothing unless a subclass overrides it, while isLoggedIn stays
 * abstract and must be supplied.
 */
package com.draviria.social.kiwi;

import com.draviria.social.INativeSocialHandler;
import com.draviria.social.SocialNetworkRequestHandler;
import com.draviria.social.data.SocialUser;

public abstract class KiwiNetworkSocialHandler implements INativeSocialHandler {

	@Override
	public void request(SocialNetworkRequestHandler reqHandler) {
		
	}

	@Override
	public void request(SocialNetworkRequestHandler reqHandler,
			SocialUser socialUser) {
		
	}

	@Override
	public void login(SocialNetworkRequestHandler reqHandler) {
		
	}

	@Override
	public void logout(SocialNetworkRequestHandler reqHandler) {
		
	}

	@Override
	public abstract boolean isLoggedIn();

	@Override
	public void sendAppRequest(Object dialog, SocialNetworkRequestHandler reqHandler) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		
	}

	@Override
	public void onResume() {
		
	}

	
	
}
