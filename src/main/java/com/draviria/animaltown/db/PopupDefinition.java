/*
 * Maps a popup_definitions row keyed by popup_id, holding a popup's title, description and
 * announcer image.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "popup_definitions")
public class PopupDefinition extends BaseDaoEnabled<PopupDefinition, String> {

    @DatabaseField(columnName = "popup_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String announcerImage;

    /**
     * The name is passed unchanged to AssetHelper.getInstance together with this class.
     */
    public static PopupDefinition queryByName(String popUpName) {
        return AssetHelper.getInstance(PopupDefinition.class,popUpName);
    }
}
