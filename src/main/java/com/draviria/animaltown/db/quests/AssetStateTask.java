/*
 * Quest task that counts assets reaching a given state, optionally at an upgrade level, and that
 * also backs the UPGRADE and EXPANSION kinds. The count_all column picks the mode, beforeActivate
 * sets the level from the quest, and getInitialQuantity credits what the user already owns. For
 * expansions, activate and onFinish bracket the task by prioritising and later deprioritising the
 * state in ExpansionHandler. Progress is matched on an action string of the form
 * assetStateId:level.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.ExpansionHandler;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

@DatabaseTable(tableName = "asset_state_tasks")
public class AssetStateTask extends
		BaseDaoEnabled<AssetStateTask, Integer> implements
		IActivityTask<Asset, String> {
	
	public static enum AssetStateTaskType {
		COUNT_NEW, COUNT_ALL, UPGRADE
	}
	
	@DatabaseField(columnName = "asset_state_task_id", id = true)
	private int id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState assetState;

	@DatabaseField(columnName = "count_all")
	private int        countAll    = 0; /* -1 => count new assets, 0 => count all assets, otherwise => upgrade */
	/**
	 * Neither isExpansion nor level is a column, so each loaded row starts with these defaults;
	 * level stays 1 unless beforeActivate sets it.
	 */
	private boolean    isExpansion = false;
	private int        level       = 1;

	public AssetStateTask() {
		// Needed by ormlite
	}

	/**
	 * Replaces the id-only foreign object with the full state from AssetHelper on every call.
	 */
	public AssetState getAssetState() {
		assetState = AssetHelper.getAssetState(assetState.id);
		return assetState;
	}
	
	public AssetStateTaskType getType() {
		AssetStateTaskType type;
		switch (countAll) {
		case -1:
			type = AssetStateTaskType.COUNT_NEW;
			break;
		case 0:
			type = AssetStateTaskType.COUNT_ALL;
			break;
		default:
			type = AssetStateTaskType.UPGRADE;
			break;
		}
		return type;
	}

	public Asset getTarget() {
		return getAssetState().getAsset();
	}

	/**
	 * Builds the match key, e.g. state id 12 at level 3 gives "12:3".
	 */
	private static String getActionString(AssetState assetCondition,
			int level) {
		return assetCondition.id + ":" + level;
	}

	public String getAction() {
		return getActionString(getAssetState(), level);
	}

	/**
	 * UPGRADE yields 1 as soon as any state from AssetState.getAfterStates is upgraded to level,
	 * else 0. COUNT_ALL sums the user's asset counts over those states at level. COUNT_NEW stays
	 * 0, so only reports made later count.
	 */
	public int getInitialQuantity(ActivityTaskType type) {
		int quantity = 0;
		List<AssetState> afterAssetStates = AssetState.getAfterStates(getAssetState());
		switch (getType()) {
		case UPGRADE: {
			for (AssetState as : afterAssetStates) {
				if (UserAsset.isAssetStateUpgraded(as, level)) {
					quantity = 1;
					break;
				}
			}
			break;
		}
		case COUNT_ALL:
			for (AssetState as : afterAssetStates) {
				quantity += UserAsset.getAssetStateCount(as, level);
			}
			break;
		default:
			break;
		}
		return quantity;
	}

	public QuestTask.TaskMap<Asset, String> getNewTaskMap() {
		return new QuestTask.TaskMap<Asset, String>();
	}

	public int getLevel() {
		return level;
	}
	
	public int getCountAll() {
		return countAll;
	}

	/**
	 * Null or blank input keeps the current level; a non-numeric value throws
	 * NumberFormatException.
	 */
	public void beforeActivate(String level) {
		if (level != null && !level.trim().equals("")) {
			this.level = Integer.parseInt(level);
		}
	}
	
	public void activate(ActivityTaskType type, int quantity) {
		isExpansion = (type == ActivityTaskType.EXPANSION);
		if (isExpansion) {
			// An expansion needs a positive count, so 0 or -1 becomes 1; this also makes getType
			// report UPGRADE from then on.
			if (countAll <= 0) {
				countAll = 1;
			}
			ExpansionHandler.prioritize(getAssetState(), quantity, countAll);
		}
	}

	public static void notifyAction(AssetState assetState, int level) {
		notifyAction(ActivityTaskType.ASSET_STATE, assetState, level);
	}

	/**
	 * Does nothing outside base mode. It reports every level from 1 up to level, so reaching level
	 * 3 also matches tasks waiting for "id:1" and "id:2".
	 */
	public static void notifyAction(ActivityTaskType type,
			AssetState assetState, int level) {
		if (Config.isBaseMode()) {
			for (int i = 1; i <= level; ++i) {
				QuestTask.notifyAction(type, assetState
						.getAsset(), getActionString(assetState, i));
			}
		}
	}

	public void onComplete(ActivityTaskType type) {
		
	}

	/**
	 * Undoes the prioritisation made in activate, and only when that activation was an expansion.
	 */
	public void onFinish(int quantity) {
		if (isExpansion) {
			ExpansionHandler.deprioritize(getAssetState(), quantity);
		}
	}

}
