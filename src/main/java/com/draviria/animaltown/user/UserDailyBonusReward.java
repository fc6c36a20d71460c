/*
 * Describes one pending daily-bonus reward by id, count, receive time and reward type, and
 * collects it. collectRewards turns the reward into a single GenericReward, grants it, drops it
 * from the user's pending list, applies the gained resources and notifies the server. Instances
 * sort by count, largest first.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDailyBonusReward implements Comparable<UserDailyBonusReward>{

	private int rewardCount;
	private String rewardId;
	private long dailyBonusReceiveTime;
	private int rewardTypeIndex;
	private String rewardTypeId;
	private GenericReward.RewardType rewardType;

	public String getRewardId(){
		return rewardId;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public int getRewardTypeIndex(){
		return rewardTypeIndex;
	}

	public void setRewardTypeIndex(int rewardTypeIndex) {
		this.rewardTypeIndex = rewardTypeIndex;
	}

	public GenericReward.RewardType getRewardType(){
		return rewardType;
	}

	public void setRewardType(GenericReward.RewardType rewardType) {
		this.rewardType = rewardType;
	}

	public String getRewardTypeId(){
		return rewardTypeId;
	}

	public void setRewardTypeId(String rewardTypeId) {
		this.rewardTypeId = rewardTypeId;
	}

	public long getRewardReceiveTime(){
		return dailyBonusReceiveTime;
	}

	public void setRewardReceiveTime(long rewardReceiveTime) {
		this.dailyBonusReceiveTime = rewardReceiveTime;
	}

	public int getRewardCount(){
		return rewardCount;
	}

	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}
	
	/**
	 * Uses rewardTypeIndex as an ordinal of RewardType; an index outside the constants throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRewardTypeFromRewardTypeIndex(){
		rewardType = GenericReward.RewardType.values()[rewardTypeIndex];
	}
	
	public static void collectRewards(UserDailyBonusReward rewardslist) {
		Map<DbResource.Resource, Integer> rewardsResourceMap = new HashMap<DbResource.Resource, Integer>();
		ObjectIntMap<Asset> assetRewards = new ObjectIntMap<Asset>(3);
		List<GenericReward> dailyBonusRewardList = new ArrayList<GenericReward>();
		GenericReward reward = new GenericReward(rewardslist.rewardTypeId, rewardslist.rewardCount, rewardslist.rewardTypeIndex);
		dailyBonusRewardList.add(reward);
		// giveRewards fills the resource map, which is then applied to the user's counts and
		// reported to the server. Because the class does not override equals, the pending list
		// removes this exact object.
		GenericReward.giveRewards(dailyBonusRewardList, rewardsResourceMap, assetRewards, BIEvents.RewardSource.DAILYBONUS);
		// remove the collected reward from the pending list
		User.userDailyBonusRewardsList.remove(rewardslist);
		User.updateResourceCount(rewardsResourceMap);
		ServerApi.sendDailyRewardCollectedNotification(rewardslist.getRewardId(), rewardsResourceMap);
	}
	
	// sort in descending order
	@Override
	public int compareTo(UserDailyBonusReward other) {
		// Subtracting this count from the other's puts larger counts first: counts 5 and 3 give 3
		// - 5 = -2, so the 5 sorts ahead.
		return other.rewardCount - this.rewardCount;
	}

}
