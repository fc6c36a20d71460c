/*
 * Maps rows of the tournament_rewards table; each row ties a reward id, reward type and count to
 * an alliance position within a tournament and a league. getGenericReward builds a GenericReward
 * from those columns once and reuses it.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tournament_rewards")
public class TournamentReward extends BaseDaoEnabled<TournamentReward, Integer> {

    @DatabaseField(columnName = "tournament_reward_id", id = true)
    public int id;

    @DatabaseField
    public int tournamentid;

    @DatabaseField(columnName = "alliance_position")
    public int alliancePosition;

    @DatabaseField(columnName = "reward_type")
    public String rewardType;

    @DatabaseField
    public String rewardid;

    @DatabaseField(columnName = "reward_count")
    public int rewardCount;

    /**
     * Foreign field: the column holds the league id, and ORMLite fills in a League that carries
     * only that id unless it is refreshed.
     */
    @DatabaseField(columnName = "league_id", foreign = true)
    public League league;

    public GenericReward reward;

    public GenericReward getGenericReward() {
        // Built only once; changing rewardid or rewardCount later does not rebuild the cached
        // reward.
        if (reward == null) {
            reward = new GenericReward(rewardid, rewardCount, GenericReward.RewardType.getRewardTypeIndex(rewardType));
        }
        return reward;
    }

    public void setRewardId(String rewardid) {
        this.rewardid = rewardid;
    }

    public String getRewardId() {
        return this.rewardid;
    }
}
