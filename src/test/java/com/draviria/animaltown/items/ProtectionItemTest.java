package com.draviria.animaltown.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The protection shield as a bought plan gives it (Plan.giveProtectionItem) and as it runs out (ProtectionShield). */
@RunWith(RobolectricTestRunner.class)
public class ProtectionItemTest {

	@After
	public void stop() throws Exception {
		waitUntilSent();
		KiwiGame.uiStage = null;
		User.userCommandCenter = null;
		GameServerStandIn.stop();
	}

	@Test
	public void aBoughtShieldProtectsForItsHoursAndItsEndBringsThePlayerOnline() throws Exception {
		GameFixture.launch();
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		loadTown();
		// the command center holds the server preferences (its actor needs natives to draw)
		CommandCenter commandCenter = GameFixture.unbuilt(CommandCenter.class);
		commandCenter.userAsset = new UserAsset(AssetHelper.getAsset(CommandCenter.ASSET_ID).getFirstState(), 20, 20);
		User.onActorPlacement(commandCenter);
		int gold = User.getResourceCount(Resource.GOLD);

		// ShopCategory: a 2-hour plan for 10 gold, handed over in minutes
		Map<Resource, Integer> cost = User.getNewResourceDifferenceMap();
		cost.put(Resource.GOLD, -10);
		new ProtectionItem().setUserUnderProtection(2 * 60, ProtectionItem.ProtectionSource.PURCHASE, cost);
		assertTrue(User.isUnderProtection());
		assertTrue(User.isUnderAutoProtection());
		assertEquals(gold - 10, (int) User.getResourceCount(Resource.GOLD));

		// the server protects the player for 2 hours from now (seconds), and took the gold
		waitUntilSent();
		long now = System.currentTimeMillis() / 1000;
		loadTown();
		assertEquals(Config.UserStatus.UNDERPROTECTION, User.userStatus);
		assertTrue("ends " + (User.userStatusUpdateTime - now), Math.abs(User.userStatusUpdateTime - now - 7200) <= 5);
		assertEquals(gold - 10, (int) User.getResourceCount(Resource.GOLD));

		// the shield's timer ran out
		ProtectionItem.onProtectionEnd();
		assertFalse(User.isUnderAutoProtection());
		waitUntilSent();
		loadTown();
		assertEquals(Config.UserStatus.ONLINE, User.userStatus);
	}

	private static void waitUntilSent() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; ServerApi.getPendingActions() > 0 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, ServerApi.getPendingActions());
	}

	/** KiwiGame.initdb's loader, then the first afterInitialize step's User set-up. */
	private static void loadTown() throws Exception {
		DatabaseLoader loader = new DatabaseLoader();
		Field field = KiwiGame.class.getDeclaredField("databaseLoader");
		field.setAccessible(true);
		field.set(KiwiGame.getInstance(), loader);
		loader.initLoading();
		for (long end = System.currentTimeMillis() + 20000; !loader.isDone() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("the diff was loaded", loader.isDone());
		User.updateUserStats();
		User.initializeUserLevels();
	}
}
