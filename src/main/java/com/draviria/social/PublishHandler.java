/*
 * Publishing request handler whose result is only a true flag.
 */
package com.draviria.social;

public abstract class PublishHandler extends SocialNetworkEmptyRequestHandler {

	public PublishHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

}
