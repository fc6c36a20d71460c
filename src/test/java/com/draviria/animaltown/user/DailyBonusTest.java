package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.testing.GameFixture;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The daily bonus: the week's rewards from the game data, the day's reward won and collected. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

	@Rule
	public final TestRule session = Session.rule();

	@Test
	public void theDaysBonusIsWonAndCollectedFromTheInventory() throws Exception {
		// the week's rewards (verified rows of game.sql) are the bonus FixedStage sets up
		assertEquals(7, User.userDailyBonus.rewards.size());
		assertEquals(7, DailyBonusItem.getResetDayCount());

		// the server's count of days played in a row: the fourth day, played today (the bonus state the game sends)
		long now = Utility.getCurrentEpochTimeOnServer();
		User.initializeUserDailyBonus(now, now, 4);
		ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, User.userDailyBonus, null, true);
		Session.load(null);
		assertEquals(4, User.userDailyBonus.retentionDayCount());
		DailyBonusItem today = User.userDailyBonus.getDailyBonusItemOfDay(User.userDailyBonus.retentionDayCount());
		assertEquals(4, today.day);
		assertEquals("gold", today.getRewardId());
		// a count outside the week has no bonus to show
		assertNull(User.userDailyBonus.getDailyBonusItemOfDay(0));
		assertNull(User.userDailyBonus.getDailyBonusItemOfDay(8));

		// the day's reward is won; the next session's diff has it waiting in the inventory
		GenericReward reward = today.getGenericReward();
		ServerApi.sendDailyRewardWinDetails(reward.type, reward.id, reward.quantity);
		Session.load(null);
		assertEquals(1, User.userDailyBonusRewardsList.size());
		UserDailyBonusReward won = User.userDailyBonusRewardsList.get(0);
		assertEquals(GenericReward.RewardType.RESOURCE, won.getRewardType());
		assertEquals(10, won.getRewardCount());
		assertTrue(User.isAnyRewardInInventory());

		// RewardInventory's collect button
		int gold = User.getResourceCount(Resource.GOLD);
		UserDailyBonusReward.collectRewards(won);
		assertEquals(gold + 10, (int) User.getResourceCount(Resource.GOLD));
		assertFalse(User.isAnyRewardInInventory());
		assertTrue(Session.lastSent("/dailybonuses/reward_collected").contains("reward_id=" + won.getRewardId() + "&gold=10"));

		// collected once: the server holds it no more, and the gold stays
		Session.load(null);
		assertTrue(User.userDailyBonusRewardsList.isEmpty());
		assertEquals(gold + 10, (int) User.getResourceCount(Resource.GOLD));
	}

	/** The game launched again after the given days on the device's clock, which the game's server time runs on. */
	private static void launchAfterDays(int days) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
		GameFixture.relaunch();
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		Session.load(null);
	}

	@Test
	public void aPlayerLaunchingOnConsecutiveDaysGetsThatDaysBonus() throws Exception {
		assertEquals(1, User.userDailyBonus.retentionDayCount());
		assertEquals("gold", User.userDailyBonus.getDailyBonusItemOfDay(1).getRewardId());

		launchAfterDays(1);
		assertEquals(2, User.userDailyBonus.retentionDayCount());
		assertEquals("steel", User.userDailyBonus.getDailyBonusItemOfDay(User.userDailyBonus.retentionDayCount()).getRewardId());
		// the same day again keeps it; a day missed starts again from the first
		Session.load(null);
		assertEquals(2, User.userDailyBonus.retentionDayCount());
		launchAfterDays(2);
		assertEquals(1, User.userDailyBonus.retentionDayCount());
	}
}
