/*
 * Holds leaderboard arrays and copies them into the shared static lists on User. Each copy is
 * sorted, and ranks are recomputed so that equal medals share a rank. refetchLeaderBoard nulls the
 * cached global list, and the next updateUserData rebuilds it.
 */
package com.draviria.animaltown.user;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderBoardData {
	public UserNeighbour[] globalLeaderBoardList;
	public UserNeighbour[] localLeaderBoardList;
	public UserAlliance[] allianceGlobalLeaderBoardList;
	public UserAlliance[] allianceLocalLeaderBoardList;
	public UserBossRaidDetail userBossRaidDetail;
	public UserBossRaidDetail[] userBossRaidLeaderboardList;

	/**
	 * The global list is rebuilt only when a global array is present. The local list and both
	 * alliance lists are cleared on every call, so a null array leaves them empty. Those three
	 * User lists must already exist, because they are cleared without a null check.
	 */
	public void updateUserData() {

		if (globalLeaderBoardList != null) {
			// The list is cleared in place when it exists, or created when refetchLeaderBoard left
			// it null.
			if (User.globalLeaderBoardList != null) {
				User.globalLeaderBoardList.clear();
			}
			if (User.globalLeaderBoardList == null) {
				User.globalLeaderBoardList = new ArrayList<UserNeighbour>();
			}

			// The lock is held across filling, sorting and ranking, so no other block locking this
			// list sees it half built.
			synchronized (User.globalLeaderBoardList) {

				for (int i = 0; i < globalLeaderBoardList.length; i++) {
					User.globalLeaderBoardList.add(globalLeaderBoardList[i]);
				}

				Collections.sort(User.globalLeaderBoardList);
				UserNeighbour.updateSameMedalRanks(User.globalLeaderBoardList);
			}
		}

		// Locks on the global list, not on each list it edits; if the global list is still null
		// after refetchLeaderBoard and no global data arrived, it locks on this class instead.
		Object lock = User.globalLeaderBoardList != null ? User.globalLeaderBoardList
				: LeaderBoardData.class;
		synchronized (lock) {
			User.localLeaderBoardList.clear();
			if (localLeaderBoardList != null) {
				for (int i = 0; i < localLeaderBoardList.length; i++) {
					User.localLeaderBoardList.add(localLeaderBoardList[i]);
				}
				Collections.sort(User.localLeaderBoardList);
				UserNeighbour.updateSameMedalRanks(User.localLeaderBoardList);
			}

			User.allianceLocalLeaderBoardList.clear();
			if (allianceLocalLeaderBoardList != null) {
				for (int i = 0; i < allianceLocalLeaderBoardList.length; i++) {
					User.allianceLocalLeaderBoardList
							.add(allianceLocalLeaderBoardList[i]);
				}
				// The local alliance list is also sorted with compareType set to GLOBAL, the same
				// as the global alliance list.
				UserAlliance.compareType = UserAlliance.CompareType.GLOBAL;
				Collections.sort(User.allianceLocalLeaderBoardList);
				UserAlliance.updateRanksAsSameMedalSameRank(User.allianceLocalLeaderBoardList);
			}

			User.allianceGlobalLeaderBoardList.clear();
			if (allianceGlobalLeaderBoardList != null) {
				for (int i = 0; i < allianceGlobalLeaderBoardList.length; i++) {
					User.allianceGlobalLeaderBoardList
							.add(allianceGlobalLeaderBoardList[i]);
				}
				UserAlliance.compareType = UserAlliance.CompareType.GLOBAL;
				Collections.sort(User.allianceGlobalLeaderBoardList);
				UserAlliance
						.updateRanksAsSameMedalSameRank(User.allianceGlobalLeaderBoardList);
			}

		}

	}

	/**
	 * Clears and refills the shared boss raid list under its own lock. The list must be non-null,
	 * and a null array leaves it empty.
	 */
	public void updateBossLeaderBoard() {
		synchronized (User.userBossRaidLeaderboardList) {
			User.userBossRaidLeaderboardList.clear();
			if (userBossRaidLeaderboardList != null) {

				for (int i = 0; i < userBossRaidLeaderboardList.length; i++) {
					User.userBossRaidLeaderboardList
							.add(userBossRaidLeaderboardList[i]);
				}

				Collections.sort(User.userBossRaidLeaderboardList);
			}
		}
	}

	/**
	 * Only the global list is dropped. The other lists keep their contents until the next
	 * updateUserData.
	 */
	public static void refetchLeaderBoard() {
		User.globalLeaderBoardList = null;
	}
}
