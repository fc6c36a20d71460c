/*
 * Enumerates the kinds of quest task and maps each kind to the table its task rows are read from.
 * A quest step is a kind plus a row id, and getActivityTask turns that pair into a loaded
 * IActivityTask. The kind is also passed into the task's lifecycle methods, so one row class can
 * serve several kinds and still act differently for each.
 */
package com.draviria.animaltown.db.quests;

import com.badlogic.gdx.Gdx;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.sql.SQLException;

public enum ActivityTaskType {
	ASSET_ACTIVITY,
	ASSET_STATE,
	EXPANSION,
	UPGRADE,
	RESOURCE_ACTIVITY,
	COLLECTABLE_ACTIVITY,
	GAME_EVENT,
	LEVEL_UP,
	SPEED_UP,
	WIDGET_ACTIVITY,
	CATEGORY_ACTIVITY, 
	CATEGORY_STATE, 
	GUIDED,
	ASSET_INSPECT,
	SINK_ACTIVITY;
	
	/**
	 * Lower-cased constant name, e.g. LEVEL_UP gives level_up.
	 */
	public String getName() {
		return Utility.toLowerCase(name());
	}
	
	/**
	 * Returns null in three cases: ORMLite's queryForId finds no row, a SQLException is caught, or
	 * the kind is SINK_ACTIVITY, which has no lookup.
	 */
	public IActivityTask getActivityTask(int activityTaskId) {
		IActivityTask activityTask = null;
		try {
			switch (this) {
			
			case ASSET_ACTIVITY:
			// SPEED_UP reuses the asset activity table; the row itself carries no kind, so only
			// the kind passed by the caller separates the two.
			case SPEED_UP:
				activityTask = AssetHelper.getAssetActivityTaskDao().queryForId(activityTaskId);
				break;
			case ASSET_STATE:
			// UPGRADE and EXPANSION share the asset state table, and AssetStateTask.activate
			// checks for EXPANSION to change what it does.
			case UPGRADE:
			case EXPANSION:
				activityTask = AssetHelper.getAssetStateTaskDao().queryForId(activityTaskId);
				break;
			case RESOURCE_ACTIVITY:
				activityTask = AssetHelper.getResourceActivityTaskDao().queryForId(activityTaskId);
				break;
			case GAME_EVENT:
				activityTask = AssetHelper.getGameEventTaskDao().queryForId(activityTaskId);
				break;
			case LEVEL_UP:
				activityTask = AssetHelper.getLevelUpTaskDao().queryForId(activityTaskId);
				break;
			case WIDGET_ACTIVITY:
				activityTask = AssetHelper.getWidgetActivityTaskDao().queryForId(activityTaskId);
				break;
				
			case GUIDED:
				activityTask = AssetHelper.getGuidedTaskDao().queryForId(activityTaskId);
				break;
				
			case CATEGORY_ACTIVITY:
				activityTask = AssetHelper.getCategoryActivityTaskDao().queryForId(activityTaskId);
				break;
				
			case CATEGORY_STATE:
				activityTask = AssetHelper.getCategoryStateTaskDao().queryForId(activityTaskId);
				break;
				
			case COLLECTABLE_ACTIVITY:
				activityTask = AssetHelper.getCollectableActivityTaskDao().queryForId(activityTaskId);
				break;
				
			case ASSET_INSPECT:
				activityTask = AssetHelper.getAssetInspectTaskDao().queryForId(activityTaskId);
				break;
	
			case SINK_ACTIVITY:
		}
		} catch (SQLException ex) {
			// The failure is only logged at debug level and null is returned, so callers must
			// handle a null task.
			Gdx.app.debug(getClass().getName(), "Exception in getting the activity task dao.", ex);
		}
		return activityTask;
	}

	
	
}
