/*
 * Checks how ExpansionHandler counts expansions and holds a registered asset state back until its
 * expansion count is reached. The results are read back as User preferences after each
 * afterExpansion call. The handler keeps its state statically, so dispose clears it and stops the
 * game server after every test.
 */
package com.draviria.animaltown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BorderActor.expandGameArea's last step: whether an expansion places an asset. Placing one makes
 * an actor (Box2D's natives), so only the expansions that place nothing run here.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionHandlerTest {

	@After
	public void dispose() {
		// Without this, the crane's registration and the counts would carry into the next test in
		// the same process.
		ExpansionHandler.disposeOnFinish();
		GameServerStandIn.stop();
	}

	@Test
	public void aQuestsAssetWaitsForItsExpansionsAndEveryExpansionIsCounted() throws Exception {
		GameFixture.launch();
		// AssetStateTask.activate of an expansion task: the crane after 3 expansions
		AssetState crane = AssetHelper.getAsset("crane").getFirstState();
		// The second registration, on the same state with other numbers, is shown by the
		// assertions below to leave the first one's count in force.
		ExpansionHandler.prioritize(crane, 1, 3);
		// a second task on the same state leaves the first one's count alone
		ExpansionHandler.prioritize(crane, 2, 1);

		// With a null argument each call counts one expansion and places nothing: two calls raise
		// the count to "2", below the crane's 3.
		assertFalse(ExpansionHandler.afterExpansion(null));
		assertFalse(ExpansionHandler.afterExpansion(null));
		assertEquals("2", User.getPreference("expansionCount"));
		// The index preference stays "0" because no registered asset has been placed yet.
		assertEquals("0", User.getPreference("lastAssetExpansionIndex"));

		// AssetStateTask.onFinish: the task ended before the third expansion, which then places nothing
		ExpansionHandler.deprioritize(crane, 1);
		assertFalse(ExpansionHandler.afterExpansion(null));
		assertEquals("3", User.getPreference("expansionCount"));
	}
}
