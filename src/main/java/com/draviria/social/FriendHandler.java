/*
 * Request handler whose result is a list of SocialFriend, optionally scoped to a SocialUser; the
 * one-argument constructor leaves that user null.
 */
package com.draviria.social;

import com.draviria.social.data.SocialFriend;
import com.draviria.social.data.SocialUser;

import java.util.List;

public abstract class FriendHandler extends
		SocialNetworkRequestHandler<List<SocialFriend>> {

	protected SocialUser socialUser;

	public FriendHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

	public FriendHandler(ISocialNetwork socialNetwork, SocialUser socialUser) {
		super(socialNetwork);
		this.socialUser = socialUser;
	}
}
