// Stand-in for the Facebook Android SDK 3.x (com.facebook), which can't be had from a registry.
// Only the members this project calls; no Facebook service is contacted.
package com.facebook;

/** Why a Request failed, as Response.getError() gives it. */
public class FacebookRequestError {

	private final FacebookException exception;

	FacebookRequestError(FacebookException exception) {
		this.exception = exception;
	}

	public FacebookException getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + exception.getMessage();
	}
}
