/*
 * Requests the Kakao friend list. startRequest hands the handler to socialHandler.request, and
 * onComplete only logs the raw response. The result is instead taken from the KakaoFriend
 * registry, so it reflects whatever putFriend has stored by then.
 */
package com.draviria.social.kakao;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.data.SocialUser;

public class KakaoFriendHandler extends FriendHandler {

	public KakaoFriendHandler(ISocialNetwork network, SocialUser user) {
		super(network, user);
	}

	/**
	 * The friends that KakaoNetworkSocialHandler parsed from the response into KakaoFriend.
	 */
	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		
		Log.i("SOCIAL", response+"Social network is "+this.network.getNetworkSource().getName());
		Log.i("SOCIAL",response);
		Log.e(BaseSocialNetwork.LOGGING_TAG, "FriendHandler handled for KAKAO network");
		// getAll copies the registry, so the response is a snapshot that later putFriend calls do
		// not change.
		this.setResponse(KakaoFriend.getAll());
		
	}

	@Override
	public void startRequest() {
		socialHandler.request(this);
	}

}
