/*
 * Checks the medal leaderboards and the alliance tournament inside a Session. Other players and
 * alliances are made through GameFixture.otherGame. ServerApi fetches the boards and the test
 * hands the answer to the code LeaderboardPopup or TournamentPopUp runs. That code fills User's
 * static global, local and alliance lists, which the assertions then read. The tournament test
 * also switches to an attack on a rival and back, so the medals it loots are scored under the
 * running tournament's id.
 */
package com.draviria.animaltown.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.TournamentType;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.testing.GameFixture;

import java.util.ArrayList;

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
		// The tournament test adds a troop to this static list, which would otherwise carry into
		// the next test.
		User.combatAssets.clear();
	}

	@Test
	public void theLeaderboardRanksByMedalsAndEqualMedalsShareARank() throws Exception {
		// Two other players at 40 and 30 medals, and the player set to 30 and sent as an absolute
		// amount, make three entries with a tie at 30.
		String first = newPlayer(40);
		String tied = newPlayer(30);
		User.initializeResource(Resource.MEDAL, 30);
		ServerApi.sendAbsResourcesToServer(true);
		Session.load(null);

		// LeaderboardPopup: fetchLeaderBoard, then onGameAsyncServerResponse
		LeaderBoardData data = (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::fetchLeaderBoard, null);
		// The list may still be null before the first fetch. It is locked while updateUserData
		// refills it, as the popup's response handler does.
		if (User.globalLeaderBoardList == null)
			User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
		synchronized (User.globalLeaderBoardList) {
			data.updateUserData();
		}

		assertEquals(3, User.globalLeaderBoardList.size());
		assertEquals(first, User.globalLeaderBoardList.get(0).getUserId());
		// Ranks go 40 to 1, then both 30s to 2: equal medals share a rank and no rank 3 is given.
		assertEquals(1, User.globalLeaderBoardList.get(0).getRank());
		assertEquals(2, User.globalLeaderBoardList.get(1).getRank());
		assertEquals(2, User.globalLeaderBoardList.get(2).getRank());
		assertTrue(User.globalLeaderBoardList.get(2).getUserId().equals(tied) || User.globalLeaderBoardList.get(1).getUserId().equals(tied));
		// The player is one of the two tied at 30, so its own rank is 2.
		assertEquals(2, (int) User.userRank);
		assertEquals(3, User.localLeaderBoardList.size());
	}

	/** Global boards are the top; local ones the players round the player's standing and the alliances round its alliance's. */
	@Test
	public void eachLeaderboardShowsItsOwnList() throws Exception {
		// Seven players with 700 down to 100 medals, each leading its own alliance A0 to A6.
		String[] others = new String[7];
		for (int i = 0; i < others.length; i++) {
			others[i] = newPlayer(700 - 100 * i);
			GameFixture.otherGame("/alliances/create?user_id=" + others[i] + "&name=A" + i + "&flag=1&min_medals=0&type=0");
		}
		GameFixture.otherGame("/alliances/create?user_id=" + User.getUserId() + "&name=Pride&flag=1&min_medals=0&type=0");
		Session.load(null);

		// LeaderboardPopup: fetchLeaderBoard, then onGameAsyncServerResponse
		LeaderBoardData data = (LeaderBoardData) GameFixture.asyncAnswer(ServerApi::fetchLeaderBoard, null);
		User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
		data.updateUserData();

		assertEquals(8, User.globalLeaderBoardList.size());
		assertEquals(others[0], User.globalLeaderBoardList.get(0).getUserId());
		// The player comes last of 8, so the local board is the six standings ending at the
		// player's: ranks 3 to 8, starting with others[2].
		assertEquals(6, User.localLeaderBoardList.size());
		assertEquals(others[2], User.localLeaderBoardList.get(0).getUserId());
		assertEquals(User.getUserId(), User.localLeaderBoardList.get(5).getUserId());
		assertEquals(8, User.allianceGlobalLeaderBoardList.size());
		assertEquals("A0", User.allianceGlobalLeaderBoardList.get(0).getName());
		// The alliance board works the same way round Pride: A2 at rank 3 first, Pride sixth.
		assertEquals(6, User.allianceLocalLeaderBoardList.size());
		assertEquals("A2", User.allianceLocalLeaderBoardList.get(0).getName());
		assertEquals(3, User.allianceLocalLeaderBoardList.get(0).getRank());
		assertEquals("Pride", User.allianceLocalLeaderBoardList.get(5).getName());
	}

	/**
	 * The tournament the server runs (the game database's, in the own town's diff) counts the medals an
	 * attack wins for the player's alliance, and TournamentPopUp's leaderboard ranks the alliances.
	 */
	@Test
	public void anAttackScoresInTheRunningTournamentAndItsLeaderboardRanksTheAlliances() throws Exception {
		String rival = newPlayer(100);
		// The rival and the player each lead an alliance, so the tournament board can hold two
		// alliances.
		GameFixture.otherGame("/alliances/create?user_id=" + rival + "&name=Rivals&flag=1&min_medals=0&type=0");
		GameFixture.otherGame("/alliances/create?user_id=" + User.getUserId() + "&name=Pride&flag=1&min_medals=0&type=0");
		Session.load(null);
		Tournament tournament = User.getTournament();
		assertTrue(tournament.isRunning());
		assertEquals("Medal Tournament", AssetHelper.getInstance(TournamentType.class, tournament.getTournamentTypeId()).title);
		// The reward table has exactly one row for the alliance's league, this tournament and rank
		// 1.
		assertEquals(1, AssetHelper.getTournamentRewards(User.getUserAlliance().getLeagueId(), "" + tournament.id, "1").size());
		// the rival's attack in another game won 30 medals
		GameFixture.otherGame("/resources/loot?user_id=" + rival + "&medal=30&tournament_id=" + tournament.id);

		// the player's attack on the rival, started (initData) and ended as CombatSelectionMenu does, wins 20
		Config.setCurrentSwitchMode(Config.SwitchMode.ENEMY_KNOWN);
		User.setEnemyUser(rival);
		Session.load(null);
		// One infantry of 20 is placed in the attack before Tournament.initData starts it.
		User.combatAssets.add(new UserAsset(AssetHelper.getAsset("infantry").getFirstState(), 20, 20));
		Tournament.initData();
		User.addResourceLooted(Resource.MEDAL, 20, false, null);
		ServerApi.sendLootedResourceToServer(User.getLootedResources(), 60, "killed", 10, 100, true, 0);
		assertTrue(Session.lastSent("/resources/loot").contains("&tournament_id=" + tournament.id));
		// Waiting until the loot is sent makes the own diff loaded below include the 20 medals.
		GameFixture.waitUntilSent();
		// The attack state is cleared in this order before the player's own town is reloaded.
		Config.setCurrentSwitchMode(Config.SwitchMode.USER);
		User.setEnemyUser(null);
		User.setUserEnemy(null);
		Session.load(null);

		// TournamentPopUp: fetchTournamentLeaderBoard, then onGameAsyncServerResponse
		GameFixture.unbuilt(TournamentPopUp.class).onGameAsyncServerResponse(
				GameFixture.asyncAnswer(ServerApi::fetchTournamentLeaderBoard, null));
		// Rivals lead with 30, and Pride is second with the player's 20, so both the board and the
		// player's alliance give rank 2.
		assertEquals(2, User.allianceTournamentLeaderBoardList.size());
		assertEquals("Rivals", User.allianceTournamentLeaderBoardList.get(0).getName());
		assertEquals(1, User.allianceTournamentLeaderBoardList.get(0).getTournamentRank());
		assertEquals(20, User.allianceTournamentLeaderBoardList.get(1).getTournamentMedalCount());
		assertEquals(2, User.getUserAlliance().getTournamentRank());
		assertEquals(20, User.getUserAlliance().getUserTournamentDetails()[0].getTournamentMedalCount());
	}

	/**
	 * The new user's id is read from the answer to /users/new, then its medal count is set on the
	 * server.
	 */
	private static String newPlayer(int medals) throws Exception {
		String id = GameFixture.itemId(GameFixture.otherGame("/users/new"));
		GameFixture.otherGame("/users/update_status?user_id=" + id + "&medal=" + medals);
		return id;
	}
}
