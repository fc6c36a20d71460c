package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cedarsoftware.util.io.android.JsonReader;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;
import com.draviria.testing.GameFixture;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The medal leaderboard LeaderboardPopup opens, and the tournament the server runs. */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardTest {

	@Rule
	public final TestRule session = Session.rule();

	@After
	public void stop() throws Exception {
		User.combatAssets.clear();
	}

	@Test
	public void theLeaderboardRanksByMedalsAndEqualMedalsShareARank() throws Exception {
		String first = newPlayer(40);
		String tied = newPlayer(30);
		User.initializeResource(Resource.MEDAL, 30);
		ServerApi.sendAbsResourcesToServer(true);
		Session.load(null);

		// LeaderboardPopup: fetchLeaderBoard, then onGameAsyncServerResponse
		LeaderBoardData data = (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::fetchLeaderBoard, null);
		if (User.globalLeaderBoardList == null)
			User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
		synchronized (User.globalLeaderBoardList) {
			data.updateUserData();
		}

		assertEquals(3, User.globalLeaderBoardList.size());
		assertEquals(first, User.globalLeaderBoardList.get(0).getUserId());
		assertEquals(1, User.globalLeaderBoardList.get(0).getRank());
		assertEquals(2, User.globalLeaderBoardList.get(1).getRank());
		assertEquals(2, User.globalLeaderBoardList.get(2).getRank());
		assertTrue(User.globalLeaderBoardList.get(2).getUserId().equals(tied) || User.globalLeaderBoardList.get(1).getUserId().equals(tied));
		assertEquals(2, (int) User.userRank);
		assertEquals(3, User.localLeaderBoardList.size());
	}

	@Test
	public void aRunningTournamentCountsTheAttackAndOnlyWhileItRuns() throws Exception {
		String enemy = newPlayer(100);
		long now = Utility.getCurrentEpochTimeOnServer();
		String loot = attackWhileTheTournamentIs(enemy, now - 90000, now + 3600);
		assertTrue(loot, loot.contains("&combat_units=infantry:1&tournament_id=7&tournament_buildings_destroyed=0&tournament_damage_done=0&tournament_battle_won=true"));
		assertTrue(loot, loot.contains("&tournament_day=1&tournament_start_time=" + (now - 90000)));

		// ended: the attack no longer counts, the requests still name it
		loot = attackWhileTheTournamentIs(enemy, now - 90000, now - 60);
		assertFalse(loot, loot.contains("tournament_id="));
		assertTrue(loot, loot.contains("&tournament_type=periodic_medals"));

		// not yet started: neither
		loot = attackWhileTheTournamentIs(enemy, now + 3600, now + 7200);
		assertFalse(loot, loot.contains("tournament"));
	}

	/**
	 * The own town's diff carries the tournament the server runs (the stand-in runs none); then an
	 * attack on the enemy's town, started (initData) and ended as CombatSelectionMenu does.
	 */
	private static String attackWhileTheTournamentIs(String enemy, final long start, final long end) throws Exception {
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		Session.load(wrapper -> wrapper.tournament = (Tournament) JsonReader.toJava("{\"@type\":\"" + Tournament.class.getName()
				+ "\",\"id\":7,\"tournamentTypeId\":\"periodic_medals\",\"startTime\":" + start + ",\"endTime\":" + end + "}", false));
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_KNOWN);
		User.setEnemyUser(enemy);
		Session.load(null);
		assertTrue(User.isInEnemyBase());
		User.combatAssets.clear();
		User.combatAssets.add(new UserAsset(AssetHelper.getAsset("infantry").getFirstState(), 20, 20));
		Tournament.initData();
		ServerApi.sendLootedResourceToServer(new HashMap<Resource, Integer>(), 60, "killed", 10, 100, true, 0);
		return Session.lastSent("/resources/loot");
	}

	private static String newPlayer(int medals) throws Exception {
		String id = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/users/update_status?user_id=" + id + "&medal=" + medals);
		return id;
	}
}
