/*
 * ORMLite entity for one row of game_reminder_notifications, holding a reminder's text key and
 * delay; CustomNotificationManager scales notificationDelay by 60, translates notificationString
 * and parses id as the int notification id.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "game_reminder_notifications")
public class GameReminderNotification extends BaseDaoEnabled<GameReminderNotification, String> {

    /**
     * Stored as text but must hold a decimal integer, since scheduling parses it with
     * Integer.parseInt.
     */
    @DatabaseField(columnName = "game_reminder_notification_id", id=true)
    public String id;

    @DatabaseField(columnName = "notification_delay")
    public int notificationDelay;

    @DatabaseField(columnName = "notification_string")
    public String notificationString;

    @DatabaseField
    public int version;

    public GameReminderNotification() {}

    public GameReminderNotification(String _id, int notificationDelay, String notificationString) {
        this.id = _id;
        this.notificationDelay = notificationDelay;
        this.notificationString = notificationString;
    }

}
