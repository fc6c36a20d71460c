/*
 * Covers inbox rewards inside a Session. UserInboxReward.add lists a reward once the server gives
 * it an id, giveRewards credits the resource and queues inbox/accept_reward, and a reload shows
 * what the server kept. A reward added while an enemy base is loaded is not listed right away but
 * comes with the own town's diff. A zero-amount prize is never kept.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.testing.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inbox rewards: put in the inbox (/inbox/add_reward) and claimed from the command center's inventory. */
@RunWith(RobolectricTestRunner.class)
public class InboxRewardTest {

	@Rule
	public final TestRule session = Session.rule();

	@Before
	public void start() throws Exception {
		// the command center whose callout lights up (its actor draws, which needs natives)
		User.commandCenter = GameFixture.unbuilt(CommandCenter.class);
	}

	@After
	public void stop() throws Exception {
		User.commandCenter = null;
	}

	@Test
	public void aBonusCrateRewardIsClaimedOnce() throws Exception {
		// RafleSpinPopup's prize
		UserInboxReward.add("gold", 25, GenericReward.RewardType.RESOURCE, UserInboxReward.RewardContextType.RAFLE, null, null);
		final UserInboxReward reward = User.userInboxRewardsList.get(0);
		// The id comes back with the server's answer to the add; the accept request below must
		// carry it.
		GameFixture.waitFor(() -> reward.getRewardId());
		assertTrue(User.isAnyRewardInInventory());

		// RewardInventory's collect button
		int gold = User.getResourceCount(Resource.GOLD);
		UserInboxReward.giveRewards(reward);
		assertEquals(gold + 25, (int) User.getResourceCount(Resource.GOLD));
		assertFalse(User.isAnyRewardInInventory());
		String accepted = Session.lastSent("inbox/accept_reward");
		// The context type RAFLE is sent as source=rafle, after the reward's id and amount.
		assertTrue(accepted, accepted.contains("reward_id=" + reward.getRewardId() + "&gold=25&") && accepted.contains("&source=rafle"));

		// After a reload the claimed reward is gone from the list and the gold stays credited, so
		// the server took the accept.
		Session.load(null);
		assertTrue(User.userInboxRewardsList.isEmpty());
		assertEquals(gold + 25, (int) User.getResourceCount(Resource.GOLD));
	}

	@Test
	public void aRewardWonAwayFromTheBaseArrivesWithTheBaseAndNothingIsNotKept() throws Exception {
		// a loot drop in an enemy base (LootItemDoober) and an empty prize
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_MATCHMAKING);
		UserInboxReward.add("fuel", 40, GenericReward.RewardType.RESOURCE, UserInboxReward.RewardContextType.LOOT_DROP, null, null);
		UserInboxReward.add("gold", 0, GenericReward.RewardType.RESOURCE, UserInboxReward.RewardContextType.RAFLE, null, null);
		// In an enemy mode neither reward is listed on the player's own list yet.
		assertTrue(User.userInboxRewardsList.isEmpty());
		// The mode goes back to USER before loading, because Session.load fetches the diff of the
		// current switch mode.
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);

		Session.load(null);
		// Only the fuel drop arrives: the 0-gold prize was not kept.
		assertEquals(1, User.userInboxRewardsList.size());
		UserInboxReward loot = User.userInboxRewardsList.get(0);
		// as RewardInventory lists it, then collects it
		assertEquals(UserInboxReward.RewardContextType.LOOT_DROP, loot.getContextType());
		assertEquals("FUEL", loot.getRewardDescription());
		// Fixing fuel at 100 makes the expected total exact: 100 + 40 = 140.
		User.initializeResource(Resource.FUEL, 100);
		UserInboxReward.giveRewards(loot);
		assertEquals(140, (int) User.getResourceCount(Resource.FUEL));
		assertTrue(Session.lastSent("inbox/accept_reward").contains("reward_id=" + loot.getRewardId() + "&fuel=40&"));
	}
}
