/*
 * Loads a new player's town the way the game does at start, checks its starting fuel and level,
 * buys and upgrades a steel plant, and checks that the counts come back from the server. Each test
 * first runs launch: the fixture, an unbuilt FixedStage in KiwiGame.uiStage, then the town.
 * stopServer clears that stage and stops GameServerStandIn, so no state reaches the next test. The
 * second test checks the edge where a cost is exactly met.
 */
package com.draviria.animaltown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new player's town: loaded through KiwiGame's loading steps (DatabaseLoader, the diff from the
 * game-server stand-in, User), then built on at the user-data level the actors use (the actors
 * themselves load textures, which needs libGDX's natives).
 */
@RunWith(RobolectricTestRunner.class)
public class TownTest {

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
		// The ui stage's camera update is native: a stage with no HUD shown takes its updates.
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		loadTown();
	}

	@After
	public void stopServer() {
		KiwiGame.uiStage = null;
		GameServerStandIn.stop();
	}

	@Test
	public void newPlayersTownLoadsAndIsBuiltOn() throws Exception {
		assertEquals(1000, (int) User.getResourceCount(Resource.FUEL));
		assertEquals(1, User.getLevel(Resource.XP));

		// Asset.completePurchase: the cost is checked and taken; the build then ends in the last state
		Asset plant = AssetHelper.getAsset("steelplant");
		// With user id 7 and 30 loaded assets, the id checked below would be 7 * 1000000 + 30 + 1
		// = 7000031. This holds only because loadTown reset the id counter after loading.
		UserAsset userAsset = new UserAsset(plant.getFirstState(), 20, 20);
		// the next id after the starting town's assets
		assertEquals(Long.parseLong(User.getUserId()) * 1000000L + User.userDataWrapper.userAssets.length + 1, userAsset.id);
		assertTrue(plant.isPurchasable(userAsset.getLevel()));
		// The call returns FUEL here, where the cost is taken, and returns null in the second
		// test, where it is refused.
		assertEquals(Resource.FUEL, User.updateResourceCount(plant.getResourcesDifferenceForCost(userAsset.getLevel())));
		userAsset.moveToNextState();
		assertTrue(userAsset.getState().isLastState());

		// UpgradableActor.upgrade: the upgrade state's cost at the current level
		Map<Resource, Integer> cost = userAsset.getState().getUpgradeState().getAssetStateCost(userAsset.getLevel());
		// The fuel traces as 1000 at start, less 150 for the plant's purchase, less this 600,
		// leaving the 250 checked below.
		assertEquals(Integer.valueOf(600), cost.get(Resource.FUEL));
		Map<Resource, Integer> removeResources = User.getNewResourceDifferenceMap();
		removeResources.put(Resource.FUEL, -cost.get(Resource.FUEL));
		User.updateResourceCount(removeResources);
		userAsset.moveToUpgradeState();
		assertTrue(userAsset.getState().isUpgradeState());
		assertEquals(250, (int) User.getResourceCount(Resource.FUEL));

		// the server is told, and the next session's diff brings the town back as it was left
		ServerApi.sendAbsResourcesToServer(true);
		// Fuel is zeroed locally first, so the 250 read after the reload can only have come from
		// the server's diff.
		User.initializeResource(Resource.FUEL, 0);
		loadTown();
		assertEquals(250, (int) User.getResourceCount(Resource.FUEL));
		assertEquals(1000, (int) User.getResourceCount(Resource.STEEL));
	}

	@Test
	public void aShortResourceRefusesThePurchaseAndLeavesTheCountsAlone() {
		Asset warehouse = AssetHelper.getAsset("steelwarehouse");
		// 299 is refused and 300 accepted, so the warehouse's level-1 steel cost is 300, and a
		// cost equal to the count is allowed.
		User.initializeResource(Resource.STEEL, 299);
		assertFalse(warehouse.isPurchasable(1));
		assertEquals(Resource.STEEL, warehouse.getLackingResource());
		// what would go below 0 is not taken
		assertNull(User.updateResourceCount(warehouse.getResourcesDifferenceForCost(1)));
		assertEquals(299, (int) User.getResourceCount(Resource.STEEL));

		User.initializeResource(Resource.STEEL, 300);
		assertTrue(warehouse.isPurchasable(1));
		assertEquals(null, warehouse.getLackingResource());
	}

	/** The town's diff, loaded as KiwiGame loads it, with the next new asset's id set up as well. */
	private static void loadTown() throws Exception {
		GameFixture.loadTown();
		User.resetNextUserAssetOrHelperId();
	}
}
