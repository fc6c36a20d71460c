// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// The project only receives it in a callback and reads none of its members.
package com.tapjoy;

/** A featured app offer, as handed to TapjoyFeaturedAppNotifier. */
public class TapjoyFeaturedAppObject {
}
