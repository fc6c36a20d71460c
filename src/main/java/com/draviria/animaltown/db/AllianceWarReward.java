/*
 * Maps a row of alliance_war_rewards, where a reward of a given type and quantity applies to ranks
 * from startRank to endRank. The GenericReward is built on first request and then reused.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

@DatabaseTable(tableName = "alliance_war_rewards")
public class AllianceWarReward extends VerifiableDaoEnabled<AllianceWarReward, Integer>
{
    @DatabaseField(columnName = "alliance_war_reward_id", id = true)
    public int id;
    @DatabaseField(columnName = "start_rank")
    public int startRank;
    @DatabaseField(columnName = "end_rank")
    public int endRank;
    @DatabaseField
    public String rewardid;
    @DatabaseField
    public String type;
    @DatabaseField
    public int quantity;

    public GenericReward reward;

    @Override
    public String getMD5HashString()
    {
        // The leading empty string forces concatenation, so id 1 with ranks 2 and 3 gives "123…"
        // rather than the sum 6.
        return "" + id + startRank + endRank + rewardid + type + quantity;
    }

    public GenericReward getGenericReward()
    {
        if(reward == null)
        {
            // The type string is converted to a reward type index once, when the reward is first
            // built.
            reward = new GenericReward(rewardid, quantity, GenericReward.RewardType.getRewardTypeIndex(type));
        }
        return reward;
    }

    public static List<AllianceWarReward> getAllRewards()
    {
        return AssetHelper.getAll(AllianceWarReward.class);
    }

}
