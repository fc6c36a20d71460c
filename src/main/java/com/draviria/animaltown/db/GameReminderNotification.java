/*
 * Maps game_reminder_notifications rows, each a notification text and a delay keyed by id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "game_reminder_notifications")
public class GameReminderNotification extends BaseDaoEnabled<GameReminderNotification, String> {
	
	@DatabaseField(id = true, columnName = "game_reminder_notification_id")
	public int id;
	
	@DatabaseField
	public int version;
	
	@DatabaseField(columnName = "notification_delay")
	public int notificationDelay;
	
	@DatabaseField(columnName = "notification_string")
	public String notificationString;
	
	public GameReminderNotification() {
		
	}
	
	/**
	 * postDelay is stored as notificationDelay; version stays 0.
	 */
	public GameReminderNotification(final int id, final int postDelay, final String notificationString) {
		this.id = id;
		this.notificationDelay = postDelay;
		this.notificationString = notificationString;
	}
	
}
