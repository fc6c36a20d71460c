/*
 * Default notifier that only logs results: success with the response action and time, or failure.
 * URLs are returned unchanged. One shared instance is kept in the static notifier field.
 */
package com.draviria.backend;

import com.draviria.Log.Log;

public class GenericGameServerNotifier implements GameServerNotifier {

	public static GameServerNotifier notifier = new GenericGameServerNotifier();

	@Override
	public void onGameServerResponse(GameResponse response) {
		// A null response is logged as partly successful, which avoids reading response.action.
		if (response != null) {
			Log.d("KIWI_BACKEND",
					"Action Successful:: " + "Response action - "
							+ response.action.toString() + "    at t="
							+ System.currentTimeMillis()
							+ Utility.getCurrentTimeAsText());

		} else {
			Log.d("KIWI_BACKEND",
					"Action Partly-Successful:: " + "Response action -   "
							+ "   at t=" + System.currentTimeMillis()
							+ Utility.getCurrentTimeAsText());
		}
	}


	@Override
	public void onGameServerRequestFailure() {
		Log.d("KIWI_BACKEND", "  " + "Request to Server FAILED \n\n");
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		Log.d("KIWI_BACKEND", "Generic game server notifier - cannot update asset ID in url - " + url);
		return url;
	}

}
