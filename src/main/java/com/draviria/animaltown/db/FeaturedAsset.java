/*
 * Maps one row of featured_assets through ORMLite: a foreign Asset reference and its display
 * order. DISPLAY_ORDER holds that field's name, which ORMLite also uses as its column name.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "featured_assets")
public class FeaturedAsset extends BaseDaoEnabled<FeaturedAsset, Integer> {
    public static String DISPLAY_ORDER = "displayOrder";

    @DatabaseField(columnName = "featured_asset_id", id = true)
    public int id;

    @DatabaseField(foreign = true)
    public Asset asset;

    @DatabaseField
    public int displayOrder;
}
