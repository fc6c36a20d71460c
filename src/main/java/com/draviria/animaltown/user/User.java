/*
 * Holds the player's session state in static fields and moves it between the player's own base and
 * an enemy base. Server data arrives in userDataWrapper and is copied out by updateUserStats,
 * initializeUserLevels and initializeAssetStateTransition. Changes sent through
 * updateResourceCount are clamped to resource limits, reported to quest tasks, checked for
 * level-ups and shown on the UI stage. An attack goes navigateToEnemyBase, then switchToEnemyBase;
 * with an enemy loaded, initializeAssetStateTransition totals lootable resources, deducts the
 * attack cost and records starting health for the medal formulas. Local settings live in
 * userPreferences, while server preferences are properties saved on a command center's asset, so a
 * command center must be placed before they are used.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.UserAssetInitializer;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveBossStaticCombatActor;
import com.draviria.animaltown.db.AllianceRaid;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DailyNewsItem;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GameTip;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.LevelReward;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserDataWrapper;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.LevelUpTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.ResourceActivityTaskType;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.notifications.CustomNotificationManager;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.SalePromoPopUp;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.InsufficientAttackCost;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.BaseLockPopUp;
import com.draviria.animaltown.ui.popups.BossWarningPopup;
import com.draviria.animaltown.ui.popups.BundlePackPopUp;
import com.draviria.animaltown.ui.popups.DailyBonusPopup;
import com.draviria.animaltown.ui.popups.EndAttackVictoryDefeatPopup;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.GlobalConflictPopUp;
import com.draviria.animaltown.ui.popups.LevelupPopup;
import com.draviria.animaltown.ui.popups.NewAttackPreperationPopup;
import com.draviria.animaltown.ui.popups.NoEnemyAvailablePopUp;
import com.draviria.animaltown.ui.tournament.TournamentRewardDetails;
import com.draviria.animaltown.util.PositionModel;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameServer;
import com.draviria.backend.ServerAction;
import com.draviria.backend.Utility;
import com.draviria.events.UserDetail;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.GameActions;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Each constant names one preference key. The getValue and setValue pairs read and write the
     * device-local userPreferences, while the setServerPreference and getServerPreference
     * overloads of User use the same key on the command center asset. The suffix is a field of the
     * enum constant itself, so once setSuffix is called it stays attached to that constant for
     * every later call until it is set again, and null restores the plain key.
     */
    public enum UserPreferenceName {

        SHIELD_DEACTIVATION_WARNING,
        AUTO_PROTECTION,
        STARRED_MISSION_NUMBERS,
        LAST_COMPLETED_MISSION,
        UNITS_KILLED_DETAIL_IN_COMBAT,
        DEBRIS_GENERATION_EPOCH_TIME,
        UNLOCKED_MISSIONS,
        WON_MISSIONS,
        CHAT_BANNED_TIME,
        LAST_LE_COMPLETED_MISSION,
        ATTACK_COUNT,
        LAST_ATTACK_TIME,
        BOSS_CHICKLET_COUNT,
        BOSS_LAST_CHICKLET_UPDATED_TIME,
        AW_KILLING_STREAK,
        AW_NEXT_WAR_START_TIME,
        TICKETS_COUNT,
        ENF_ATTACK_COUNT,
        ENF_LOGIN_TIME,
        ACTIVE_PROTECTION_LIST;

        private String suffix = null;

        public UserPreferenceName setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * The key is the constant's name, or the name and suffix joined by an underscore, passed
         * through Utility.toLowerCase. For example, ATTACK_COUNT with suffix "x" gives the
         * lowercased form of "ATTACK_COUNT_x". Without a suffix, only the name is used.
         */
        private String getName() {
            return suffix == null ? com.draviria.animaltown.util.Utility.toLowerCase(this.name()) : com.draviria.animaltown.util.Utility.toLowerCase(this.name() + "_" + suffix);
        }

        public boolean getValue(boolean defaultVal) {
            return User.getBooleanPreference(getName(), defaultVal);
        }

        public void setValue(boolean value) {
            User.setPreference(getName(), value);
        }

        public void setValue(String value) {
            User.setPreference(getName(), value);
        }

        public void setValue(long value) {
            User.setPreference(getName(), value);
        }

        public long getValue(long defaultValue) {
            return User.getPreference(getName(), defaultValue);
        }

        public String getValue(String defaultValue) {
            return User.getPreference(getName(), defaultValue);
        }
    }

    /**
     * This is the last asset or helper id handed out. Ids are expected to start with the digits of
     * the user id, because getRelativeId subtracts userId times INCREMENT_ID_MULTIPLIER and
     * setMaxUserAssetId keeps only ids whose decimal form starts with the user id.
     */
    private static long nextUserAssetOrHelperId;
    private static final int INCREMENT_ID_MULTIPLIER = 1000000;

    /**
     * This stays null until getUserId loads it from preferences or from the server, and onExit
     * sets it back to null. isUserInitialized treats a null value as "not logged in".
     */
    private static String userId = null;

    /**
     * This is the server payload for the current user. initializeServerEpochTime,
     * initializeUserLevels, updateUserBonusData, updateUserStats, resetNextUserAssetOrHelperId and
     * startQuestSystem all read it, so it must be set before any of them run. onExit clears it.
     */
    public static UserDataWrapper userDataWrapper = null;

    /**
     * These are the units taking part in the current attack. initializeAndCheckCombatAssets
     * rebuilds the list, isNextAttacKPossible removes units that have died, and
     * switchToCurrentBase and onExit empty it.
     */
    public static List<UserAsset> combatAssets = new ArrayList<UserAsset>();
    
    /**
     * This snapshot of combatAssets is taken at attack start only when
     * NEW_DEAD_UNIT_IMPLEMENTATION is not 1. getDeadUnitMap then counts its damaged entries as
     * units to regenerate.
     */
    private static List<UserAsset> initialUserCombatAssets = new ArrayList<UserAsset>();

    /**
     * Maps a collectable id to the number the player holds, kept in key order by the TreeMap.
     * reduceCollectableCount removes an entry once it reaches zero, so an id that is absent reads
     * as 0 through getCollectableCount.
     */
    private static Map<String, Integer> collectables = new TreeMap<String, Integer>();

    /**
     * For each resource, this holds the level reached. nextLevelMap holds the level after it, or
     * null at the top. checkLevelUp starts its walk from nextLevelMap, and getLevel returns 1 for
     * a resource that has no entry.
     */
    public static Map<DbResource.Resource, Level> currentLevelMap = new HashMap<DbResource.Resource, Level>();
    public static Map<DbResource.Resource, Level> nextLevelMap = new HashMap<DbResource.Resource, Level>();

    public static Map<String, String> profaneWordsMap = new HashMap<String, String>();

    public static UserPreference userPreferences;
    public static UserDailyBonus userDailyBonus=null;
    public static UserDailyNews userDailyNews=null;

    /**
     * This is the command center placed most recently, which is the enemy's while an enemy base is
     * loaded. getServerPrefUserAsset(false) reads preferences from it.
     */
    public static CommandCenter commandCenter;

    /**
     * This is set only in base mode, so while an enemy base is loaded it still points at the
     * player's own command center. All server preferences without an ofUser flag are stored on
     * this actor's asset.
     */
    public static CommandCenter userCommandCenter;

    private static String userTownName = "Kiwi";

    private static String baseName = "Kiwi";

    private static final Array<String> loadedEnemies = new Array<String>();

    /**
     * This caches the current sale plan item. getSalePlanItem fills it on first use, and
     * disposeOnFinish clears it so the next session looks it up again.
     */
    private static PlanItem salePlanItem;

    /**
     * When UPDATE_MARKET is false, the server is not used and fixed starting resources, level 1 XP
     * and daily-news items are seeded locally. The daily bonus times are set to 90000 seconds (25
     * * 60 * 60) before the current server time. The position models are built in either case.
     */
    public static void initialize() {
        secondBorderActorPositionModel = new PositionModel(Config.SECOND_BORDER_IMAGE_COUNT);
        baseTilesPositionModel = new PositionModel(Arrays.asList(Config.BASETILE_INDEX_LIST), Arrays.asList(Config.BASETILE_INDEX_PERCENTAGE_LIST));
        if (!ServerConfig.UPDATE_MARKET) {
            initializeResource(DbResource.Resource.XP, 0);
            initializeResource(DbResource.Resource.MEDAL,0);
            initializeResource(DbResource.Resource.STEEL, 2500);
            initializeResource(DbResource.Resource.FUEL, 5);
		    initializeResource(DbResource.Resource.GOLD,20);
			initializeResource(DbResource.Resource.SUPPLY,10);
			initializeCollectables(1,1,1,1);
            initializeUserDailyBonus(com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer()-25*60*60,com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer()-25*60*60,2);
            initializeUserDailyNews();
            initializeLevels();
        }
    }

    /**
     * Only base mode is clamped. A resource with no entry counts as 0, and only resources marked
     * limited are lowered. For example, a limited resource with a max of 5000 and a count of 6200
     * is set to 5000. The resource bar is refreshed only if the UI stage exists.
     */
    public static void putResourceLimits() {
        if (Config.isBaseMode()) {
            for (DbResource.Resource r : DbResource.Resource.values()) {
                Integer count = resources.get(r);
                if (count == null) {
                    count = 0;
                }
                if (r.isLimited() && count > r.getMaxLimit()) {
                    resources.put(r, r.getMaxLimit());
                }
            }
            if (KiwiGame.uiStage != null)
                KiwiGame.uiStage.updateResources();
        }
    }

    /**
     * commandCenter follows whichever command center was placed last, whereas userCommandCenter is
     * updated only in base mode. This keeps server preferences on the player's own command center
     * while an enemy base is loaded.
     */
    public static void onActorPlacement(MyPlaceableActor actor) {
        if (actor instanceof CommandCenter) {
            User.commandCenter = (CommandCenter)actor;
            if (Config.isBaseMode()) {
                User.userCommandCenter = (CommandCenter)actor;
            }
        }
    }

    /**
     * Returns whether at least one non-powerup unit can attack. In an enemy base the lists are
     * left alone and true is returned. Otherwise the list is rebuilt from the combat category
     * after deleteExtraUnits has dropped units over the supply cap. A powerup is added to the list
     * but does not make the result true, so a player who holds only powerups gets false.
     */
    public static boolean initializeAndCheckCombatAssets() {
        boolean isCombatActorExist;
        if (User.isEnemyUser()) {
            isCombatActorExist = true;
        } else {
            //removes all deleted actors.
            combatAssets.clear();
            deleteExtraUnits();
            isCombatActorExist = false;
            AssetCategory combatCategory = AssetCategory.getCategory(Config.AssetCategoryName.COMBAT);
            List<UserAsset> allCombatAssets = UserAsset.getUserAssetForCategory(combatCategory);
            if (allCombatAssets != null) {
                for (UserAsset combatAsset : allCombatAssets) {
                    // Because && binds tighter than ||, this means: an attacking actor with health
                    // above 0, or any powerup, and in either case not sitting in a research center
                    // and in its asset's last state.
                    if ((combatAsset.associatedActor instanceof AttackingCombatActor && combatAsset.associatedActor.getHealth() > 0 || combatAsset.getAsset().isPowerup()) && !combatAsset.hasProperty("researchcenter") && combatAsset.getState().isLastState()) {
                        User.combatAssets.add(combatAsset);
                        if (!combatAsset.getAsset().isPowerup()) {
                            isCombatActorExist = true;
                        }
                    }
                }
            }
            // When the new dead-unit handling is off, the chosen units are copied into the
            // snapshot that getDeadUnitMap later scans for damage.
            if (GameParameter.GameParam.NEW_DEAD_UNIT_IMPLEMENTATION.getIntValue(0) != 1) {
                User.getInitialUserCombatAssets().clear();
                User.getInitialUserCombatAssets().addAll(combatAssets);
            }
        }
        return isCombatActorExist;
    }

    /**
     * Returns false in enemy mode whatever the lists hold. Otherwise it returns true if the daily
     * bonus, tournament or inbox reward list has any entry.
     */
    public static boolean isAnyRewardInInventory(){		
      boolean isAnyReward =false;		
      if(!Config.isEnemyMode()){
        if( User.userDailyBonusRewardsList.size() > 0){		
          isAnyReward = true;
        }else if(User.userTournamentRewardsList.size() > 0){		
          isAnyReward = true;		
        }else if(User.userInboxRewardsList.size() > 0){		
          isAnyReward = true;		
        }
      }
      return isAnyReward;		
    }

    /**
     * userId must be numeric or Long.parseLong throws. For example, with user id 42 and absolute
     * id 42000017, the result is 42000017 - 42 * 1000000 = 17. The result is cast to int.
     */
    public static int getRelativeId(long absoluteId) {
    	return (int)(absoluteId - Long.parseLong(userId) * INCREMENT_ID_MULTIPLIER);
    }
    
    public static int getGamePlayNotificationId(long absoluteId) {
    	return CustomNotificationManager.GAME_PLAY_MULTIPLIER + getRelativeId(absoluteId);
    }

    /**
     * This is synchronized so that two callers can't receive the same id. The new maximum is
     * written straight to preferences through setMaxUserAssetId, so ids keep counting up after a
     * restart. For example, if the last id was 42000017, this returns and stores 42000018.
     */
    public static synchronized long getNextUserAssetOrHelperId(){
        long maxUserAssetId=nextUserAssetOrHelperId+1;
        nextUserAssetOrHelperId=maxUserAssetId;
        setMaxUserAssetId(maxUserAssetId);
        return maxUserAssetId;
    }

    /**
     * Starts from the server's recorded maximum, then takes the larger of that and the locally
     * stored maximum, after resetMaxUserAssetId has discarded a stored value that belongs to
     * another user. For example, with server 42000010 and local 42000018, counting continues from
     * 42000018, so ids issued offline are not reused.
     */
    public static synchronized void resetNextUserAssetOrHelperId() {
        nextUserAssetOrHelperId = userDataWrapper.maxUserAssetIdOnServer;
        resetMaxUserAssetId();
        long maxUserAssetOrHelperIdAtClient = User.getMaxUserAssetId();
        if (nextUserAssetOrHelperId < maxUserAssetOrHelperIdAtClient) {
            nextUserAssetOrHelperId = maxUserAssetOrHelperIdAtClient;
        }
    }

    /**
     * A stored maximum whose digits do not begin with the current user id belongs to a different
     * account and is removed. A value of 0, which means nothing was stored, is left alone.
     * getUserId may contact the server if the id is not loaded yet.
     */
    public static void resetMaxUserAssetId(){
        if (!isEnemyUser()) {
            long maxUserAssetOrHelperIdAtClient = User.getMaxUserAssetId();
            if (maxUserAssetOrHelperIdAtClient != 0 && !(""+ maxUserAssetOrHelperIdAtClient).startsWith(getUserId())) {
                User.userPreferences.remove(Config.MAX_USER_ASSET_ID);
            }
        }
    }

    /**
     * Returns 0 when nothing is stored and also whenever an enemy is loaded, so enemy assets never
     * read or raise the player's counter. A stored value that is not numeric makes Long.parseLong
     * throw.
     */
    public static long getMaxUserAssetId(){
        String maxUserAssetId=User.userPreferences.getString(Config.MAX_USER_ASSET_ID);
        return (maxUserAssetId==null || isEnemyUser()) ? 0 : Long.parseLong(maxUserAssetId);
    }

    /**
     * Outside an enemy base, an id that does not start with the current user id's digits removes
     * the stored value instead of saving it, so only ids in this user's range are kept.
     */
    public static void  setMaxUserAssetId(Long maxUserAssetId){
        if (!isEnemyUser()) {
            if (!(""+ maxUserAssetId).startsWith(getUserId())) {
                User.userPreferences.remove(Config.MAX_USER_ASSET_ID);
            } else {
                User.userPreferences.put(Config.MAX_USER_ASSET_ID,maxUserAssetId.toString());
            }
        }
    }

    /**
     * Device elapsed time captured together with the server epoch at session start.
     * getSessionStartEpochTimeOnServer returns this instead of the server epoch when UPDATE_MARKET
     * is false.
     */
    private static long elapsedTimeAtSessionStart;

    private static long serverEpochTimeAtSessionStart;

    /**
     * When the session time difference was last sent. Only the getter and setter below touch it
     * here.
     */
    private static long elapsedTimeAtSessionDiffSent;

    public static PositionModel secondBorderActorPositionModel;

    public static PositionModel baseTilesPositionModel;

    private static Tournament tournament;

    /**
     * Runs only if the payload carries a server epoch. The device elapsed time is captured at the
     * same moment, so the two values describe one instant.
     */
    public static void initializeServerEpochTime() {
        if (User.userDataWrapper.serverEpochTimeAtSessionStart != null) {
            serverEpochTimeAtSessionStart =  User.userDataWrapper.serverEpochTimeAtSessionStart;

            setElapsedTimeAtSessionStart(KiwiGame.deviceApp.getElapsedTime());
        }
    }

    public static TournamentRewardDetails[] tournamentRewardDetails;

    /**
     * The bonus object is created once and reused on later calls. The third argument is stored as
     * the retention day count.
     */
    public static void initializeUserDailyBonus(long lastAppPlayedTime,long lastBonusShowTime,int miniGameOdds){
        if(userDailyBonus==null){
            userDailyBonus=new UserDailyBonus();
        }
        userDailyBonus.setLastAppPlayedTime(lastAppPlayedTime);
        userDailyBonus.setLastBonusShowedTime(lastBonusShowTime);
        userDailyBonus.setRetentionDayCount(miniGameOdds);
    }

    public static void initializeUserDailyNews(){
    List<DailyNewsItem> itemList=AssetHelper.getAllDailyNewsItems();
        userDailyNews= new UserDailyNews(itemList);
    }

    /**
     * Sets the XP level to 1 from local level data. This is used only by the offline setup in
     * initialize.
     */
    public static void initializeLevels() {
        setLevel(DbResource.Resource.XP, 1);

    }

    /**
     * The level comes from the payload. The level object for level + 1 becomes the next level, and
     * GameActions is told the level. A level number with no matching level object would leave
     * xpLevel null and fail on xpLevel.level.
     */
    public static void initializeUserLevels() {
        int xplevel = User.userDataWrapper.userLevel;
        Level xpLevel = AssetHelper.getLevelObject(xplevel, DbResource.Resource.XP, true);
        User.currentLevelMap.put(DbResource.Resource.XP, xpLevel);
        Level nextLevel = AssetHelper.getLevelObject(xpLevel.level + 1, DbResource.Resource.XP, true);
        User.nextLevelMap.put(DbResource.Resource.XP, nextLevel);
        GameActions.setLevel(xpLevel.level);
    }

    /**
     * Replaces any bonus object made by initializeUserDailyBonus with the server's own object,
     * then builds its item list.
     */
    public static void updateUserBonusData() {
        userDailyBonus = User.userDataWrapper.userDailyBonus;
        userDailyBonus.initializeDailyBonusItems();
    }

    /**
     * Runs after the assets are loaded. It sorts them, registers special actors, resumes or
     * finishes timed state changes, re-adds unit supply and, with an enemy loaded, totals the
     * resources that can be looted. It then caps the loot, settles training and either checks
     * level-up (base mode) or deducts the attack cost before recording base health.
     * userAssetIdMap's values are copied into a list so that sorting does not touch the map.
     */
    public static void initializeAssetStateTransition() {
        Collection<UserAsset> uAssets = UserAssetInitializer.userAssetIdMap.values();
        List<UserAsset> userAssets = new ArrayList<UserAsset>(uAssets);
        // Helpers come before buildings and buildings before units; meta assets come before units.
        Collections.sort(userAssets, new Comparator<UserAsset>() {
            @Override
            public int compare(UserAsset u1, UserAsset u2) {
                if (u1.isMetaAsset() && !u2.isMetaAsset() && u2.getAsset().isUnit()) {
                    return -1;
                }
                if (!u1.isMetaAsset() && u1.getAsset().isUnit() && u2.isMetaAsset()) {
                    return 1;
                }
                if (u1.getAsset().isUnit() && u2.getAsset().isBuilding()) {
                    return 1;
                }
                if (u1.getAsset().isBuilding() && u2.getAsset().isUnit()) {
                    return -1;
                }
                if (u1.getAsset().isUnit() && u2.getAsset().isHelper()) {
                    return 1;
                }
                if (u1.getAsset().isHelper() && u2.getAsset().isUnit()) {
                    return -1;
                }
                if (u1.getAsset().isBuilding() && u2.getAsset().isHelper()) {
                    return 1;
                }
                if (u1.getAsset().isHelper() && u2.getAsset().isBuilding()) {
                    return -1;
                }
                // Pairs the rules above don't cover, such as two buildings, two helpers, or two
                // meta assets, compare equal. Collections.sort is stable, so those keep the order
                // in which the map's values were copied.
                return 0;
            }
        });
        // The loot and medal totals are reset before summing. Without this, figures from the
        // previously loaded base would be added to the new ones.
        fuelAvailableToLoot = 0;
        steelAvailableToLoot = 0;
        crystalAvailableToLoot = 0;
        maxMedalToLoose = 0;
        maxMedalToWin = 0;
        for (UserAsset uasset : userAssets) {
            MyPlaceableActor actor = uasset.getAssociatedActor();
            // Assets with no actor on the stage are skipped entirely, so they are neither
            // registered, resumed nor counted for loot.
            if (actor == null) {
                continue;
            }
            if (uasset.getAsset().isUnitGenerator()) {
                UnitGenerator.addUnitGenerator((UnitGenerator) actor);
            }
            if (uasset.getAsset().isResearchCenter()) {
                ResearchCenter.addResearchCenter((ResearchCenter) actor);
            }
            if (uasset.hasProperty("trainingcenter")) {
                UnitGenerator.setUnderTrainingActor(actor);
            }
            if (uasset.hasProperty("rallyflag") && actor instanceof RallyFlagActor) {
                UnitGenerator.setRallyFlagActor((RallyFlagActor) actor);
            }
            // Faction bases skip timed transitions. A transition whose full duration has passed is
            // completed at once, except in base mode for a non-meta unit, which falls to the else
            // branch. For example, with an activity started 300 s ago and a duration of 240 s, a
            // building completes, while a trained unit in the player's base only has its timer
            // updated.
            if (!isEnemyFactionUser() && uasset.canTransition() && uasset.isInTransition()) {
                actor.assignHelperIfUnderTransaction();
                actor.initializeStateTransitions();
                if (uasset.hasProperty("researchcenter")) {
                    ResearchCenter.setUnderResearchActor(actor);
                }
                if (!uasset.hasProperty("under_repair")) {
                    long timeDiff = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer() - uasset.getActivityStartTime();
                    long activityDuration = uasset.getStateActivityDuration();
                    if (timeDiff >= activityDuration && (!Config.isBaseMode() || uasset.isMetaAsset() || !uasset.getAsset().isUnit())) {
                        actor.setUnderTransition(true);
                        actor.completeStateTransitionAtGameStart();
                    } else {
                        // Automatic activities are not restarted here. Only the status timer below
                        // is moved forward for them.
                        if (!uasset.getNextActivity().isAuto()) {
                            actor.startStateTransitionAtGameStart();
                        }
                        if (actor.activityStatus != null) {
                            // timeDiff is cast to int before being multiplied, so the timer
                            // receives milliseconds. For example, 300 s becomes 300000.
                            actor.activityStatus.updateTimer((int) timeDiff * 1000);
                        }
                    }
                }
            } else if (uasset.hasProperty("researchcenter")) {
                ResearchCenter.setUnderResearchActor(actor);
            }
            // Only the player's own finished units take part here. A fresh difference map is
            // passed in and then dropped, so nothing from it is applied to resources at this
            // point.
            if (!isEnemyUser() && uasset.getAsset().isUnit() && uasset.getState().isLastState()) {
                uasset.updateSupplyCount(getNewResourceDifferenceMap(), true);
            }
            // Only actors with health above 0 add loot. A command center adds fuel, steel and
            // crystal, resource generators add only fuel or steel, and storages add fuel, steel or
            // crystal, depending on their resource.
            if (isEnemyUser() && actor.getHealth() > 0) {
                if (actor instanceof CommandCenter) {
                    CommandCenter ccActor = (CommandCenter) actor;
                    fuelAvailableToLoot += ccActor.getEnemyResourceLooted(DbResource.Resource.FUEL, true);
                    steelAvailableToLoot += ccActor.getEnemyResourceLooted(DbResource.Resource.STEEL, true);
                    crystalAvailableToLoot += ccActor.getEnemyResourceLooted(DbResource.Resource.CRYSTAL, true);
                } else if (actor instanceof ResourceGeneratingActor) {
                    ResourceGeneratingActor rgActor = (ResourceGeneratingActor) actor;
                    switch (rgActor.getResource()) {
                        case FUEL:
                            fuelAvailableToLoot += rgActor.getEnemyResourceLooted(true);
                            break;
                        case STEEL:
                            steelAvailableToLoot += rgActor.getEnemyResourceLooted(true);
                            break;
                        default:
                            break;
                    }
                } else if (actor instanceof StorageActor) {
                    StorageActor sActor = (StorageActor) actor;
                    switch (sActor.getResource()) {
                        case FUEL:
                            fuelAvailableToLoot += sActor.getEnemyResourceLooted(true);
                            break;
                        case STEEL:
                            steelAvailableToLoot += sActor.getEnemyResourceLooted(true);
                            break;
                        case CRYSTAL:
                            crystalAvailableToLoot += sActor.getEnemyResourceLooted(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Steel and fuel totals are cut to the loot limit, while crystal is left uncapped. For
        // example, a steel sum of 12000 with a limit of 8000 becomes 8000.
        steelAvailableToLoot = Math.min(steelAvailableToLoot, AssetHelper.getLootLimit(DbResource.Resource.STEEL));
        fuelAvailableToLoot = Math.min(fuelAvailableToLoot, AssetHelper.getLootLimit(DbResource.Resource.FUEL));
        if (!isEnemyUser()) {
            UnitGenerator.updateSupplyCount();
        }
        UnitGenerator.completePendingTrainingOnStart();
        // In base mode, XP is rechecked for a level-up and state transitions are switched on. In
        // any other mode, the attack cost is charged. deductAttackCost returns at once in visit
        // mode.
        if (Config.isBaseMode()) {
            checkLevelUp(DbResource.Resource.XP);
            Config.enableStateTransitions = true;
        } else {
            deductAttackCost();
        }
        updateInitialBaseHealth();
    }

    /**
     * Records the starting health only when an enemy is loaded. The medal range is computed for
     * full damage (1.0) and for no damage (0.0) and then shown in the pre-attack stats. State
     * transitions stay off until switchToCurrentBase turns them back on.
     */
    public static void updateInitialBaseHealth() {
        float percentageHealth = updatePercentageBaseHealth();
        if (isEnemyUser()) {
            Config.enableStateTransitions = false;
            initialPercentageHealth = percentageHealth;
            maxMedalToWin = getMedalsWon(1.0f, initialPercentageHealth);
            maxMedalToLoose = getMedalsWon(0.0f, initialPercentageHealth);
            KiwiGame.uiStage.getActiveEnemyModeHud().updatePreAttackStatsWidget();
        }
    }

    /**
     * Each cost is a configured fraction of the resource's max. For example, 0.05 * a max of 20000
     * gives 1000. The map returned is the shared attackCostMap, so the next call clears and
     * refills the same object.
     */
    private static Map<DbResource.Resource, Integer> getAttackCost() {
        Map<DbResource.Resource, Integer> costMap = getAttackCostMap();
        Float fuelPercentage = GameParameter.GameParam.PERCENTAGE_ATTACK_FUEL_COST.getFloatValue();
        Float steelPercentage = GameParameter.GameParam.PERCENTAGE_ATTACK_STEEL_COST.getFloatValue();
        costMap.put(DbResource.Resource.FUEL, Math.round(fuelPercentage * DbResource.Resource.FUEL.getMaxLimit()));
        costMap.put(DbResource.Resource.STEEL, Math.round(steelPercentage * DbResource.Resource.STEEL.getMaxLimit()));
        return costMap;
    }

    private static Map<DbResource.Resource, Integer> getAttackCostMap() {
        attackCostMap.clear();
        return attackCostMap;
    }

    /**
     * An attack's cost leaves the player's own steel and fuel and is reported as spent; a player who
     * can't pay it is shown InsufficientAttackCost, whose button returns to the base.
     */
    private static void deductAttackCost() {
        // Visit mode costs nothing. Each resource is checked in turn, and the first shortfall
        // shows its popup and returns before any deduction is applied or sent to the server.
        // Charges go to the player's own counts (isUser true), even though an enemy base is
        // loaded.
        if (Config.isVisitMode()) {
            return;
        }
        Map<DbResource.Resource, Integer> cost = getAttackCost();
        Map<DbResource.Resource, Integer> resourcesDifference = getNewResourceDifferenceMap();
        for (DbResource.Resource resource : cost.keySet()) {
            if (getUserResourceCount(resource) < cost.get(resource)) {
                PopupGroup.addPopUp(new InsufficientAttackCost(resource));
                return;
            }
            resourcesDifference.put(resource, -cost.get(resource));
        }
        updateUserResourceCountInEnemyBase(resourcesDifference);
        ServerApi.investResources(BIEvents.InvestSource.ATTACK, resourcesDifference, null);
    }

    public static AllianceRaid[] allianceRaidLogs;

    public static Integer userRank;

    public static String userShard;

    public static Config.UserStatus userStatus;

    public static long userStatusUpdateTime;

    public static List<UserAlliance> allianceGlobalLeaderBoardList = new ArrayList<UserAlliance>();

    public static List<UserAlliance> allianceLocalLeaderBoardList = new ArrayList<UserAlliance>();

    public static List<UserAlliance> allianceTournamentLeaderBoardList = new ArrayList<UserAlliance>();
    
    public static List<UserAlliance> allianceWarLeaderBoardList= new ArrayList<UserAlliance>();

    public static List<AllianceWar.AllianceWarLog> allianceWarWinnerLogs =null;

    public static UserAlliance getUserAlliance() {
        return userAlliance;
    }

    public static boolean hasAlliance() {
        return userAlliance != null;
    }

    public static void setUserAlliance(UserAlliance userAlliance) {
        User.userAlliance = userAlliance;
    }

    public static void setUserAlliance(int allianceid) {
        User.userAlliance = new UserAlliance();
        User.userAlliance.setAllianceId(allianceid);
    }

    /**
     * Shows the not-enough-XP popup as a side effect when the XP level is below the PvP minimum.
     */
    public static boolean isUserExperienceEnough() {
        boolean isEnough = false;
        if (getLevel(DbResource.Resource.XP) < AssetHelper.getMinLevelForPvP()) {
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NOT_ENOUGH_XP.getText(), UiText.NOT_ENOUGh_XP_MESSAGE.getText(), WidgetId.NOT_ATTACK_ENEMY_BUTTON));
        } else {
            isEnough = true;
        }
        return isEnough;
    }

    public static List<UserTournamentReward> userTournamentRewardsList = new ArrayList<UserTournamentReward>();
    public static List<UserDailyBonusReward> userDailyBonusRewardsList = new ArrayList<UserDailyBonusReward>();
    public static ArrayList<UserInboxReward> userInboxRewardsList = new ArrayList<UserInboxReward>();

    public static Map<BIEvents.RewardSource, List<GenericReward>> rewardsMapFromEnemyBase= new HashMap<BIEvents.RewardSource, List<GenericReward>>();

    public static AllianceHQ allianceHQ = null;

    public static List<UserNeighbour> userfactions = new ArrayList<UserNeighbour>();
    private static UserAlliance userAlliance;
    /**
     * These are the running loot totals for the current attack. lastResourceLooted holds the
     * totals as of the last getDiffLootedResources call, and hasLootedResources compares the two
     * maps.
     */
    private static Map<DbResource.Resource, Integer> resourceLooted = new HashMap<DbResource.Resource, Integer>();
    private static Map<DbResource.Resource, Integer> lastResourceLooted = new HashMap<DbResource.Resource, Integer>();

    public static Map<Asset, String> userUnitsLostMap = new HashMap<Asset, String>();

    public static Map<Asset, String> enemyUnitsLostMap = new HashMap<Asset, String>();
    public static int enemyFuelLooted = 0;
    public static int enemySteelLooted = 0;

    public static int enemyMedalLooted = 0;

    private static List<UserOtherKiwiGame> otherGames = null;

    private static String terms = null;

    public static List<UserAttackedLogs> userAttackedLogs = new ArrayList<UserAttackedLogs>();

    public static List<UserAttackedLogs> userAttackLogs = new ArrayList<UserAttackedLogs>();

    public static Array<UserNeighbour> attackLogEnemyUsers = new Array<UserNeighbour>();

    public static Array<UserNeighbour> attackedLogEnemyUsers = new Array<UserNeighbour>();

    public static List<UserNeighbour> globalLeaderBoardList = null;

    public static List<UserNeighbour> localLeaderBoardList = new ArrayList<UserNeighbour>();

    public static List<UserAllianceRequestLog> userAllianceRequestLogs = new ArrayList<UserAllianceRequestLog>();

    public static List<UserPlan> userPlans = new ArrayList<UserPlan>();

    private static Set<String> seenQuests = new HashSet<String>();
    /**
     * These are the player's own resource counts. The enemy's counts live on userEnemy, and
     * getResourceCount chooses between the two.
     */
    private static Map<DbResource.Resource, Integer> resources = new Utility.ObfuscatedIntegerMap<DbResource.Resource>();
    public static int houseCount = 0;
    public static boolean commandCenterDestroyed = false;
    private static AllianceWar.UserPowerStat userPowerStat = new AllianceWar.UserPowerStat();
    private static List<UnitRequest> unitRequests = new ArrayList<UnitRequest>();
    public static Vector2 trainedActorRallyPoint = new Vector2(100, 100);

    /**
     * A non-null value means an enemy base is the loaded base. An id starting with "faction" marks
     * a faction base, and one starting with "faction_boss" marks a boss.
     */
    private static String enemyUserId = null;
    private static String enemyLevel = null;
    private static UserNeighbour userEnemy;

    private static String prevEnemyUserId = null;
    private static String prevEnemyUserShard = null;
    public static int fuelAvailableToLoot=0;
	public static int steelAvailableToLoot=0;
	public static int crystalAvailableToLoot=0;
	public static int maxMedalToWin = 0;
	public static int maxMedalToLoose =0;
	
	private static float initialPercentageHealth;
	private static UserBossRaidDetail userBossRaidDetail = null;
	public static List<UserBossRaidDetail> userBossRaidLeaderboardList = new ArrayList<UserBossRaidDetail>();

	private static DefensiveBossStaticCombatActor bossActor=null;

	public static  UpgradableActor currentMissionMetaActor;

	private static Mission currentMission = null;

	private static Map<DbResource.Resource, Integer> attackCostMap = new HashMap<DbResource.Resource, Integer>();

	
	/**
	 * This is an ordered queue of enemy ids for a chain of attacks.
	 * navigateToEnemyBase(switchmode, ids) refills it and takes the first id, navigateAttackChain
	 * takes the next one, and getNextEnemyInAttackChain looks at the head without removing it.
	 */
	private static Array<String> attackChain = new Array<String>(true, 4);

    public static boolean isEnemyUser() {
        return enemyUserId != null;
    }

    public static String getEnemyUserId() {
        return enemyUserId;
    }

    public static void setEnemyUser(String userid) {
    	enemyUserId =  userid;
    }

    public static UserNeighbour getUserEnemy() {
        return userEnemy;
    }

    public static void setUserEnemy(UserNeighbour userEnemy) {
        User.userEnemy=userEnemy;
    }

    public static boolean isInEnemyBase() {
        return isEnemyUser() && userEnemy!=null;
    }

    /**
     * Reports enemy mode whenever an enemy base is actually loaded, even if Config's mode says
     * otherwise.
     */
    public static boolean isEnemyMode(){
        return isInEnemyBase()? true : Config.isEnemyMode();
    }

    public static String getPrevEnemyUserId() {
        return prevEnemyUserId;
    }

    /**
     * Faction ids are never recorded. A mode that does not update the enemy then clears the value
     * again, and that second check runs last, so it overrides the first assignment.
     */
    public static void setPrevEnemyUserId(String prevEnemyUserId) {
        if (!isEnemyFactionUser()) {
            User.prevEnemyUserId = prevEnemyUserId;
        }
        if (!Config.getCurrentSwitchMode().isUpdateEnemy()) {
            User.prevEnemyUserId = null;
        }
    }

    public static boolean isSettingPreviousEnemyOfflineRequired() {
        return prevEnemyUserId != null;
    }

    public static boolean isEnemyFactionUser() {
        return isEnemyUser() && isEnemyFactionUser(enemyUserId);
    }

    /**
     * Every boss id also starts with "faction", so every boss is also a faction user.
     */
    public static boolean isEnemyBoss() {
        return isEnemyFactionUser() && enemyUserId != null && enemyUserId.startsWith("faction_boss");
    }

    /**
     * Only a non-null id that starts with "faction" counts, so a null id is treated as a player.
     */
    public static boolean isEnemyFactionUser(String userId) {
        return userId != null && userId.startsWith("faction");
    }

    /**
     * Returns the amount actually taken. A loot limit of -1 means no cap. Otherwise the amount is
     * reduced so the attack's total stays within the limit. For example, with a limit of 1000, 900
     * already looted and an attempt of 250, min(0, 1000 - 900 - 250) = -150, so 100 is taken and
     * the total reaches 1000. When deductFromEnemy is set, the neighbour's stock drops by that
     * amount and the fuel and steel totals grow.
     */
    public static int addResourceLooted(DbResource.Resource resource, int looted, boolean deductFromEnemy, MyPlaceableActor actor) {
        Integer quantity = resourceLooted.get(resource);
        if (quantity == null) {
            quantity = 0;
        }
        if (AssetHelper.getLootLimit(resource) != -1) {	
        	looted+=(Math.min(0, AssetHelper.getLootLimit(resource) - quantity - looted));
		}
        resourceLooted.put(resource, quantity + looted);
        if (deductFromEnemy) {
            UserNeighbour neighbor = getUserEnemy();
            neighbor.setResourceQuantity(resource, neighbor.getResourceQuantity(resource) - looted);
            if (resource == DbResource.Resource.FUEL) {
                enemyFuelLooted += looted;
            }
            if (resource == DbResource.Resource.STEEL) {
                enemySteelLooted += looted;
            }
        }
        if (actor != null) {
            BIEvents.addAttackLoot(resource, actor.userAsset.getAsset().id, looted);
        }
        return looted;
    }

    public static Map<DbResource.Resource, Integer> getLootedResources() {
        return resourceLooted;
    }

    /**
     * Returns only the loot gained since the previous call and moves the snapshot forward. For
     * example, with a previous total of 300 and a current one of 450, the result is 150. Medals
     * may come out negative, while other resources are floored at 0.
     */
    @Deprecated
    public static Map<DbResource.Resource, Integer> getDiffLootedResources() {
    	Map<DbResource.Resource, Integer> diffResourceMap = getNewResourceDifferenceMap();
    	Integer lastValue = 0, currentValue = 0;
        for (DbResource.Resource resource : DbResource.Resource.values()) {
        	 lastValue = 0; currentValue = 0;
        	if (lastResourceLooted.get(resource) != null)
        		lastValue=lastResourceLooted.get(resource);
        	if (resourceLooted.get(resource) != null)
        		currentValue=resourceLooted.get(resource);
        	if (resource.equals(DbResource.Resource.MEDAL)){
            	diffResourceMap.put(resource, currentValue-lastValue);
        	} else {
        		diffResourceMap.put(resource, Math.max(currentValue-lastValue, 0));
        	}
        	lastResourceLooted.put(resource, currentValue);
        }
        return diffResourceMap;
    }
    
    public static void clearResourceLooted(){
    	resourceLooted.clear();
    }

    /**
     * Compares the two maps without moving the snapshot, so calling this does not change what
     * getDiffLootedResources returns. intValue() compares the numbers rather than Integer
     * identities.
     */
    public static boolean hasLootedResources() {
    	boolean hasLooted = false;
    	Integer lastValue = 0, currentValue = 0;
        for (DbResource.Resource resource : DbResource.Resource.values()) {
        	 lastValue = 0; currentValue = 0;
        	if (lastResourceLooted.get(resource) != null)
        		lastValue=lastResourceLooted.get(resource);
        	if (resourceLooted.get(resource) != null)
        		currentValue=resourceLooted.get(resource);
        	if (lastValue.intValue() != currentValue.intValue()){
        		hasLooted = true;
        		break;
        	}
        }
        return hasLooted;
    }

    /**
     * Returns the current health as a fraction of total base health, or 0 when the total is 0. The
     * value is saved to the server except for faction bases. In enemy mode the HUD gets the
     * percentage rounded up, for example 0.423 becomes 43.
     */
    public static float updatePercentageBaseHealth() {
        float initialBaseHealth = UserAsset.getCurrentBaseHealth();
        float totalBaseHealth = UserAsset.getTotalBaseHealth();
        float percentage = 0;
        if (totalBaseHealth != 0) {
            percentage = initialBaseHealth / totalBaseHealth;
        }
        if (!isEnemyFactionUser ()) {
            ServerApi.savePercentageHealth(percentage, KiwiGame.gameStage);
        }
        if(isEnemyMode()) {
        	KiwiGame.uiStage.getCombatSelectionMenu().setInitialEnemyMaxHealth(totalBaseHealth);
        	KiwiGame.uiStage.getCombatSelectionMenu().setCurrentEnemyHealth(initialBaseHealth);
        	int percentInitialHealth = (int) Math.ceil(percentage * 100);
			KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHPProgressBar(percentInitialHealth);
        }
        return percentage;
    }

    public static float getInitialPercentageHealth() {
        return initialPercentageHealth;
    }

    /**
     * getResourceCount(MEDAL) is the enemy's count when an enemy base is loaded, and the call with
     * true is the player's own. So winProbability = 1 / (1 + e^((enemy - own) / 400)), which is
     * 0.5 when the counts are equal and about 0.269 when the enemy has 400 more. For example, with
     * a win threshold of 0.5, damage of 1.0 and p = 0.5, the result is round(1 * 50 * 0.5) = 25,
     * plus round(25 * 0.2) = 5 from a 0.2 bonus multiplier, then times a starting health of 0.8
     * gives 24.
     */
    public static int getMedalsWon(float percentHealthDamaged, float initialPercentageHealth) {
        Float difference = (getResourceCount(DbResource.Resource.MEDAL)- getResourceCount(DbResource.Resource.MEDAL, true) ) / 400f;
        float winProbability = (float) (1 / (1 + Math.exp(difference)));
        int medalsWon = 0;
        float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
        if (percentHealthDamaged >= winPercentage) {
            medalsWon = Math.round(((percentHealthDamaged - winPercentage) / (1 - winPercentage)) * 50f * (1 - winProbability));
            medalsWon += Math.round((float) medalsWon * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue());
        } else {
            // Below the threshold the result is negative. For example, with damage of 0.25, a
            // threshold of 0.5 and p = 0.5, round(50 * (0.5 - 1) * 0.5) = round(-12.5) = -12,
            // because Math.round rounds halves upward.
            medalsWon = Math.round(50f * ((percentHealthDamaged / winPercentage) - 1) * winProbability);
        }
        medalsWon = Math.round(medalsWon * initialPercentageHealth);
        
        if (Config.isENFMode()) {
        	medalsWon = Math.min(medalsWon, AssetHelper.getLootLimit(DbResource.Resource.MEDAL));
        }
        return medalsWon;
    }
    
    /**
     * This caches the win probability for getMedalsWonDuringAttack so it is computed once per
     * attack. navigateToEnemyBase, switchToEnemyBase, disposeOnFinish and onExit set it back to
     * null.
     */
    private static Float winProbability = null;
    
    /**
     * Unlike getMedalsWon, the bonus here depends on commandCenterDestroyed. A gain grows by the
     * bonus, while a loss has the bonus's size added back, which shrinks it. For example, -10 with
     * a multiplier of 0.2 becomes -10 + 2 = -8 before scaling by the starting health.
     */
    public static int getMedalsWonDuringAttack(float percentHealthDamaged) {
    	if (winProbability == null) {
	        Float difference = (getResourceCount(DbResource.Resource.MEDAL)- getResourceCount(DbResource.Resource.MEDAL, true) ) / 400f;
	        winProbability = (float) (1 / (1 + Math.exp(difference)));
    	}
        int medalsWon = 0;
        float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
        if (percentHealthDamaged >= winPercentage) {
            medalsWon = Math.round(((percentHealthDamaged - winPercentage) / (1 - winPercentage)) * 50f * (1 - winProbability));
        } else {
            medalsWon = Math.round(50f * ((percentHealthDamaged / winPercentage) - 1) * winProbability);
        }
        
        if (commandCenterDestroyed) {
            if(medalsWon>0) {
        	    medalsWon += Math.round((float) medalsWon * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue());
        	} else { 
        		medalsWon += Math.abs(Math.round((float) medalsWon * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()));
        	}
        }
        medalsWon = Math.round(medalsWon * initialPercentageHealth);
        
        if (Config.isENFMode()) {
        	medalsWon = Math.min(medalsWon, AssetHelper.getLootLimit(DbResource.Resource.MEDAL));
        }
        return medalsWon;
    }

    /**
     * Settles medals at the end of an attack. Damage is measured against the starting health, so
     * with a start of 0.8 and 0.2 left, the damage is 1 - 0.2 / 0.8 = 0.75. A defender whose
     * health falls below the protection threshold gets auto protection, unless a forced guided
     * task is running.
     */
    public static int updateMedalsWon() {
        float percentageHealth = updatePercentageBaseHealth();

        if (!isEnemyFactionUser ()) {
            if (Config.getCurrentSwitchMode().isUpdateEnemy()) {
                if (percentageHealth < AssetHelper.getProtectionHealthThreshold() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
                    giveEnemyProtection();
                }
            }
        }

        float initialPercentageHealth = getInitialPercentageHealth();
        float percentHealthDamaged = 1 - (percentageHealth / initialPercentageHealth);

        int medalsWon = getMedalsWon(percentHealthDamaged, initialPercentageHealth);

        // On a win, the defender loses the amount without its bonus. For example, 30 with a bonus
        // of 0.2 gives -round(30 / 1.2) = -25. The attacker keeps the bonus only if the command
        // center fell; otherwise a gain is cut back the same way to 25.
        int medalsForDefender = -medalsWon;
        float winPercentage = GameParameter.GameParam.WIN_PERCENTAGE.getFloatValue();
        if (percentHealthDamaged >= winPercentage) {
            medalsForDefender = -Math.round(medalsWon/(GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue() + 1));
        }

        if (!commandCenterDestroyed) {
        	if(medalsWon>0) {
                medalsWon = Math.round(medalsWon/(GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue() + 1));
            }
        } else {
        	if (medalsWon < 0) {
        		medalsWon += Math.abs(Math.round((float) medalsWon * GameParameter.GameParam.BONUS_MULTIPLIER.getFloatValue()));
        	}
        }

        // The defender cannot lose more medals than they hold. Here getResourceCount reads the
        // enemy's count, and updateResourceCount with isUser false changes the enemy's count, not
        // the player's.
        if(medalsForDefender<0 && getResourceCount(DbResource.Resource.MEDAL)>=0) {
            medalsForDefender=Math.max(medalsForDefender,-getResourceCount(DbResource.Resource.MEDAL));
        }
        User.updateResourceCount(DbResource.Resource.MEDAL, medalsForDefender);
        enemyMedalLooted = -medalsForDefender;
        
        if (Config.isENFMode()) {
        	medalsWon = Math.min(medalsWon, AssetHelper.getLootLimit(DbResource.Resource.MEDAL));
        }
        return medalsWon;
    }

    /**
     * Does nothing in base mode. The flag is written with ofUser false, so it lands on
     * commandCenter, which is the enemy's command center while an enemy base is loaded.
     */
    public static void giveEnemyProtection() {
        if (!Config.isBaseMode()) {
            ServerApi.setUserUnderProtectionOnServer(AssetHelper.getProtectionTimeOutInSecs(), ProtectionItem.ProtectionSource.AUTO, null);
            User.setServerPreference(UserPreferenceName.AUTO_PROTECTION, 1, false);
        }
    }

    public static void toggleAutoProtection(boolean enable) {
        setServerPreference(UserPreferenceName.AUTO_PROTECTION, enable ? 1 : 0);
    }

    /**
     * The flag is cleared before the server call, and only if auto protection is currently set.
     */
    public static void removeAutoProtection() {
        if (isUnderAutoProtection()) {
            toggleAutoProtection(false);

            ServerApi.removeUserProtection();
        }
    }

    public static boolean isUnderAutoProtection() {
        return getServerPreference(UserPreferenceName.AUTO_PROTECTION, 0) == 1;
    }

    public static boolean isUnderProtection() {
        return userStatus == Config.UserStatus.UNDERPROTECTION;
    }

    /**
     * While protection is active, the shield timer gets the seconds left, for example
     * userStatusUpdateTime 5000 at server time 4400 gives 600. In base mode, an auto-protection
     * flag that outlived its protection is removed. Once protection ends, the shown flag resets so
     * the popup can appear for the next protection period.
     */
    public static void activateShieldIfRequired() {
        if(User.isUnderProtection() && userStatusUpdateTime >com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer()) {
            KiwiGame.uiStage.protectionShield.updateProtectionTimer((int)(userStatusUpdateTime -com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer()));
            showShieldActivePopUp();
        }
        if (Config.isBaseMode() && !isUnderProtection() && isUnderAutoProtection()) {
            removeAutoProtection();
        }
        if (!isUnderProtection()) {
            userPreferences.put("shield_active_shown", false);
        }


    }

    public static void showShieldActivePopUp() {

        // Shows at most once per protection period, only on a fresh launch in the player's base
        // and when no guided task holds focus.
        if(isUnderProtection() && KiwiGame.isFreshLaunch() && Config.isBaseMode() && !KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() && !userPreferences.getBoolean("shield_active_shown")) {

            GenericCharacterMessagePopup userProtectionPopUp = new GenericCharacterMessagePopup(UiText.SHIELD_ACTIVE.getText(), UiText.SHIELD_DETAIL_POPUP_TEXT.getText(), WidgetId.BASE_UNDER_PROTECTION_BUTTON, WidgetId.PROTECTION_ON_POPUP, true);
            PopupGroup.addPopUp(userProtectionPopUp);
            userPreferences.put("shield_active_shown", true);
        }
    }

    /**
     * Returns true when the base can't be entered or used. That happens when the loaded enemy is
     * the player, the player is blocked (isUserBlocked shows its own popup), the player is under
     * attack, or a player enemy is not offline. Each popup is added only if it is not already
     * open. When none of these apply, a leftover lock popup is stashed. Faction bases are never
     * locked.
     */
    public static boolean isBaseLocked() {
        boolean isLocked = false;
        if (!isEnemyFactionUser()) {
            if (Config.isBaseMode() || Config.getCurrentSwitchMode().isUpdateEnemy()) {
                if (isInEnemyBase() && User.getUserEnemy() != null && User.getUserEnemy().getUserId().equals(getUserId())) {
                    if (PopupGroup.findPopUp(WidgetId.NO_ENEMY_AVAILABLE_POPUP) == null) {
                        NoEnemyAvailablePopUp noenemyavailablepopup = new NoEnemyAvailablePopUp(WidgetId.NO_ENEMY_AVAILABLE_POPUP);
                        PopupGroup.addPopUp(noenemyavailablepopup);
                    }
                    isLocked = true;
                } else if (!isEnemyUser() && isUserBlocked()) {
                    isLocked = true;
                } else if (!isEnemyUser() && User.userStatus == Config.UserStatus.UNDERATTACK) {
                    if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) == null) {
                        BaseLockPopUp userBaseLockPopUp = new BaseLockPopUp(User.userStatus, WidgetId.BASE_LOCK_POPUP, true);
                        PopupGroup.addPopUp(userBaseLockPopUp);
                    }
                    isLocked = true;
                } else if (User.isEnemyUser() && getUserEnemy() != null && getUserEnemy().getStatus() != Config.UserStatus.OFFLINE.ordinal()) {
                    if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) == null) {
                        // The enemy's status is stored as an ordinal, so it indexes
                        // UserStatus.values() to rebuild the enum for the popup.
                        BaseLockPopUp enemyBaseLockPopUp = new BaseLockPopUp(Config.UserStatus.values()[getUserEnemy().getStatus()], WidgetId.BASE_LOCK_POPUP, false);
                        PopupGroup.addPopUp(enemyBaseLockPopUp);
                    }
                    isLocked = true;
                } else {
                    if (PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP) != null) {
                        PopupGroup.findPopUp(WidgetId.BASE_LOCK_POPUP).stash();
                    }
                }
            }
        }
        return isLocked;
    }

    /**
     * userIds must hold at least one id, since the first is removed at once and an empty array
     * makes removeIndex fail. The remaining ids stay queued for navigateAttackChain.
     */
    public static void navigateToEnemyBase(Config.SwitchMode switchmode, String[] userIds) {
    	attackChain.clear();
    	attackChain.addAll(userIds);
    	
    	navigateToEnemyBase(attackChain.removeIndex(0), switchmode, false);
    }
    
    public static String getNextEnemyInAttackChain() {
    	return (attackChain.size > 0) ? attackChain.first() : null;
    }
    
    public static void navigateAttackChain(Config.SwitchMode switchmode) {
    	navigateToEnemyBase(attackChain.removeIndex(0), switchmode, false);
    }

    /**
     * Each navigation clears the command-center flag and the cached win probability, so medals are
     * worked out fresh. Visits switch straight away. An attack needs a usable unit; from the
     * player's own base without a forced task it first shows a preparation popup carrying the id
     * and mode. Otherwise it switches at once.
     */
    public static void navigateToEnemyBase(String userid, Config.SwitchMode switchmode, boolean isShowNewAttackPopup) {
        commandCenterDestroyed = false;
        winProbability = null;
        if (switchmode == Config.SwitchMode.ENEMY_VISIT) {
            switchToEnemyBase(userid, switchmode);
        } else {
            if (!initializeAndCheckCombatAssets()) {
                PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_UNITS_AVAILABLE.getText(), UiText.NO_UNITS_MESSAGE.getText(), WidgetId.INSUFFICIENT_UNITS_FOR_ATTACK_BUTTON));
            } else {
                if (!User.isInEnemyBase() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
                    Object[] objectArr = { userid, switchmode };
                    if (switchmode.equals(Config.SwitchMode.ENEMY_MATCHMAKING) && isShowNewAttackPopup) {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(NewAttackPreperationPopup.class, objectArr, String.class, com.draviria.animaltown.Config.SwitchMode.class));
                    } else {
                        PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(AttackPreperationPopup.class, objectArr, String.class, com.draviria.animaltown.Config.SwitchMode.class));
                    }
                } else {
                    switchToEnemyBase(userid, switchmode);
                }
            }
        }
    }

    /**
     * Returns true whenever tips are allowed, even if no tip text exists for the type. It returns
     * false on a first-time play or during a forced task.
     */
    public static boolean showGameTip(GameTip.GameTipType type) {
        boolean shown = false;
        if(!KiwiGame.deviceApp.isFirstTimePlay() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
            String tip = GameTip.getRandomTip(type);
            if (tip != null) {
                KiwiGame.getInstance().getLoadingScreen().showLoadingDesc(tip);
            }
            shown = true;
        }
        return shown;
    }

    /**
     * A blocked player stops here. Protection is dropped only when leaving the player's own base
     * in a mode that removes it. Faction ids always use ENEMY_FACTION mode whatever mode was
     * passed. The mode and enemy id are set before switchLocation is called, and visible popups
     * are stashed last.
     */
    public static void switchToEnemyBase(String userid, Config.SwitchMode switchmode){
        if (!isEnemyFactionUser(userid)) {
            if (isUserBlocked()) {
                return;
            } else {
                if (switchmode.isRemoveProtection() && !isInEnemyBase()) {
                    removeAutoProtection();
                }
            }
        } else {
            switchmode = Config.SwitchMode.ENEMY_FACTION;
        }
        Config.setCurrentSwitchMode(switchmode);
        winProbability = null;
        User.setEnemyUser(userid);
        Config.currentCombatMode = Config.CombatMode.SELECTION;
        Config.IS_WORLD_ENABLED=true;
        KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
        Config.TEST_MODE_ATTACK=false;
        KiwiGame.gameStage.baseTileGroup.activate(false,false);
        showGameTip(GameTip.GameTipType.ENEMY);
        PopupGroup.getInstance().stashAllVisiblePopUps();


    }

    /**
     * setPrevEnemyDetails must run before setEnemyUser(null), because it reads the enemy id and
     * the enemy's shard that the following lines clear.
     */
    public static void switchToCurrentBase(){
        combatAssets.clear();
        loadedEnemies.clear();
        setCurrentMissionMetaActor(null);
        setPrevEnemyDetails();
        setEnemyUser(null);
        setUserEnemy(null);
        Config.currentCombatMode = Config.CombatMode.NONE;
        Config.setCurrentSwitchMode(Config.SwitchMode.USER);
        Config.enableStateTransitions = true;
        Config.TEST_MODE_ATTACK = false;
        KiwiGame.deviceApp.switchLocation(GameLocation.DEFAULT);
        KiwiGame.gameStage.showBoundaries(false);
        User.setCurrentMission(null);
        showGameTip(GameTip.GameTipType.BASE);
        PopupGroup.getInstance().stashAllVisiblePopUps();
    }

    /**
     * The previous enemy is forgotten when the mode does not update the enemy, or when the enemy
     * was the player.
     */
    public static void setPrevEnemyDetails() {
        setPrevEnemyUserId(getEnemyUserId());
        if(User.getUserEnemy()!=null) {
            setPrevEnemyUserShard(User.getUserEnemy().getShard());
        } else {
            setPrevEnemyUserShard(null);
        }
        if (!Config.getCurrentSwitchMode().isUpdateEnemy() || getUserId().equals(getEnemyUserId())) {
            setPrevEnemyUserId(null);
            setPrevEnemyUserShard(null);
        }
    }

    public static void setPrevEnemyUserShard(String shard) {
        prevEnemyUserShard = shard;
    }

    public static Tournament getTournament() {
        return tournament;
    }

    public static void setTournament(Tournament tournament) {
        User.tournament = tournament;
    }

    /**
     * Uses the same win probability as the medal formulas, as a percentage. Equal medal counts
     * give 50.
     */
    public static Integer getPercentageDamageForVictory() {
        Float difference = (getResourceCount(DbResource.Resource.MEDAL)- getResourceCount(DbResource.Resource.MEDAL, true)) / 400f;
        float winProbability = (float) (1 / (1 + Math.exp(difference)));
        return Math.round(100 * winProbability);
    }

    /**
     * The popup arguments are the title and two flags. A failed mission uses the failure title
     * with the first flag true, and success swaps in the completion title and clears it. A true
     * result tells afterWin and afterDefeat to skip their generic popup.
     */
    private static boolean checkMission() {
        boolean missionChecked = false;
        Mission mission = User.getCurrentMission();
        if (mission != null) {
            Object[] objectArr = { UiText.MISSION_FAILED.getText(), true, false };
            if (mission.check()) {
                objectArr[0] = UiText.MISSION_COMPLETE.getText().toUpperCase() + "!";
                objectArr[1] = false;
            }
            PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(EndAttackVictoryDefeatPopup.class, objectArr, String.class, Boolean.class, Boolean.class));
            missionChecked = true;
        }
        return missionChecked;
    }


    /**
     * ENEMY_ATTACK_WIN is sent only for player bases. ATTACK_WIN is sent twice, once on its own
     * and once with the enemy id.
     */
    public static void afterWin() {
        if (!checkMission()) {
            if (!isEnemyFactionUser ()) {
                GameEventTask.notifyAction(GameEvent.ENEMY_ATTACK_WIN);
            }

            PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(EndAttackVictoryDefeatPopup.class, new Object[] { UiText.VICTORY.getText(), false, true }, String.class, Boolean.class, Boolean.class));
            GameEventTask.notifyAction(GameEvent.ATTACK_WIN);
            GameEventTask.notifyAction(GameEvent.ATTACK_WIN, getEnemyUserId());
        }

    }

    public static void afterDefeat() {
        if (!checkMission()) {
            PopupGroup.addPopUp((PopUp) IntlObjGeneratorFactory.getIntlPopupObj(EndAttackVictoryDefeatPopup.class, new Object[] { UiText.DEFEAT.getText(), true, true }, String.class, Boolean.class, Boolean.class));
        }
    }

    /**
     * Collects sound names only while an enemy is loaded. Units add combat and select sounds, and
     * buildings add their explosion sound.
     */
    public static void initilizePostInitSoundNames(UserAsset uAsset) {
        if(User.isEnemyUser()) {
            if(uAsset.getAsset().isUnit()) {
                SoundList.addPostInitSoundNames(uAsset.getAsset().getCombatAssetSoundName());
                String sound = uAsset.getAsset().getSelectSoundAssetName();
                if (sound != null) {
                    SoundList.addSelectSoundNames(sound);
                }
            }
            else if(uAsset.getAsset().isBuilding()) {
                SoundList.addPostInitSoundNames(uAsset.getExplosionSoundName());
            }

        }
    }

    public static String getBaseName() {
        return baseName;
    }

    public static void setBaseName(String baseName) {
        User.baseName = baseName;
    }

    public static void setCurrentMission(Mission mission) {
        currentMission = mission;
    }

    public static Mission getCurrentMission() {
        return currentMission;
    }

    public static boolean isUserInitialized() {
        return userId != null && userPreferences != null;
    }
    
    /**
     * Any answer from the profanity check other than "pass" counts as profane.
     */
    public static boolean isProfane(String text) {
        return !com.draviria.animaltown.util.Utility.isTextProfane(text, profaneWordsMap).equals("pass");
    }

    /**
     * Replaces the whole list with the server's array. A null array makes the loop throw.
     */
    public static void setUnitRequests(UnitRequest[] unitRequests) {
        User.unitRequests.clear();
        for (UnitRequest req : unitRequests) {
            User.unitRequests.add(req);
        }
    }

    public static List<UnitRequest> getUnitRequests() {
        return unitRequests;
    }

    /**
     * Ids are compared as strings, so the numeric id is turned into text first.
     */
    public static UnitRequest findUnitRequestById(String unitRequestId) {
        UnitRequest request;
        for (Iterator<UnitRequest> iterator = unitRequests.iterator(); iterator.hasNext();) {
            request = iterator.next();
            if (("" + request.id).equals(unitRequestId)) {
                return request;
            }
        }
        return null;
    }

    /**
     * A unit counts as unlocked when its first state's dependencies are met at 1. Powerups are
     * left out.
     */
    public static List<Asset> getUnLockedUnits() {
        List<Asset> assets = new ArrayList<Asset>();
        for (Asset asset : AssetHelper.getCombatAssets()) {
            if (!asset.isPowerup() && asset.getFirstState().dependenciesMet(1)) {
                assets.add(asset);
            }
        }
        return assets;
    }

    public static String getPrevEnemyUserShard() {
        return prevEnemyUserShard;
    }

    /**
     * Units with zero health are collected first and removed after the loop, which avoids changing
     * combatAssets while iterating over it. Living units refresh their properties. Units with no
     * actor stay in the list but do not make the result true, and neither do powerups.
     */
    public static boolean isNextAttacKPossible() {
        boolean isPossible=false;
        List<UserAsset> destroyedCombatAsset=new ArrayList<UserAsset>();
        for(Iterator<UserAsset> iterator=combatAssets.iterator();iterator.hasNext();){
            UserAsset userasset=iterator.next();
            if(userasset.associatedActor!=null){
                if(userasset.associatedActor.getHealth()==0)
                    destroyedCombatAsset.add(userasset);
                if(userasset.associatedActor!=null && userasset.associatedActor.getHealth()>0){
                    userasset.updateUserAssetPropertiesFromProperties();
                    if(!userasset.getAsset().isPowerup())
                      isPossible=true;
                }
            }
        }
        for(Iterator<UserAsset> iterator=destroyedCombatAsset.iterator();iterator.hasNext();){
            UserAsset destroyedAsset=iterator.next();
            combatAssets.remove(destroyedAsset);
        }
        return isPossible;
    }

    /**
     * Each entry is "count:level". The count adds up dead units of one asset, and the level is
     * that of the last one seen. For example, two dead level-3 units and then a level-5 one give
     * "3:5".
     */
    public static void updateUserUnitsLostMap(){
        userUnitsLostMap.clear();
        for(Iterator<UserAsset> iterator=combatAssets.iterator();iterator.hasNext();){
            UserAsset userasset=iterator.next();
            if(userasset.associatedActor!=null && userasset.associatedActor.getHealth()==0){
                int level=userasset.getLevel();
                if(userUnitsLostMap.get(userasset.getAsset())==null)
                    userUnitsLostMap.put(userasset.getAsset(),1+":"+level);
                else {
                    String currentPayload=userUnitsLostMap.get(userasset.getAsset());
                    String newPayload=currentPayload.substring(0,currentPayload.indexOf(":"));
                    int i=Integer.parseInt(newPayload);
                    i=i+1;
                    newPayload=i+":"+level;
                    userUnitsLostMap.put(userasset.getAsset(),newPayload);
                }
            }
        }
    }

    /**
     * Scans every state bucket for enemy units. Any damaged unit counts, not only dead ones, and
     * entries use the same "count:level" format as the player's map.
     */
    public static void updateEnemyUnitsLostMap(){
        enemyUnitsLostMap.clear();
        for(Iterator<AssetState> iterator=UserAsset.assetStateMap.keySet().iterator();iterator.hasNext();){
            AssetState state=iterator.next();
            for(Iterator<UserAsset> userAssetIterator= UserAsset.assetStateMap.get(state).iterator();userAssetIterator.hasNext();){
                UserAsset userAsset=userAssetIterator.next();
                if(userAsset.isEnemyAsset() && userAsset.getAsset().isUnit() && userAsset.associatedActor != null && userAsset.associatedActor.isDamaged()) {
                    int level = userAsset.getLevel();
                    if (enemyUnitsLostMap.get(userAsset.getAsset()) == null)
                        enemyUnitsLostMap.put(userAsset.getAsset(), 1 + ":" + level);
                    else {
                        String currentPayload = enemyUnitsLostMap.get(userAsset.getAsset());
                        String newPayload = currentPayload.substring(0, currentPayload.indexOf(":"));
                        int i = Integer.parseInt(newPayload);
                        i = i + 1;
                        newPayload = i + ":" + level;
                        enemyUnitsLostMap.put(userAsset.getAsset(), newPayload);
                    }
                }
            }
        }
    }

    /**
     * Leaves out powerups that were never used (no actor, or still at full health). All other
     * combat assets are kept.
     */
    public static List<UserAsset> getAttackLogUnits(){
        List<UserAsset> newCombatUnitlist = new ArrayList<UserAsset>();
        for(Iterator<UserAsset> iterator=User.combatAssets.iterator();iterator.hasNext();){
            UserAsset combatUserAsset=iterator.next();
            if(!(combatUserAsset.getAsset().isPowerup() &&(combatUserAsset.getAssociatedActor()==null || combatUserAsset.getAssociatedActor().isCompleteHealth())))
                newCombatUnitlist.add(combatUserAsset);
        }
        return newCombatUnitlist;
    }

    public static class InvalidDataException extends Exception {
        public InvalidDataException(String msg) {
            super(msg);
        }
    }

    public static AllianceWar.UserPowerStat getUserPowerStat() {
        return userPowerStat;
    }

    public static void setUserPowerStat(AllianceWar.UserPowerStat userPowerStat) {
        User.userPowerStat = userPowerStat;
    }

    private static UserAlliance enemyAlliance;

    public static UserAlliance getEnemyAlliance() {
        return enemyAlliance;
    }

    public static void setEnemyAlliance(UserAlliance enemyAlliance) {
        User.enemyAlliance = enemyAlliance;
    }

    /**
     * Shows the blocked popup on every call that finds the player blocked, so callers that check
     * repeatedly may show it repeatedly.
     */
    public static boolean isUserBlocked() {
        boolean isBlocked = false;
        if (User.userStatus == Config.UserStatus.BLOCKED) {
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.BLOCKED_TITLE.getText(), UiText.BLOCKED_TEXT.getText(), WidgetId.TERMS_BUTTON, UiText.OK_TEXT.getText(), null, false));
            isBlocked = true;
        }
        return isBlocked;
    }

    /**
     * The plan is offered only after the bundle show duration has passed since
     * plan_last_time_shown_at, which is in server seconds and defaults to "0". The scheduled popup
     * checks the plan and base mode again when it fires, because either may have changed in
     * between.
     */
    public static void checkAndShowStarterPack() {
        KiwiGame.uiStage.getActiveModeMenu().updateHud();
        Plan plan = Plan.getStarterPackPlan();
        if (plan != null) {
            if(plan.shouldShowBundlePlan()) {
                long currentTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
                long starterPackLastShownTime = Long.parseLong(User.userPreferences.getString("plan_last_time_shown_at", "0"));
                if (starterPackLastShownTime < (currentTime - AssetHelper.getBundleShowDuration())) {
                    PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup(500) {
                        @Override
                        public void showPopup() {
                            if (!User.isEnemyUser() && Plan.getStarterPackPlan() != null && Plan.getStarterPackPlan().shouldShowBundlePlan()) {
                                BundlePackPopUp bundlePackPopUp = IntlObjGeneratorFactory.getIntlPopupObj(BundlePackPopUp.class, new Object[] { WidgetId.BUNDLE_PACK_POPUP, Plan.getStarterPackPlan() }, WidgetId.class, Plan.class);
                                PopupGroup.addPopUp(bundlePackPopUp);
                            }
                        }
                    });
                }
            }
        }
    }
    
    public static void setInitialUserCombatAssets(List<UserAsset> initialUserCombatAssets) {
        User.initialUserCombatAssets = initialUserCombatAssets;
    }

    public static List<UserAsset> getInitialUserCombatAssets() {
        return initialUserCombatAssets;
    }

    public static List<UserAsset> getNonAllianceAssets(List<UserAsset> assets) {
        List<UserAsset> nonallianceAssets = new ArrayList<UserAsset>();

        for (UserAsset userAsset : assets) {
                if (!userAsset.isUnitFromAlliance()){
                    nonallianceAssets.add(userAsset);
                }
            }

        return nonallianceAssets;
    }

    public static List<UserAsset> getAllianceAssets(Array<AttackingCombatActor> actors) {
        List<UserAsset> allianceAssets = new ArrayList<UserAsset>();
        for (AttackingCombatActor actor : actors) {
            if (actor.userAsset.isUnitFromAlliance()) {
                allianceAssets.add(actor.userAsset);
            }
        }
        return allianceAssets;
    }

    public static List<UserAsset> getAllianceAssets(List<UserAsset> assets) {
        List<UserAsset> allianceAssets = new ArrayList<UserAsset>();
        for (UserAsset userAsset : assets) {
            if (userAsset.isUnitFromAlliance()) {
                allianceAssets.add(userAsset);
            }
        }
        return allianceAssets;
    }
    
    /**
     * Uses the device clock in seconds, not server time. The popup shows once SALE_POPUP_FREQUENCY
     * seconds (3600 by default) have passed, and the plan is reloaded so the popup shows current
     * plan data.
     */
    public static void checkAndShowSalesPopup() {
        if(!User.isEnemyUser() && !KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask()) {
            long lastShownTime = getPreference("lastSalePopupShownTime",0);
            if ((System.currentTimeMillis() / 1000L) - lastShownTime > GameParameter.GameParam.SALE_POPUP_FREQUENCY.getIntValue(3600)) {
                PlanItem planItem = User.getSalePlanItem();
                if (planItem != null) {
                    planItem.setPlan(AssetHelper.getPlanById(planItem.getPlan().id));
                    SalePromoPopUp salePromo = IntlObjGeneratorFactory.getIntlPopupObj(SalePromoPopUp.class,new Object[]{planItem},PlanItem.class);
                    PopupGroup.addPopUp(salePromo);
                    setPreference("lastSalePopupShownTime", System.currentTimeMillis() / 1000L);
                }
            }
        }
    }

    /**
     * A null result is not cached, so each call looks for a sale again until one exists.
     */
    public static PlanItem getSalePlanItem() {
        if(salePlanItem == null) {
            salePlanItem = AssetHelper.getCurrentSalePlanItem();
            if(salePlanItem != null) {
                salePlanItem.setPlan(AssetHelper.getPlanById(salePlanItem.getPlan().id));
            }
        }
        return salePlanItem;
    }
    public static void updateLastLoadedAppVersion() {
        User.setPreference("lastLoadedAppVersion", User.userPreferences.getAppVersion());
        User.setPreference("lastMarketVersion", MarketVersion.getMarketVersion());
    }

    public static void setCurrentMissionMetaActor(UpgradableActor metaActor) {
        currentMissionMetaActor = metaActor;
    }

    public static MyPlaceableActor getCurrentMissionMetaActor() {
        return currentMissionMetaActor;
    }

    /**
     * Adds up the "supply" property of finished, non-meta units. ofUser picks the player's units
     * or everyone else's, for example enemy or dummy defenders when counting for
     * generateDummyDefensiveUnits.
     */
    public static int getCombatSupply(boolean ofUser) {
        int currentSupply = 0;
        for(Iterator<AssetState> iterator1= UserAsset.assetStateMap.keySet().iterator();iterator1.hasNext();){
            AssetState state=iterator1.next();
            for(Iterator<UserAsset> iterator=UserAsset.assetStateMap.get(state).iterator();iterator.hasNext();){
                UserAsset userAsset=iterator.next();
                if (ofUser && userAsset.isUserAsset() || !ofUser && !userAsset.isUserAsset()) {
                    if (userAsset.getAsset().isUnit() && !userAsset.isMetaAsset() && userAsset.getState().isLastState()) {
                        int assetSupply = userAsset.getAsset().getIntProperty("supply", 0);
                        currentSupply += assetSupply;
                    }
                }
            }

        }
        return currentSupply;
    }

    /**
     * Units are kept in list order until the cap (MAX_UNIT_SUPPLY, 200 by default) would be
     * passed, and each unit that would pass it is deleted on the server. For example, with
     * supplies 50, 50, 80, 40 and 20, the first three keep 180, 40 is deleted because 220 > 200,
     * and 20 is kept, reaching 200.
     */
    public static void deleteExtraUnits() {
        if(GameParameter.GameParam.DELETE_EXTRA_ASSETS.getIntValue(0) == 1) {
            int currentSupply = 0;
            int assetSupply = 0;
            List<UserAsset> uAssetTobeRemoved = new ArrayList<UserAsset>();
            Map<DbResource.Resource, Integer> resourceMap = getNewResourceDifferenceMap();
            List<UserAsset> totalunits = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.COMBAT));
            if (totalunits != null) {
                for (Iterator<UserAsset> iterator = totalunits.iterator(); iterator.hasNext(); ) {
                    UserAsset userAsset = iterator.next();
                    if (userAsset.isUserAsset() && userAsset.getAsset().isUnit() && !userAsset.isMetaAsset() && userAsset.getState().isLastState()) {
                        assetSupply = userAsset.getAsset().getIntProperty("supply", 0);
                        if ((assetSupply + currentSupply) > GameParameter.GameParam.MAX_UNIT_SUPPLY.getIntValue(200)) {
                            uAssetTobeRemoved.add(userAsset);
                            // The shared map's SUPPLY entry is reset for each deleted unit. Supply
                            // is given back only for the player's own units, never more than the
                            // current supply count, while alliance units return none.
                            resourceMap.put(DbResource.Resource.SUPPLY, 0);
                            assetSupply = Math.min(getResourceCount(DbResource.Resource.SUPPLY), assetSupply);
                            if(!userAsset.isUnitFromAlliance()) {
                                resourceMap.put(DbResource.Resource.SUPPLY, -assetSupply);
                            }
                            ServerApi.deleteAsset(userAsset, null, resourceMap, BIEvents.DeleteSource.EXTRA_UNIT);
                            updateResourceCount(resourceMap);
                        } else {
                            currentSupply += assetSupply;
                            assetSupply = 0;
                        }
                    }
                }
                // Actors are removed from the stage after the scan, once every unit has been
                // judged.
                for (Iterator<UserAsset> iterator = uAssetTobeRemoved.iterator(); iterator.hasNext(); ) {
                    UserAsset uAssetRemove = iterator.next();
                    if (uAssetRemove.associatedActor != null) {
                        KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
                    }
                }
            }
        }
    }
    
    /**
     * ENF_UNITS_MAP is parsed as "assetId:count" pairs separated by commas. Ids with no asset are
     * skipped. A copy that would pass the supply cap is skipped, but later, smaller units can
     * still fit.
     */
    public static void generateDummyDefensiveUnits() {
    	int currentSupply = getCombatSupply(false);
    	if (currentSupply < GameParameter.GameParam.MAX_UNIT_SUPPLY.getIntValue(200)) {
    		String unitsMap =  GameParameter.GameParam.ENF_UNITS_MAP.getValue();
    		if (unitsMap != null) {
    			String[] units = unitsMap.split(",");
    			for (String s : units) {
    				String[] unitDetails = s.split(":");
    				Asset asset = AssetHelper.getAsset(unitDetails[0]);
    				if (asset != null) {
	    				for (int count = 0; count < Integer.parseInt(unitDetails[1]); count++) {
	    					if ((asset.getIntProperty("supply", 0) + currentSupply) > GameParameter.GameParam.MAX_UNIT_SUPPLY.getIntValue(200)) {
	    						continue;
	    					} else {
	    						Asset.getDummyActor(asset);
	    						currentSupply += asset.getIntProperty("supply", 0); 
	    					}
	    				}
    				}
    			}
    		}
    	}
    }

    /**
     * Any non-empty value of the parameter turns on the second security mode. A failed lookup
     * leaves the flag as an empty string, which turns it off.
     */
    public static void initializeSecurity (String key) {
        String newSecurityFlag = "";
        try {
            newSecurityFlag = GameParameter.GameParam.SECURITY_V2_ENABLED.getValue();
        } catch (Exception e) {
        }
        Utilities.initializeSecurityKey(key, newSecurityFlag != null && !newSecurityFlag.equals(""));
    }
    
    /**
     * Once ENF_USER_RESET_TIME seconds (86400 by default) have passed since the stored login time,
     * the time is set to now and the attack count to 0. For example, stored 1000 and now 90000
     * gives 90000 > 87400, so it resets.
     */
    public static void resetRaidAttackCount() {
        long currentTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
        int resetTime = GameParameter.GameParam.ENF_USER_RESET_TIME.getIntValue(86400);
        int prevLoginTime = getServerPreference(UserPreferenceName.ENF_LOGIN_TIME, 0);
        if (currentTime > (prevLoginTime + resetTime)) {
            setServerPreference(UserPreferenceName.ENF_LOGIN_TIME, Long.toString(currentTime));
            setServerPreference(UserPreferenceName.ENF_ATTACK_COUNT, 0);
        }
    }

    /**
     * Runs deleteExtraUnits first, so calling this can delete units. Only the player's own
     * finished, non-meta, non-dummy units are returned. The flags choose whether damaged units and
     * alliance gifts are included.
     */
    public static List<UserAsset> getAllUnits(boolean includeDamagedUnits, boolean includeGiftedUnits) {
        deleteExtraUnits();
        List<UserAsset> validUnits = new ArrayList<UserAsset>();
        List<UserAsset> totalunits = UserAsset.getUserAssetForCategory(AssetCategory.getCategory(Config.AssetCategoryName.COMBAT));
        if (totalunits != null) {
            for (UserAsset unit : totalunits) {
            	if (!unit.isMetaAsset() && unit.getState().isLastState() && !unit.isDummyAsset() && unit.isUserAsset() &&
            			(includeDamagedUnits || unit.associatedActor == null || unit.associatedActor.isCompleteHealth()) &&
            			(includeGiftedUnits || !unit.isUnitFromAlliance())) {
            		validUnits.add(unit);
            	}
            }
        }
        return validUnits;
    }

    /**
     * Heals every damaged unit to full and saves it, then regenerates each unit in getDeadUnitMap.
     * Returns the last asset touched, or null if nothing was repaired.
     */
    public static UserAsset repairAllUnits() {
        UserAsset dummyAsset = null;
        List<UserAsset> allCombatAssets = getDamagedUnitList();
        if (allCombatAssets != null) {
            for (UserAsset combatAsset : allCombatAssets) {
                combatAsset.associatedActor.repair(combatAsset.associatedActor.getFullHealth());
                combatAsset.saveProperties();
                dummyAsset = combatAsset;
            }
        }
        Map<Asset, Integer> unitsMap = getDeadUnitMap();
        for (Asset asset : unitsMap.keySet()) {
            int count = unitsMap.get(asset);
            for (int i = 0; i < count; i++) {
                MyPlaceableActor actor = asset.generateActor(BIEvents.RewardSource.REPAIR);
                actor.userAsset.updateSupplyCount(getNewResourceDifferenceMap(), true);
                dummyAsset = actor.userAsset;
            }
        }
        return dummyAsset;
    }
    /**
     * The preference lists "assetId:count" pairs separated by commas, capped by free supply. For
     * example, with a max of 200 and 170 in use, 30 is free. Then "a:2" at supply 10 uses 20, and
     * "b:3" at supply 5 would reach 35, so b gets (30 - 20) / 5 = 2 and the loop stops. Entries
     * without a count are skipped.
     */
    public static Map<Asset, Integer> getDeadUnitMap() {
        Map<Asset, Integer> unitkilledInBattle = new HashMap<Asset, Integer>();
        int currentRemainingSupply = DbResource.Resource.SUPPLY.getMaxLimit() - getResourceCount(DbResource.Resource.SUPPLY);
        int supplyOfDeadUnits=0;
        String pref = getServerPreference(UserPreferenceName.UNITS_KILLED_DETAIL_IN_COMBAT, "");
        String[] lostUnitDetail = pref.split(",");
        for (int i = 0; i < lostUnitDetail.length; i++) {
            String[] lostUnit = lostUnitDetail[i].split(":");
            int unitCount;
            if(lostUnit.length>=2){
                unitCount = Integer.parseInt(lostUnit[1]);
                Asset asset = AssetHelper.getAsset(lostUnit[0]);
                supplyOfDeadUnits+=asset.getUnitSupply()*unitCount;
                if(supplyOfDeadUnits>currentRemainingSupply) {
                    unitCount = ((currentRemainingSupply - (supplyOfDeadUnits - asset.getUnitSupply()*unitCount)) / asset.getUnitSupply());
                }
                if(unitCount>0) {
                    unitkilledInBattle.put(asset, unitCount);
                }
                if(supplyOfDeadUnits>currentRemainingSupply) {
                    break;
                }
            }
        }
        // Under the old dead-unit handling, each damaged unit from the attack snapshot adds one
        // more regeneration. These are added after the supply cap above and are not limited by it.
        if(GameParameter.GameParam.NEW_DEAD_UNIT_IMPLEMENTATION.getIntValue(0) != 1){
            if(!(User.getInitialUserCombatAssets()).isEmpty()) {
                for (Iterator<UserAsset> iterator = (User.getInitialUserCombatAssets()).iterator(); iterator.hasNext();) {
                    UserAsset uasset = iterator.next();
                    if (!uasset.getAsset().isPowerup() && !uasset.isUnitFromAlliance() && uasset.associatedActor != null && uasset.associatedActor.isDamaged()) {
                        int i = unitkilledInBattle.get(uasset.getAsset()) == null ? 1 : unitkilledInBattle.get(uasset.getAsset()) + 1;
                        unitkilledInBattle.put(uasset.getAsset(),i);
                    }
                }
            }
        }
        return unitkilledInBattle;
    }

    /**
     * Only the player's own units are considered, damaged units included and alliance gifts left
     * out. Powerups are skipped.
     */
    public static List<UserAsset> getDamagedUnitList() {
        List<UserAsset> partialDamagedUnits=new ArrayList<UserAsset>();
        List<UserAsset> allUnitList=getAllUnits(true, false);
        for (UserAsset combatAsset : allUnitList) {
                if(!combatAsset.getAsset().isPowerup() && combatAsset.associatedActor != null) {
                       // Units that getAllUnits returns with no actor are skipped.
                       if(combatAsset.associatedActor.getHealth()< combatAsset.associatedActor.getFullHealth()){
                           partialDamagedUnits.add(combatAsset);
                       }
                }
        }
        return partialDamagedUnits;
    }

    /**
     * Damaged attacking units in their last state are removed from the stage. The supply change of
     * each is added to one total, which is sent with a single bulk delete.
     */
    public static void deleteAllDeadUnits() {
        AssetCategory combatCategory = AssetCategory.getCategory(Config.AssetCategoryName.COMBAT);
        List<UserAsset> allCombatAssets = UserAsset.getUserAssetForCategory(combatCategory);
        List<UserAsset> useraAssets =new ArrayList<UserAsset>();
        if (allCombatAssets != null) {
            for (Iterator<UserAsset> iterator = allCombatAssets.iterator(); iterator.hasNext();) {
                UserAsset combatAsset = iterator.next();
                if (combatAsset.associatedActor instanceof AttackingCombatActor && !combatAsset.hasProperty("researchcenter") && combatAsset.getState().isLastState()) {
                    if(combatAsset.associatedActor.isDamaged()){
                        useraAssets.add(combatAsset);
                    }
                }
            }
            Map<DbResource.Resource, Integer> map = getNewResourceDifferenceMap();
            int value=0;
            for(Iterator<UserAsset> iterator = useraAssets.iterator(); iterator.hasNext();){
                 UserAsset uAssetRemove=iterator.next();
                 map.put(DbResource.Resource.SUPPLY, 0);
                 uAssetRemove.updateSupplyCount(map,false);
                 value += map.get(DbResource.Resource.SUPPLY);
                 KiwiGame.gameStage.removeActor(uAssetRemove.associatedActor);
             }
            Map<DbResource.Resource, Integer> totalmap = getNewResourceDifferenceMap();
            totalmap.put(DbResource.Resource.SUPPLY, value);
            ServerApi.bulkDelete(BIEvents.DeleteSource.LOST,useraAssets, totalmap);
        }

    }

	/**
	 * Created on first use, so callers never get null. onExit sets it back to null.
	 */
	public static UserBossRaidDetail getUserBossRaidDetail() {
		if (userBossRaidDetail == null) {
			userBossRaidDetail = new UserBossRaidDetail();
		}
		return userBossRaidDetail;
	}
	
	public static void setUserBossRaidDetail(UserBossRaidDetail userBossRaidDetail ){
		User.userBossRaidDetail = userBossRaidDetail;
	}

	/**
	 * Server preferences are properties on userCommandCenter's asset and are saved after each
	 * write. userCommandCenter must have been placed, or these calls fail on null.
	 */
	public static void setServerPreference(String key, String value){ 
		getServerPrefUserAsset().setProperty(key, value);
		getServerPrefUserAsset().saveProperties();
	}

	public static void setServerPreference(UserPreferenceName pref, String value) {
		setServerPreference(pref.getName(), value);
	}

    public static void setServerPreference(UserPreferenceName pref, int value) {
        getServerPrefUserAsset().setIntProperty(pref.getName(), value);
        getServerPrefUserAsset().saveProperties();
    }

	public static String getServerPreference(UserPreferenceName pref, String defaultValue) {
		return getServerPrefUserAsset().getProperty(pref.getName(), defaultValue);
	}

    public static int getServerPreference(UserPreferenceName pref, int defaultValue) {
        return getServerPrefUserAsset().getIntProperty(pref.getName(), defaultValue);
    }

	private static UserAsset getServerPrefUserAsset() {
		return User.userCommandCenter.userAsset;
	}
	/**
	 * ofUser true targets the player's command center, and false targets commandCenter, which is
	 * the enemy's while an enemy base is loaded.
	 */
	private static UserAsset getServerPrefUserAsset(boolean ofUser) {
		return ofUser ? User.userCommandCenter.userAsset : User.commandCenter.userAsset;
	}

	public static void setServerPreference(String key, String value, boolean ofUser) {
		getServerPrefUserAsset(ofUser).setProperty(key, value);
		getServerPrefUserAsset(ofUser).saveProperties();
	}

	public static void setServerPreference(UserPreferenceName pref, String value, boolean ofUser) {
		setServerPreference(pref.getName(), value, ofUser);
	}

	public static void setServerPreference(UserPreferenceName pref, int value, boolean ofUser) {
		getServerPrefUserAsset(ofUser).setIntProperty(pref.getName(), value);
		getServerPrefUserAsset(ofUser).saveProperties();
	}

	public static String getServerPreference(UserPreferenceName pref, String defaultValue, boolean ofUser) {
		return getServerPrefUserAsset(ofUser).getProperty(pref.getName(), defaultValue);
	}

	public static int getServerPreference(UserPreferenceName pref, int defaultValue, boolean ofUser) {
		return getServerPrefUserAsset(ofUser).getIntProperty(pref.getName(), defaultValue);
	}

	public static void setPreference(String key, String value) {
		userPreferences.put(key, value);
	}

	public static void setPreference(String key, int value) {
		setPreference(key, "" + value);
	}

	public static void setPreference(String key, long value) {
		setPreference(key, "" + value);
	}

	public static void setPreference(String key, Boolean value) {
		userPreferences.put(key, value.booleanValue());
	}

	public static String getPreference(String key) {
		return userPreferences.getString(key);
	}

	public static String getPreference(String key, String defValue) {
		return userPreferences.getString(key, defValue);
	}

	/**
	 * A stored value that is not numeric makes Long.parseLong throw. Only a missing key returns
	 * the default.
	 */
	public static long getPreference(String key, long defaultValue) {
		String value = getPreference(key);
		return (value != null) ? Long.parseLong(value) : defaultValue;
	}

	public static Boolean getBooleanPreference(String key) {
		return userPreferences.getBoolean(key);
	}

	public static Boolean getBooleanPreference(String key, boolean defValue) {
		return userPreferences.getBoolean(key, defValue);
	}

	public static String getReferrerPreference(String key) {
		return userPreferences.getReferrerDetails(key);
	}

	/**
	 * Ignored while an enemy is loaded, so the player's counts are not overwritten by enemy data.
	 * Negative amounts become 0, and storages are told the new amount.
	 */
	public static void initializeResource(DbResource.Resource resource, int amount) {
		if(!isEnemyUser()) {
			updateResourceMap(resource, amount < 0 ? 0 : amount);
		}
	}

	private static void updateResourceMap(DbResource.Resource resource, int amount) {
		resources.put(resource, amount);
		StorageActor.updateStorageStatus(resource, amount);
	}

	private static void initializeCollectables(int collectable1, int collectable2, int collectable3,  int collectable4) {
		
	}

	public static void initializeCollectable(String collectableId, int collectableAmount) {
		collectables.put(collectableId, collectableAmount);
	}

	/**
	 * For each known resource, the first server entry whose id matches its name, ignoring case,
	 * sets the count. SUPPLY is then set to 0 whatever the server sent. Collectables are loaded
	 * only for the player. A line naming the current thread is printed to standard output.
	 */
	public static void updateUserStats() {
        System.out.println(Thread.currentThread().getName() + " User.userDataWrapper is accesed here");
		if (userDataWrapper.userResources != null) {
			for (DbResource.Resource resource : DbResource.Resource.values()) {
				for (UserResource res : userDataWrapper.userResources) {
					if (resource.toString().equalsIgnoreCase(res.resource.id)) {
						initializeResource(res.resource.getResource(), res.quantity);
						break;
					}
				}
			}
		}
        initializeResource(DbResource.Resource.SUPPLY, 0);
		if (!isEnemyUser()) {
			for (UserCollectable ucollectable : userDataWrapper.userCollectables) {
				initializeCollectable(ucollectable.collectableId, ucollectable.count);
			}
		}
	}

	public static String getUserTownName() {
		return userTownName;
	}

	public static int getLevel(DbResource.Resource resource) {
		Level level = currentLevelMap.get(resource);
		return level != null ? level.level : 1;
	}

	public static int getEnemyLevel() {
		return userEnemy.getLevel();
	}

	public static String getEnemyBaseName() {
	    // A boss base uses the current boss's name, and a player base uses the enemy's base name.
	    // Faction bases, and ENF mode, use the fixed faction name.
	    return Config.isEnemyBoss() ? BossDetail.getCurrentBoss().getName() : !User.isEnemyFactionUser() && !Config.isENFMode() ? userEnemy.getBaseName() : Config.FACTION_ENEMY_NAME;
    }

	/**
	 * The house limit comes from the MEDAL level, not the XP level. It is 1 when no MEDAL level is
	 * set.
	 */
	public static int getCurrentMaxHouseCount() {
		Level level = currentLevelMap.get(DbResource.Resource.MEDAL);
		return level != null ? level.maxHouseCount : 1;
	}

	/**
	 * Uses the two-argument level lookup, whereas initializeUserLevels passes true as a third
	 * argument.
	 */
	private static void setLevel(DbResource.Resource resource, int level) {
		Level newLevel = AssetHelper.getLevelObject(level, resource);
		currentLevelMap.put(resource, newLevel);
		Level nextLevel = AssetHelper.getLevelObject(newLevel.level + 1, resource);
		nextLevelMap.put(resource, nextLevel);
	}

	/**
	 * Both maps are updated before afterLevelUp runs, because it reads the new level from
	 * currentLevelMap. The level-up task is given the number of levels gained, for example 6 - 4 =
	 * 2.
	 */
	public static void levelUp(DbResource.Resource resource, Level newLevel, Level nextLevel) {
		Level prevLevel = currentLevelMap.get(resource);
                int prevLevelId=prevLevel.level;

		currentLevelMap.put(resource, newLevel);
		nextLevelMap.put(resource, nextLevel);
		if (resource.equals(DbResource.Resource.XP) && KiwiGame.uiStage.activeModeHud != null) {
			KiwiGame.uiStage.activeModeHud.reInitializeXPProgressBar();
		}

		LevelUpTask.notifyAction(resource, newLevel.level - prevLevel.level);
		afterLevelUp(resource, prevLevelId);
                updateBossParamOnLevelUp(newLevel);
		GameActions.LevelUp(newLevel.level);
	}

    /**
     * Runs once, until the "already shown" preference is set. It needs a current boss that is
     * active, meets the level threshold and sits at boss level 1. It arms the war, and because the
     * reset flag has just been set to 1, the war start time is set to the current server time and
     * the flag cleared.
     */
    private static void updateBossParamOnLevelUp(Level newLevel){
        if (BossDetail.getCurrentBoss() != null &&  BossDetail.getCurrentBoss().isRequiedLevelThresholdForBoss()
                && BossDetail.getCurrentBoss().isActive()
                && BossLevel.getCurrentBossLevel().getLevel() == 1) {
              String isBossWarShownStatus = User.getPreference(Config.BOSS_WAR_IS_BOSS_ALREADY_SHOWN);
              if (isBossWarShownStatus == null || !(Integer.parseInt(isBossWarShownStatus) == 1)) {
                  User.setPreference(Config.BOSS_WAR_IS_BOSS_ALREADY_SHOWN, 1);
                  User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "1");
                  User.setPreference("bossiswartimereset", 1);
                  User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.ACTIVATED.ordinal());
                  String isStartTimeReset = User.getPreference("bossiswartimereset");
                  if (isStartTimeReset != null && (Integer.parseInt(isStartTimeReset) == 1)) {
                      long currentTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
                      User.setPreference(Config.BOSS_WAR_START_TIME, ""+currentTime);
                      User.setPreference("bossiswartimereset", "0");
                  }
                  if (getBossActor() != null) {
                      getBossActor().recomputeBossWarParams();
                  }
              }

          }
    }



    /**
     * Handles every level passed in one jump. For example, prev 4 and new 6 gives i = 1 and 2 for
     * levels 5 and 6. Each level is reported on its own and its rewards are merged into one map.
     * The server receives the final XP level with those rewards before they are applied locally.
     */
    private static void afterLevelUp(DbResource.Resource resource, int prevLevel) {
		Level newLevel = currentLevelMap.get(resource);
		Map<DbResource.Resource, Integer> levelUpResourceRewards = getNewResourceDifferenceMap();
		checkAndShowStarterPack();
		ObjectIntMap<Asset> levelUpAssetRewards = new ObjectIntMap<Asset>(3);
		KiwiGame.uiStage.refreshShop();
		if (newLevel != null) {
			for (int i = 1; i <= (newLevel.level - prevLevel); ++i) {
				if (resource == DbResource.Resource.XP) {
					// Each XP level passed is reported one at a time to the level-change hook, and
					// to analytics only for levels listed in ANALYTICS_LEVEL_TRACKED.
					KiwiGame.tapjoyInstance.notifyOnLevelChange(prevLevel+i);
				}
				if(KiwiGame.analyticsTracker != null) {
                	if (AdNetworkConfig.ANALYTICS_LEVEL_TRACKED.contains(prevLevel+i)) {
                		KiwiGame.analyticsTracker.trackLevelUpgrade(prevLevel+i);
                	}
                }
				Level tempLevel = AssetHelper.getLevelObject(prevLevel + i, resource);
				if (tempLevel.getRewards() != null) {
					List<GenericReward> levelRewardList = new ArrayList<GenericReward>();
					for (LevelReward levelreward : tempLevel.getRewards()) {
						levelRewardList.add(levelreward.getGenericReward());
					}
					GenericReward.giveRewards(levelRewardList, levelUpResourceRewards, levelUpAssetRewards, BIEvents.RewardSource.LEVELUP);
				}
			}
			switch (resource) {
				case XP: {
					User.setPreference("level", "" + newLevel.level);
					PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(LevelupPopup.class, new Object[] { levelUpResourceRewards,
							AssetHelper.getUnlockedAssets(newLevel.level), levelUpAssetRewards, newLevel }, Map.class, List.class, ObjectIntMap.class, Level.class));
					break;
				}
			}
			String levelString = ""+ currentLevelMap.get(DbResource.Resource.XP).level;
			ServerApi.takeAction(ServerAction.LEVEL_UPDATE, levelString, levelUpResourceRewards, true);
			User.updateResourceCount(levelUpResourceRewards);
            // At level 6 or below, the automatic debris state is reset.
            if(newLevel.level<=6) {
                AutoDebrisActor.reset();
            }

		}
	}
	
	/**
	 * Sends the stored email and device id to the server with a fixed promo action and an amount
	 * of 0. No local resources change here.
	 */
	public static void addResourcesForXPromoSourceGame() {
		Log.d(CrossPromoGame.class.getSimpleName(), "Adding the resources  for source game");
		String email = User.userPreferences.getPrimaryEmail();
		String deviceId = User.userPreferences.getDeviceId(); 
		ServerApi.takeAction(ServerAction.XPROMO_CREDIT_SOURCE, email, deviceId, 0, CrossPromoGame.PromoAction.ADVANCE_LEVELS_TO_3.name(), "");	

	}

	public static Map<DbResource.Resource, Integer> getResources() {
        return resources;
    }

    /**
     * With isUser false and an enemy base loaded, this reads the enemy's stock. In every other
     * case it reads the player's.
     */
    public static int getResourceCount(DbResource.Resource resource, boolean isUser) {
        return isInEnemyBase() && !isUser ? getEnemyResourceCount(resource) : getUserResourceCount(resource);
    }

    public static int getUserResourceCount(DbResource.Resource resource) {
        Integer value = resources.get(resource);
        if (value == null) {
            value = 0;
        }
        return value;
    }

    public static int getEnemyResourceCount(DbResource.Resource resource) {
        return getUserEnemy().getResourceQuantity(resource);
    }

    /**
     * Returns a new map on each call, so callers can fill and change it without affecting one
     * another.
     */
    public static Map<DbResource.Resource, Integer> getNewResourceDifferenceMap() {
		return new HashMap<DbResource.Resource, Integer>();
	}

    public static Map<AllianceWar.OPower.Power, Integer> getNewPowerDifferenceMap() {
        return new HashMap<AllianceWar.OPower.Power, Integer>();
    }
    
    /**
     * Adds M2 into M1, changes M1 and returns it. A missing or zero entry in M1 is replaced. For
     * example, {STEEL:100} combined with {STEEL:-40, FUEL:5} gives {STEEL:60, FUEL:5}.
     */
    public static Map<DbResource.Resource, Integer> combineResourceDifferenceMaps(Map<DbResource.Resource, Integer> M1, Map<DbResource.Resource, Integer> M2) {
    	for (DbResource.Resource resource : M2.keySet()) {
    		Integer countInM1 = M1.get(resource);
    		if (countInM1 == null || countInM1 == 0) {
    			M1.put(resource, M2.get(resource));
    		} else {
    			M1.put(resource, countInM1 + M2.get(resource));
    		}
    	}
		return M1;
	}

	public static void updateResourceCount(DbResource.Resource resource, int count) {
		Map<DbResource.Resource, Integer> resourceDifference = getNewResourceDifferenceMap();
		resourceDifference.put(resource, count);
		updateResourceCount(resourceDifference);
	}

	/**
	 * isUser false with an enemy base loaded writes to the enemy neighbour. Otherwise it writes
	 * the player's map and updates storages.
	 */
	private static void setResourceCount(DbResource.Resource resource, int amount, boolean isUser) {
	    if (isInEnemyBase() && !isUser) {
			getUserEnemy().setResourceQuantity(resource, amount);
		} else{
			updateResourceMap(resource, amount);
		}
	}

    /**
     * isUser true applies the change to the player's own counts even while an enemy base is
     * loaded. The attack cost depends on this.
     */
    public static void updateUserResourceCountInEnemyBase(Map<DbResource.Resource, Integer> resourcesDifference) {
        updateResourceCount(resourcesDifference, true, true);
    }

    public static DbResource.Resource updateResourceCount(Map<DbResource.Resource, Integer> resourcesDifference) {
        return updateResourceCount(resourcesDifference, false, true);
    }

	/**
	 * Applies each delta in map order. A resource with max 0 is not clamped, and a limited one is
	 * capped. For example, a max of 5000, a count of 4800 and +500 give 5000. A result below zero
	 * is reported and returns null at once. Entries already applied stay applied, and the quest
	 * and level-up steps are skipped. Otherwise the result is the last resource processed that has
	 * a non-zero max.
	 */
	public static DbResource.Resource updateResourceCount(Map<DbResource.Resource, Integer> resourcesDifference, boolean isUser, boolean notifyQuest) {
		DbResource.Resource resource = null;
		boolean isEnemyBase = true;
		if (resourcesDifference != null) {
			for (Iterator<DbResource.Resource> iterator = resourcesDifference.keySet().iterator(); iterator.hasNext();) {
				DbResource.Resource changedResource = iterator.next();
				int newResourceCount = getResourceCount(changedResource, isUser) + resourcesDifference.get(changedResource);
				try {
					if (newResourceCount < 0) {
						throw new NegativeCountException(changedResource + " cannot be less than 0" + " Is Enemy base: " + (!Config.isBaseMode() ? isEnemyBase : false)); }
				
					else if (changedResource.getMaxLimit() != 0) {
						resource = changedResource;
						if (Math.max(newResourceCount, changedResource.getMaxLimit()) == newResourceCount) {
						}
						if (changedResource.isLimited()) {
							setResourceCount(changedResource, Math.min(newResourceCount, changedResource.getMaxLimit()), isUser);
						} else {
							setResourceCount(changedResource, newResourceCount, isUser);
						}
					} else { 
						setResourceCount(changedResource, newResourceCount, isUser); 
						}
				} catch (NegativeCountException nce) {
					nce.printStackTrace();
					Gdx.app.error(User.class.getName(), nce.getMessage());
					KiwiGame.deviceApp.onHandledException(nce);
					return null;
				}
			}

            // Negative deltas count as spending and the rest as earning. Every delta is also sent
            // as a possession change with its sign kept.
            if(notifyQuest) {
                for (Iterator<DbResource.Resource> resIterator = resourcesDifference.keySet().iterator(); resIterator.hasNext();) {
                    DbResource.Resource changedResource = resIterator.next();
                    if (resourcesDifference.get(changedResource) < 0) {
                        QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, changedResource, ResourceActivityTaskType.SPEND, -resourcesDifference.get(changedResource));
                    } else {
                        QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, changedResource, ResourceActivityTaskType.EARN, resourcesDifference.get(changedResource));
                    }
                    QuestTask.notifyAction(ActivityTaskType.RESOURCE_ACTIVITY, changedResource, ResourceActivityTaskType.POSSESS, resourcesDifference.get(changedResource));

                }
            }

			// Only resources that grew are checked for a level-up.
			for (Iterator<DbResource.Resource> resIterator = resourcesDifference.keySet().iterator(); resIterator.hasNext();) {
				DbResource.Resource changedResource = resIterator.next();
				if(resourcesDifference.get(changedResource) > 0) {
					checkLevelUp(changedResource);
				}
			}

			KiwiGame.uiStage.updateResources();
		}
		return resource;
	}

    public static Integer getResourceCount(DbResource.Resource resource) {
		return getResourceCount(resource, false);
	}

	/**
	 * Returns a trimmed copy of the deltas, and the input map is left unchanged. A limited
	 * resource gets only the room left, not less than 0. For example, a max of 5000 with 4800 held
	 * turns +500 into 200, and with 5200 held the result is 0. A resource whose location resource
	 * has max 0 gets 0.
	 */
	public static Map<DbResource.Resource, Integer> updateResourceCountForServer(Map<DbResource.Resource, Integer> resourcesDifference) {
		Map<DbResource.Resource, Integer> resourcesDiff = null;
		if (resourcesDifference != null) {
			resourcesDiff = User.getNewResourceDifferenceMap();
			resourcesDiff.putAll(resourcesDifference);
			for (DbResource.Resource resource : resourcesDifference.keySet()) {
				int newResourceCount = getUserResourceCount(resource) + resourcesDifference.get(resource);
				DbResource.Resource currentResource = resource.getLocationResource();
				if (currentResource.getMaxLimit() != 0) {
					if(currentResource.isLimited() && newResourceCount > currentResource.getMaxLimit()) {
						resourcesDiff.put(resource, Math.max(0, currentResource.getMaxLimit() - getUserResourceCount(resource)));
					}
				} else {
					resourcesDiff.put(resource, 0);
				}
			}
		}
		return resourcesDiff;
	}

	/**
	 * Climbs through next levels while the count meets each one's minimum, at most
	 * MAX_LEVEL_INCREMENT steps. For example, 1250 XP with next minimums 1000, 1200 and 1500 stops
	 * at the 1200 level, with 1500 as next. A null next level means the top level, so only the bar
	 * is refreshed. Nothing happens while an enemy is loaded.
	 */
	public static void checkLevelUp(DbResource.Resource resource) {
		int newResourceCount = getResourceCount(resource);
        if ((!User.isEnemyUser()) && currentLevelMap.containsKey(resource)) {
            int levelIncrementIndex = 0;
            Level newLevel = null;
            Level nextLevel = nextLevelMap.get(resource);
            if (nextLevel != null) {
                while (nextLevel != null && (newResourceCount) >= nextLevel.minQuantity && levelIncrementIndex < Config.MAX_LEVEL_INCREMENT) {
                    newLevel = nextLevel;
                    nextLevel = nextLevel.getNextLevel();
                    ++levelIncrementIndex;
                    if (nextLevel == null) {
                        break;
                    }
                }
                if (newLevel != null) {
                    levelUp(resource, newLevel, nextLevel);
                }
            } else {
                KiwiGame.uiStage.updateResources();
            }
        }
	}

	public static int getCollectableCount(String collectableId) {
		Integer count = collectables.get(collectableId);
		return count == null ? 0 : count;
	}

	/**
	 * Returns the number actually added, or -1. The count is cut to maxCount, so with a max of 10,
	 * 8 held and 5 added, the excess is 3 and 2 are added, giving 10. Nothing is added and -1 is
	 * returned when nothing fits or the count is negative. The server and quests hear only the
	 * amount added.
	 */
	public static int addCollectableCount(Collectable collectable, int count, Map<DbResource.Resource, Integer> resourceDifference) {
	    int allowedCollectables = -1;
		if (count < 0) {
		    try {
			    throw new NegativeCountException(collectable.id + " add collectable cannot be less than 0");
		    } catch (NegativeCountException e) {
			    e.printStackTrace();
			    allowedCollectables = -1;
		    }
		} else {
			int excessCollectables = getCollectableCount(collectable.id) + count - collectable.maxCount;
			if (excessCollectables <= 0) {
				allowedCollectables = count;
			} else {
				allowedCollectables = count  - excessCollectables;
			}

			if (allowedCollectables > 0) {
				int newCount = getCollectableCount(collectable.id) + allowedCollectables;
				collectables.put(collectable.id, newCount);
				ServerApi.takeAction(ServerAction.COLLECTABLE_UPDATE, collectable.id, allowedCollectables, newCount, resourceDifference, true);
				QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.EARN, allowedCollectables);
				QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.POSSESS, allowedCollectables);
			} else {
				allowedCollectables = -1;
			}
		}

		return allowedCollectables;
	}

	/**
	 * The check happens before anything changes, so a failed reduction leaves the count and the
	 * server untouched. A count that reaches zero removes the entry.
	 */
	public static void reduceCollectableCount(Collectable collectable, int count) throws NegativeCountException {
		int newCount = getCollectableCount(collectable.id) - count;
		if (newCount < 0) {
			throw new NegativeCountException(collectable.id + " cannot be less than 0");
		}
		collectables.put(collectable.id, newCount);
        if(newCount == 0) {
            collectables.remove(collectable.id);
        }
		ServerApi.takeAction(ServerAction.COLLECTABLE_UPDATE, collectable.id, -count, newCount, null, true);
		QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.SPEND, count);
		QuestTask.notifyAction(ActivityTaskType.COLLECTABLE_ACTIVITY, collectable, ResourceActivityTaskType.POSSESS, -count);
	}

	/**
	 * Fills from the comma-separated preference only while the set is empty, so an empty set reads
	 * the preference again on each call.
	 */
	public static Set<String> getSeenQuests() {
		if (seenQuests.isEmpty()) {
			String seenQuestsString = getPreference(Config.QUESTS_SEEN);
			if (seenQuestsString != null) {
				String[] seenQuestArry = seenQuestsString.split(",");
				for (String squest : seenQuestArry) {
					seenQuests.add(squest);
				}
			}
		}
		return seenQuests;
	}

	public static void setSeenQuests(Set<String> newSeenQuests) {
		seenQuests = newSeenQuests;
	}

	/**
	 * Every id is written with a comma in front, so {a, b} is stored as ",a,b".
	 */
	public static void updateSeenQuestPreference() {
		String seenQuestPreference = "";
		for (String squest : seenQuests){
			seenQuestPreference += "," +squest;
		}
		setPreference(Config.QUESTS_SEEN, seenQuestPreference);
	}

	/**
	 * Uses double-checked locking, so at most one thread fetches the id. A stored id is reused.
	 * Otherwise, only when UPDATE_MARKET is true, the server is asked on the calling thread. The
	 * returned parameters and id are stored, and a failed parse sleeps 3 s and retries once. After
	 * that it blocks with a connection error and returns null.
	 */
	public static String getUserId() {
		if (userId == null) {
			synchronized (User.class) {
				if (userId == null) {
					userId = getPreference("kiwi_user_id_007");
					String creationTime = getPreference("kiwi_creation_time_007", "");
					String payerFlag = getPreference("kiwi_payer_flag_007");
					// One retry means at most two requests before the connection error.
					final int MAX_RETRY_COUNT = 1;
					int retryCount = 0;
					boolean tryAgain = true;
					boolean serverImproperResponse = false;
					boolean isFirstTime = User.getBooleanPreference("kiwi_first_time_007", false);
					if (ServerConfig.UPDATE_MARKET && (userId == null || userId.trim().equals(""))) {
                        Utilities.initializeSecurityKey(null, false);
                        while (tryAgain && !serverImproperResponse) {
							String newUserIdUrl = ServerApi.newUserIdURL(userPreferences);
                            EventLogger.SERVER_CALL.debug(newUserIdUrl);
							String output;
							output = GameServer.generateUserId(newUserIdUrl);
                            EventLogger.SERVER_CALL.debug(output);
							try {
								JSONObject jsonobj= new JSONObject(output);
								JSONArray outputArray = jsonobj.getJSONArray("parameters");
								for(int i=0;i<outputArray.length();i++){
                                    JSONObject jsonObject = outputArray.getJSONObject(i);
                                    setPreferenceValue(jsonObject,"creation_time","kiwi_creation_time_007");
                                    setPreferenceValue(jsonObject,"payer_flag","kiwi_payer_flag_007");
                                    setPreferenceValue(jsonObject,"utm_source","utm_source");
                                    setPreferenceValue(jsonObject,"utm_campaign","utm_campaign");
                                    setPreferenceValue(jsonObject,"utm_medium","utm_medium");
                                    setPreferenceValue(jsonObject,"utm_content","utm_content");
                                    setPreferenceValue(jsonObject,"country","country");
									// Only "1" counts as a first-time user. If the key is missing,
									// the value read from preferences stays.
									if(outputArray.getJSONObject(i).getString("key").equals("is_first_time")){
										isFirstTime = "1".equals(outputArray.getJSONObject(i).getString("value"));
									}
								}
								User.setPreference("kiwi_first_time_007",isFirstTime);
								String tmpUserId = jsonobj.getString("itemId");
								tmpUserId = tmpUserId.trim();
								User.setPreference("kiwi_user_id_007", tmpUserId);
								userId = tmpUserId;


                                Gdx.app.debug(User.class.getName(), "user id: "+userId+"\ncreation time: "+creationTime+"\npayer flag: "+payerFlag);
                                tryAgain = false;
							} catch (JSONException e) {
								Gdx.app.error(User.class.getSimpleName(), "Unable to get user_id from server", e);
							} catch (NullPointerException e) {
								Gdx.app.error(User.class.getSimpleName(), "Unable to get user_id from server", e);
							}finally{
                                // Retry once after a pause, then report the improper server response.
                                if (tryAgain) {
                                    if (retryCount < MAX_RETRY_COUNT) {
                                        try {
                                            ++retryCount;
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {}
                                    } else {
                                        KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
                                        serverImproperResponse = true;
                                    }
                                }
                            }
						}
					}

				}
			}
		}
		return userId;
	}

    /**
     * Acts only on the parameter whose key matches. Blank values are skipped, so they never
     * overwrite a stored value.
     */
    private static void setPreferenceValue(JSONObject jsonObject,String jsonKey,String userPrefKey) throws JSONException{
        if(jsonObject.getString("key").equals(jsonKey)){
            String paramValue = jsonObject.getString("value");
            setPreferenceValue(userPrefKey,paramValue);
        }
    }

    private static void setPreferenceValue(String userPrefKey,String userPrefValue){
        if(!(userPrefValue==null || userPrefValue.trim().equals(""))){
            User.setPreference(userPrefKey,userPrefValue.trim());
        }
    }

    public static void setInstallSourceInfo(UserDetail userDetail){
        if(userDetail!=null){
            setPreferenceValue("utm_source",userDetail.utmSource);
            setPreferenceValue("utm_campaign",userDetail.utmCampaign);
            setPreferenceValue("utm_medium",userDetail.utmMedium);
            setPreferenceValue("utm_content",userDetail.utmContent);
            setPreferenceValue("country",userDetail.country);
        }
    }

	public static String getUserShard() {
		return userShard;
	}

	/**
	 * Only writes the preference. The userShard field returned by getUserShard is left as it is.
	 */
	public static void setUserShard(String userShard) {
        User.userPreferences.put("kiwi_user_shard_007", userShard);
	}

	public static Map<String, Integer> getCollectables() {
		return collectables;
	}

	public static class NegativeCountException extends Exception {
		public NegativeCountException(String message) {
			super(message);
		}
	}


	/**
	 * Works only outside enemy mode and with no forced task. The first call ever stores the
	 * current time as the last showing, so it waits a full bonus timer before anything is shown.
	 * After that, once the timer has passed since the last showing, the day's item popup is shown,
	 * and the time is updated even when the day has no item.
	 */
	public static void checkAndShowBonus() {
		if(!Config.isEnemyMode()){
			long bonus_timer=AssetHelper.getBonusProgressiveTimer();
			long currentServerEpochTime=com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
			if(!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()){
				if(User.getPreference("last_daily_bonus_reward_shown_time")==null){
					User.setPreference("last_daily_bonus_reward_shown_time",currentServerEpochTime);
				}
				if( (currentServerEpochTime - (User.getPreference("last_daily_bonus_reward_shown_time",0))) > bonus_timer){
					// The day's reward is won at the day's first showing: the server keeps the showing
					// time, and days count as it counts them (epoch seconds / 86400).
					boolean isFirstShowOfDay = User.userDailyBonus.getLastBonusShowedTime()/86400 < currentServerEpochTime/86400;
					// The showing time is updated before the day's item is fetched, so a second
					// showing on the same day is not treated as a first showing.
					User.userDailyBonus.setLastBonusShowedTime(com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer());
					DailyBonusItem dailybonusitem=User.userDailyBonus.getDailyBonusItemOfDay(User.userDailyBonus.retentionDayCount());
					if(dailybonusitem != null){
						if(isFirstShowOfDay){
							GenericReward reward = dailybonusitem.getGenericReward();
							ServerApi.sendDailyRewardWinDetails(reward.type, reward.id, reward.quantity);
							ServerApi.takeAction(ServerAction.DAILY_BONUS_UPDATE, User.userDailyBonus, null, true);
						}
						DailyBonusPopup bonusPopUp = IntlObjGeneratorFactory.getIntlPopupObj(DailyBonusPopup.class, null);
						PopupGroup.addPopUp(bonusPopUp);
					}
					User.setPreference("last_daily_bonus_reward_shown_time",currentServerEpochTime);
				}
			}
		}
	}

	public static long getElapsedTimeAtSessionStart() {
		return elapsedTimeAtSessionStart;
	}
	
	/**
	 * With the server in use this is the server epoch at session start. Without it, it is the
	 * device elapsed time.
	 */
	public static long getSessionStartEpochTimeOnServer() {
		return ServerConfig.UPDATE_MARKET ? serverEpochTimeAtSessionStart : elapsedTimeAtSessionStart;
	}

    public static void setElapsedTimeAtSessionStart(long elapsedTimeAtSessionStart) {
        User.elapsedTimeAtSessionStart = elapsedTimeAtSessionStart;
    }

    public static long getElapsedTimeAtSessionDiffSent() {
        return elapsedTimeAtSessionDiffSent;
    }

    public static void setElapsedTimeAtSessionDiffSent(long elapsedTimeAtSessionDiffSent) {
        User.elapsedTimeAtSessionDiffSent = elapsedTimeAtSessionDiffSent;
    }

    public static List<UserOtherKiwiGame> getOtherKiwiGames(){
    	return otherGames ;
    }

	public static String getKiwiTerms(){
		return terms;
	}

	public static long getMinTimeDurationForNotificaton() {
        return 5;
    }

    public static int getGameReminderNotificationDelay(){
    return AssetHelper.getGameReminderNotificationDelay(); 
    }
    
    public static String getGameReminderNotificationString(){
    return AssetHelper.getGameReminderNotificationString();
    }
    
    public static String getEventNotificatonString(){
    return AssetHelper.getEventNotificatonString();
    }
    
    public static String getDailyBonusNotificatonString(){
    return AssetHelper.getDailyBonusNotificatonString();
    }
    
    public static int getDailyBonusNotificatonHour(){
    return AssetHelper.getDailyBonusNotificatonHour();
    }
    
    public static int getNotificationsMinTime(){ 
    return AssetHelper.getNotificationsMinTime();
    }
    
    public static int getNotificationsThrottleTime(){
    return AssetHelper.getNotificationsThrottleTime();
    }
    
    public static int getNotificationsVolume(){
    return AssetHelper.getNotificationsVolume();
    }
    
    /**
     * Falls back to 100 when the parameter is missing or is not a number.
     */
    public static int getGameReminderNotificationMaxCount() {
    	int count = 100;
    	try {
			GameParameter param = AssetHelper.getGameParameter("game_reminder_notification_max_count");
			if(param != null) {
				count = Integer.parseInt(param.value);
			}
    	} catch(Exception e) {
			e.printStackTrace();
    	}
    	return count;
    }

    /**
     * In base mode this clears quest and guided-task data before rebuilding them from the payload,
     * so old tasks don't mix with new ones. In any other mode it only reports a visit to the
     * enemy.
     */
    public static void startQuestSystem() {
    	if (Config.isBaseMode()) {
            Quest.clearData();
            QuestTask.clearData();
            KiwiGame.uiStage.getGuidedTaskGroup().clearData();
            getSeenQuests();
            if (User.userDataWrapper.userQuests != null) {
                if(!KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() && User.userDataWrapper.userQuests.length == 0){
                }
                for (UserQuest quest : User.userDataWrapper.userQuests) {
                    quest.populateQuest();
                }
                KiwiGame.uiStage.questQueueUI.restartAnimation();
            }
        } else {
            GameEventTask.notifyAction(GameEvent.VISIT, getEnemyUserId());
        }
    }

	/**
	 * Compares the referrer's utm_source with a fixed source name.
	 */
	public static boolean isTapjoyReferred() {
		return getReferrerPreference("utm_source").equals("tapjoy");
	}

	/**
	 * Clears per-session data but keeps the user id and preferences. Resources and levels are
	 * cleared only when no enemy is loaded, because those maps hold the player's own data.
	 */
	public static void disposeOnFinish() {
		collectables.clear();
		seenQuests.clear();
		userInboxRewardsList.clear();
		if (!User.isEnemyUser()) {
			resources.clear();
			currentLevelMap.clear();
			nextLevelMap.clear();
		}
        clearResourceLooted();
        salePlanItem = null;
        houseCount=0;
        initialPercentageHealth=0;
        globalLeaderBoardList =null;
    	Config.enableStateTransitions = true;
        allianceTournamentLeaderBoardList.clear();
        commandCenter = null;
        commandCenterDestroyed =false;
        winProbability=null;
        allianceHQ = null;
        userStatus = null;
        userStatusUpdateTime = 0;
    	userUnitsLostMap.clear();
		enemyUnitsLostMap.clear();
        userPlans.clear();
        enemySteelLooted = 0;
        enemyFuelLooted = 0;
        enemyMedalLooted = 0;
        enemyAlliance = null;
        allianceWarWinnerLogs =null;
        vpWon = 0;
        bonusVPWon = 0;
        damageDone = 0;
        bossActor=null;


	}
    
    /**
     * Unlike disposeOnFinish, this also drops the user id, payload and preferences, so
     * isUserInitialized returns false afterwards.
     */
    public static void  onExit() {
    	Config.currentCombatMode = Config.CombatMode.NONE;
    	Config.setCurrentSwitchMode(Config.SwitchMode.USER);
    	loadedEnemies.clear();
        initialUserCombatAssets.clear();
    	SharedConfig.shouldActBaseTiles= false;
		SharedConfig.shouldDrawBaseTiles = false;
    	enemyUserId = null;
        prevEnemyUserId = null;
        prevEnemyUserShard = null;
	    combatAssets.clear();
	    commandCenter = null;
        userCommandCenter = null;
        commandCenterDestroyed = false;
        winProbability=null;
        allianceHQ = null;
        Config.enableStateTransitions = true;
        User.setCurrentMission(null);
        allianceWarWinnerLogs =null;
        KiwiGame.isLocationSwitch = false;
        
        userId = null;
        userDataWrapper = null;
        userStatus = null;
        userRank = null;
        userShard = null;
        userStatusUpdateTime = 0;
        userPreferences = null;
        userBossRaidDetail = null;
    }
    
    /**
     * The parameters must be loaded before the notification window values are copied from them
     * into preferences.
     */
    public static void initDynamicGameConfig() {
        GameParameter.init();
        Genericpopup.init();
        User.userPreferences.put(Config.NOTIFICATION_WINDOW_START, "" + GameParameter.gameNotificationWindowStart);
        User.userPreferences.put(Config.NOTIFICATION_WINDOW_CLOSE, "" + GameParameter.gameNotificationWindowClose);
        User.userPreferences.put("maxNotificationDaily", "" + GameParameter.maxNotificationDaily);
    }
	
	/**
	 * This is a one-time flag. The popup opens and is clicked through to the alliance battle, and
	 * the flag is set to 0 afterwards.
	 */
	public static void checkAndShowAllianceWarAttack() {
		boolean showAttackPopUp = 
				User.userPreferences.getString(Config.IS_ALLIANCE_WAR_ACTIVE, "0").equals("1");		
		if(showAttackPopUp) {
			GlobalConflictPopUp globalConflictPopUp  = new GlobalConflictPopUp();
			PopupGroup.addPopUp(globalConflictPopUp);
			globalConflictPopUp.click(WidgetId.ALLIANCE_BATTLE_BUTTON);
		}
		User.setPreference(Config.IS_ALLIANCE_WAR_ACTIVE, 0);
	}
	
	public static int vpWon = 0;
    public static int bonusVPWon = 0;
    public static int damageDone = 0;
	
	/**
	 * Victory points grow with the level gap and are clamped between the configured minimum and
	 * maximum. For example, enemy level 20 against own level 15 at 100 percent per level gives 5,
	 * which is clamped to 2 with the default bounds. The bonus comes only at 100 percent damage,
	 * and a loss zeroes both.
	 */
	public static void updateVictoryPoints(boolean battleWon, int percentDamaged) {
		if ( battleWon) {
			int minVPs = GameParameter.GameParam.AW_VICTORY_POINTS_MIN.getIntValue(2);
			int maxVPs = GameParameter.GameParam.AW_VICTORY_POINTS_MAX.getIntValue(2);
			float  vpPercent = GameParameter.GameParam.AW_VICTORY_POINTS_PERCENT_PER_LEVEL.getFloatValue(100.0f);
			vpWon = Math.max(minVPs, Math.min(maxVPs, (int) ((getEnemyLevel() - getLevel(DbResource.Resource.XP))* vpPercent /100)));
		    bonusVPWon = percentDamaged == 100 ? GameParameter.GameParam.AW_VICTORY_POINTS_BONUS.getIntValue(1) : 0;
		}
		else {			
			vpWon = 0;
			bonusVPWon = 0;
		}		
	}
	
	private static int getBossWarDuration() {
		// 7 days boss war in seconds 
		 return GameParameter.GameParam.BOSS_RAID_WAR_TIME.getIntValue(604800);
	}
	
	private static int getResetTimeDuration() {
		// 2 hours reset time in seconds 
		return GameParameter.GameParam.BOSS_RAID_WAR_RESET_TIME.getIntValue(7200);
	}
 
	private static int getBossWarAttackThreshold() {
        int attackThresold = GameParameter.GameParam.BOSS_RAID_WAR_THRESHOLD.getIntValue(1);

		return attackThresold;
	}	
	
	/**
	 * The integer parameter is returned as a float. It is compared against a roll from 0 to 99.
	 */
	private static float getBossRaidProbability() {
		int bossRaidProb = GameParameter.GameParam.BOSS_RAID_PROBABILITY.getIntValue(0);
		return bossRaidProb; 
	}
	
	public static float getBossWarWinPercentage() {
		return GameParameter.GameParam.BOSS_RAID_WIN_PERCENTAGE.getFloatValue(1.0f);
	}

	public static void executeBossRaid() {
		// If the calculation is not required. Hide the button.

		if (isBossCalculationNeeded() == false) {
		     // Checks run in order: the boss is not relevant, no PvP attack has ever been
		     // recorded, the button should show, or none of these. Only the third arms the war.
		     User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.DEACTIVATED.ordinal());
		} else if (isFirstTime()) {
			User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.DEACTIVATED.ordinal());
		} else if (isShowBossWarButton()) {
            String warStatus = User.getPreference(Config.BOSS_WAR_BUTTON_STATUS);
            // A missing status and statuses 0 and -1 mean inactive, so the button is switched on
            // and the warning and start-time reset are armed.
            if (warStatus == null || Integer.parseInt(warStatus) == 0 || Integer.parseInt(warStatus) == -1) {
                // Arms the warning popup and the start-time reset.
                User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "1");
                User.setPreference("boss_warning_popup_firsttime", 1);
				User.setPreference("bossiswartimereset", 1);
            }
			User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.ACTIVATED.ordinal());
		} else {
			User.setPreference(Config.BOSS_WAR_BUTTON_STATUS, "0");
			User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, "" + Config.BOSS_WARSTATUS.DEACTIVATED.ordinal());
		}
	}
	
	/**
	 * BOSS_WAR_START_TIME must be stored, or Long.parseLong fails. For example, a start at 1000
	 * and now 4600 give 3600 s elapsed, and 604800 - 3600 = 601200 s remain with the default
	 * duration.
	 */
	private static long getBossWarTimeElapsedOrReamining(boolean isElapsed) {
		long currentTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
		long timeBossWarStart = Long.parseLong(getPreference(Config.BOSS_WAR_START_TIME));
		long timeElapsed = currentTime - timeBossWarStart;
		int  totalWarTime = getBossWarDuration();
		if (isElapsed == false) {
			timeElapsed = totalWarTime - timeElapsed;
		}
		return timeElapsed;
	}
	
	/**
	 * Returns false when there is no current boss or the XP level is below its minimum.
	 */
	public static boolean isRequiedLevelThresholdForBoss() {
		boolean isRequired = false;
		BossDetail bossDetail = BossDetail.getCurrentBoss();
		if (bossDetail != null) {
			int userLevel = getLevel(DbResource.Resource.XP);
			if (userLevel >= bossDetail.getMinLevel()) {
				isRequired = true;
			}
		}
		return isRequired;
	}
	
	// Check if the Boss tournament is active.
	public static boolean isBossTournamentActive() {
		return BossDetail.getCurrentBoss().isActive();
	}


	
	public static boolean isBossCalculationNeeded() {
		return isRequiedLevelThresholdForBoss() && isBossTournamentActive();
	}
	
	public int getCoolOffPeriodForBossWar() {
		int coolOffPeriod = GameParameter.GameParam.BOSS_RAID_WAR_COOL_OFF_PERIOD.getIntValue(360);
		return coolOffPeriod;
	}
	/**
	 * A stored status of 1 or 0 decides directly. Any other state falls back to the PvP rule.
	 */
	private static boolean isShowBossWarButton() {
		boolean isShow = true;

		if(isBossWarButtonStatusDetermined()) {
		   int warButtonStatus = Integer.parseInt(getPreference(Config.BOSS_WAR_BUTTON_STATUS));
		   if(warButtonStatus == 1) {
			   isShow = true;
		   }
		   else {
			   isShow = false;
		   }
		}
		else {
			isShow = isShowButtonOnTheBasisOfPVP();
		}
		return isShow;
	}
	
	/**
	 * Needs daily attacks recorded within the reset window (7200 s by default) and at least the
	 * threshold count. A roll from nextInt(100), in the range 0 to 99, then shows the button when
	 * it is below the probability. For example, 30 gives a 30 percent chance, and the default of 0
	 * never shows it. BOSS_PREVIOUS_PVP_ATTACK_TIME must be stored whenever daily attacks are.
	 */
	private static boolean isShowButtonOnTheBasisOfPVP() {
		boolean isShow = false;
        String pvpAttacks = getPreference(Config.BOSS_DAILY_PVP_ATTACKS);
		if (pvpAttacks != null) {
             // Check if Reset Time is passed or not.
	         long currentTime = com.draviria.animaltown.util.Utility.getCurrentEpochTimeOnServer();
		     long previousAttackTime =  Long.parseLong(getPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME));
		     int resetTimeForBossWar = getResetTimeDuration();
		     if (currentTime - previousAttackTime <= resetTimeForBossWar) {
	             int intPvpAttacks = Integer.parseInt(pvpAttacks);
		         // Check the attack threshold
	             int bossAttackThreshold = getBossWarAttackThreshold();  
	             if (intPvpAttacks >= bossAttackThreshold) {
	            	 float bossRaidProb = getBossRaidProbability();
	            	 int number = new Random().nextInt(100);
    	             if (number < bossRaidProb) {
    	            	 isShow = true;
    	             }
	             }
	 
		     }
		}
		return isShow ;
   }

	public boolean isBossWarOn() {
		return (getPreference(Config.BOSS_WAR_BUTTON_STATUS) != null && Integer.parseInt(getPreference(Config.BOSS_WAR_BUTTON_STATUS)) == 1);
	}
	/**
	 * True until a PvP attack time has been stored for the boss war.
	 */
	private static boolean isFirstTime() {
		return ( getPreference(Config.BOSS_PREVIOUS_PVP_ATTACK_TIME) == null);
	}

	/**
	 * Only 1 and 0 count as decided. -1, a missing value or any other number leaves the PvP rule
	 * in charge.
	 */
	public static boolean isBossWarButtonStatusDetermined() {
		boolean isDetermined = false;
		
		if(getPreference(Config.BOSS_WAR_BUTTON_STATUS) != null) {
			 int warButtonStatus = Integer.parseInt(getPreference(Config.BOSS_WAR_BUTTON_STATUS));
			 if (warButtonStatus == 1 || warButtonStatus == 0) {
				 isDetermined = true;
			 }
		}
		return isDetermined;
	}
	
    public static boolean isBossWarButtonActive() {
    	boolean isActive = false;
    	if( getPreference(Config.BOSS_WAR_BUTTON_STATUS) != null) {
    		int warButtonStatus = Integer.parseInt(getPreference(Config.BOSS_WAR_BUTTON_STATUS));
		    if (warButtonStatus == 1) {
			   isActive = true;
		    }
    	}

	    return isActive;
    }


    public static void checkAndShowBossWarningPopup() {
		// Shown while the first-time flag equals 1. The flag is not cleared here, and each showing
		// raises the stored count of boss appearances by one.
		if ( BossDetail.getCurrentBoss() != null &&  User.getPreference("boss_warning_popup_firsttime", 0L) == 1) {
			User.setPreference(Config.BOSS_APPEAR_NUMBER,getPreference(Config.BOSS_APPEAR_NUMBER ,0L)+1);
			BossWarningPopup bossWarningPopup = new BossWarningPopup();
			PopupGroup.addPopUp(bossWarningPopup);
		}
	}
    
    public static void afterUnitRepairClose(){
		checkAndShowBossWarningPopup();
    }

	public static DefensiveBossStaticCombatActor getBossActor() {
		return bossActor;
	}

	public static void setBossActor(DefensiveBossStaticCombatActor bossActor) {
		User.bossActor = bossActor;
	}
	
	/**
	 * Changes the map in place so that each limited resource adds only what fits the player's own
	 * stock. For example, 4800 held with a max of 5000 turns +500 into 200. A result below zero is
	 * reported and stops the loop, leaving later entries unchanged.
	 */
	public static void applyCapOnResourceLooted(Map<DbResource.Resource, Integer> resourcesDifference) {
	    if (resourcesDifference != null) {
            for (Iterator<DbResource.Resource> iterator = resourcesDifference.keySet().iterator(); iterator.hasNext();) {
                DbResource.Resource resource = iterator.next();
                int preLootResourceCount = getResourceCount(resource, true);
                int currentAddedValue = resourcesDifference.get(resource);
                try {
                    int newResourceCount = preLootResourceCount + currentAddedValue;
                    if (newResourceCount < 0) {
                        throw new NegativeCountException(resource + " cannot be less than 0" + " Is Enemy base: " + (!Config.isBaseMode())); }
                
                    else if (resource.getMaxLimit() != 0) {
                        if (resource.isLimited()) {
                           resourcesDifference.put(resource, Math.min(newResourceCount, resource.getMaxLimit()) - getResourceCount(resource, true));
                        }
                    }
                } catch (NegativeCountException nce) {
                    nce.printStackTrace();
                    Gdx.app.error(User.class.getName(), nce.getMessage());
                    KiwiGame.deviceApp.onHandledException(nce);
                    return;
                }
            }
        }
	}
}
