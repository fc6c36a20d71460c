/*
 * ORMLite entity tying an asset, a helper and an activity to a message template and a minimum
 * delay. notify fills the template's bracketed placeholders and schedules a HELPER_ACTIVITY
 * game-play notification through CustomNotificationManager. The payload is built from the asset
 * name and the activity action, and nothing is scheduled unless the requested time exceeds
 * minNotificationDelay.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;

@DatabaseTable(tableName = "asset_activity_notifications")
public class HelperActivityNotification extends BaseDaoEnabled<HelperActivityNotification, Integer> {

    @DatabaseField(columnName = "asset_activity_task_id" , id = true)
    public int id;

    @DatabaseField(columnName = "asset_id" , foreign = true)
    public Asset asset;

    @DatabaseField(columnName = "helper_id" , foreign = true)
    public HelperActor helper;

    @DatabaseField(columnName = "activity_id" , foreign = true)
    public Activity activity;

    @DatabaseField(columnName = "notification_string")
    public String notificationString;

    @DatabaseField(columnName = "min_notification_delay")
    public int minNotificationDelay;

    public HelperActivityNotification(){}

    public HelperActivityNotification(int id, Asset asset, Activity activity) {
        this.id = id;
        this.asset = asset;
        this.activity = activity;
    }

    /**
     * Replaces bracketed placeholders in the stored string with the first replacement. With a
     * non-null array, the array must have at least one element.
     */
    private String createNotificationString(String[] replacementString){
        String temp =  this.notificationString;
        if(temp!=null && replacementString!=null){
            // Every bracketed group takes the same first element: "Feed [animal] at [place]" with
            // {"Bob"} becomes "Feed Bob at Bob".
            temp = temp.replaceAll("\\[(.*?)\\]", replacementString[0]);
        }
        return temp;
    }

    public void notify(String[] replacementString, int time){
        // Strictly greater: with minNotificationDelay 60, a time of 60 is skipped and 61 is
        // scheduled; the scheduled event always uses key 0.
        if(time > this.minNotificationDelay){
            // Example: asset name Barn with action feed gives payload Barn_feed.
            String payLoad = this.asset.name + "_" + this.activity.action;
            KiwiGame.getCustomNotificationManager().scheduleGamePlayNotification(createNotificationString(replacementString), NotificationEventType.HELPER_ACTIVITY, payLoad, time,0);
        }
    }


}
