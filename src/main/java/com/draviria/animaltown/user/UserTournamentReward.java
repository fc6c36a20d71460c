/*
 * Holds one tournament reward record and grants it through the shared GenericReward path.
 * giveRewards grants a single reward, removes it from User.userTournamentRewardsList, sends the
 * server the per-resource amounts that were granted, and then applies those amounts to the user's
 * local counts. checkAndGiveRewards runs only on a fresh launch. It shows the tournament win popup
 * at most once per tournament end time and remembers that time in user preferences.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.TournamentWinPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTournamentReward implements Comparable<UserTournamentReward> {
	private String rewardId;
	private String userId;
	
	/**
	 * Ordinal into GenericReward.RewardType. rewardType is filled from it only when
	 * setRewardTypeFromRewardTypeIndex is called, so until then the two fields can disagree.
	 */
	private int rewardTypeIndex;
	private GenericReward.RewardType rewardType;
	private String rewardTypeId;
	private int rewardCount;
	private long tournamentEndTime;
	private UserAlliance.UserTournamentDetails userTournamentDetails;
		
	public String getRewardId() {
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getRewardTypeIndex() {
		return rewardTypeIndex;
	}

	public void setRewardTypeIndex(int rewardTypeIndex) {
		this.rewardTypeIndex = rewardTypeIndex;
	}
	
	public GenericReward.RewardType getRewardType() {
		return rewardType;
	}

	public void setRewardType(GenericReward.RewardType rewardType) {
		this.rewardType = rewardType;
	}

	public String getRewardTypeId() {
		return rewardTypeId;
	}

	public void setRewardTypeId(String rewardTypeId) {
		this.rewardTypeId = rewardTypeId;
	}

	public int getRewardCount() {
		return rewardCount;
	}

	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}
	
	public long getTournamentRewardTime() {
		return tournamentEndTime;
	}

	public void setTournamentRewardTime(int tournamentEndTime) {
		this.tournamentEndTime = tournamentEndTime;
	}
	
	public void setRewardTypeFromRewardTypeIndex() {
		// Throws ArrayIndexOutOfBoundsException when rewardTypeIndex is negative or not below the
		// number of RewardType constants.
		this.rewardType = GenericReward.RewardType.values()[rewardTypeIndex];
	}

	public UserAlliance.UserTournamentDetails getUserTournamentDetails() {
		return userTournamentDetails;
	}

	public void setUserTournamentDetails(UserAlliance.UserTournamentDetails userTournamentDetails) {
		this.userTournamentDetails = userTournamentDetails;
	}

	public static void giveRewards(UserTournamentReward tournamentReward) {
		Map<DbResource.Resource, Integer> rewardsResourceMap = new HashMap<DbResource.Resource, Integer>();
		ObjectIntMap<Asset> assetRewards = new ObjectIntMap<Asset>(3);

		List<GenericReward> tournamentRewardList = new ArrayList<GenericReward>();
		// The reward is wrapped in a one-element list so the general multi-reward grant can handle
		// it.
		GenericReward reward = new GenericReward(tournamentReward.rewardTypeId, tournamentReward.rewardCount, tournamentReward.rewardTypeIndex);
		tournamentRewardList.add(reward);
		// This call fills rewardsResourceMap and assetRewards. The notification and resource
		// update below both read that map, so this call must come first.
		GenericReward.giveRewards(tournamentRewardList, rewardsResourceMap, assetRewards, BIEvents.RewardSource.TOURNAMENT);

		// equals is not overridden in this class, so only this exact instance is removed from the
		// pending list.
		User.userTournamentRewardsList.remove(tournamentReward);
		ServerApi.sendTournamentRewardsCollectedNotification(tournamentReward.getRewardId(), rewardsResourceMap);
		User.updateResourceCount(rewardsResourceMap);
	}

	public static void checkAndGiveRewards(){
		if(User.tournamentRewardDetails == null || User.tournamentRewardDetails.length == 0){
			return;
		}
		if(KiwiGame.isFreshLaunch()){

			// Only the first entry is checked, and its end time identifies the tournament whose
			// popup was last shown.
			long tournamentEndTime = User.tournamentRewardDetails[0].getTournamentEndTime();

			// The default "0" means no popup has been shown yet. A stored value that is not
			// numeric would make parseLong throw.
			long lasttournamentEndTime = Long.parseLong(User.userPreferences.getString("last_tournament_reward_shown_time", "0"));
			if(tournamentEndTime != lasttournamentEndTime ){
				TournamentWinPopup rewardspopup = new TournamentWinPopup(User.tournamentRewardDetails[0]);
				PopupGroup.addPopUp(rewardspopup);
				// Storing the end time right after queuing the popup stops later fresh launches
				// from showing it again for the same tournament.
				User.userPreferences.put("last_tournament_reward_shown_time",Long.toString(tournamentEndTime));

			}
		}
	}
	

	@Override
	public int compareTo(UserTournamentReward o) {
		// Sorts in descending order of rewardCount. With counts 4 and 10, comparing the 4 against
		// the 10 gives 6, so the larger reward comes first.
		return o.rewardCount - this.rewardCount;
	}

}
