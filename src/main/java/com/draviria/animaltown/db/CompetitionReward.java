/*
 * Maps a row of competition_rewards: for a context and a rank range from startRank to endRank, a
 * reward id, reward type and quantity. getGenericReward turns these columns into a GenericReward,
 * and getMD5HashString joins them into one string.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The holder for the Competition related Reward from server
 */
@DatabaseTable(tableName = "competition_rewards")
public class CompetitionReward extends VerifiableDaoEnabled<CompetitionReward, Integer> {

    public static String  CONTEXT_BOSS = "boss";

    @DatabaseField(id = true, columnName = "competition_reward_id")
    public int            id;

    @DatabaseField
    public String         context;

    @DatabaseField(columnName = "start_rank")
    public int            startRank;

    @DatabaseField(columnName = "end_rank")
    public int            endRank;

    @DatabaseField
    public String         rewardid;

    @DatabaseField
    public String         type;

    @DatabaseField
    public int            quantity;

    private GenericReward reward;

    public int getId() {
        return this.id;
    }

    public String getContext() {
        return this.context;
    }

    public int getStartRank() {
        return this.startRank;
    }

    public int getEndRank() {
        return this.endRank;
    }

    public String getRewardid() {
        return this.rewardid;
    }

    public String getType() {
        return this.type;
    }

    public int getQuantity() {
        return this.quantity;
    }
    
    public GenericReward getGenericReward() {
		if (reward == null) {
			// Built once from rewardid, quantity and the index for type; later changes to those
			// fields do not reach the cached reward.
			reward = new GenericReward(rewardid, quantity, GenericReward.RewardType.getRewardTypeIndex(type));
		}
		return reward;
	}
    @Override
    public String getMD5HashString() {
    	// The int id plus the String context starts text joining, so ranks and quantity are
    	// appended as digits: id 4, context "boss", ranks 1 and 10 begin "4boss110".
    	return this.id + context + startRank + endRank + rewardid + type + quantity;
    }
}
