package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.testing.GameFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The boss raid below its screens: the steps CombatSelectionMenu takes when an attack on the boss
 * ends, and the leaderboard BossRaidPopup fetches.
 */
@RunWith(RobolectricTestRunner.class)
public class BossRaidTest {

	@Rule
	public final TestRule session = Session.rule();

	@Test
	public void aWonBossLevelRaisesTheRaidAndTopsItsLeaderboard() throws Exception {
		BossDetail boss = BossDetail.getCurrentBoss();
		assertEquals("iron_golem", boss.getId());
		assertTrue(boss.isActive());
		// no raid yet: the boss's first level
		BossLevel level = BossLevel.getCurrentBossLevel();
		assertEquals(1, level.getLevel());
		assertEquals("resource:gold:10", level.getReward());
		// another player has hit the boss
		String other = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/bossraids/update?user_id=" + other + "&damage_done=500&boss_level=2");

		// the won attack (updateRewardsAfterAttack, updateServerAfterAttack, resetParamsAfterAttack)
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		String[] reward = level.getReward().split(":");
		UserInboxReward.add(reward[1], Integer.parseInt(reward[2]), GenericReward.RewardType.getRewardType(reward[0]),
				UserInboxReward.RewardContextType.BOSS_LEVEL, "currentLevel:1", null);
		User.getUserBossRaidDetail().update(2, 800);
		BossLevel.resetBoss();
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);

		// BossRaidPopup's leaderboard
		LeaderBoardData data = GameFixture.waitFor(() -> {
			LeaderBoardData board = bossLeaderboard();
			return board.userBossRaidLeaderboardList.length == 2 ? board : null;
		});
		data.updateBossLeaderBoard();
		User.setUserBossRaidDetail(data.userBossRaidDetail);
		assertEquals(2, User.userBossRaidLeaderboardList.size());
		assertEquals(User.getUserId(), User.userBossRaidLeaderboardList.get(0).getUserId());
		assertEquals(other, User.userBossRaidLeaderboardList.get(1).getUserId());
		assertEquals(1, User.getUserBossRaidDetail().getRank());
		assertEquals(800, User.getUserBossRaidDetail().getDamageDone());
		assertEquals(2, BossLevel.getCurrentBossLevel().getLevel());

		// the level's reward waits in the inbox of the next session
		Session.load(null);
		UserInboxReward won = UserInboxReward.getLatestReward(UserInboxReward.RewardContextType.BOSS_LEVEL);
		assertEquals("currentLevel:1", won.getContextId());
		assertEquals("gold", won.getRewardTypeId());
		assertEquals(10, won.getRewardCount());
	}

	/**
	 * BossRaidPopup.attackEnemyBoss (User.switchToEnemyBase without its stage part) loads the boss's
	 * town from the server, the boss in it at the raid's level; the won raid is recorded there.
	 */
	@Test
	public void theBossTownLoadsWithTheBossAndTheRaidIsRecorded() throws Exception {
		BossDetail boss = BossDetail.getCurrentBoss();
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_FACTION);
		User.setEnemyUser("faction_boss_" + boss.getId());
		GameFixture.runDatabaseLoader();

		assertTrue(User.isEnemyBoss());
		assertEquals(1, User.userDataWrapper.userAssets.length);
		UserAsset ranulf = User.userDataWrapper.userAssets[0];
		assertTrue(ranulf.getAsset().isBoss());
		assertTrue(ranulf.getState().isLastState());
		ranulf.initProperties();
		assertEquals(1, ranulf.getLevel());
		assertEquals(5000, (int) ranulf.getState().getIntProperty("health", 0, ranulf.getLevel()));

		// won (CombatSelectionMenu.updateServerAfterAttack), then back home
		User.getUserBossRaidDetail().update(2, 5000);
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		GameFixture.waitUntilSent();
		Session.load(null);
		assertEquals(2, User.getUserBossRaidDetail().getBossLevel());
		assertEquals(5000, User.getUserBossRaidDetail().getDamageDone());
	}

	@Test
	public void damageAddsUpAndTheLevelPastTheLastIsFoughtAtTheLast() throws Exception {
		// boss_raid_max_level is 3: beating level 3 leaves the raid at 4 (CombatSelectionMenu's max + 1)
		User.getUserBossRaidDetail().update(3, 100);
		User.getUserBossRaidDetail().update(4, 50);
		assertEquals(150, User.getUserBossRaidDetail().getDamageDone());
		Session.load(null);
		assertEquals(4, User.getUserBossRaidDetail().getBossLevel());
		assertEquals(150, User.getUserBossRaidDetail().getDamageDone());
		assertEquals(3, BossLevel.getCurrentBossLevel().getLevel());
	}

	private static LeaderBoardData bossLeaderboard() throws Exception {
		return (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::getBossRaidLeaderboard, new LeaderBoardData());
	}
}
