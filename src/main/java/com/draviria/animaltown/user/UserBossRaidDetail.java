/*
 * Holds raid data the server sends. update changes the player's own entry and reports the attack,
 * and compareTo orders the leaderboard entries.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;

/**
 * A player's standing in the boss raid: the boss level reached, the total damage done and the
 * leaderboard rank. The server sends the player's own entry as userBossRaidDetail and the
 * leaderboard as an array of these, each with the neighbour it belongs to.
 * Leaderboards sort by damage descending, then by rank ascending for equal damage.
 */
public class UserBossRaidDetail implements Comparable<UserBossRaidDetail> {

	private String userId;

	private String bossId;

	// Boss levels start at 1, so a player with no raid yet fights level 1.
	private int bossLevel = 1;

	private int damageDone;

	private int rank;

	private UserNeighbour user;

	public UserBossRaidDetail() {
	}

	public String getUserId() {
		// An entry that carries only its neighbour takes the neighbour's id.
		if (userId == null && user != null) {
			return user.getUserId();
		}
		return userId;
	}

	public int getBossLevel() {
		return bossLevel;
	}

	public int getDamageDone() {
		return damageDone;
	}

	public int getRank() {
		return rank;
	}

	public UserNeighbour getUser() {
		return user;
	}

	/**
	 * Records the result of a boss attack: the new boss level and the damage done in it, which is
	 * added to the total. The same figures go to the server.
	 */
	public void update(int bossLevel, int damageAddition) {
		// The level is replaced, not raised, while the damage adds up: a total of 500 with
		// update(3, 120) becomes level 3 with 620.
		this.bossLevel = bossLevel;
		this.damageDone += damageAddition;
		// When no current boss is found, the bossId already stored is sent, and it may be null.
		BossDetail boss = BossDetail.getCurrentBoss();
		if (boss != null) {
			bossId = boss.getId();
		}
		ServerApi.updateUserBossRaidDetails(bossId, damageAddition, bossLevel);
	}

	@Override
	public int compareTo(UserBossRaidDetail other) {
		if (other.damageDone == damageDone) {
			// Equal damage falls back to rank: ranks 2 and 5 give -3, so rank 2 comes first.
			return rank - other.rank;
		}
		// Compared rather than subtracted, so large totals cannot overflow.
		return other.damageDone > damageDone ? 1 : -1;
	}
}
