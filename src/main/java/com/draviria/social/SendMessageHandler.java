/*
 * Concrete handler for sending a message; completion yields only a true flag.
 */
package com.draviria.social;

public class SendMessageHandler extends SocialNetworkEmptyRequestHandler {


	public SendMessageHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}
}
