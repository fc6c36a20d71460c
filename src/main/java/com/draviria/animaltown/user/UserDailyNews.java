/*
 * Wraps the list of daily news items passed in; the no-argument constructor leaves that list null.
 */
package com.draviria.animaltown.user;

import com.draviria.animaltown.db.DailyNewsItem;

import java.util.List;

public class UserDailyNews {
	
	public List<DailyNewsItem> dailyNewsItems;
	
	public UserDailyNews(){
	}
	
	public UserDailyNews(List<DailyNewsItem> dailyNewsItems){
		this.dailyNewsItems = dailyNewsItems;
	}
	
	public List<DailyNewsItem> getNewsItems(){
		return dailyNewsItems;
	}

}
