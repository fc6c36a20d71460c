/*
 * ORMLite entity for a time-limited reminder: description text, a delay, and start and end times
 * stored as strings. getSpecialTime returns either bound as an epoch value through
 * StringToEpochMap. CustomNotificationManager compares those values with server time to decide
 * whether the reminder is active.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.util.StringToEpochMap;

@DatabaseTable(tableName = "special_reminder_notifications")
public class SpecialReminderNotification extends BaseDaoEnabled<SpecialReminderNotification, String> {

    /**
     * Keys for getSpecialTime; their values match the field names given to the map below.
     */
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    
    
    @DatabaseField(columnName = "special_reminder_notification_id", id = true)
    public String id;

    @DatabaseField
    public String description;

    @DatabaseField
    public int delay;

    @DatabaseField(columnName = "start_time")
	public String startTime = null;

	@DatabaseField(columnName = "end_time")
	public String endTime = null;
	
	private StringToEpochMap specialTimesMap = new StringToEpochMap(this, "startTime", "endTime");

	public long getSpecialTime(String key){
		return specialTimesMap.getValue(key);
	}

    
}
