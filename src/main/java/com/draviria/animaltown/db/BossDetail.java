package com.draviria.animaltown.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * represents boss details from db for game.
 */
@DatabaseTable(tableName = "boss_details")
public class BossDetail extends VerifiableDaoEnabled<BossDetail, String> {

    @DatabaseField(id = true, columnName = "boss_detail_id")
    private String id;

    @DatabaseField
    private String name;
    
    @DatabaseField
    private String description;
    
    @DatabaseField(columnName = "min_level")
    private int minLevel;
    
    @DatabaseField(columnName = "start_time")
    private Long startTime;
    
    @DatabaseField(columnName = "end_time")
    private Long endTime;
    
    @DatabaseField
    private String mapid;
    
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String rules;

    /**
     * The current boss id comes from a game parameter; returns null when it is unset.
     */
    public static BossDetail getCurrentBoss() {
    	String id = GameParameter.GameParam.BOSS_RAID_CURRENT_MAP.getValue();
    	if(id != null) {
    		return AssetHelper.getInstance(BossDetail.class,id);
    	}
    	return null;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    public int getMinLevel() {
		return minLevel;
	}

	public Long getStartTime() {
		return startTime;
	}


	public Long getEndTime() {
		return endTime;
	}

	public String getMapid() {
		return mapid;
	}
	
    public String getRules() {
		return rules;
	}

	/**
     * Normal active time bounds.
     *
     * @return true, if is active
     */
    public boolean isActive() {
        // Both bounds are inclusive; a null bound is treated as open, as in isUpcoming and isExpired.
        return ((this.getStartTime() == null || Utility.getCurrentEpochTimeOnServer() >= this.getStartTime()) && (this.getEndTime() == null || Utility.getCurrentEpochTimeOnServer() <= this.getEndTime()));
    }

    public boolean isUpcoming() {
        // A null start time is never upcoming.
        return (this.getStartTime() != null && Utility.getCurrentEpochTimeOnServer() < this.getStartTime());
    }

    /**
     * Normal expire bound.
     *
     * @return true, if is expired
     */
    public boolean isExpired() {
        // A null end time never expires.
        return (this.getEndTime() != null && Utility.getCurrentEpochTimeOnServer() > this.getEndTime());
    }

	@Override
    public String getMD5HashString() {
		// Fields joined with no separator; name, description and rules are not part of the hash.
		return id + mapid + minLevel + startTime + endTime; 
    }

	/**
	 * Compares the player's XP level with the boss minimum level; equal levels pass.
	 */
	public boolean isRequiedLevelThresholdForBoss () {
		int playerLevel = User.getLevel(DbResource.Resource.XP);
		return (playerLevel >= this.getMinLevel());
	}
}
