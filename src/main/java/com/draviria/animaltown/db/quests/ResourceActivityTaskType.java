package com.draviria.animaltown.db.quests;

/**
 * The Enum ResourceActivityTaskType.
 */
public enum ResourceActivityTaskType
{
	
	/** The earn. */
	EARN,

	/** The spend. */
	SPEND,

	/** The possess. */
	POSSESS
}
