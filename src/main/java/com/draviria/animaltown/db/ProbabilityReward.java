/*
 * Maps a probability_rewards row: a reward with a group, a type, a probability, a quantity, and a
 * cost in one resource. Rows are fetched per group by getRewards or through the group enum.
 * giveReward turns a row into an inbox entry. getMD5HashString supplies the string the verifiable
 * base class works with.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.util.Utility;

import java.util.List;

@DatabaseTable(tableName = "probability_rewards")
public class ProbabilityReward extends VerifiableDaoEnabled<ProbabilityReward, Integer> {

    @DatabaseField(columnName = "probability_reward_id", id = true)
    private int id;

    @DatabaseField
    private String reward;

    @DatabaseField
    private String group = ProbabilityRewardGroup.NONE.name();

    @DatabaseField
    private String type = GenericReward.RewardType.ASSET.name();

    @DatabaseField
    private float probability = 0;

    @DatabaseField
    private int quantity = 0;

    @DatabaseField(columnName = "cost_quantity")
    private int costQuantity = 0;

    @DatabaseField(columnName = "cost_resource")
    private String costResource = DbResource.Resource.GOLD.getName();

    /**
     * getRewards returns only rows whose status is 1.
     */
    @DatabaseField
    private int status = 1;

    public static List<ProbabilityReward> getRewards(String group) {
        // The group is lowercased before the lookup, and status is matched as the string "1".
        return AssetHelper.getAll(ProbabilityReward.class, "group", Utility.toLowerCase(group), "status", "1");
    }

    public GenericReward.RewardType getRewardType() {
        return GenericReward.RewardType.getRewardType(type);
    }

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    public float getProbability() {
        return probability;
    }

    public String getReward() {
        return reward;
    }

    public DbResource.Resource getResource() {
        return DbResource.findByID(costResource);
    }

    /**
     * The cost applies only to the row's own cost resource. With costResource gold and
     * costQuantity 50, getCost(GOLD) is 50 and any other resource gives 0.
     */
    public int getCost(DbResource.Resource resource) {
        if (resource == getResource()) {
            return costQuantity;
        } else {
            return 0;
        }
    }

    @Override
    public String getMD5HashString() {
        return id + reward + group + type + probability + quantity + costQuantity + costResource + status;
    }

    /**
     * Only ASSET and RESOURCE types add an inbox entry; any other type grants nothing.
     */
    public void giveReward(UserInboxReward.RewardContextType contextType) {
        switch (GenericReward.RewardType.getRewardType(type)) {
            case ASSET:
                UserInboxReward.add(reward, quantity, GenericReward.RewardType.ASSET, contextType, null, null);
                break;
            case RESOURCE:
                UserInboxReward.add(reward, quantity, GenericReward.RewardType.RESOURCE, contextType, null, null);
                break;
        }
    }

    public enum ProbabilityRewardGroup {
        NONE, RAFLE, CHARGE, LOOT_RARE, LOOT_COMMON,TICKET;

        /**
         * Passes the constant's name, which getRewards lowercases; LOOT_RARE, for example, is
         * queried as "loot_rare".
         */
        public List<ProbabilityReward> getRewards() {
            return ProbabilityReward.getRewards(this.name());
        }
    }
}
