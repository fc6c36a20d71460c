/*
 * Checks that a level-up sent through ServerApi is kept by the server and read back when a
 * relaunch loads the town. There is no Session rule here, so the test launches and loads the town
 * itself, and the server is stopped after each test.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.backend.ServerAction;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level a player reached comes back with the next launch's town, so the level-up (its popup and
 * its rewards) is not given again.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	@After
	public void stopServer() {
		GameServerStandIn.stop();
	}

	@Test
	public void aLevelReachedIsKeptOverARelaunch() throws Exception {
		GameFixture.launch();
		GameFixture.loadTown();
		assertEquals(1, User.getLevel(Resource.XP));
		// what User.afterLevelUp sends for level 2 (its popup needs the screens' art)
		ServerApi.takeAction(ServerAction.LEVEL_UPDATE, "2", User.getNewResourceDifferenceMap(), true);
		// The relaunch below must not start before this action reached the server.
		GameFixture.waitUntilSent();

		// the next launch's diff asks with the level the game holds before its town is loaded (1)
		GameFixture.relaunch();
		GameFixture.loadTown();
		assertEquals(2, User.getLevel(Resource.XP));
	}
}
