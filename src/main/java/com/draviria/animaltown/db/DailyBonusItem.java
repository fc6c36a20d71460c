/*
 * Maps a row of daily_bonus_items: the reward for a bonus day and level range. A static field
 * caches the day count read from AssetHelper, and getGenericReward builds the reward object once
 * from the row.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

/**
 * Represents a daily bonus item
 */
@DatabaseTable(tableName = "daily_bonus_items")
public class DailyBonusItem extends VerifiableDaoEnabled<DailyBonusItem, Integer> {

	@DatabaseField
	public int day;

	@DatabaseField
	public int minLevel;

	@DatabaseField
	public int maxLevel;

	@DatabaseField(columnName = "daily_bonus_item_id", id = true)
	public int id;

	@DatabaseField
	public String rewardType;

	@DatabaseField
	private String rewardid;

	@DatabaseField
	public int quantity;

	public GenericReward reward;

	/**
	 * Zero means not loaded yet, so a zero result from AssetHelper is fetched again on each call.
	 */
	private static int resetDayOfDailyBonus = 0;

	public DailyBonusItem() {
		// the default constructor is needed for ormlite
	}

	public DailyBonusItem(int id, String resource, int quantity) {
		this.id = id;
		this.rewardid = resource;
		this.quantity = quantity;
	}
	

	@Override
    public String getMD5HashString() {
		// The four ints are added as numbers before rewardType starts text joining: id 1, day 2
		// and levels 3 and 10 give 16.
		return id + day + minLevel + maxLevel + rewardType + rewardid + quantity; 
    }
	
	public static int getResetDayCount() {
		if (resetDayOfDailyBonus == 0) {
			resetDayOfDailyBonus = AssetHelper.getLastDayOfDailyBonus();
		}
		return resetDayOfDailyBonus;
	}
	
	public GenericReward getGenericReward() {
		if (reward == null) {
			reward = new GenericReward(rewardid, quantity, GenericReward.RewardType.getRewardTypeIndex(rewardType));
		}
		return reward;
	}
	
	/**
	 * Once getGenericReward has cached a reward, a new id set here does not change it.
	 */
	public void setRewardId(String reward) {
		this.rewardid = reward;
	}
	
	public String getRewardId() {
		return this.rewardid;
	}
}
