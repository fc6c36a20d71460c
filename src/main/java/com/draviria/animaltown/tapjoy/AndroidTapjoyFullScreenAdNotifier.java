/*
 * Callback for a full-screen ad request: on success it logs and at once shows the ad through the
 * shared TapjoyConnect instance, and on failure it only logs.
 */
package com.draviria.animaltown.tapjoy;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFullScreenAdNotifier;

public class AndroidTapjoyFullScreenAdNotifier implements TapjoyFullScreenAdNotifier {

	@Override
	public void getFullScreenAdResponse() {
		Log.d("Tapjoy", "Displaying Feautured app on completion of quest");
		TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
	}


	@Override
	public void getFullScreenAdResponseFailed(int error) {
		Log.e("Tapjoy", "Failed to return featured apps");
	}

}
