/*
 * Listener for payload-free requests, with Object as its result type.
 */
package com.draviria.social;

public interface SocialNetworkEmptyResponseListener extends
		SocialNetworkResponseListener<Object> {
}
