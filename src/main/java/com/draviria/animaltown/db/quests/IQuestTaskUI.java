/*
 * Callback through which a quest task's view is told how much of the task remains.
 */
package com.draviria.animaltown.db.quests;

public interface IQuestTaskUI {
	public void updateTaskQuantity(int remainingQuantity);
}
