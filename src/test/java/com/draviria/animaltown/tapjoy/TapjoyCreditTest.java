/*
 * Reports an earning of 25 gold for this player to the game server through its callback URL, then
 * applies two resource updates and a relaunch to show the gold arrives exactly once and is kept by
 * the server. Each updateResources call is followed by runGameThreadRunnable before the gold is
 * read, because the test runs the game thread's pending work by hand.
 */
package com.draviria.animaltown.tapjoy;

import static org.junit.Assert.assertEquals;

import com.draviria.animaltown.ATFluidStage;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Tapjoy earning that Tapjoy reported to the game server is credited with the game's next
 * resources diff, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class TapjoyCreditTest {

	@After
	public void stopServer() {
		// Cleared so later tests do not inherit this test's ui stage.
		KiwiGame.uiStage = null;
		GameServerStandIn.stop();
	}

	@Test
	public void anEarningIsCreditedOnce() throws Exception {
		GameFixture.launch();
		GameFixture.loadTown();
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		int gold = User.getResourceCount(Resource.GOLD);
		// The user id goes in as snuid, which puts the earning on this player; 25 is the amount
		// the assertions expect.
		GameFixture.serverGet("/game/tapjoy/callback?snuid=" + User.getUserId() + "&currency=25&resource=gold");

		ATFluidStage stage = GameFixture.unbuilt(ATFluidStage.class);
		stage.updateResources(false);
		GameFixture.runGameThreadRunnable();
		assertEquals(gold + 25, (int) User.getResourceCount(Resource.GOLD));
		// A second update with nothing new reported must leave the gold at +25; a second credit
		// would show +50.
		stage.updateResources(false);
		GameFixture.runGameThreadRunnable();
		assertEquals(gold + 25, (int) User.getResourceCount(Resource.GOLD));

		// the server kept what it handed over: the next launch's town has it
		GameFixture.relaunch();
		GameFixture.loadTown();
		assertEquals(gold + 25, (int) User.getResourceCount(Resource.GOLD));
	}
}
