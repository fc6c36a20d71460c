/*
 * Quest task met when the player inspects a given asset; the row also carries the narration tied
 * to that inspection. On activation the task registers itself with InspectableAssetPopup, which
 * can then use the title, text, narrator and image flag. notifyAction reports an inspection to
 * QuestTask under the ASSET_INSPECT kind with the fixed INSPECT action, the same value getAction
 * returns, so reports and tasks use the same key.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.popups.InspectableAssetPopup;

@DatabaseTable(tableName = "asset_inspect_tasks")
public class AssetInspectTask extends BaseDaoEnabled<AssetInspectTask, Integer> implements	IActivityTask<Asset, String> {

	/**
	 * Shared by getAction and notifyAction so that a reported inspection and this task's action
	 * are the same string.
	 */
	public static final String ACTION = "INSPECT";
	
	@DatabaseField(columnName = "asset_inspect_task_id", id=true)
	private int     id;
	
	@DatabaseField(columnName = "asset_id", foreign=true)
	private Asset asset;
	
	@DatabaseField(columnName = "narration_title")
	public String narrationTitle;
	
	@DatabaseField(columnName = "narration_text", dataType = DataType.LONG_STRING)
	public String narrationText;
	
	@DatabaseField(columnName = "narrator_name")
	public String narrator;
	
	@DatabaseField(columnName = "has_image" )
	public boolean hasImage=false;

	public AssetInspectTask() {
		// Needed by ormlite
	}
	
	@Deprecated
	public AssetInspectTask(int id, Asset asset, String title, String text, String narrator,boolean hasImage) {
		this.id       = id;
		this.asset    = asset;
		this.narrationTitle = title;
		this.narrationText = text;
		this.narrator = narrator;
		this.hasImage = hasImage;
	}
	
	public Asset getTarget() {
		return AssetHelper.getAsset(asset.id);
	}

	public String getAction() {
		return ACTION;
	}

	public int getInitialQuantity(ActivityTaskType type) {
		return 0;
	}

	public QuestTask.TaskMap<Asset, String> getNewTaskMap() {
		return new QuestTask.TaskMap<Asset, String>();
	}

	/**
	 * Registers this task with the popup first and then runs the popup's message conversion, so
	 * the conversion sees the newly added task.
	 */
	public void activate(ActivityTaskType type, int quantity) {
		InspectableAssetPopup.add(this);
		InspectableAssetPopup.convertMessageMaptoString();
	}

	public void onComplete(ActivityTaskType type) {
		
	}

	public void onFinish(int quantity) {
		
	}

	public void beforeActivate(String level) {
		
	}

	/**
	 * Row id, exposed so code outside the quest system can tell inspect tasks apart.
	 */
	public int getTaskId() {
		return id;
	}
	
	/**
	 * Reports an inspection of the asset; the action is always ACTION, so any task of this class
	 * for that asset has a matching key.
	 */
	public static void notifyAction(Asset asset) {
		QuestTask.notifyAction(ActivityTaskType.ASSET_INSPECT, asset, ACTION);
	}
	
}
