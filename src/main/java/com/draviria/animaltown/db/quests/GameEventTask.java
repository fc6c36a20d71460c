/*
 * Quest task met when a game event is reported, optionally for a named target. The game_event
 * column holds an event name with an optional ":prefix" part. beforeActivate must run first,
 * because it parses that column into the GameEvent that getAction returns and sets the prefix.
 * Targets are strings made from TARGET and a prefix, and notifyAction reports an event under a
 * given target and also under the default one.
 */
package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.GameEvent;
import com.draviria.util.Utilities;

@DatabaseTable(tableName = "game_event_tasks")
public class GameEventTask extends BaseDaoEnabled<GameEventTask, Integer> implements	IActivityTask<String, GameEvent> {
	
	/**
	 * Combined with a prefix by getTarget(String) to form each target key.
	 */
	private static String TARGET = "GameEvent";
	private static String DEFAULT_TARGET_PREFIX = "";
	
	@DatabaseField(columnName = "game_event_task_id", id=true)
	private int     id;
	
	// Stored form is "EVENT" or "EVENT:targetPrefix"
	@DatabaseField (columnName="game_event")
	private String gameEvent;
	
	/**
	 * Parsed event; it is not a column and stays null until beforeActivate runs.
	 */
	private GameEvent gEvent;

	@DatabaseField
	private int version;
	
	private String targetPrefix;
	
	public GameEventTask(int id, String gst) {
		this.id = id;
		targetPrefix = DEFAULT_TARGET_PREFIX;
		this.gameEvent = gst;
	}
	
	public GameEventTask() {
		targetPrefix = DEFAULT_TARGET_PREFIX;
	}

	private GameEvent getGameEvent(){
		return gEvent;
	}

	public String getTargetPrefix() {
		// Compares by reference with the default constant, so the column is parsed only while the
		// prefix has not been replaced; "EVENT:farm" gives the prefix "farm".
		if(targetPrefix == DEFAULT_TARGET_PREFIX) {
			if(gameEvent.contains(":")) {
				// Only the second segment is taken, so "A:b:c" yields "b".
				String[] vals= gameEvent.split(":");
				targetPrefix = vals[1];
			}
		}
		return targetPrefix;
	}
	
	public String getTarget() {
		return getTarget(getTargetPrefix());
	}
	
	public static String getTarget(String targetPrefix) {
		return TARGET + ":" + targetPrefix;
	}

	public GameEvent getAction() {
		return getGameEvent();
	}

	public int getInitialQuantity(ActivityTaskType type) {
		return 0;
	}

	public QuestTask.TaskMap<String, GameEvent> getNewTaskMap() {
		return new QuestTask.TaskMap<String, GameEvent>();
	}

	public static void notifyAction(GameEvent gameEvent) {
		QuestTask.notifyAction(ActivityTaskType.GAME_EVENT, getTarget(DEFAULT_TARGET_PREFIX), gameEvent, 1);
	}

	/**
	 * Reports twice, once for the given target and once for the default target, so tasks with and
	 * without a prefix both receive the event.
	 */
	public static void notifyAction(GameEvent gameEvent, String target) {
		QuestTask.notifyAction(ActivityTaskType.GAME_EVENT, getTarget(target), gameEvent, 1);
		notifyAction(gameEvent);
	}

	public void activate(ActivityTaskType type, int quantity) {
		
	}

	public void onComplete(ActivityTaskType type) {
		
	}

	public void onFinish(int quantity) {
		
	}
	
	/**
	 * Needs gameEvent to be non-null. The event name is upper-cased before valueOf, so an unknown
	 * name throws IllegalArgumentException.
	 */
	public void beforeActivate(String level) {
		if(gameEvent.contains(":")) {
			String[] vals= gameEvent.split(":");
			targetPrefix = vals[1];
			gEvent = GameEvent.valueOf(Utilities.toUpperCase(vals[0]));
		}
		else {
			gEvent = GameEvent.valueOf(Utilities.toUpperCase(gameEvent));
		}
	}
}
