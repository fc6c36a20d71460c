/*
 * Quest task row that pairs an asset category with an activity and is met when that activity is
 * reported against the category. It loads both objects by id when asked, starts with zero
 * progress, and keeps no state between lifecycle calls, since all of its hooks are empty.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "category_activity_tasks")
public class CategoryActivityTask extends
		BaseDaoEnabled<CategoryActivityTask, Integer> implements
		IActivityTask<AssetCategory, Activity> {

	@DatabaseField(columnName = "category_activity_task_id", id = true)
	private int id;

	/**
	 * ORMLite fills these foreign fields with ids only unless refreshed, so getTarget and
	 * getAction fetch the full objects from AssetHelper each time.
	 */
	@DatabaseField(columnName = "asset_category_id", foreign = true)
	private AssetCategory assetCategory;

	@DatabaseField(columnName = "activity_id", foreign = true)
	private Activity activity;

	public CategoryActivityTask() {
		// Needed by ormlite
	}

	public CategoryActivityTask(int id, AssetCategory category, Activity activity) {
		this.id = id;
		this.assetCategory = category;
		this.activity = activity;
	}

	public AssetCategory getTarget() {
		return AssetHelper.getAssetCategory(assetCategory.id);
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

	public QuestTask.TaskMap<AssetCategory, Activity> getNewTaskMap() {
		return new QuestTask.TaskMap<AssetCategory, Activity>();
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
