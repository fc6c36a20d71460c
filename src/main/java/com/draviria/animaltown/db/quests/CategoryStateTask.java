/*
 * Quest task met when assets of a category reach a named state. The boolean count_all column
 * decides whether assets the user already has at or past that state count when the task starts.
 * The state name itself is the action key compared against reported actions. All lifecycle hooks
 * are empty, so the task keeps no state beyond its row.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

@DatabaseTable(tableName = "category_state_tasks")
public class CategoryStateTask extends
		BaseDaoEnabled<CategoryStateTask, Integer> implements
		IActivityTask<AssetCategory, String> {

	private static enum CategoryStateTaskType {
		COUNT_NEW, COUNT_ALL
	}

	@DatabaseField(columnName = "category_state_task_id", id = true)
	private int id;

	@DatabaseField(columnName = "asset_category_id", foreign = true)
	private AssetCategory assetCategory;

	@DatabaseField(columnName = "category_state_name")
	private String      categoryStateName;

	/**
	 * True selects COUNT_ALL and false COUNT_NEW, as read by getType; the field default is true.
	 */
	@DatabaseField(columnName = "count_all")
	private boolean     countAll = true;

	public CategoryStateTask() {
		// Needed by ormlite
	}

	public CategoryStateTask(int id, AssetCategory assetCategory,
			String categoryStateName, boolean countAll) {
		this.id = id;
		this.assetCategory = assetCategory;
		this.categoryStateName = categoryStateName;
		this.countAll = countAll;
	}

	private CategoryStateTaskType getType() {
		return countAll ? CategoryStateTaskType.COUNT_ALL
				: CategoryStateTaskType.COUNT_NEW;
	}

	/**
	 * Reloads the category by id from AssetHelper and keeps the loaded object in the field.
	 */
	private AssetCategory getAssetCategory() {
		assetCategory = AssetHelper.getAssetCategory(assetCategory.id);
		return assetCategory;
	}

	public AssetCategory getTarget() {
		return getAssetCategory();
	}

	public String getAction() {
		return categoryStateName;
	}

	/**
	 * In COUNT_ALL mode, counts each owned asset of the category whose current state isAfter that
	 * asset's state named categoryStateName, calling isAfter with true as its second argument.
	 * Assets without a state are skipped. E.g. three owned assets, one with no state, one past the
	 * named state and one before it, give 1. COUNT_NEW returns 0.
	 */
	public int getInitialQuantity(ActivityTaskType taskCategory) {
		int quantity = 0;
		if (getType() == CategoryStateTaskType.COUNT_ALL) {
			List<UserAsset> assets = UserAsset
					.getUserAssetForCategory(getAssetCategory());
			for (UserAsset userAsset : assets) {
				AssetState state = userAsset.getState();
				if (state != null) {
					// The named state is looked up for each asset because the lookup takes the
					// asset as well as the name.
					AssetState categoryState = AssetHelper.getStateFromStateName(
							userAsset.getAsset(), categoryStateName);
					if (state.isAfter(categoryState, true)) {
						quantity++;
					}
				}

			}
		}
		return quantity;
	}

	public QuestTask.TaskMap<AssetCategory, String> getNewTaskMap() {
		return new QuestTask.TaskMap<AssetCategory, String>();
	}

	public void beforeActivate(String level) {

	}

	public void activate(ActivityTaskType type, int quantity) {

	}

	public void onComplete(ActivityTaskType type) {

	}

	public void onFinish(int quantity) {

	}

}
