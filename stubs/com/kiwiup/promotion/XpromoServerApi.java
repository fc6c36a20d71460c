// Stand-in for the maker's cross-promotion library (com.kiwiup.promotion), which can't be had from
// a registry. Only the members this project calls or implements; it contacts no promotion server.
package com.kiwiup.promotion;

import android.util.Log;

import com.draviria.util.CrossPromoGame;

/** Reports on shown cross-promotion popups. */
public final class XpromoServerApi {

	private XpromoServerApi() {
	}

	/**
	 * Records that the popup for game was shown: one more impression of its deal and the campaign
	 * time, which starts the wait until the next campaign. The report itself is not sent.
	 */
	public static void xpromoAfterPopupShown(String gameId, CrossPromoGame game, String userId, String email,
			String deviceId, long level, int payerFlag, String localeCode, boolean accepted, boolean isQa) {
		CrossPromoGame.increaseImpressionCount(game);
		CrossPromoGame.setLastXPromoCampaignTime();
		Log.d("XpromoServerApi", "popup for game " + game.id + " deal " + game.dealId + " shown, accepted="
				+ accepted + " (not reported, stand-in)");
	}
}
