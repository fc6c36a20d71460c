/*
 * Request handler whose result is the raw response string: on completion the string is stored and
 * handed to the listener, then the base finish handling runs.
 */
package com.draviria.social;

public abstract class AppRequestHandler extends
		SocialNetworkRequestHandler<String> {

	public AppRequestHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

	@Override
	public void onComplete(String response, Object state) {
		setResponse(response);
		super.onComplete(response, state);
	}
}
