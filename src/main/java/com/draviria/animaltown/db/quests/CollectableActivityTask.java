/*
 * Quest task about one collectable, either earning it or possessing it. The type column stores the
 * mode as text, and getType parses it once into ResourceActivityTaskType and caches the result.
 * That enum value is both the action key used for matching and the switch for starting progress:
 * POSSESS starts from the user's current count, while EARN starts at zero.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "collectable_activity_tasks")
public class CollectableActivityTask extends BaseDaoEnabled<CollectableActivityTask, Integer> implements IActivityTask<Collectable, ResourceActivityTaskType> {
	
	@DatabaseField(columnName = "collectable_activity_task_id", id=true)
	private int     id;
	
	@DatabaseField(columnName = "collectable_id", foreign=true)
	private Collectable collectable;
	
	/**
	 * Stored as text and defaults to EARN; the constructor keeps that default when given a null
	 * type.
	 */
	@DatabaseField(columnName = "type")
	private String type = ResourceActivityTaskType.EARN.name();
	
	/**
	 * Parsed cache of type; it is not a column and is filled on the first getType call.
	 */
	private ResourceActivityTaskType collectableActivityTaskType = null;
	
	public CollectableActivityTask() {
		// Needed by ormlite
	}
	
	public CollectableActivityTask(int id, Collectable resource, String type) {
		this.id      = id;
		this.collectable = resource;
		if(type != null)
			this.type = type;
	}

	private ResourceActivityTaskType getType() {
		if(collectableActivityTaskType == null){
			// Upper-cases before valueOf, so "possess" parses to POSSESS; an unknown name throws
			// IllegalArgumentException.
			collectableActivityTaskType = ResourceActivityTaskType.valueOf(Utility.toUpperCase(type));
		}
		return collectableActivityTaskType;
	}
	
	/**
	 * Fetches the full collectable by id on each call, since the foreign field alone holds only
	 * the id.
	 */
	private Collectable getCollectable(){
		return AssetHelper.getCollectableById(collectable.id);
	}
	
	public Collectable getTarget() {
		return getCollectable();
	}

	public ResourceActivityTaskType getAction() {
		return getType();
	}

	public int getInitialQuantity(ActivityTaskType type) {
		int quantity;
		switch (getType()) {
		case POSSESS: {
			// Items already owned count, e.g. a user holding 4 of the collectable starts a POSSESS
			// task at 4.
			quantity = User.getCollectableCount(getCollectable().id);
			break;
		}
		case EARN:
		default: {
			quantity = 0;
		}
		}

		return quantity;
	}

	public QuestTask.TaskMap<Collectable, ResourceActivityTaskType> getNewTaskMap() {
		return new QuestTask.TaskMap<Collectable, ResourceActivityTaskType>();
	}

	@Override
	public void activate(ActivityTaskType type, int quantity) {
		
	}

	@Override
	public void beforeActivate(String level) {
		
	}

	@Override
	public void onComplete(ActivityTaskType type) {
		
	}

	@Override
	public void onFinish(int quantity) {
		
	}
	
}
