/*
 * Tapjoy featured-app callback. On success, it shows a full-screen ad through the shared
 * TapjoyConnect instance. On failure, it only logs an error.
 */
package com.draviria.animaltown.tapjoy;

import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;

public class AndroidTapjoyFeaturedAppNotifier implements TapjoyFeaturedAppNotifier{

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		Log.d("Tapjoy", "Displaying Feautured app on completion of quest");
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		Log.e("Tapjoy", "Failed to return featured apps");
	}

}
