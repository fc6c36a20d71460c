// Stand-in for the old Facebook Android SDK (com.facebook.android), which can't be had from a registry.
// Only the members this project calls; no Facebook service is contacted.
package com.facebook.android;

/**
 * A Facebook dialog (login, app requests) that could not be shown or completed.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	/**
	 * The SDK's DialogError constructor also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
