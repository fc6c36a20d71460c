/*
 * Represents a reward waiting in the player's inbox and moves it through creation, display and
 * collection. add builds a reward, keeps it in User.userInboxRewardsList in base mode and sends it
 * to the server whenever its count is positive. giveRewards later grants it through GenericReward,
 * drops it from that list and reports the collection. The reward's context is stored as an enum
 * ordinal and resolved lazily, and a missing creation time is stamped on first read. The
 * checkAndShow methods pick the newest war or boss reward, show at most one popup per call and
 * remember the last shown time in preferences.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.popups.BossRewardPopup;
import com.draviria.animaltown.ui.popups.GlobalConflictRewardPopup;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInboxReward extends UserTournamentReward implements GameServerNotifier {

    /**
     * Ordinal of RewardContextType, which is what a reward carries when its fields are filled
     * without the constructor; reordering the enum constants changes the meaning of stored values.
     */
    private int contextType;
    private String contextId;
    /**
     * Zero means no creation time yet; getCreatedAt replaces it with the current server time on
     * first read.
     */
    private long createdAt;
    private RewardContextType rewardContextType;
    private String payload;

    public String getPayLoad(){
        return payload;
    }

    public UserInboxReward() {

    }

    public UserInboxReward(String id, int count, int rewardTypeIndex, RewardContextType contextType, String contextId) {
        this.contextType = contextType.ordinal();
        this.rewardContextType = contextType;
        this.contextId = contextId;
        setRewardCount(count);
        setRewardTypeIndex(rewardTypeIndex);
        setRewardTypeId(id);
    }

    /**
     * Rewards with a count of zero or less are dropped with no server call. In base mode the
     * reward is also added to the local inbox list and the command center callout is enabled
     * before the server request.
     */
    public static void add(String itemId, int quantity, GenericReward.RewardType rewardType, RewardContextType contextType, String contextId, Map<DbResource.Resource, Integer> rewardsResourceMap) {
        UserInboxReward complete = new UserInboxReward(itemId, quantity, rewardType.getIndex(), contextType, contextId);
        complete.setRewardTypeFromRewardTypeIndex();
        if (complete.getRewardCount() > 0) {
            if(Config.isBaseMode()) {
                User.userInboxRewardsList.add(complete);
                User.commandCenter.enableCommandCenterCallout();
            }
            ServerApi.giveUserInboxReward(complete, rewardsResourceMap);
        }
    }

    /**
     * Grants one inbox reward. It wraps the reward as a single GenericReward and lets
     * GenericReward.giveRewards fill the resource totals. It then removes the reward from the
     * inbox list, sends the collected notification with those totals and finally applies the
     * totals to the player's resource counts.
     */
    public static void giveRewards(UserInboxReward reward) {
        Map<DbResource.Resource, Integer> rewardsResourceMap = new HashMap<>();
        ObjectIntMap<Asset> rewardsAssetMap = new ObjectIntMap<>(3);
        List<GenericReward> rewards = new ArrayList<>();
        GenericReward rewardObj = new GenericReward(reward.getRewardTypeId(), reward.getRewardCount(), reward.getRewardTypeIndex());
        rewards.add(rewardObj);
        BIEvents.RewardSource source = reward.getRewardSource();
        GenericReward.giveRewards(rewards, rewardsResourceMap, rewardsAssetMap, source);
        User.userInboxRewardsList.remove(reward);
        ServerApi.sendInboxRewardsCollectedNotification(reward, rewardsResourceMap);
        User.updateResourceCount(rewardsResourceMap);
    }

    public BIEvents.RewardSource getRewardSource() {
        BIEvents.RewardSource source;
        // Goes through getContextType, so a reward built by the no-arg constructor resolves its
        // context from the stored ordinal. Every context other than starter pack and
        // raffle reports as a bundle sale.
        switch (getContextType()) {
            case STARTER_PACK:
                source = BIEvents.RewardSource.STARTER_PACK;
                break;
            case RAFLE:
                source = BIEvents.RewardSource.RAFLE;
                break;
            default:
                source = BIEvents.RewardSource.BUNDLE_SALE;
                break;
        }
        return source;
    }

    /**
     * Stores the item id returned by the server as this reward's id.
     */
    @Override
    public void onGameServerResponse(GameResponse response) {
        setRewardId(response.itemId);
    }

    @Override
    public void onGameServerRequestFailure() {

    }

    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }

    /**
     * Each constant carries a display label that toString returns, so printing a context shows
     * text such as "Bonus Crate" rather than the constant name; valueOf still expects the constant
     * name.
     */
    public enum RewardContextType {
        STARTER_PACK("Starter Pack"),
        BUNDLE_PACK("Bundle Pack"),
        RAFLE("Bonus Crate"),
        LOOT_DROP("Loot Drop"),
        TICKET("Enemy Data"),
        SUB_WAR("War Rewards"),
        WAR("Conflict Rewards"),
        NONE("Nothing"),
        BOSS_LEVEL("Boss Level Rewards"),
        BOSS_RAID("Boss Raid Rewards")
        ;

        private String description;

        RewardContextType(String str) {
            description = str;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * An ordinal outside the enum's range throws, is printed and resolves to NONE. The result is
     * cached, so the lookup runs only while the field is null.
     */
    public RewardContextType getContextType() {
        if(rewardContextType == null) {
            try{
                rewardContextType = RewardContextType.values()[contextType];
            } catch (Exception e) {
                e.printStackTrace();
                rewardContextType = RewardContextType.NONE;

            }
        }
        return rewardContextType;
    }

    public int getContextTypeIndex() {
        return contextType;
    }

    public String getContextId() {
        return contextId;
    }

    public long getCreatedAt() {
        if(createdAt == 0) {
            createdAt = Utility.getCurrentEpochTimeOnServer();
        }
        return createdAt;
    }

    /**
     * Builds a readable name from the reward's type id. Assets and skins use their names from
     * AssetHelper, and resources show the id in upper case. Powers use the name of the matching
     * AllianceWar.OPower.Power constant, and any other type shows the raw id. For POWER the
     * upper-cased id must name a constant, since Enum.valueOf throws IllegalArgumentException
     * otherwise.
     */
    public String getRewardDescription() {
        String reward;
        switch (getRewardType()) {
            case ASSET:
                Asset asset = AssetHelper.getAsset(getRewardTypeId());
                reward = asset.name;
                break;
            case SKIN:
                AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, getRewardTypeId());
                reward = skin.name;
                break;
            case RESOURCE:
                reward = getRewardTypeId().toUpperCase();
                break;
            case POWER:
                reward = AllianceWar.OPower.Power.valueOf(getRewardTypeId().toUpperCase()).getName();
                break;
            default:
                reward = getRewardTypeId();
        }
        return reward;
    }

    /**
     * Scans the inbox list for the given context and keeps the entry with the largest createdAt.
     * It reads the field directly, so unstamped rewards count as 0. Because the test is >=, a
     * later entry with an equal time wins: for times 5, 9 and 9 the third entry is returned.
     * Returns null when no reward has that context.
     */
    public static UserInboxReward getLatestReward(RewardContextType contextType) {
        UserInboxReward reward = null;
        long lastCreatedAt = 0;
        for(UserInboxReward userInboxReward : User.userInboxRewardsList) {
            if(userInboxReward.getContextType() == contextType){
                if(userInboxReward.createdAt >= lastCreatedAt) {
                    lastCreatedAt = userInboxReward.createdAt;
                    reward = userInboxReward;
                }
            }
        }
        return reward;
    }

    /**
     * WAR rewards take priority over SUB_WAR: when a war popup is queued the method returns, so a
     * sub-war reward waits for a later call.
     */
    public static void checkAndShowWarRewards() {
        if(User.hasAlliance() && Config.isBaseMode()) {
            UserInboxReward reward = getLatestReward(RewardContextType.WAR);
            if(reward != null) {
                // The stored value must parse as a long; the "0" default means nothing has been
                // shown yet, so the newest reward is shown.
                String lastEntry = User.userPreferences.getString("lastWarRewardShownTime","0");
                long previousentry = Long.parseLong(lastEntry);
                // A reward is shown only if it is newer than the last one shown. With 1000 stored
                // and a createdAt of 1200, the popup is queued and 1200 is stored, so the same
                // reward is not shown again.
                if(previousentry == 0 || previousentry < reward.getCreatedAt()) {
                    GlobalConflictRewardPopup subWarRewardPopup = new GlobalConflictRewardPopup(reward);
                    PopupGroup.addPopUp(subWarRewardPopup);
                    // getCreatedAt returns the same value here as in the test above, because a
                    // missing time is stamped on the first read and then kept.
                    User.setPreference("lastWarRewardShownTime",reward.getCreatedAt());
                    return;
                }
            }
            reward = getLatestReward(RewardContextType.SUB_WAR);
            if(reward != null) {
                String lastEntry = User.userPreferences.getString("lastSubWarRewardShownTime","0");
                long previousentry = Long.parseLong(lastEntry);
                if(previousentry == 0 || previousentry < reward.getCreatedAt()) {
                    GlobalConflictRewardPopup subWarRewardPopup = new GlobalConflictRewardPopup(reward);
                    PopupGroup.addPopUp(subWarRewardPopup);
                    User.setPreference("lastSubWarRewardShownTime",reward.getCreatedAt());
                }
            }
        }
    }

    /**
     * Works like checkAndShowWarRewards, checking BOSS_LEVEL before BOSS_RAID with each tracked
     * under its own preference key, but it needs no alliance.
     */
    public static void checkAndShowBossRewards() {
        if(Config.isBaseMode()) {
            UserInboxReward reward = getLatestReward(RewardContextType.BOSS_LEVEL);
            if(reward != null) {
                String lastEntry = User.userPreferences.getString("lastBossLevelRewardShownTime","0");
                long previousentry = Long.parseLong(lastEntry);
                if(previousentry == 0 || previousentry < reward.getCreatedAt()) {
                    BossRewardPopup bossLevelRewardPopup = new BossRewardPopup(reward);
                    PopupGroup.addPopUp(bossLevelRewardPopup);
                    User.setPreference("lastBossLevelRewardShownTime",reward.getCreatedAt());
                    return;
                }
            }
            reward = getLatestReward(RewardContextType.BOSS_RAID);
            if(reward != null) {
                String lastEntry = User.userPreferences.getString("lastBossRaidRewardShownTime","0");
                long previousentry = Long.parseLong(lastEntry);
                if(previousentry == 0 || previousentry < reward.getCreatedAt()) {
                    BossRewardPopup bossLevelRewardPopup = new BossRewardPopup(reward);
                    PopupGroup.addPopUp(bossLevelRewardPopup);
                    User.setPreference("lastBossRaidRewardShownTime",reward.getCreatedAt());
                }
            }
        }
    }
}
