/*
 * Holds a player's daily-bonus state: the retention day count, the last play and last bonus-shown
 * times, and the reward items, which initializeDailyBonusItems replaces with the list from
 * AssetHelper. getDailyBonusItemOfDay looks up one reward by its day number.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDailyBonus {

	private int retentionDayCount = 0;
	private long lastAppPlayedTime;
	private long lastBonusShowedTime;

	public List<DailyBonusItem> rewards = new ArrayList<>();

	public UserDailyBonus(){
		
	}
	
	public UserDailyBonus(long _lastAppPlayedTime, long _lastBonusShowTime, int _retentionDayCount){
		this.lastAppPlayedTime = _lastAppPlayedTime;
		this.lastBonusShowedTime =_lastBonusShowTime;
		this.retentionDayCount = _retentionDayCount;
	}
	
	public void initializeDailyBonusItems(){
		rewards = AssetHelper.getDailyBonusItems();
	}
	
	public void setLastAppPlayedTime(long _lastAppPlayedTime){
		this.lastAppPlayedTime = _lastAppPlayedTime;
	}
	
	public long getLastAppPlayedTime(){
		return (lastAppPlayedTime);
	}
	
	/**
	 * Returns the value it was given, so the call can be used inline.
	 */
	public long setLastBonusShowedTime(long _lastBonusShowTime){
		this.lastBonusShowedTime = _lastBonusShowTime;
		return (_lastBonusShowTime);
	}
	
	public long getLastBonusShowedTime(){
		return (lastBonusShowedTime);
	}
	
	public void setRetentionDayCount(int retentionDayCount) {
		this.retentionDayCount = retentionDayCount;
	}
	
	/**
	 * Adds to the count rather than setting it; a negative argument lowers it.
	 */
	public void incrementRetentionDayCount(int incCount) {
		this.retentionDayCount += incCount;
	}
	
	public int retentionDayCount(){
		return retentionDayCount;
	}
	
	/**
	 * Returns the first item whose day equals the argument, or null when none matches or the list
	 * is null.
	 */
	public DailyBonusItem getDailyBonusItemOfDay(int day){
		if(rewards != null){
			for(DailyBonusItem item : rewards){
				if(item.day == day){
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * Pairs a resource type with an amount.
	 */
	private class BonusRewards {
		DbResource.Resource resource;
		int quantity;
		public BonusRewards(DbResource.Resource _res, int _quantity) {
			this.resource = _res;
			this.quantity = _quantity;
		}
	}
}
