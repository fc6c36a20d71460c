/*
 * Maps a row of the levels table, giving a level number for one resource with its threshold and
 * house limit. Its rewards are loaded from AssetHelper on first use and cached. getMD5HashString
 * gives the field string that VerifiableDaoEnabled uses for this row.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

@DatabaseTable(tableName = "levels")
public class Level extends VerifiableDaoEnabled<Level, Integer> {
    @DatabaseField(columnName = "level_id", id = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public int level;

    @DatabaseField(columnName = "max_house_count")
    public int maxHouseCount;
    
    /**
     * As an ORMLite foreign field without auto-refresh, only the resource's id is filled in on
     * load. getDBResource fetches the full row by that id.
     */
    @DatabaseField(columnName="resource_id", foreign=true)
    private DbResource resource;
    
    @DatabaseField(columnName = "min_quantity")
    public int minQuantity;

    @DatabaseField(columnName = "level_announcer")
    public String levelAnnouncer;

    private List<LevelReward> rewards;

    public Level() {

    }

    Level(int id, String levelName, int level, int maxHouseCount, DbResource res, int minQuantity, String levelAnnouncer) {
        this.id = id;
        this.name = levelName;
        this.level = level;
        this.maxHouseCount = maxHouseCount;
        this.resource = res;
        this.minQuantity = minQuantity;
        this.levelAnnouncer = levelAnnouncer;
    }

    public DbResource getDBResource() {
        return AssetHelper.getResource(resource.id);
    }

    /**
     * Looks up the row with level number plus one for the same resource. Levels of different
     * resources are therefore separate chains.
     */
    public Level getNextLevel() {
        return AssetHelper.getLevelObject(level + 1, getDBResource().getResource());
    }

    public List<LevelReward> getRewards(){
        if(rewards == null){
            rewards = AssetHelper.getLevelRewardFC(this);
        }

        return rewards;
    }
    
    @Override
    public String getMD5HashString() {
        // Fields are joined without separators. For id 12, level 3, resource "gold" and
        // minQuantity 500 the result is "123gold500".
        return "" + id + level + resource.id + minQuantity;
    }

}
