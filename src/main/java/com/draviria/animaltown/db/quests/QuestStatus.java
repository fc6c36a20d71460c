/*
 * Lifecycle states a quest can hold, starting at NONINITIALIZED.
 */
package com.draviria.animaltown.db.quests;

public enum QuestStatus {
	NONINITIALIZED, INITIALIZED, ACTIVATED, PRE_LIMITED, GOLD_ACTIVATED, COMPLETED, USER_EXPIRED, ACTUAL_EXPIRED, RESTORED;
}
