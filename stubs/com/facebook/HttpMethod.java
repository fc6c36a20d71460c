// Stand-in for the Facebook Android SDK 3.x (com.facebook), which can't be had from a registry.
// Only the members this project calls; no Facebook service is contacted.
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also has DELETE.
	 */
	GET, POST
}
