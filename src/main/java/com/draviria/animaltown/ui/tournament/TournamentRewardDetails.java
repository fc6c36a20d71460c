/*
 * Holds one tournament's id, end time, per-member reward array and alliance as plain properties.
 * getUserRewards narrows the member rewards to the ones that belong to the user returned by
 * User.getUserId().
 */
package com.draviria.animaltown.ui.tournament;

import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserTournamentReward;

import java.util.ArrayList;
import java.util.List;

public class TournamentRewardDetails {

	private int tournamentId;
	private long tournamentEndTime;
	private UserTournamentReward[] tournamentMembersRewards;
	private UserAlliance       tournamentAlliance;

	public int getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(int tournamentId) {
		this.tournamentId = tournamentId;
	}

	public long getTournamentEndTime() {
		return tournamentEndTime;
	}

	public void setTournamentEndTime(long tournamentEndTime) {
		this.tournamentEndTime = tournamentEndTime;
	}

	public UserTournamentReward[] getTournamentMembersRewards() {
		return tournamentMembersRewards;
	}

	public void setTournamentMembersRewards(UserTournamentReward[] tournamentMembersRewards) {
		this.tournamentMembersRewards = tournamentMembersRewards;
	}

	
	public UserAlliance getTournamentAlliance() {
		return tournamentAlliance;
	}

	public void setTournamentAlliance(UserAlliance tournamentAlliance) {
		this.tournamentAlliance = tournamentAlliance;
	}

	/**
	 * Builds a new list on every call by scanning the member rewards in array order and keeping
	 * each reward whose user id equals the current user's id. A user with several rewards gets all
	 * of them, and a user with none gets an empty list.
	 */
	public List<UserTournamentReward> getUserRewards(){
		List<UserTournamentReward> userRewards = new ArrayList<UserTournamentReward>();
		// The rewards array must be set first, because iterating a null array throws
		// NullPointerException. A reward whose getUserId() returns null also throws, because
		// equals is called on that value.
		for (UserTournamentReward reward : tournamentMembersRewards){
			if (reward.getUserId().equals(User.getUserId())){
				userRewards.add(reward);
			}
		}
		return userRewards;
	}

}
