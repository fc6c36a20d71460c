/*
 * Receives either a request's typed result or one of two error forms.
 */
package com.draviria.social;

public interface SocialNetworkResponseListener<T> {
	void onSuccess(T responseObj);

	void onError(SocialErrors error);

	void onError(Exception exception);
}
