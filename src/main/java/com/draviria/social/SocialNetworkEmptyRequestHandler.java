/*
 * Handler for requests with no payload: on completion it first closes the request cycle, then
 * reports Boolean true as the result, ignoring the response text.
 */
package com.draviria.social;

public class SocialNetworkEmptyRequestHandler extends SocialNetworkRequestHandler<Object> {

	public SocialNetworkEmptyRequestHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}

	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response,state);
		setResponse(true);				
	}
}
