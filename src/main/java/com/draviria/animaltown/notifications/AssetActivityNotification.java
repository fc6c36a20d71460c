/*
 * ORMLite entity for a notification tied to one asset and one activity. notify translates the
 * stored template, fills its bracketed placeholder and schedules it through the game's
 * notification manager when the delay is long enough; cancel removes it by the same key.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.Log.Log;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "asset_activity_notifications")
public class AssetActivityNotification extends BaseDaoEnabled<AssetActivityNotification, Integer> {

    @DatabaseField(columnName = "asset_activity_notification_id", id = true)
    public int                  id;

    @DatabaseField(columnName = "asset_id", foreign = true)
    public Asset           asset;

    @DatabaseField(columnName = "activity_id", foreign = true)
    public Activity             activity;

    @DatabaseField(columnName = "notification_string")
    public String   notificationString;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads.
     */
    public AssetActivityNotification() {
    }


    public AssetActivityNotification(int id, Asset asset, Activity activity) {
        this.id = id;
        this.asset = asset;
        this.activity = activity;
    }

    public Asset getTarget(){
        return asset;
    }

    public Activity getAction(){
        return activity;
    }

    private String createNotificationString(String replacementString) {
        String temp = IntlTranslation.getTranslation(notificationString);
        String translation = IntlTranslation.getTranslation(replacementString);
        String out = temp;
        if (temp != null && translation != null) {
            // The greedy pattern runs from the first '[' to the last ']' on a line, so "[a] and
            // [b]" is replaced as one piece; the translation is a regex replacement, so '$' or a
            // backslash in it is treated specially.
            out = temp.replaceAll("\\[.*\\]", translation);
        }
        return out;
    }

    public void notify(String replacementString, long time, int uniqueKey) {
        // The cast applies before the division, so 90000 ms gives 90 seconds, and a time past
        // Integer.MAX_VALUE ms wraps before it is divided.
        int minTime = (int) time / 1000;
        if (minTime >= User.getMinTimeDurationForNotificaton()) {
            Log.d("Notification","notification time limit satisfied");
            String payLoad = asset.name + "_" + activity.action;
            KiwiGame.getCustomNotificationManager().scheduleGamePlayNotification(createNotificationString(replacementString), NotificationEventType.ASSET_ACTIVITY, payLoad, minTime, uniqueKey);
        }
    }

    public void cancel(int uniqueKey ){
        KiwiGame.getCustomNotificationManager().cancelNotification(uniqueKey);
    }
}
