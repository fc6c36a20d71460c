/*
 * Quest task row that pairs one asset with one activity and is met when that activity is reported
 * for that asset. It loads both objects by id when asked, starts with zero progress, and leaves
 * every lifecycle hook empty.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_activity_tasks")
public class AssetActivityTask extends BaseDaoEnabled<AssetActivityTask, Integer> implements	IActivityTask<Asset, Activity> {

	@DatabaseField(columnName = "asset_activity_task_id", id=true)
	private int     id;
	
	/**
	 * As loaded by ORMLite, these foreign objects hold only their ids unless refreshed, which is
	 * why getTarget and getAction fetch the full objects through AssetHelper on each call.
	 */
	@DatabaseField(columnName = "asset_id", foreign=true)
	private Asset asset;
	
	@DatabaseField(columnName = "activity_id", foreign=true)
	private Activity activity;
	
	public AssetActivityTask() {
		// Needed by ormlite
	}
	
	public AssetActivityTask(int id, Asset asset, Activity activity) {
		this.id       = id;
		this.asset    = asset;
		this.activity = activity;
	}
	
	public Asset getTarget() {
		return AssetHelper.getAsset(asset.id);
	}

	public Activity getAction() {
		return AssetHelper.getActivity(activity.id);
	}

	/**
	 * Nothing done before activation is credited, so progress starts at zero.
	 */
	public int getInitialQuantity(ActivityTaskType type) {
		return 0;
	}

	public QuestTask.TaskMap<Asset, Activity> getNewTaskMap() {
		return new QuestTask.TaskMap<Asset, Activity>();
	}

	public void activate(ActivityTaskType type, int quantity) {
		
	}

	public void onComplete(ActivityTaskType type) {
		
	}

	public void onFinish(int quantity) {
		
	}

	public void beforeActivate(String level) {
		
	}

}
