/*
 * Request handler whose result is the logged-in SocialUser.
 */
package com.draviria.social;

import com.draviria.social.data.SocialUser;

public abstract class LoginHandler extends SocialNetworkRequestHandler<SocialUser> {

	public LoginHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}
}
