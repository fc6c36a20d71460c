/*
 * Holds one timed update or news row from the game_updates table and builds the in-memory set of
 * items that should show a callout bubble on a button. The two type queries pass a fixed type and
 * a limit of 10 to AssetHelper. getAllGameUpdateBubbleNotifications filters all rows by time
 * window, widget, first-seen baseline and minimum app version. It flags each matching button in
 * user preferences and groups the items in the static gameUpdates map by widgetid. That map is
 * shared by every caller and keeps its contents until disposeOnFinish clears it.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "game_updates")
public class GameUpdate extends BaseDaoEnabled<String, Integer> {

    @DatabaseField(id = true)
    public Integer id;

    @DatabaseField(columnName = "item_start_time")
    public Long itemStartTime;

    @DatabaseField(columnName = "item_end_time")
    public Long itemEndTime;

    @DatabaseField(columnName = "type")
    public String type;

    @DatabaseField
    public String text;

    @DatabaseField
    public String widgetid;

    @DatabaseField
    public String assetid;

    @DatabaseField(columnName = "min_version")
    public String minVersion;

    private static String TYPE_UPDATE = "update";
    private static String TYPE_NEWS = "news";
    private static int TOTAL_UPDATE_COUNT = 10;

    /**
     * Filled at most once per cleared state, because the loader only runs while it is empty. If no
     * row passes the filters it stays empty, and the next call scans the table again.
     */
    public static HashMap<String, List<GameUpdate>> gameUpdates = new HashMap<String, List<GameUpdate>>();

    public GameUpdate() {
    }

    /**
     * Unboxes itemStartTime, so the column must hold a value before this is called; getItemEndTime
     * has the same requirement.
     */
    public long getItemUpdateTime() {
        return itemStartTime;
    }

    public long getItemEndTime() {
        return itemEndTime;
    }

    public String getItemType() {
        return type;
    }

    public String getItemText() {
        return text;
    }

    public static List<GameUpdate> getAllUpdateItems() {
        return AssetHelper.getGameUpdateTypeItems(TYPE_UPDATE, TOTAL_UPDATE_COUNT);
    }

    public static List<GameUpdate> getAllNewsItems() {
        return AssetHelper.getGameUpdateTypeItems(TYPE_NEWS, TOTAL_UPDATE_COUNT);
    }

    /**
     * Each early return hands back the map as it is, which may be empty or filled by an earlier
     * call. The first call that reaches the preference check only records a baseline time.
     * Filtering happens on a later call.
     */
    public static HashMap<String, List<GameUpdate>> getAllGameUpdateBubbleNotifications() {
        // GameParameter enabled check
        int isBubbleNotificationActive = GameParameter.GameParam.BUBBLE_NOTIFICATION_ACTIVE.getIntValue(0);
        // The parameter defaults to 0, so bubbles stay off unless the game parameter is set to a
        // non-zero value.
        if(isBubbleNotificationActive == 0) {
            return gameUpdates;
        }

        if (KiwiGame.deviceApp.isFirstTimePlay() || KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask()) {
            return gameUpdates;
        }

        // The first time this point is reached, the current server time becomes the baseline read
        // back below. Items that started before that moment never get a bubble.
        if (User.getPreference("button_callout_first_time_", 0l) == 0l) {
            User.setPreference("button_callout_first_time_", Utility.getCurrentEpochTimeOnServer());
            return gameUpdates;
        }

        long currentTime = Utility.getCurrentEpochTimeOnServer();
        long lastFirstTimeStorecheckTime = User.getPreference("button_callout_first_time_", 0l);

        // Load from DB only when not already loaded
        if (gameUpdates.isEmpty()) {
            List<GameUpdate> items = AssetHelper.getAll(GameUpdate.class);
            if (items != null) {
                for (GameUpdate item : items) {
                    // Condition 1 : Check current time falls between start and end time
                    if (item.itemStartTime == null || item.itemEndTime == null || currentTime < item.itemStartTime || currentTime > item.itemEndTime) {
                        continue;
                    }
                    // Condition 2 : widgetId should not be empty
                    if (item.widgetid == null) {
                        continue;
                    }
                    // Condition 3 : Check the time should be greater or equal to first time store open check time
                    if (item.itemStartTime < lastFirstTimeStorecheckTime) {
                        continue;
                    }
                    // Condition 4 : Check that minVersion of the item should be less than or equal to current version of app.
                    if (item.minVersion != null && !item.minVersion.equals("") && !KiwiGame.isUpdateNotRequired(KiwiGame.deviceApp.getAppVersionName(), item.minVersion)) {
                        continue;
                    }

                    // Build the button id from widgetId and, if present, assetId.
                    String buttonId;
                    // widgetid "Shop" with assetid "Hammer" gives "shop_hammer". A null or
                    // whitespace-only assetid gives "shop". A non-blank assetid is lower-cased but
                    // not trimmed.
                    if (item.assetid == null || item.assetid.trim().equals("")) {
                        buttonId = item.widgetid.toLowerCase();
                    } else {
                        buttonId = item.widgetid.toLowerCase() + '_' + item.assetid.toLowerCase();
                    }

                    // Skip if the callout was last shown after this item started; otherwise flag the button for a callout.
                    long latestItemStartTime = User.getPreference("last_button_callout_shown_time_" + buttonId, 0l);
                    // Only a strictly later shown time suppresses the item. A shown time equal to
                    // itemStartTime still lets it through.
                    if (latestItemStartTime > item.itemStartTime) {
                        continue;
                    }
                    User.setPreference("button_callout_boolean_prefix_" + buttonId, 1);

                    // Cache the item by widgetId
                    if(!gameUpdates.containsKey(item.widgetid)) {
                        List<GameUpdate> itemList = new ArrayList<GameUpdate>();
                        gameUpdates.put(item.widgetid, itemList);
                    }

                    gameUpdates.get(item.widgetid).add(item);
                }
            }
        }

        return gameUpdates;
    }

    /**
     * After clearing, the next bubble request reloads and refilters the table.
     */
    public static void disposeOnFinish() {
        gameUpdates.clear();
    }
}
