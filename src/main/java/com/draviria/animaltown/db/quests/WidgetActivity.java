package com.draviria.animaltown.db.quests;

/**
 * The Enum WidgetActivity.
 */
public enum WidgetActivity
{
	/**
	 * This is the only widget action, and the default for stored tasks.
	 */
	CLICK	
}
