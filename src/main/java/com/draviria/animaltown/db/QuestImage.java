/*
 * Maps a quest_images row: an integer id, an image category, the MD5 of an image zip, and a
 * version, with no behaviour beyond the inherited DAO methods.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quest_images")
public class QuestImage extends BaseDaoEnabled<QuestImage, Integer> {
    @DatabaseField(columnName = "quest_image_id", id = true)
    public int id;
    @DatabaseField(columnName = "quest_image_category")
    public String questImageCategory;
    @DatabaseField(columnName = "image_zip_md5")
    public String imageZipMd5;
    @DatabaseField(columnName = "version")
    public int version;
}
