/*
 * Checks that the market diff from GameServerStandIn raises the stored market version from 1 to 2,
 * adds the new game tip row, and that a second town load finds nothing more to apply.
 */
package com.draviria.animaltown.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A market update: the server's newer market version and its rows, written by the game's diff loading. */
@RunWith(RobolectricTestRunner.class)
public class MarketUpdateTest {

	/**
	 * Launches the game before each test and stops the server after it.
	 */
	@Rule
	public final TestRule launched = GameFixture.around(GameFixture::launch, GameServerStandIn::stop);

	@Test
	public void aNewerMarketVersionWithANewRowIsAppliedOnce() throws Exception {
		// the shipped database (read from the file: an earlier test's rows stay in the Dao caches, as DisposeHandler
		// clears them on exit): version 1 without the server's new game tip
		AssetHelper.clearDaoObjectCache();
		assertEquals(1, MarketVersion.getMarketVersion());
		// Game tip 3 is absent from the shipped rows, so finding it later shows the diff wrote it.
		assertNull(AssetHelper.getDao(GameTip.class).queryForId(3));

		GameFixture.loadTown();
		assertEquals(2, MarketVersion.getMarketVersion());
		assertNotNull(AssetHelper.getDao(GameTip.class).queryForId(3));

		// the next diff asks with version 2: nothing more to apply
		GameFixture.loadTown();
		// The second diff was requested at version 2 and sent no game tips, so the stored version
		// stays at 2.
		assertEquals(2, User.userDataWrapper.version);
		assertNull(User.userDataWrapper.gameTips);
		assertEquals(2, MarketVersion.getMarketVersion());
	}
}
