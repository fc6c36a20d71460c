package com.draviria.animaltown.db.quests;

import com.draviria.animaltown.db.quests.QuestTask.TaskMap;

/**
 * Target and Action type what getTarget, getAction and the TaskMap hold; for example, LevelUpTask
 * uses Resource and String.
 */
public interface IActivityTask<Target, Action> {
	public Target getTarget();
	public Action getAction();
	
	public int getInitialQuantity(ActivityTaskType type);
	// called when task becomes active 
	public void activate(ActivityTaskType type, int quantity);
	// called when task is completed
	public void onComplete(ActivityTaskType type);
	// called when task progress increases
	public void onFinish(int quantity);
	
	public TaskMap<Target, Action> getNewTaskMap();
	
	/**
	 * Receives extra context before activate is called.
	 */
	public void beforeActivate(String extraInfo);
}
