/*
 * Connects the Kiwi network to the shared social framework by building its handlers. The login
 * handler requests "/me" and the friends handler requests "/me/friends", and each response is
 * parsed by its Kiwi-specific handler class. The native handler that does the platform work must
 * be stored before it is used, or getNativeSocialHandler throws.
 */
package com.draviria.social.kiwi;

import com.draviria.social.AppRequestHandler;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.FriendHandler;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.ISocialNetwork;
import com.draviria.social.KiwiAppRequestHandler;
import com.draviria.social.LoginHandler;
import com.draviria.social.PublishHandler;
import com.draviria.social.SocialNetworkEmptyRequestHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialUser;

import java.util.Set;

public class KiwiNetwork extends BaseSocialNetwork{

	public KiwiNetwork() {
		
		super(SocialNetworkSource.KIWI);
	}

	@Override
	public INativeSocialHandler getNativeSocialHandler(Object obj) {
		// The obj argument is ignored; the stored handler is returned as it is.
		if(nativeSocialHandler == null)
			throw new RuntimeException("Call is made to getNativeSocialHandler() without setting " +
					"handler's value. Call setNativeSocialHandler to set the value. Extend" +
							" KiwiNetworkSocialHandler in your application");
		return nativeSocialHandler;
	}

	@Override
	public FriendHandler getSocialFriendsHandler() {
		// A null user means no entry is filtered out of the friends list as the current user.
		return getSocialFriendsHandler(null);
	}

	@Override
	public FriendHandler getSocialFriendsHandler(SocialUser socialUser) {
		FriendHandler fHandler = new KiwiFriendHandler(this,socialUser);
		fHandler.requestPath = "/me/friends";
		return fHandler;
	}

	@Override
	public LoginHandler getLoginHandler() {
		LoginHandler loginHandler = new KiwiLoginHandler(this);
		loginHandler.requestPath = "/me";
		return loginHandler;
	}

	@Override
	public AppRequestHandler getAppRequestHandler(boolean isNewRequest,
			Set<SocialUser> users) {
		// Both arguments are ignored; every call gets a fresh KiwiAppRequestHandler.
		return new KiwiAppRequestHandler(this);
	}

	@Override
	public PublishHandler getPublishHandler(PublishData data) {
		return null;
	}
	
	public static class KiwiNetworkRequestHandler extends SocialNetworkEmptyRequestHandler
	{
		public KiwiNetworkRequestHandler(ISocialNetwork network) {
			super(network);
		}

		public KiwiNetworkRequestHandler() {
			// The no-argument form takes its network from SocialNetworkSource.KIWI instead of
			// needing one passed in.
			super(SocialNetworkSource.KIWI.getSocialNetwork());
		}
	}
}
