/*
 * Runs the Kakao login through socialHandler.login and reports the SocialUser passed back as
 * state; the response text is not used.
 */
package com.draviria.social.kakao;

import com.draviria.social.ISocialNetwork;
import com.draviria.social.LoginHandler;
import com.draviria.social.data.SocialUser;

public class KakaoLoginHandler extends LoginHandler {

	public KakaoLoginHandler(ISocialNetwork network) {
		super(network);
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		// A state that is not a SocialUser throws ClassCastException; a null state is passed
		// through as null.
		SocialUser user = (SocialUser) state ;
		this.setResponse(user);
		
	}

	@Override
	public void startRequest() {
		socialHandler.login(this);
	}

}
