/*
 * Represents a single reward as an id, a quantity and an integer type code, and applies lists of
 * such rewards to the current user. giveRewards dispatches each reward on its RewardType.
 * Resources are summed into the caller's map, assets become placed actors up to the supply cap,
 * and skins are applied and unlocked. Tickets go into a server preference, and power is sent to
 * the server and to the local player and alliance stats. While the user is in an enemy base, asset
 * and skin rewards are parked in User.rewardsMapFromEnemyBase under their source.
 * checkAndGiveRewardsReceivedAtEnemyBase replays them once the user has left. RewardType turns
 * integer codes and names into enum values and falls back to NONE when a lookup fails.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.alliance.AllianceWar.OPower.Power;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.BIEvents.RewardSource;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.User.UserPreferenceName;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenericReward {
    public String id;
    public int quantity;
    /**
     * Interpreted by RewardType.getRewardType(int) as a position in the enum, so 0 is RESOURCE
     * through 5 for POWER.
     */
    public int type;

    public GenericReward () {
        
    }
    public GenericReward (String id, int quantity, int type) {
        this.id = id;
        this.quantity = quantity;
        this.type = type;
    }

    public Resource getResource() {
        return DbResource.findByID(id);
    }
    /**
     * Does nothing while still in an enemy base. Once outside, each parked list goes through
     * giveRewards, which now applies it instead of parking it again. The map is cleared afterwards
     * so nothing is granted twice.
     */
    public static void checkAndGiveRewardsReceivedAtEnemyBase() {
        if(User.isInEnemyBase() == false) {
            for(BIEvents.RewardSource rewarsource : User.rewardsMapFromEnemyBase.keySet()) {
                GenericReward.giveRewards(User.rewardsMapFromEnemyBase.get(rewarsource), User.getNewResourceDifferenceMap(), new ObjectIntMap<Asset>(), rewarsource);
            }
            User.rewardsMapFromEnemyBase.clear();
        }
    }
    public static void giveRewards(List<GenericReward> rewardslist, Map<Resource, Integer> rewardsResourceMap, ObjectIntMap<Asset> assetRewards) {
        giveRewards(rewardslist, rewardsResourceMap, assetRewards, RewardSource.NONE);
    }
    /**
     * rewardsResourceMap is added to in place and left for the caller to apply. assetRewards
     * receives one entry per granted asset.
     */
    public static void giveRewards(List<GenericReward> rewardslist, Map<Resource, Integer> rewardsResourceMap, ObjectIntMap<Asset> assetRewards, RewardSource rewardSource) {

        // The user's supply is read once. rewardSupplyCount then adds the supply of actors created
        // earlier in this same list, so the cap check sees both.
        int currentUserSupplyCount = User.getResourceCount(Resource.SUPPLY);
        int rewardSupplyCount = 0;
        
        for(GenericReward reward : rewardslist) {
            
            // Zero or negative quantities are dropped before any parking or granting.
            if(reward.quantity <= 0)
                continue;
            
            if(User.isInEnemyBase() && (RewardType.getRewardType(reward.type) == RewardType.ASSET || RewardType.getRewardType(reward.type) == RewardType.SKIN)) {
                
                if(User.rewardsMapFromEnemyBase.containsKey(rewardSource) == false)
                    User.rewardsMapFromEnemyBase.put(rewardSource, new ArrayList<GenericReward>());
                
                User.rewardsMapFromEnemyBase.get(rewardSource).add(reward);
                continue;
            }
            
            // Type codes that map to NONE match no case and are ignored.
            switch(RewardType.getRewardType(reward.type)) {
                case RESOURCE:
                    Resource rewardId = reward.getResource();
                    // A missing key starts at 0, so repeated resources add up. A map holding 50
                    // plus a reward of 30 gives 80.
                    if(rewardsResourceMap.get(rewardId) == null)
                        rewardsResourceMap.put(rewardId, 0);
                    int currentcount = rewardsResourceMap.get(rewardId);
                    rewardsResourceMap.put(rewardId, currentcount+reward.quantity);
                    break;
                case ASSET:
                    // The trimmed id is written back onto the reward object before the asset
                    // lookup.
                    reward.id = reward.id.trim();
                    Asset asset = AssetHelper.getAsset(reward.id);
                    // Records the requested quantity even when the supply cap stops generation
                    // early. A later reward for the same asset replaces the earlier entry rather
                    // than adding to it.
                    assetRewards.put(asset, reward.quantity);
                    for(int i = 0 ; i < reward.quantity; i++) {
                        // With current supply 95, cap 100, asset supply 2 and quantity 4, two
                        // actors are made: 97 and 99 pass, then 101 breaks the loop.
                        if(asset.getIntProperty("supply", 0) + rewardSupplyCount + currentUserSupplyCount > Resource.SUPPLY.getMaxLimit()) {
                            break;
                        }
                        MyPlaceableActor rewardActor = asset.generateActor(rewardSource);
                        rewardSupplyCount += asset.getIntProperty("supply", 0);
                        rewardActor.userAsset.updateSupplyCount(User.getNewResourceDifferenceMap(), true);
                    }
                    break;
                case SKIN:
                    AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, reward.id);
                    if(skin != null) {
                        // Before a command center skin is applied, the command center's boosts are
                        // expired and, if an actor is attached, its boost effects are removed.
                        if(skin.getAsset().id.equals("commandcenter"))
                        {
                            UserAsset userAsset = User.commandCenter.userAsset;
                            userAsset.expireBoosts(true);
                            if(userAsset.associatedActor != null)
                            {
                                userAsset.associatedActor.removeBoostEffects();
                            }
                        }
                        UserAsset.updateSkin(skin.assetid, skin, false);
                        UserAsset.unlockSkin(skin.assetid, skin);
                    }
                    break;
                case TICKET:
                    // The ticket count is stored as a string preference, read with a default of
                    // "0", parsed, increased and saved back.
                    int ticketCount = Integer.parseInt(User.getServerPreference(UserPreferenceName.TICKETS_COUNT, "0"));
                    ticketCount += reward.quantity;
                    User.setServerPreference(UserPreferenceName.TICKETS_COUNT, ticketCount);
                    break;
                case POWER:
                    // Uses two separate difference maps. The player map credits DONATED and the
                    // alliance map credits TOTAL. The server update is sent before the local stats
                    // change, and alliance stats change only when the user has an alliance.
                    Map<Power, Integer> powerDiff = User.getNewPowerDifferenceMap();
                    Map<Power, Integer> apowerDiff = User.getNewPowerDifferenceMap();
                    powerDiff.put(Power.DONATED, reward.quantity);
                    apowerDiff.put(Power.TOTAL, reward.quantity);
                    ServerApi.updateUserPower(BIEvents.PowerDonationSource.SUBWAR_REWARD, powerDiff, apowerDiff, User.getUserId());
                    User.getUserPowerStat().updatePowers(powerDiff);
                    if(User.hasAlliance()) {
                        User.getUserAlliance().getAlliancePowerStat().updatePowers(apowerDiff);
                    }
                    break;
            }
        }
    }

    public RewardType getRewardType() {
        return RewardType.getRewardType(type);
    }

    public String getRewardId() {
        return id;
    }

    /**
     * Only SKIN rewards have a description, read from the skin row. Every other type returns null.
     */
    public String getDescription() {
        String description = null;
        switch(getRewardType()) {
            case SKIN:
                AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, id);
                description = skin.description;
                break;
        }
        return description;
    }

    /**
     * For example, 3 of an asset gives "3 - " plus the asset name. A resource gives the quantity
     * followed by the Resource constant found from the upper-cased id. A skin gives its name, and
     * any other type gives null.
     */
    public String getTitle() {
        String title = null;
        switch(getRewardType()){
            case ASSET:
                title = quantity + " - "+AssetHelper.getAsset(id).name;
                break;
            case RESOURCE:
                title = quantity + " - "+Resource.valueOf(Utility.toUpperCase(id));
                break;
            case SKIN:
                AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, id);
                title = skin.name;
                break;
        }
        return title;
    }
    
    /**
     * The index values match declaration order. getRewardType(int) relies on that because it reads
     * values() by position rather than by the index field.
     */
    public enum RewardType {
        RESOURCE(0),//0
        ASSET(1),//1
        SKIN(2),//2
        TICKET(3),//3
        NONE(4),//4
        POWER(5); //5

        int index;
        RewardType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        /**
         * A code outside 0 to 5, such as 7 or -1, throws inside values()[index], is caught and
         * yields NONE.
         */
        public static RewardType getRewardType(int index) {
            RewardType type = null;
            try{
                type = RewardType.values()[index];
            }catch(Exception e){
                e.printStackTrace();
                type = NONE;
            }
            return type;
        }

        /**
         * Names are matched case-insensitively, so "asset" gives 1. An unknown or null name is
         * caught and gives NONE's index, 4.
         */
        public static int getRewardTypeIndex(String rewardtype) {
            int index = NONE.index;
            try {
                RewardType type = RewardType.valueOf(rewardtype.toUpperCase());
                index = type.index;
            }catch(Exception e){
                e.printStackTrace();
                index = NONE.index;
            }
            return index;
        }

        /**
         * Same matching as getRewardTypeIndex, but returns the enum value, with NONE for unknown
         * or null names.
         */
        public static RewardType getRewardType(String rewardtype) {
            RewardType type;
            try {
                type = RewardType.valueOf(rewardtype.toUpperCase());
            }catch(Exception e){
                e.printStackTrace();
                type = NONE;
            }
            return type;
        }
    }
}
