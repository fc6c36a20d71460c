/*
 * ORMLite entity for a notification tied to one asset state. notify sends the translated template,
 * with its placeholder filled, to the game's notification manager only when the delay meets the
 * user's minimum; cancel needs the same unique key that notify used.
 */
package com.draviria.animaltown.notifications;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.user.User;

@DatabaseTable(tableName = "asset_state_notifications")
public class AssetStateNotification extends BaseDaoEnabled<AssetStateNotification, Integer> {

    @DatabaseField(columnName = "asset_state_notification_id", id = true)
    public int                  id;

    @DatabaseField(columnName = "asset_state_id", foreign = true)
    public AssetState assetState;

    @DatabaseField(columnName = "notification_string")
    public String   notificationString;

    public AssetStateNotification() {
    }


    public AssetStateNotification(int id, AssetState assetState) {
        this.id = id;
        this.assetState = assetState;
    }

    public AssetState getAction(){
        return assetState;
    }

    private String createNotificationString(String replacementString) {
        String temp = IntlTranslation.getTranslation(notificationString);
        String translation = IntlTranslation.getTranslation(replacementString);
        String out = temp;
        if (temp != null && translation != null) {
            // Greedy match from the first '[' to the last ']': "Your [x] is [y]" becomes "Your "
            // plus the translation. A null translation of either string leaves the template as it
            // is.
            out = temp.replaceAll("\\[.*\\]", translation);
        }
        return out;
    }

    public void notify(String replacementString, long time, int uniqueKey) {
        // Milliseconds are cast to int before dividing, so 120000 becomes 120; a value above
        // Integer.MAX_VALUE wraps first.
        int minTime = (int) time / 1000;
        if (minTime >= User.getMinTimeDurationForNotificaton()) {
            // A foreign field read by ORMLite carries only its id unless it is refreshed, so name
            // and state must be loaded before this payload is built.
            String payLoad = assetState.name + "_" + assetState.state;
            KiwiGame.getCustomNotificationManager().scheduleGamePlayNotification(createNotificationString(replacementString), NotificationEventType.ASSET_STATE, payLoad, minTime, uniqueKey);
        }
    }

    public void cancel(int uniqueKey ){
        KiwiGame.getCustomNotificationManager().cancelNotification(uniqueKey);
    }
}
