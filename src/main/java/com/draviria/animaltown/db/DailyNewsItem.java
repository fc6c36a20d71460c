/*
 * Maps one row of the daily_news_items table through ORMLite. The row holds a string id, an expiry
 * time, a priority and a level, and the matching Asset is looked up by that same id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "daily_news_items")
public class DailyNewsItem extends BaseDaoEnabled<DailyBonusItem, Integer> {
    @DatabaseField(columnName = "daily_news_item_id", id = true)
    public String id;

    @DatabaseField(columnName = "expiry_time")
    public Long expiryTime = 0l;

    @DatabaseField(columnName = "item_priority")
    public int itemPriority;

    @DatabaseField(columnName = "item_level")
    public int itemLevel;

    private Asset asset = null;

    /**
     * Lazy lookup: AssetHelper is asked only while the cached asset is null, so a null result is
     * looked up again on the next call.
     */
    public Asset getAsset() {
        if (asset == null) {
            asset = AssetHelper.getAsset(id);
        }
        return asset;
    }
}
