/*
 * Maps a row of the level_rewards table that ties a reward id, type code and quantity to a level.
 * It exposes them as a GenericReward and supplies the field string used for verification.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "level_rewards")
public class LevelReward extends VerifiableDaoEnabled<LevelReward, Integer> {
    @DatabaseField(columnName = "level_reward_id", id = true)
    public int id;

    @DatabaseField(columnName = "level_id", foreign = true)
    private Level level;

    @DatabaseField
    private String rewardid;

    @DatabaseField
    public int rewardType;

    @DatabaseField
    public int quantity;
    
    public GenericReward reward;



    public LevelReward() {

    }

    /**
     * rewardType is not set here and stays 0, which RewardType reads as RESOURCE.
     */
    LevelReward(int id, Level level, String reward, int quantity) {
        this.id = id;
        this.level = level;
        this.rewardid = reward;
        this.quantity = quantity;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public String getMD5HashString() {
        // Requires level to be set, since its id is part of the string. Fields are joined without
        // separators.
        return "" + id + level.id + rewardid + rewardType + quantity;
    }
    
    /**
     * Built once and cached. Later setRewardId calls do not change an already created
     * GenericReward.
     */
    public GenericReward getGenericReward() {
        if(this.reward == null) {
            reward = new GenericReward(rewardid, quantity, rewardType);
        }
        return reward;
    }

    public void setRewardId(String id) {
        rewardid = id;
    }

    public String getRewardId()
    {
        return rewardid;
    }

}
