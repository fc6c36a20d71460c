// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// Only the members this project calls or implements.
package com.tapjoy;

/** Told whether a full-screen ad requested with getFullScreenAdWithCurrencyID is ready. */
public interface TapjoyFullScreenAdNotifier {

	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
