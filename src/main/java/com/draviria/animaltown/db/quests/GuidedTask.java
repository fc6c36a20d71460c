/*
 * Persists a guided task that wraps another activity task, chosen by a type string and an index,
 * and forwards target, action, quantity and task-map queries to it. Activation puts pending
 * entries in one static queue shared by every guided task. An entry is handed to the guided task
 * group only while that group has no focused task. Progress from onFinish builds up on this task's
 * entries and removes each one that reaches its quantity, while onComplete removes all of them;
 * after either, the oldest remaining entry is offered to the group.
 */
package com.draviria.animaltown.db.quests;

import com.badlogic.gdx.utils.SnapshotArray;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.QuestTask.TaskMap;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "guided_tasks")
public class GuidedTask extends BaseDaoEnabled<GuidedTask, Integer> implements IActivityTask {
	/**
	 * Static, so every guided task shares it; the array is ordered, so first() is always the
	 * oldest entry still queued.
	 */
	private static SnapshotArray<PendingGuidedTaskData> pendingTasks = new SnapshotArray<PendingGuidedTaskData>(true, 4);
	
	@DatabaseField(columnName = "guided_task_id", id = true)
	private int                                                        id;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String                                                     description      = "";
	@DatabaseField(columnName = "activity_task_type")
	private String                                                     activityTaskType;
	@DatabaseField(columnName = "activity_task_index")
	private int                                                        activityTaskIndex;
	@DatabaseField(columnName = "is_directed")
	public boolean                                                     isDirected       = false;
	@DatabaseField(columnName = "is_forced")
	public boolean                                                     isForced         = false;
	@DatabaseField(columnName = "is_focused")
	public boolean                                                     isFocused        = false;
	@DatabaseField(columnName = "narrator_name")
	public String                                                      narratorName     = "averyneutral";

	/**
	 * Filled from activityTaskType on the first getActivityTaskType call and reused afterwards.
	 */
	private ActivityTaskType                                           type;
	/**
	 * Resolved on first use from the type and activityTaskIndex, then cached.
	 */
	private IActivityTask                                              activityTask     = null;
	public String                                                      extraInfo        = "";

	public GuidedTask() {
	}

	/**
	 * A null flag or narrator name keeps the field default: false, or "averyneutral".
	 */
	public GuidedTask(int id, String activityTaskType, int activityTaskIndex, String description, Boolean isDirected, Boolean isForced, Boolean isFocused, String narratorName) {
		this.id = id;
		this.activityTaskType = activityTaskType;
		this.activityTaskIndex = activityTaskIndex;
		this.description = description;
		if (isDirected != null) {
			this.isDirected = isDirected;
		}
		if (isForced != null) {
			this.isForced = isForced;
		}
		if (isFocused != null) {
			this.isFocused = isFocused;
		}
		if (narratorName != null) {
			this.narratorName = narratorName;
		}
	}

	public String getDescription() {
		return IntlTranslation.getTranslation(this.description);
	}

	public ActivityTaskType getActivityTaskType() {
		if (type == null) {
			// Enum.valueOf throws IllegalArgumentException when the upper-cased string names no
			// constant.
			type = ActivityTaskType.valueOf(Utility.toUpperCase(activityTaskType));
		}
		return type;
	}

	public ActivityTaskType getBaseActivityTaskType() {
		return getActivityTaskType();
	}

	public IActivityTask getActivityTask() {
		if (activityTask == null) {
			activityTask = getActivityTaskType().getActivityTask(activityTaskIndex);
		}
		return activityTask;
	}

	@Override
	public Object getTarget() {
		return getActivityTask().getTarget();
	}

	@Override
	public Object getAction() {
		return getActivityTask().getAction();
	}

	@Override
	public int getInitialQuantity(ActivityTaskType type) {
		// Passes this task's own type to the wrapped task, not the argument.
		return getActivityTask().getInitialQuantity(getActivityTaskType());
	}

	@Override
	public TaskMap getNewTaskMap() {
		return getActivityTask().getNewTaskMap();
	}

	/**
	 * When a task is already focused, nothing happens and the entry waits in the queue until
	 * onComplete or onFinish offers it again. Otherwise the wrapped task is activated with the
	 * entry's quantity, the entry is shown, and any progress it already has is replayed; an entry
	 * of quantity 3 with 2 finished is added and then told about those 2 at once.
	 */
	private void addToGuidedTaskGroup(PendingGuidedTaskData data) {
		GuidedTaskGroup guidedGroup = KiwiGame.uiStage.getGuidedTaskGroup();
		if (!guidedGroup.hasFocusedTask()) {
			getActivityTask().activate(getActivityTaskType(), data.quantity);
			
			guidedGroup.addTask(this, data.quantity);
			
			if (data.finishedQuantity > 0) {
				guidedGroup.onFinish(this, data.finishedQuantity);
			}
		}
	}

	@Override
	public String toString() {
		return "GUE : " + this.description;
	}
	
	@Override
	public void beforeActivate(String extraInfo) {
		this.extraInfo = extraInfo ;
		getActivityTask().beforeActivate(extraInfo);
	}

	/**
	 * A quantity of 3 becomes three queued entries of quantity 1, each offered to the group in
	 * turn. A quantity of 0 or 1 returns false, so the caller queues a single entry instead.
	 */
	private boolean splitTask(ActivityTaskType type, int quantity) {
		if (quantity > 1) {
			for (int i = 0; i < quantity; i++) {
				PendingGuidedTaskData data = new PendingGuidedTaskData();
				data.task = this;
				data.quantity = 1;
				pendingTasks.add(data);
				addToGuidedTaskGroup(data);
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	public void activate(ActivityTaskType type, int quantity) {
		switch (getActivityTaskType()) {
		case ASSET_ACTIVITY:
			Asset asset = (Asset)getTarget();
			// Only assets whose id contains the first border name, ignoring case, are split into
			// single-unit entries.
			if (Utility.toLowerCase(asset.id).contains(Utility.toLowerCase( Config.FIRST_BORDER_NAME))) {
				if (splitTask(type, quantity)) {
					return;	
				}
			}
			break;
		
		case SPEED_UP:
			if (splitTask(type, quantity)) {
				return;	
			}
			break;
		}
		
		// Any other task type, and any split that was refused, is queued as one entry holding the
		// whole quantity.
		PendingGuidedTaskData data = new PendingGuidedTaskData();
		data.task = this;
		data.quantity = quantity;
		pendingTasks.add(data);
		addToGuidedTaskGroup(data);
		
	}

	@Override
	public void onComplete(ActivityTaskType type) {
		GuidedTaskGroup guidedGroup = KiwiGame.uiStage.getGuidedTaskGroup();
		// begin() hands out a snapshot, so removeValue inside the loop cannot shift the items
		// being read; n is fixed before any removal.
		Object[] items = pendingTasks.begin();
		for (int i = 0, n = pendingTasks.size; i < n; i++) {
			PendingGuidedTaskData data = (PendingGuidedTaskData) items[i];
			if (this.equals(data.task)) {
				pendingTasks.removeValue(data, true);
			}
		}
		pendingTasks.end();
		
		// Once this task's entries are gone, the next queued task is shown if the group is free.
		if (!guidedGroup.hasFocusedTask() && pendingTasks.size > 0) {
			PendingGuidedTaskData data = pendingTasks.first();
			data.task.addToGuidedTaskGroup(data);
		}
		
	}

	@Override
	public void onFinish(int quantity) {
		// The wrapped task hears of the progress before the queued entries are updated.
		getActivityTask().onFinish(quantity);
		GuidedTaskGroup guidedGroup = KiwiGame.uiStage.getGuidedTaskGroup();
		Object[] items = pendingTasks.begin();
		for (int i = 0, n = pendingTasks.size; i < n; i++) {
			PendingGuidedTaskData data = (PendingGuidedTaskData) items[i];
			// Each entry of this task gets the whole quantity and its own group notification; an
			// entry of quantity 3 is removed after finishes of 2 and then 1.
			if (this.equals(data.task)) {
				guidedGroup.onFinish(this, quantity);
				data.finishedQuantity += quantity;
				if (data.quantity <= data.finishedQuantity) {
					pendingTasks.removeValue(data, true);
				}
			}
		}
		pendingTasks.end();
		
		if (!guidedGroup.hasFocusedTask() && pendingTasks.size > 0) {
			PendingGuidedTaskData data = pendingTasks.first();
			data.task.addToGuidedTaskGroup(data);
		}
	}
	
	/**
	 * Static: empties the queue for all guided tasks, not only one.
	 */
	public static void disposeOnFinish() {
		pendingTasks.clear();	
	}
	
	/**
	 * One queued activation: the task it belongs to, how many units it needs, and how many have
	 * finished so far.
	 */
	private static class PendingGuidedTaskData {
		private GuidedTask task;
		private int quantity = 1;
		private int finishedQuantity = 0;
	}
}
