/*
 * Drives a bought protection shield end to end against GameServerStandIn. The shop's protection
 * plan is found, its cost is charged through ProtectionItem, and the town is reloaded from the
 * server to read the status and end time stored there. The shield's end is then triggered
 * directly, and a second reload shows the player back online. Each reload comes after
 * waitUntilSent, so the server already holds the pending updates when the town is read back.
 */
package com.draviria.animaltown.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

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
		// Queued updates are flushed while the server still runs, then the static stage and
		// command center are cleared so the next test starts without them.
		GameFixture.waitUntilSent();
		KiwiGame.uiStage = null;
		User.userCommandCenter = null;
		GameServerStandIn.stop();
	}

	@Test
	public void aBoughtShieldProtectsForItsHoursAndItsEndBringsThePlayerOnline() throws Exception {
		GameFixture.launch();
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		GameFixture.loadTown();
		// the command center holds the server preferences (its actor needs natives to draw)
		GameFixture.placeCommandCenter();
		int gold = User.getResourceCount(Resource.GOLD);

		// ShopCategory.buyPlan: the shop's protection plan, 2 hours for 10 gold, handed over in minutes
		Plan shield = null;
		// The last protection plan found wins; with none, shield stays null and the next line
		// throws.
		for (Plan plan : AssetHelper.getAllPlansForItemType("asset"))
			if (plan.isProtectionPlan()) shield = plan;
		PlanItem hours = shield.getPlanItems().get(0);
		Map<Resource, Integer> cost = User.getNewResourceDifferenceMap();
		// The cost goes in as a negative difference, for example 10 gold becomes GOLD to -10,
		// which is why the gold drops by exactly 10 below.
		cost.put(shield.getResourceCurrency(), -(int) shield.getCost());
		// The plan item's quantity is in hours and the call takes minutes: 2 hours become 120.
		new ProtectionItem().setUserUnderProtection(hours.quantity * 60, ProtectionItem.ProtectionSource.PURCHASE, cost);
		assertTrue(User.isUnderProtection());
		assertTrue(User.isUnderAutoProtection());
		assertEquals(gold - 10, (int) User.getResourceCount(Resource.GOLD));

		// the server protects the player for 2 hours from now (seconds), and took the gold
		GameFixture.waitUntilSent();
		// Seconds, the unit of userStatusUpdateTime; 7200 below is the 2 hours in seconds, and 5
		// seconds of slack cover the time between the server's write and this reading.
		long now = System.currentTimeMillis() / 1000;
		GameFixture.loadTown();
		assertEquals(Config.UserStatus.UNDERPROTECTION, User.userStatus);
		assertTrue("ends " + (User.userStatusUpdateTime - now), Math.abs(User.userStatusUpdateTime - now - 7200) <= 5);
		assertEquals(gold - 10, (int) User.getResourceCount(Resource.GOLD));

		// the shield's timer ran out
		ProtectionItem.onProtectionEnd();
		assertFalse(User.isUnderAutoProtection());
		GameFixture.waitUntilSent();
		GameFixture.loadTown();
		assertEquals(Config.UserStatus.ONLINE, User.userStatus);
	}
}
