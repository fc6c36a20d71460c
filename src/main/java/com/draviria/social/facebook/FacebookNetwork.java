/*
 * Serves as the Facebook factory for the publish, friends, login and app-request handlers, each
 * bound to this network, and owns the single native handler they all talk to.
 */
package com.draviria.social.facebook;

import android.app.Activity;

import com.draviria.social.AppRequestHandler;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.LoginHandler;
import com.draviria.social.PublishHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialUser;

import java.util.Set;

public class FacebookNetwork extends BaseSocialNetwork {
	public FacebookNetwork() {
		super(SocialNetworkSource.FACEBOOK);
	}

	@Override
	public PublishHandler getPublishHandler(PublishData publishData) {
		return new FacebookPublishHandler(this, publishData);
	}
	@Override
	public INativeSocialHandler getNativeSocialHandler(Object activity) {
		// The native handler is built on the first call and reused afterwards, so the SDK choice
		// and the activity from that first call stay in place. The argument must be an Activity.
		if (this.nativeSocialHandler == null) {
			if (FacebookConfig.USE_FACEBOOK_SDK3) {
				this.nativeSocialHandler = FacebookNetworkSocialHandler_SDK3.getInstance((Activity)activity);
			} else {
				this.nativeSocialHandler = new FacebookNetworkSocialHandler((Activity)activity);
			}
		}
		return this.nativeSocialHandler;
	}

	@Override
	public FriendHandler getSocialFriendsHandler() {
		return getSocialFriendsHandler(null);
	}

	@Override
	public FriendHandler getSocialFriendsHandler(SocialUser socialUser) {
		return new FacebookFriendHandler(this, socialUser);
	}

	@Override
	public LoginHandler getLoginHandler() {
		return new FacebookLoginHandler(this);
	}

	@Override
	public AppRequestHandler getAppRequestHandler(boolean bInvitations, Set<SocialUser> socialUsers) {
		return new FacebookAppRequestHandler(this, bInvitations, socialUsers);
	}

}
