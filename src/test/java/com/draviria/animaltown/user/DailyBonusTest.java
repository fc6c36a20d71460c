/*
 * Runs the daily bonus inside a Session: the week's reward table, the popup a return home shows,
 * the reward it puts in the inventory, that reward's collection, and the retention day across
 * relaunches. Time moves only through ShadowSystemClock. Each relaunch or Session.load takes the
 * server's diff again and reruns User.updateUserBonusData, so every assertion after a load checks
 * what the server kept rather than what the game still holds in memory.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.FixedStage;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.StartingTownTest;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.DailyBonusPopup;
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

	/** A return home's bonus check (ATFluidStage.beforeGameStart), a second after the last. */
	private static void returnHome() throws Exception {
		// Clearing PopupGroup's static instance before each check means findPopUp only finds a
		// popup shown by this check.
		GameFixture.unbuiltUi();
		GameFixture.set(PopupGroup.class, null, "instance", null);
		// Advancing the clock gives the check a later time than the one the previous return home
		// noted.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		User.checkAndShowBonus();
	}

	/** The game launched again after the given days on the device's clock, which the game's server time runs on. */
	private static void launchAfterDays(int days) throws Exception {
		// A count of 0 relaunches on the same day, so the retention day must not move.
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
		GameFixture.relaunch();
		// The relaunch leaves no ui stage, so an unbuilt FixedStage takes the updates, as
		// Session.start does.
		KiwiGame.uiStage = GameFixture.unbuilt(FixedStage.class);
		// Loading the diff reruns updateUserBonusData, which recomputes the retention day from the
		// advanced clock.
		Session.load(null);
	}

	@Test
	public void theDaysPopupWinsTheDaysRewardOnceForTheInventory() throws Exception {
		// the week's rewards (verified rows of game.sql) are the bonus FixedStage sets up
		assertEquals(7, User.userDailyBonus.rewards.size());
		assertEquals(7, DailyBonusItem.getResetDayCount());
		// the popup's skin and images need GL: StartingTownTest's stand-ins
		KiwiGame.skin = GameFixture.unbuilt(StartingTownTest.UiSkin.class);
		GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
		UiAsset.bootInitialize();
		UiAsset.initialize();

		// a new player's first day: the first return home notes the time, the next shows the day's popup
		returnHome();
		returnHome();
		assertTrue(PopupGroup.findPopUp(WidgetId.DAILY_BONUS_POP_UP) instanceof DailyBonusPopup);
		// Reloading makes the assertions below read the reward list the server kept from the
		// popup's request.
		Session.load(null);
		assertEquals(1, User.userDailyBonusRewardsList.size());
		UserDailyBonusReward won = User.userDailyBonusRewardsList.get(0);
		assertEquals(GenericReward.RewardType.RESOURCE, won.getRewardType());
		assertEquals("gold", won.getRewardTypeId());
		assertEquals(5, won.getRewardCount());

		// RewardInventory's collect button
		int gold = User.getResourceCount(Resource.GOLD);
		UserDailyBonusReward.collectRewards(won);
		assertEquals(gold + 5, (int) User.getResourceCount(Resource.GOLD));
		// The collection request carries the reward's id and the gold it added.
		assertTrue(Session.lastSent("/dailybonuses/reward_collected").contains("reward_id=" + won.getRewardId() + "&gold=5"));

		// the same day's popup again, in this session and after a relaunch, wins nothing more
		returnHome();
		// Relaunching after zero days reloads the same day, so the popup that shows again must
		// find the day's reward already taken.
		launchAfterDays(0);
		returnHome();
		assertTrue(PopupGroup.findPopUp(WidgetId.DAILY_BONUS_POP_UP) instanceof DailyBonusPopup);
		Session.load(null);
		// Nothing new in the inventory and gold still at gold + 5 shows the day's reward was given
		// once.
		assertFalse(User.isAnyRewardInInventory());
		assertEquals(gold + 5, (int) User.getResourceCount(Resource.GOLD));

		// the next day's popup wins the next day's reward
		launchAfterDays(1);
		returnHome();
		Session.load(null);
		assertEquals(1, User.userDailyBonusRewardsList.size());
		assertEquals("steel", User.userDailyBonusRewardsList.get(0).getRewardTypeId());
		// Static state set for the popup is cleared, so later tests in this JVM see no skin or
		// popup group.
		KiwiGame.skin = null;
		GameFixture.set(PopupGroup.class, null, "instance", null);
	}

	@Test
	public void aPlayerLaunchingOnConsecutiveDaysGetsThatDaysBonus() throws Exception {
		// A new player's first launch is retention day 1, whose reward is the table's first row.
		assertEquals(1, User.userDailyBonus.retentionDayCount());
		assertEquals("gold", User.userDailyBonus.getDailyBonusItemOfDay(1).getRewardId());

		launchAfterDays(1);
		assertEquals(2, User.userDailyBonus.retentionDayCount());
		// Worked case: one day on, the count is 2 and day 2's row is steel.
		assertEquals("steel", User.userDailyBonus.getDailyBonusItemOfDay(User.userDailyBonus.retentionDayCount()).getRewardId());
		// the same day again keeps it; a day missed starts again from the first
		Session.load(null);
		assertEquals(2, User.userDailyBonus.retentionDayCount());
		// Two days after day 2 skips a day, so the count goes back to 1 rather than on to 4.
		launchAfterDays(2);
		assertEquals(1, User.userDailyBonus.retentionDayCount());
	}
}
