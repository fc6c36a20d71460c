/*
 * Persists a quest task whose target is a resource and whose action is the fixed string levelUp.
 * Its starting quantity is the user's current level for that resource. The lifecycle callbacks do
 * nothing, and progress arrives through the static notifyAction, which forwards to QuestTask under
 * the LEVEL_UP type.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.quests.QuestTask.TaskMap;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "level_up_tasks")
public class LevelUpTask extends BaseDaoEnabled<LevelUpTask, Integer> implements IActivityTask<Resource, String> {
	private static String LEVEL_UP_ACTION = "levelUp";

	@DatabaseField(columnName = "level_up_task_id", id = true)
	private int           id;
	/**
	 * Foreign column; when loaded, the field may hold only the resource id, which is why
	 * getResource reloads it.
	 */
	@DatabaseField(columnName = "resource_id", foreign = true)
	private DbResource      resource;
	@DatabaseField
	private int version;
	
	public LevelUpTask() {
	}

	public LevelUpTask(int id, DbResource dbResource) {
		this.id = id;
		this.resource = dbResource;
	}

	private Resource getResource() {
		// On every call, replaces the stored resource with the one AssetHelper returns for its id,
		// then unwraps it.
		resource = AssetHelper.getResource(resource.id);
		return resource.getResource();
	}

	@Override
	public Resource getTarget() {
		return getResource();
	}

	@Override
	public String getAction() {
		return LEVEL_UP_ACTION;
	}

	@Override
	public int getInitialQuantity(ActivityTaskType type) {
		// The level the user already has for this resource is the starting point that later
		// level-ups count from.
		return User.getLevel(getResource());
	}

	@Override
	public TaskMap<Resource, String> getNewTaskMap() {
		return new TaskMap<Resource, String>();
	}

	@Override
	public void beforeActivate(String extraInfo) {}

	@Override
	public void onFinish(int quantity) {}

	@Override
	public void activate(ActivityTaskType type, int quantity) {}

	@Override
	public void onComplete(ActivityTaskType type) {}

	/**
	 * Static entry point for reporting a level gain of a resource to quest tasks.
	 */
	public static void notifyAction(Resource resource, int quantity) {
		QuestTask.notifyAction(ActivityTaskType.LEVEL_UP, resource, LEVEL_UP_ACTION, quantity);
	}
}
