/*
 * Concrete AppRequestHandler that adds nothing; its onComplete passes straight to the parent.
 */
package com.draviria.social;

public class KiwiAppRequestHandler extends AppRequestHandler{

	public KiwiAppRequestHandler(ISocialNetwork socialNetwork) {
		super(socialNetwork);
	}
	
	@Override
	public void onComplete(String response, Object state) {
		super.onComplete(response, state);
	}
}
