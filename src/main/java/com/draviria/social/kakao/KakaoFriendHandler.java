package com.draviria.social.kakao;

import com.draviria.Log.Log;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.ArrayList;

public class KakaoFriendHandler extends FriendHandler {

	public KakaoFriendHandler(ISocialNetwork network, SocialUser user) {
		super(network, user);
	}

	/**
	 * The friend list is not parsed from the response; an empty list is always set after logging.
	 */
	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
		
		Log.i("SOCIAL", response+"Social network is "+this.network.getNetworkSource().getName());
		ArrayList<SocialFriend> installedFriends = new ArrayList<SocialFriend>();
		Log.i("SOCIAL",response);
		Log.e(BaseSocialNetwork.LOGGING_TAG, "FriendHandler handled for KAKAO network");
		this.setResponse(installedFriends);
		
	}

}
