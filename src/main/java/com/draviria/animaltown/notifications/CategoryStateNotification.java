/*
 * ORMLite entity for a notification tied to an asset category and a state name kept as plain text.
 * notify builds the translated message with its placeholder replaced and schedules it through the
 * game's notification manager when the delay meets the user's minimum; cancel removes the
 * notification scheduled under the same key.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "category_state_notifications")
public class CategoryStateNotification extends BaseDaoEnabled<CategoryStateNotification, Integer> {

    @DatabaseField(columnName = "category_state_notification_id", id = true)
    public int                  id;

    @DatabaseField(columnName = "asset_category_id", foreign = true)
    public AssetCategory assetCategory;

    /**
     * Stored as a plain string column rather than a foreign key, so it needs no refresh before use
     * in the payload.
     */
    @DatabaseField(columnName = "asset_state_name")
    public String assetStateName;

    @DatabaseField(columnName = "notification_string")
    public String   notificationString;

    public CategoryStateNotification() {
    }


    public CategoryStateNotification(int id, AssetCategory assetCategory, String assetStateName) {
        this.id = id;
        this.assetCategory = assetCategory;
        this.assetStateName = assetStateName;
    }

    public AssetCategory getTarget(){
        return assetCategory;
    }

    public String getAction(){
        return assetStateName;
    }

    private String createNotificationString(String replacementString) {
        String temp = IntlTranslation.getTranslation(notificationString);
        String translation = IntlTranslation.getTranslation(replacementString);
        String out = temp;
        if (temp != null && translation != null) {
            // Replaces from the first '[' to the last ']' in one greedy match; "[a] or [b]" turns
            // into just the translation, and '$' or a backslash in it gets regex meaning.
            out = temp.replaceAll("\\[.*\\]", translation);
        }
        return out;
    }

    public void notify(String replacementString, long time, int uniqueKey) {
        // The int cast happens before dividing by 1000, so 60000 ms yields 60, and more than
        // Integer.MAX_VALUE ms wraps.
        int minTime = (int)time/1000;
        if(minTime >= User.getMinTimeDurationForNotificaton()) {
            // A category named "farm" with state "ready" gives the payload "farm_ready";
            // assetCategory is foreign, so its name must be loaded beyond the id.
            String payLoad = assetCategory.name + "_" + assetStateName;
            KiwiGame.getCustomNotificationManager().scheduleGamePlayNotification(createNotificationString(replacementString), NotificationEventType.CATEGORY_STATE, payLoad, minTime, uniqueKey);
        }
    }

    public void cancel(int uniqueKey ){
        KiwiGame.getCustomNotificationManager().cancelNotification(uniqueKey);
    }
}
