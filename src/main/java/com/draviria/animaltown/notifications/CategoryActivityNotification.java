/*
 * ORMLite entity for a notification tied to one asset category and one activity. notify translates
 * the template, replaces its bracketed placeholder with the translated replacement string and
 * schedules the result when the delay is at least the user's minimum; cancel clears it by unique
 * key.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "category_activity_notifications")
public class CategoryActivityNotification extends BaseDaoEnabled<CategoryActivityNotification, Integer> {

    @DatabaseField(columnName = "category_activity_notification_id", id = true)
    public int                  id;

    @DatabaseField(columnName = "asset_category_id", foreign = true)
    public AssetCategory assetCategory;

    @DatabaseField(columnName = "activity_id", foreign = true)
    public Activity             activity;

    @DatabaseField(columnName = "notification_string")
    public String   notificationString;

    /**
     * No-argument constructor that ORMLite needs to create objects from table rows.
     */
    public CategoryActivityNotification() {
    }


    public CategoryActivityNotification(int id, AssetCategory assetCategory, Activity activity) {
        this.id = id;
        this.assetCategory = assetCategory;
        this.activity = activity;
    }

    public AssetCategory getTarget(){
        return assetCategory;
    }

    public Activity getAction(){
        return activity;
    }

    private String createNotificationString(String replacementString) {
        String temp = IntlTranslation.getTranslation(notificationString);
        String translation = IntlTranslation.getTranslation(replacementString);
        String out = temp;
        if (temp != null && translation != null) {
            // The greedy pattern covers everything from the first '[' to the last ']' on a line,
            // so two placeholders merge into one; '$' or a backslash in the translation is read as
            // regex replacement syntax.
            out = temp.replaceAll("\\[.*\\]", translation);
        }
        return out;
    }

    public void notify(String replacementString, long time, int uniqueKey) {
        // Because of the cast, 45000 ms becomes 45 seconds; times beyond Integer.MAX_VALUE ms
        // overflow before the division.
        int minTime = (int) time / 1000;
        if (minTime >= User.getMinTimeDurationForNotificaton()) {
            // With category name "barn" and action "harvest" the payload is "barn_harvest"; as
            // foreign fields, both objects need their name and action loaded, not just their ids.
            String payLoad = assetCategory.name + "_" + activity.action;
            KiwiGame.getCustomNotificationManager().scheduleGamePlayNotification(createNotificationString(replacementString), NotificationEventType.CATEGORY_ACTIVITY, payLoad, minTime, uniqueKey);
        }
    }

    public void cancel(int uniqueKey ){
        KiwiGame.getCustomNotificationManager().cancelNotification(uniqueKey);
    }
}
