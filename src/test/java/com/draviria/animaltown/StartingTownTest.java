package com.draviria.animaltown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AutoGenerationProbability;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new player's starting town from the game-server stand-in, built on at the level the actors
 * use: actors whose drawing can't run here (natives) are given their user asset and tile only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartingTownTest {

	@Before
	public void launch() throws Exception {
		GameFixture.launch();
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		KiwiGame.gameStage = GameFixture.unbuilt(ATFluidStage.class);
		GameFixture.set(ATFluidStage.class, KiwiGame.gameStage, "repositionedActors", new HashSet<MyPlaceableActor>());
		GameFixture.loadTown();
		User.resetNextUserAssetOrHelperId();
	}

	@After
	public void stop() throws Exception {
		GameFixture.waitUntilSent();
		KiwiGame.uiStage = null;
		KiwiGame.gameStage = null;
		helpers().clear();
		GameServerStandIn.stop();
	}

	@Test
	public void aBarracksBuiltWithTheStartingCraneStaysWhereItWasMovedWhenUpgraded() throws Exception {
		// the town the server gave: a command center, a crane, debris and thickets round it
		assertEquals(1, count("commandcenter"));
		assertEquals(2, count("rocks"));
		assertEquals(84, count("thicket"));
		assertEquals(BorderActor.class, AssetHelper.getAsset("thicket").getAssetCategory().getActorClass());
		assertFalse(HelperActor.isHelperActorFree());
		helpers().add(actorOf(HelperActor.class, find("crane")));
		assertTrue(HelperActor.isHelperActorFree());

		// the barracks bought at 8,-7 and built
		Asset barracks = AssetHelper.getAsset("barracks");
		assertTrue(barracks.isPurchasable(1));
		UnitGenerator actor = actorOf(UnitGenerator.class, new UserAsset(barracks.getFirstState(), 8, -7));
		Map<Resource, Integer> cost = barracks.getResourcesDifferenceForCost(1);
		User.updateResourceCount(cost);
		ServerApi.purchaseAsset(actor, cost, 0);
		actor.userAsset.moveToNextState();

		// moved in edit mode to 8,-2 (ATFluidStage.onEditModeToggle's sync), then upgraded
		setTile(actor, 8, -2);
		KiwiGame.gameStage.repositionedActors.add(actor);
		KiwiGame.gameStage.syncRepositionedActors();
		actor.userAsset.moveToUpgradeState();
		ServerApi.upgradeActor(actor, User.getNewResourceDifferenceMap());
		GameFixture.waitUntilSent();

		GameFixture.loadTown();
		UserAsset upgraded = find("barracks");
		assertEquals(73, upgraded.getState().id);
		assertEquals(8, upgraded.xpos);
		assertEquals(-2, upgraded.ypos);
	}

	@Test
	public void theDataHoldsWhatTrainingResearchDebrisAndTheShieldNeed() throws Exception {
		// training: a trainee moves through its train state into the last one
		Asset infantry = AssetHelper.getAsset("infantry");
		UserAsset trainee = new UserAsset(infantry.getFirstState(), 0, 0);
		assertEquals("train", trainee.getState().getActivity().id);
		assertFalse(trainee.getState().isLastState());
		trainee.moveToNextState();
		assertTrue(trainee.getState().isLastState());
		// research: the unit upgrades to level 2 at the research center
		assertTrue(AssetHelper.getAsset("researchcenter").isResearchCenter());
		assertEquals(Integer.valueOf(200), trainee.getState().getUpgradeState().getAssetStateCost(1).get(Resource.FUEL));
		// debris appears and is cleared
		assertEquals(5, GameParameter.GameParam.DEBRIS_MAX_COUNT.getIntValue(0));
		assertEquals("scrap", AssetHelper.getAll(AutoGenerationProbability.class).get(0).getAssetId());
		assertTrue(AssetHelper.getAsset("scrap").isAutoDebris());
		assertNotNull(find("rocks").getState().getAssetStateCost(1).get(Resource.STEEL));
	}

	private static int count(String assetId) {
		int n = 0;
		for (UserAsset a : User.userDataWrapper.userAssets) {
			if (a.getAsset().id.equals(assetId)) n++;
		}
		return n;
	}

	private static UserAsset find(String assetId) {
		for (UserAsset a : User.userDataWrapper.userAssets) {
			if (a.getAsset().id.equals(assetId)) return a;
		}
		throw new AssertionError("no " + assetId);
	}

	/** An actor of the user asset on its tile, without its drawing. */
	private static <T extends MyPlaceableActor> T actorOf(Class<T> type, UserAsset userAsset) throws Exception {
		T actor = GameFixture.unbuilt(type);
		actor.userAsset = userAsset;
		userAsset.associatedActor = actor;
		setTile(actor, userAsset.xpos, userAsset.ypos);
		return actor;
	}

	private static void setTile(MyPlaceableActor actor, int x, int y) throws Exception {
		MyTileActor tile = GameFixture.unbuilt(MyTileActor.class);
		tile.isoX = x;
		tile.isoY = y;
		GameFixture.set(PlaceableActor.class, actor, "basePrimaryTile", tile);
	}

	@SuppressWarnings("unchecked")
	private static Set<HelperActor> helpers() throws Exception {
		java.lang.reflect.Field f = HelperActor.class.getDeclaredField("allHelpers");
		f.setAccessible(true);
		return (Set<HelperActor>) f.get(null);
	}
}
