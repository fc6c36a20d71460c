// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// Only the members this project calls or implements.
package com.tapjoy;

/** Told whether a featured app could be fetched. */
public interface TapjoyFeaturedAppNotifier {

	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);

	void getFeaturedAppResponseFailed(String error);
}
