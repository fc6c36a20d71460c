// Stand-in for the Tapjoy Android SDK (com.tapjoy), which can't be had from a registry.
// Only the members this project calls; nothing is sent to Tapjoy.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Install-referrer receiver for Tapjoy installs: here it only logs the referrer. */
public class TapjoyReferralTracker extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TapjoyReferralTracker", "install intent received (stand-in, nothing sent): " + intent);
	}
}
