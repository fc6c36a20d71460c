/*
 * Checks Google Play games sign-in through the listener kept in KiwiGame.googleServiceListener.
 * The test reaches the games client behind AndroidGoogleServiceManager's helper, signs an account
 * in, and reads back the requests the client received.
 */
package com.draviria.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.gms.IGoogleServiceListener;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.testing.GameFixture;
import com.google.android.gms.games.GamesClient;

import gameserver.GameServerStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Play games from the game's sign-in button: no sign-in until the player has signed an
 * account in, then the game's achievement unlock reaches the games service.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleServiceHelperTest {

	@After
	public void stopServer() {
		// The server GameServerStandIn runs is stopped after each test, so nothing carries over
		// into the next one.
		GameServerStandIn.stop();
	}

	@Test
	public void signsInOnlyOnceThePlayerHasThenAnUnlockReachesTheService() throws Exception {
		GameFixture.launch();
		IGoogleServiceListener games = KiwiGame.googleServiceListener;
		GamesClient client = ((AndroidGoogleServiceManager) games).getHelper().getGamesClient();
		// Pressing sign-in before any account is on the client must leave the player signed out.
		games.onClick(WidgetId.GOOGLE_SIGN_IN);
		assertFalse(games.isSignedIn());

		client.signIn("player@example.com");
		games.onClick(WidgetId.GOOGLE_SIGN_IN);
		assertTrue(games.isSignedIn());
		games.notify(Config.GoogleServiceTarget.ACHIEVEMENTS, Config.GoogleServiceAction.UNLOCK, "first_base", 0);
		// The unlock must reach the client as exactly these two recorded requests, in this order.
		assertEquals(Arrays.asList("achievements", "unlock first_base"), client.getRequests());
	}
}
