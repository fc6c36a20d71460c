/*
 * Contract for one social network. Factory methods hand out typed request handlers for login, app
 * requests, messages, friend lists and publishing, and those handlers read the network's native
 * handler when they are constructed. onDispose releases per-network state.
 */
package com.draviria.social;

import com.draviria.social.data.PublishData;
import com.draviria.social.data.SocialUser;

import java.util.Set;

public interface ISocialNetwork {
	LoginHandler getLoginHandler();
	AppRequestHandler getAppRequestHandler(boolean allFlag, Set<SocialUser> friendsIds);
	SocialNetworkSource getNetworkSource();
	
	SendMessageHandler getSendMessageHandler(SocialUser socialUser,
			String message);
	
	FriendHandler getAllSocialFriendsHandler();
	FriendHandler getSocialFriendsHandler();
	FriendHandler getSocialFriendsHandler(SocialUser socialUser);
	
	PublishHandler getPublishHandler(PublishData pd);
	void onDispose();
	
	INativeSocialHandler getNativeSocialHandler(Object activity);
	INativeSocialHandler getNativeSocialHandlerWithoutInitializing();
	void setNativeSocialHandler(INativeSocialHandler nativeSocialHandler);
}
