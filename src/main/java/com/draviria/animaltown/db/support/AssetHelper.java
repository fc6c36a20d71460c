/*
 * Static data-access layer over ORMLite for the game's content and user tables. Shared DAOs come
 * from `getDao`, which reuses a registered DAO or creates one with its object cache on. Lookups go
 * through `getInstance` or the private `getAll`/`getFirst` pair, which build equality-only `WHERE`
 * clauses from name/value pairs. Results are passed to `verify`, which can switch off server calls
 * process-wide. Assets, asset states and alliance project skins are also memoised in static fields
 * until `onExit` clears them. The remaining methods run hand-built queries or turn `GameParameter`
 * rows into typed settings with fallback defaults.
 */
package com.draviria.animaltown.db.support;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.draviria.Log.Log;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.backend.ServerSyncServiceTest;
import com.draviria.animaltown.db.Achievement;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetCitizen;
import com.draviria.animaltown.db.AssetCost;
import com.draviria.animaltown.db.AssetInstanceCost;
import com.draviria.animaltown.db.AssetProperty;
import com.draviria.animaltown.db.AssetResourceRequirement;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetSkinProperty;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCollectable;
import com.draviria.animaltown.db.AssetStateCost;
import com.draviria.animaltown.db.AssetStateProperty;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.AssetStateReward;
import com.draviria.animaltown.db.AssetStateRewardCollectable;
import com.draviria.animaltown.db.AutoGenerationProbability;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.CompetitionReward;
import com.draviria.animaltown.db.DailyBonusItem;
import com.draviria.animaltown.db.DailyNewsItem;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FeaturedAsset;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GameTip;
import com.draviria.animaltown.db.GameUpdate;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.Level;
import com.draviria.animaltown.db.LevelReward;
import com.draviria.animaltown.db.MarketVersion;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.MoreGame;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.PopupDefinition;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.QuestImage;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.quests.AssetActivityTask;
import com.draviria.animaltown.db.quests.AssetInspectTask;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.CategoryActivityTask;
import com.draviria.animaltown.db.quests.CategoryStateTask;
import com.draviria.animaltown.db.quests.CollectableActivityTask;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.LevelUpTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestDependency;
import com.draviria.animaltown.db.quests.QuestReward;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.quests.ResourceActivityTask;
import com.draviria.animaltown.db.quests.WidgetActivityTask;
import com.draviria.animaltown.db.social.SocialGift;
import com.draviria.animaltown.notifications.AssetActivityNotification;
import com.draviria.animaltown.notifications.AssetStateNotification;
import com.draviria.animaltown.notifications.CategoryActivityNotification;
import com.draviria.animaltown.notifications.CategoryStateNotification;
import com.draviria.animaltown.notifications.GameReminderNotification;
import com.draviria.animaltown.notifications.HelperActivityNotification;
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.tapjoy.TapjoyConfig;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAssetProperty;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.Utility;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PersistentUserPreference;
import com.draviria.db.PlanPurchaseTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AssetHelper extends GenericDbHelper {

    /**
     * Column names used when building queries. The two constants holding "type" are separate names
     * for columns in different tables, so changing one does not affect the other.
     */
    private static final String CONTEXT_COLUMN = "context";
    private static final String DISPLAY_ORDER_COLUMN = "display_order";
    private static final String ALLIANCE_POSITION = "alliance_position";
    private static final String TOURNAMENT_COLUMN = "tournamentid";
    private static final String LEVEL_COLUMN = "level_id";
    private static final String ASSET_STATE_COLUMN = "asset_state_id";
    private static final String ASSET_MIN_LEVEL_COLUMN = "min_level";

    private static final String ASSET_COLUMN = "asset_id";
    private static final String ASSET_CATEGORY_COLUMN = "asset_category_id";
    private static final String LEAGUE_COLUMN = "league_id";
    private static final String PLAN_COLUMN = "plan_id";
    private static final String QUEST_TASK_ID = "quest_task_id";
    private static final String QUEST_COLUMN = "quest_id";
    private static final String ASSET_STATE_LEVEL = "level";
    private static final String MISSION_ID = "mission_id";
    private static final String WIDGET_ID_COLUMN = "widget_id";
    private static final String SKIN_COLUMN = "skin_id";
    private static final String SKIN_TYPE_COLUMN = "type";
    private static final String NEXT_UPGRADE_ID = "next_upgrade_id";
    private static final String GAME_UPDATE_ITEM_START_TIME = "item_start_time";
    private static final String GAME_UPDATE_ITEM_END_TIME = "item_end_time";
    private static final String GAME_UPDATE_TYPE = "type";

    /**
     * Static counters declared alongside the caches. No method in this class reads or writes them.
     */
    private static int retryCount = 0;
    private static int retryCount2 = 0;
    private static final String UNPROCESSED_PLAN_PURCHASE_COLUMN = "is_processed";
    /**
     * Memo of asset states keyed by numeric id. It is filled by `getAssetState(int)` and emptied
     * by `onExit`. Failed lookups are never stored, so a missing id is queried again on every
     * call.
     */
    private static IntMap<AssetState> assetStateCache = new IntMap<AssetState>();
    /**
     * Memo of assets keyed by asset id, filled by `getAsset` and emptied by `onExit`. Neither map
     * is synchronized, so concurrent callers share them without locking.
     */
    private static ObjectMap<String,Asset> assetCache = new ObjectMap<String, Asset>();
    /**
     * Lazily loaded list of skins that carry a non-empty "project" property. It stays null until a
     * query returns at least one row, and `onExit` resets it to null.
     */
    private static List<AssetSkin> allianceProjectSkins = null;
    /**
     * Seeded from the clock when the class loads. It is used only to pick a random offset in
     * `getRandomGameTip`.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Eagerly creates a DAO for every class returned by `getDbClasses` and turns its object cache
     * on. The `PendingDownload` table is then initialised with its DAO. If an `SQLException` stops
     * the loop part-way, the remaining classes still get a DAO later, because `getDao` creates one
     * on first lookup.
     */
    public static synchronized void init() {
		try {
			List<Class> dbClasses = getDbClasses();

			for(Class dbClass : dbClasses) {
				Dao dao = DaoManager.createDao(connectionSource, dbClass);
                dao.setObjectCache(true);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
        PendingDownload.initialize(getDownloadDao());
	}

    /**
     * Convenience overload that applies the cache switch to the default `connectionSource`.
     */
    private static void initializeDaoObjectCache(Class clazz) {
        initializeDaoObjectCache(connectionSource, clazz);
    }

    /**
     * Fetches or creates the DAO for the class and forces its object cache on. A failed lookup is
     * only printed.
     */
    private static void initializeDaoObjectCache(ConnectionSource source, Class clazz) {
        try {
            getDao(source, clazz).setObjectCache(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Empties the per-DAO object caches for every known table so the next reads go to the
	 * database. The static `assetCache` and `assetStateCache` maps are separate and are not
	 * touched here; only `onExit` clears those.
	 */
	public static void clearDaoObjectCache()
	{
        List<Class> dbClasses = getDbClasses();

        for (Class dbClass : dbClasses) {
            Dao dao = getDao(dbClass);
            dao.clearObjectCache();
        }
	}

    /**
     * Synchronized so two threads cannot both miss in `lookupDao` and each create a DAO for the
     * same class. A DAO created here always has its object cache on. A DAO found by lookup keeps
     * whatever cache setting it already had. On `SQLException` the method returns null.
     */
    public static synchronized Dao getDao(ConnectionSource source, Class clazz) {
        Dao dao = null;
        try{
            dao = DaoManager.lookupDao(source, clazz);
            if(dao == null) {
                dao = DaoManager.createDao(source, clazz);
                dao.setObjectCache(true);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    public static synchronized Dao getDao(Class clazz)
    {
        return getDao(connectionSource, clazz);
    }

    /**
     * Primary-key lookup with the DAO's object cache left on, so a repeated id can come back as
     * the same in-memory instance.
     */
    public static <T, R> T getInstance(Class<T> clazz, R id)
    {
        return getInstance(clazz, id, false);
    }

    /**
     * When `cachingDisabled` is true, the DAO's cache is switched off for this one query so the
     * row is read from the database, then switched back on. The fetched object is passed to
     * `verify` before it is returned. A plain `SQLException` yields null. Any other exception,
     * including one raised during verification, is rethrown as a `RuntimeException`. A null id or
     * a missing row gives null rather than an error.
     */
    public static <T, R> T getInstance(Class<T> clazz, R id, boolean cachingDisabled)
    {
        T object = null;
        try
        {
            Dao dao = getDao(clazz);
            // The cache flag belongs to the shared DAO, so while it is off every other caller of
            // this DAO also bypasses the cache.
            if(cachingDisabled)
                dao.setObjectCache(false);
            object = (T)dao.queryForId(id);
            verify(object);
            if(cachingDisabled)
                dao.setObjectCache(true);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch(Exception ise)
        {
            ise.printStackTrace();
            throw new RuntimeException(ise);
        }
        return object ;
    }

    /**
     * Objects that implement `Verifiable` and report themselves unverified make the client stop
     * talking to the server and raise a security error. Other objects, and null, pass through
     * untouched.
     */
    public static <T> void verify(T object) {
        if(object instanceof Verifiable) {
            Verifiable obj = (Verifiable) object;
            if(!obj.isVerified()) {
                // This is a static flag, so one failed object disables server calls for the whole
                // process until `onExit` sets it back to true.
                ServerConfig.enableServerCalls = false;
                KiwiGame.onSecurityError(obj);
            }
        }
    }

    /**
     * Verifies each element in order. The list must not be null.
     */
    public static <T> void verifyList(List<T> objects) {
        for(T obj: objects) {
            verify(obj);
        }
    }

	public static Dao<FeaturedAsset, Integer> getFeaturedAssetDao()
    {
        return getDao(FeaturedAsset.class);
	}

    /**
     * The typed getters below only narrow the raw DAO returned by `getDao`. They share the same
     * instance per class and return null if the DAO could not be created.
     */
    public static Dao<Asset,String> getAssetDao()
    {
        return getDao(Asset.class);
    }

    public static Dao<Mission,Integer> getMissionDao()
    {
        return  getDao(Mission.class);
    }

    public static Dao<SpriteAnimation, Integer> getSpriteAnimationDao() {
        return getDao(SpriteAnimation.class);
    }

    public static Dao<AssetCost,Integer> getAssetCostDao()
    {
        return getDao(AssetCost.class);
    }

    public static Dao<Activity, String> getActivityDao()
    {
        return getDao(Activity.class);
    }

    public static Dao<AssetState,Integer> getAssetStateDao()
    {
        return getDao(AssetState.class);
    }

    public static Dao<AssetCategory, String> getAssetCategoriesDao() {
        return getDao(AssetCategory.class);
    }
    public static Dao<DbResource, String> getResourceDao() {
        return getDao(DbResource.class);
    }

    public static Dao<AssetStateReward,Integer> getAssetStateRewardDao()
    {
        return getDao(AssetStateReward.class);
    }

    public static Dao<Plan, Integer> getPlanDao()
    {
        return getDao(Plan.class);
    }

    public static Dao<PlanItem, Integer> getPlanItemDao()
    {
        return getDao(PlanItem.class);
    }

    public static Dao<Collectable, String> getCollectableDao() {
        return getDao(Collectable.class);
    }

    public static Dao<AssetStateCollectable,Integer> getAssetStateCollectableDao()
    {
        return getDao(AssetStateCollectable.class);
    }

    public static Dao<AssetStateRewardCollectable,Integer> getAssetStateRewardCollectableDao()
    {
        return getDao(AssetStateRewardCollectable.class);
    }

    public static Dao<HelperActor, String> getHelperDao()
    {
        return getDao(HelperActor.class);
    }

    public static Dao<AssetCitizen, String> getAssetCitizenDao()
    {
        return getDao(AssetCitizen.class);
    }

    public static Dao<Citizen, String> getCitizenDao()
    {
        return getDao(Citizen.class);
    }

    public static Dao<Quest, String> getQuestDao()
    {
        return getDao(Quest.class);
    }

    public static Dao<QuestTask, String> getQuestTaskDao()
    {
        return getDao(QuestTask.class);
    }

    public static Dao<AssetActivityTask, Integer> getAssetActivityTaskDao()
    {
        return getDao(AssetActivityTask.class);
    }

    public static Dao<AssetStateTask, Integer> getAssetStateTaskDao()
    {
        return getDao(AssetStateTask.class);
    }

    public static Dao<ResourceActivityTask, Integer> getResourceActivityTaskDao()
    {
        return getDao(ResourceActivityTask.class);
    }

    public static Dao<CollectableActivityTask, Integer> getCollectableActivityTaskDao()
    {
        return getDao(CollectableActivityTask.class);
    }

    public static Dao<QuestReward, Integer> getQuestRewardDao()
    {
        return getDao(QuestReward.class);
    }

    public static Dao<QuestDependency, Integer> getQuestDependencyDao()
    {
        return getDao(QuestDependency.class);
    }

    public static Dao<Level, Integer> getLevelDao()
    {
        return getDao(Level.class);
    }

    public static Dao<LevelReward, Integer> getLevelRewardDao()
    {
        return getDao(LevelReward.class);
    }

    public static Dao<GameEventTask, Integer> getGameEventTaskDao()
    {
        return getDao(GameEventTask.class);
    }

    public static Dao<WidgetActivityTask, Integer> getWidgetActivityTaskDao()
    {
        return getDao(WidgetActivityTask.class);
    }

    public static Dao<CategoryActivityTask, Integer> getCategoryActivityTaskDao()
    {
        return getDao(CategoryActivityTask.class);
    }

    public static Dao<CategoryStateTask, Integer> getCategoryStateTaskDao()
    {
        return getDao(CategoryStateTask.class);
    }

    public static Dao<LevelUpTask, Integer> getLevelUpTaskDao()
    {
        return getDao(LevelUpTask.class);
    }

    public static Dao<GuidedTask, Integer> getGuidedTaskDao()
    {
        return getDao(GuidedTask.class);
    }

    public static Dao<GameParameter, String> getGameParametersDao()
    {
        return getDao(GameParameter.class);
    }

    public static Dao<PendingDownload, Integer> getDownloadDao() {
        return getDao(PendingDownload.class);
    }

    public static Dao<MarketVersion, String> getMarketVersionDao() {
        return getDao(MarketVersion.class);
    }

    public static Dao<GameReminderNotification, String> getGameReminderNotificationDao() {
        return getDao(GameReminderNotification.class);
    }

    public static Dao<AssetActivityNotification, Integer> getAssetActivityNotificationDao() {
        return getDao(AssetActivityNotification.class);
    }

    public static Dao<AssetStateNotification, Integer> getAssetStateNotificationDao() {
        return getDao(AssetStateNotification.class);
    }

    public static Dao<CategoryActivityNotification, Integer> getCategoryActivityNotificationDao() {
        return getDao(CategoryActivityNotification.class);
    }

    public static Dao<CategoryStateNotification, Integer> getCategoryStateNotificationDao() {
        return getDao(CategoryStateNotification.class);
    }

    public static Dao<HelperActivityNotification, Integer> getHelperActivityNotificationDao() {
        return getDao(HelperActivityNotification.class);
    }

    public static Dao<AssetInspectTask, Integer> getAssetInspectTaskDao()
    {
        return getDao(AssetInspectTask.class);
    }

    public static Dao<DailyBonusItem, Integer> getDailyBonusItemDao()
    {
        return getDao(DailyBonusItem.class);
    }

    public static Dao<DailyNewsItem, String> getDailyNewsItemDao()
    {
        return getDao(DailyNewsItem.class);
    }

    public static Dao<QuestImage, Integer> getQuestImageDao()
    {
        return getDao(QuestImage.class);
    }

    public static Dao<MoreGame, Integer> getMoreGameDao()
    {
        return getDao(MoreGame.class);
    }

    public static Dao<AutoGenerationProbability, Integer> getAutoGenerationProbabilityDao()
    {
        return getDao(AutoGenerationProbability.class);
    }

    public static Dao<MiscDownload, Integer> getMiscDownloadDao()
    {
        return getDao(MiscDownload.class);
    }

    public static Dao<PlanPurchaseTransaction, String> getPlanPurchaseTransacionDao()
    {
        return getDao(PlanPurchaseTransaction.class);
    }

    public static Dao<SocialGift, Integer> getSocialGiftDao()
    {
        return getDao(SocialGift.class);
    }

    public static Dao<PopupDefinition, String> getPopupDefinition()
    {
        return getDao(PopupDefinition.class);
    }

    public static Dao<SpecialReminderNotification, String> getSpecialReminderNotificationDao()
    {
        return getDao(SpecialReminderNotification.class);
    }

    public static Dao<AssetStateProperty, Integer> getAssetStatePropertyDao() {return getDao(AssetStateProperty.class);}

    public static Dao<AssetProperty, Integer> getAssetPropertyDao() {return getDao(AssetProperty.class);}

    /**
     * Private because requirement rows are only read through `getAssetStateRequirements`.
     */
    private static Dao<AssetStateRequirement,Integer> getAssetStateRequirementDao()
    {
        return getDao(AssetStateRequirement.class);
    }

    public static Dao<UserAssetProperty, Long> getUserAssetPropertyDao() { return getDao(UserAssetProperty.class);}

    public static Dao<PersistentUserPreference, String> getPersistentUserPreferencesDao() {return getDao(PersistentUserPreference.class);}

    /**
     * Two-step fetch. The first try may be served from the DAO object cache. If it returns null, a
     * second read bypasses that cache. Only non-null results are memoised, so the final `get`
     * returns null for an id that does not exist.
     */
    public static Asset getAsset(String asset_id)
    {
        if(!assetCache.containsKey(asset_id)) {
            Asset asset = getInstance(Asset.class, asset_id);
            if(asset == null)
                asset = getInstance(Asset.class, asset_id, true);
            if(asset != null)
               assetCache.put(asset_id, asset);
        }
        return assetCache.get(asset_id);
    }

    /**
     * Same two-step, memoised lookup as `getAsset`, keyed by the integer state id in an `IntMap`.
     */
    public static AssetState getAssetState(int asset_state_id)
    {
        if(!assetStateCache.containsKey(asset_state_id))
        {
            AssetState assetState = getInstance(AssetState.class, asset_state_id);
            if(assetState == null)
                assetState = getInstance(AssetState.class, asset_state_id, true);
            if(assetState != null)
                assetStateCache.put(asset_state_id, assetState);
        }
        return assetStateCache.get(asset_state_id);
    }

    public static Activity getActivity(String activity_id)
    {
        return getInstance(Activity.class, activity_id);
    }

    public static Achievement getAchievement(String id)
    {
        return getInstance(Achievement.class, id);
    }

    /**
     * Fetches the market-version row whose primary key is the build's `Config.VERSION_STRING`. It
     * returns null when no row matches.
     */
    public static MarketVersion getMarketVersion()
    {
        return getInstance(MarketVersion.class, Config.VERSION_STRING);
    }

    public static Level getLevel(int level)
    {
        return getInstance(Level.class, level);
    }

    /**
     * Looks up cost rows by asset, state and instance together. The list is returned only if at
     * least one row has a positive quantity. For example, rows with quantities 0 and 0 give null,
     * while quantities 0 and 5 return both rows, including the zero one.
     */
    public static List<AssetInstanceCost> getAssetInstanceCost(String asset, String state, String instance)
    {
        List<AssetInstanceCost> assetInstanceCosts = getAll(AssetInstanceCost.class,
                AssetInstanceCost.ASSET_COLUMN_NAME, asset,
                AssetInstanceCost.STATE_COLUMN_NAME, state,
                AssetInstanceCost.INSTANCE_COLUMN_NAME, instance);

        if(assetInstanceCosts != null && !assetInstanceCosts.isEmpty()) {
            for (AssetInstanceCost c : assetInstanceCosts) {
                if (c.getQuantity() > 0) {
                    return assetInstanceCosts;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first state matching both asset and activity. Row order is whatever the database
     * returns, so with several matches the choice is not fixed.
     */
    public static AssetState getAssetState(String assetName, String activityName)
    {
        List<AssetState> assetStates = getAll(AssetState.class,
                AssetState.ASSET_COLUMN_NAME, assetName,
                AssetState.ACTIVITY_COLUMN_NAME, activityName);
        if(assetStates != null && !assetStates.isEmpty())
        {
            return assetStates.get(0);
        }
        return null;
    }

    public static Collectable getCollectableById(String collectible_id)
    {
        return getInstance(Collectable.class, collectible_id);
    }

    public static AssetCategory getAssetCategory(String category_id){
        return getInstance(AssetCategory.class, category_id);
    }

    public static HelperActor getHelper(String name){
        return getInstance(HelperActor.class, name);
    }

    public static Quest getQuest(String quest_id){
        return getInstance(Quest.class, quest_id);
    }

    public static GameParameter getGameParameter(String parameterName)
    {
        return getInstance(GameParameter.class, parameterName);
    }

    public static Citizen getCitizen(String name)
    {
        return getInstance(Citizen.class, name);
    }

    public static DbResource getResource(String name) {
        return getInstance(DbResource.class, name);
    }

    public static League getLeague(String name) {
        return getInstance(League.class, name);
    }

    public static Genericpopup getGenericPopup(String name) {
        return getInstance(Genericpopup.class, name);
    }

    /**
     * Unlike most finders, this one dereferences the argument at once, so a null asset throws
     * `NullPointerException`.
     */
    public static List<AssetCost> getAssetCostFC(Asset asset)
    {
        return getAll(AssetCost.class, "asset_id", asset.id);
    }

    /**
     * The numeric state id and level are turned into strings because the generic filter compares
     * every value as text.
     */
    public static List<AssetStateReward> getAssetStateRewardFC(AssetState aState, int level)
    {
        return getAll(AssetStateReward.class, ASSET_STATE_COLUMN, aState.id+"", "level", level+"");
    }

    public static List<AssetStateCollectable> getAssetStateCollectables(AssetState aState) {
        return getAll(getAssetStateCollectableDao(), "asset_state_id", aState.id+"");
    }

    public static List<AssetStateRewardCollectable> getAssetStateRewardCollectables(Collectable collectable) {
        return getAll(getAssetStateRewardCollectableDao(), "collectable", collectable.id);
    }

    public static List<AssetStateRewardCollectable> getAssetStateRewardCollectables(AssetState aState) {
        return getAll(getAssetStateRewardCollectableDao(), "asset_state_id", aState.id+"");
    }

    public static List<MoreGame> getMoreGames()
    {
        return getAll(getMoreGameDao());
    }

    public static List<SpecialReminderNotification> getSpecialReminderNotifications() {return getAll(getSpecialReminderNotificationDao());}

    public static List<LevelReward> getLevelRewardFC(Level level)
    {
        return getAll(LevelReward.class, LEVEL_COLUMN, level.id+"");
    }

    public static List<PlanItem> getPlanItemFC(Plan plan)
    {
        return getAll(PlanItem.class, PLAN_COLUMN, plan.id+"");
    }

    public static List<QuestReward> getQuestRewardFC(Quest quest)
    {
        return getAll(QuestReward.class, QUEST_COLUMN, quest.id+"");
    }

    public static List<TournamentReward> getTournamentRewards(String leagueName, String tournamentid, String position) {
        return getAll(TournamentReward.class, LEAGUE_COLUMN, leagueName, TOURNAMENT_COLUMN, tournamentid+"", ALLIANCE_POSITION, position);
    }

    public static List<CompetitionReward> getBossWarTournamentReward(){
        return getAll(CompetitionReward.class, CONTEXT_COLUMN , CompetitionReward.CONTEXT_BOSS);
    }

    public static List<AssetSkin> getAllSkinsByAsset(String asset_id) {
        return getAll(AssetSkin.class, ASSET_COLUMN, asset_id);
    }

    /**
     * The skin id is lowercased before matching. A caller passing mixed case still finds a
     * lowercase stored id, and a null id throws.
     */
    public static List<AssetSkin> getSkin(String skin_id) {
        return getAll(AssetSkin.class, SKIN_COLUMN, skin_id.toLowerCase());
    }

    /**
     * The enum constant's `toString` is lowercased to match the stored type text. The general-skin
     * finder below does the same with `GENERAL`.
     */
    public static List<AssetSkin> getAllRewardSkinsByAsset(String asset_id) {
        return getAll(AssetSkin.class, ASSET_COLUMN,  asset_id, SKIN_TYPE_COLUMN, AssetSkin.SkinType.REWARD.toString().toLowerCase());
    }

    public static List<AssetSkin> getAllGeneralSkinsByAsset(String asset_id) {
        return getAll(AssetSkin.class, ASSET_COLUMN,  asset_id, SKIN_TYPE_COLUMN, AssetSkin.SkinType.GENERAL.toString().toLowerCase());
    }

    /**
     * Returns the quest's tasks in ascending task-id order, so callers see tasks in a fixed
     * sequence. On `SQLException` the result is null rather than an empty list.
     */
    public static List<QuestTask> getQuestTaskFC(Quest quest)
    {
        List<QuestTask> list = null;
        try {
            QueryBuilder<QuestTask, String> questTaskQueryBuilder = getQuestTaskDao().queryBuilder();
            Where<QuestTask, String> where = questTaskQueryBuilder.where();
            where.eq(QUEST_COLUMN, quest.id);
            questTaskQueryBuilder.orderBy(QUEST_TASK_ID, true);
            list = questTaskQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return list;
    }

    /**
     * Lists plans whose `itemType` is "bundle", highest `plan_id` first. It returns null on query
     * failure.
     */
    public static List<Plan> getAllBundlePacks()
    {
        List<Plan> list = null;
        try {
            QueryBuilder<Plan, Integer> planQueryBuilder = getPlanDao().queryBuilder();
            Where<Plan, Integer> where = planQueryBuilder.where();
            where.eq("itemType", "bundle");
            planQueryBuilder.orderBy(PLAN_COLUMN, false);
            list = planQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return list;
    }

    /**
     * Missions with neither a start nor an end date form the permanent campaign, ordered by
     * mission id. Dated missions are served by `getLECampaignMissions` instead.
     */
    public static List<Mission> getCampaignMissions()
    {
        List<Mission> list = null;
        try {
            QueryBuilder<Mission, Integer> missionQueryBuilder = getMissionDao().queryBuilder();

            missionQueryBuilder.where().isNull("start_date").and().isNull("end_date");

            missionQueryBuilder.orderBy(MISSION_ID, true);
            list = missionQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return list;
    }

    public static List<SocialGift> getSocialGifts()
    {
        return getAll(getSocialGiftDao());
    }

    /**
     * Uses a `LIKE` prefix built from the current location's prefix followed by "thicket", so
     * every asset id starting with that text matches.
     */
    public static List<Asset> getBorderAssets()
    {
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = assetQueryBuilder.where();
            where.like(ASSET_COLUMN, Config.CURRENT_LOCATION.getPrefix() + "thicket%");
            list = assetQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Selects purchase rows whose processed flag is false. An empty result is turned into null, so
     * callers must check for null rather than for emptiness.
     */
    public static List<PlanPurchaseTransaction> getUnprocessedPurchaseTransactions()
    {
        try {
            QueryBuilder<PlanPurchaseTransaction, String> queryBuilder = getPlanPurchaseTransacionDao().queryBuilder();
            Where<PlanPurchaseTransaction, String> where = queryBuilder.where();
            where.eq(UNPROCESSED_PLAN_PURCHASE_COLUMN, false);
            List<PlanPurchaseTransaction> list = queryBuilder.query();
            if(!list.isEmpty())
                return list;
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        return null;
    }

    /**
     * Finds assets whose minimum level is strictly greater than the given level, lowest first. For
     * level 3, assets at 4 and 5 are returned but not ones at 3. It returns null when nothing
     * matches or the query fails.
     */
    public static List<Asset> getAssetsAboveLevel(int level)
    {
        try {
            QueryBuilder<Asset, String> queryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = queryBuilder.where();
            where.gt(ASSET_MIN_LEVEL_COLUMN, level);
            queryBuilder.orderBy(ASSET_MIN_LEVEL_COLUMN, true);
            List<Asset> list = queryBuilder.query();
            if(!list.isEmpty())
                return list;
        }
        catch (SQLException sqle)
        {
            sqle.printStackTrace();
        }
        return null;
    }

    /**
     * Orders the state's property rows by level descending and takes one, giving the highest level
     * defined. For rows at levels 1, 2 and 4 the result is 4. A state with no rows, or a failed
     * query, yields 1.
     */
    public static int getMaxLevelForAssetState(int assetStateId) {
        try {
            QueryBuilder<AssetStateProperty, Integer> queryBuilder = getAssetStatePropertyDao().queryBuilder();
            Where<AssetStateProperty, Integer> where = queryBuilder.where();
            where.eq(ASSET_STATE_COLUMN, assetStateId);
            queryBuilder.orderBy(ASSET_STATE_LEVEL, false);
            queryBuilder.limit(1l);
            List<AssetStateProperty> resultsList = queryBuilder.query();
            if (!resultsList.isEmpty()) {
                AssetStateProperty assetStateProperty = resultsList.get(0);
                return assetStateProperty.level;
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return 1;
    }

    public static List<AssetState> getAssetStatesForAsset(Asset asset)
    {
        return getAll(AssetState.class, AssetState.ASSET_COLUMN_NAME, asset.id);
    }

    public static List<MiscDownload> getMiscDownload()
    {
        return getAll(getMiscDownloadDao());
    }

    /**
     *
     * @return First AssetState for asset. Working in case of only one linear chain
     */
    public static AssetState getFirstState(Asset asset)
    {
        // Finds the head of a single linear upgrade chain. A state qualifies if no other state of
        // the same asset names it as its next state. For chain 5 to 6 to 7, the subquery yields
        // next ids {6, 7}, so 5 is returned. With branches or several chains, whichever head the
        // database returns first is used.
        AssetState state = null;
        try {
            QueryBuilder<AssetState, Integer> stateQueryBuilder = getAssetStateDao().queryBuilder();
            Where<AssetState, Integer> where = stateQueryBuilder.where();
            where.eq(AssetState.ASSET_COLUMN_NAME, asset.id);

            QueryBuilder<AssetState, Integer> stateQueryBuilder2 = getAssetStateDao().queryBuilder();
            Where<AssetState, Integer> where2 = stateQueryBuilder2.where();
            where2.eq(AssetState.ASSET_COLUMN_NAME, asset.id);
            // The subquery selects only the next-state column, so it can feed the `NOT IN` test on
            // the outer query's id column.
            stateQueryBuilder2.selectColumns(AssetState.NEXT_STATE_ID_COLUMN_NAME);
            // Null next-state ids are filtered out. In SQL, a `NOT IN` list that contains a NULL
            // matches no rows at all.
            where2.and().isNotNull(AssetState.NEXT_STATE_ID_COLUMN_NAME);
            where.and().notIn(AssetState.ID_COLUMN_NAME, stateQueryBuilder2);

            state = stateQueryBuilder.queryForFirst();

        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return state;
    }


    /**
     * Matches on the state's name column, while `getAssetStateFromState` below matches on the
     * state column. The two are different lookups.
     */
    public static AssetState getStateFromStateName(Asset asset, String stateName)
    {
        return getFirst(getAssetStateDao(), AssetState.ASSET_COLUMN_NAME, asset.id, AssetState.NAME_COLUMN_NAME, stateName);
    }

    public static AssetState getAssetStateFromState(Asset asset, String state)
    {
        return getFirst(getAssetStateDao(), AssetState.ASSET_COLUMN_NAME, asset.id, AssetState.STATE_COLUMN_NAME, state);
    }

    /**
     * Returns categories in display order. On failure it returns an empty list rather than null.
     */
    public static List<AssetCategory> getAllAssetCategories()
    {
        QueryBuilder<AssetCategory, String> queryBuilder = getAssetCategoriesDao().queryBuilder();
        queryBuilder.orderBy(DISPLAY_ORDER_COLUMN, true);
        List<AssetCategory> assetcategorylist = new ArrayList<AssetCategory>();
        try {
            assetcategorylist = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return assetcategorylist;
    }

    /**
     * Lists assets currently on sale (sale column above 0) that are already unlocked at
     * `currentLevel`, meaning minimum level at or below it, in display order. It returns null on
     * query failure.
     */
    public static List<Asset> getAllSaleAssets(int currentLevel)
    {
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = assetQueryBuilder.where();
            where.gt(Asset.SALE_COLUMN, 0);
            where.and();
            where.le(ASSET_MIN_LEVEL_COLUMN, currentLevel);
            assetQueryBuilder.orderBy(Asset.DISPLAY_ORDER_COLUMN, true);
            list = assetQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return list;
    }

    /**
     * Collects the ids of the featured entries. It then selects assets that are either on sale or
     * named by one of those entries, with a minimum level in the half-open range (`minLevel`,
     * `maxLevel`].
     */
    public static List<Asset> getFeaturedAssets(List<FeaturedAsset> featuredAssets,int minLevel,int maxLevel)
    {
        List<String> assetNames = new ArrayList<String>();
        List<Asset> list = null;
        for(FeaturedAsset fAsset : featuredAssets){
            assetNames.add(fAsset.asset.id);
        }
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            // ORMLite combines these conditions left to right, so the `OR` pairs only the first
            // two tests and the two level bounds apply to its result. With `minLevel` 2 and
            // `maxLevel` 5, an on-sale asset at level 2 is excluded while one at level 3 is kept.
            // Any exception here yields an empty list.
            Where<Asset, String> where = assetQueryBuilder.where();
            where.gt(Asset.SALE_COLUMN, 0);
            where.or();
            where.in(ASSET_COLUMN,assetNames);
            where.and();
            where.gt(Asset.MIN_LEVEL_COLUMN,minLevel);
            where.and();
            where.le(Asset.MIN_LEVEL_COLUMN,maxLevel);
            assetQueryBuilder.orderBy(Asset.DISPLAY_ORDER_COLUMN, true);
            list = assetQueryBuilder.query();
        } catch (Exception sqle) {
            sqle.printStackTrace();
            list = new ArrayList<Asset>();
        }
        return list;
    }

    /**
     * Returns featured entries in display order, or an empty list on failure.
     */
    public static List<FeaturedAsset> getFeaturedItems()
    {
        QueryBuilder<FeaturedAsset, Integer> queryBuilder = getFeaturedAssetDao().queryBuilder();
        queryBuilder.orderBy(FeaturedAsset.DISPLAY_ORDER, true);
        List<FeaturedAsset> featuredAsset = new ArrayList<FeaturedAsset>();
        try {
            featuredAsset = queryBuilder.query();
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return featuredAsset;
    }

    /**
     * Strictly positive display order is required, so assets with display order 0 are left out of
     * this listing. Results are verified. The list is never null.
     */
    public static List<Asset> getCategoryAssets(String category_id,int minLevel,int maxLevel)
    {
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = assetQueryBuilder.where();
            where.eq(Asset.ASSET_CATEGORY_COLUMN, category_id);
            where.and();
            where.gt(Asset.DISPLAY_ORDER_COLUMN,0);
            where.and();
            where.gt(Asset.MIN_LEVEL_COLUMN,minLevel);
            where.and();
            where.le(Asset.MIN_LEVEL_COLUMN,maxLevel);
            assetQueryBuilder.orderBy(Asset.DISPLAY_ORDER_COLUMN, true);
            list = assetQueryBuilder.query();
            if(list != null){
                verifyList(list);
            }else{
                list = new ArrayList<Asset>();
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            list = new ArrayList<Asset>();
        }
        return list;
    }

    /**
     * Unlike `getCategoryAssets`, this keeps display order 0 (`ge` rather than `gt`) and applies
     * no level window. On failure it returns an empty list, but a successful query's result is
     * returned as is.
     */
    public static List<Asset> getAssetsForCategory(String category_id)
    {
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = assetQueryBuilder.where();
            where.ge(Asset.DISPLAY_ORDER_COLUMN, 0);
            where.and();
            where.eq(Asset.ASSET_CATEGORY_COLUMN, category_id);
            assetQueryBuilder.orderBy(Asset.DISPLAY_ORDER_COLUMN, true);
            list = assetQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            list = new ArrayList<Asset>();
        }
        return list;
    }

    /**
     * Returns every asset in the category with no display-order or level filtering.
     */
    public static List<Asset> getAllAssetsForCategory(String category_id)
    {
        return AssetHelper.getAll(Asset.class, ASSET_CATEGORY_COLUMN, category_id);
    }

    /**
     * Plans sharing a name, cheapest first. `verifyList` runs before the null check, so this
     * relies on ORMLite's `query` returning a list rather than null.
     */
    public static List<Plan> getPlansWithName(String name)
    {
        List<Plan> list = null;
        try {
            QueryBuilder<Plan, Integer> planQueryBuilder = getPlanDao().queryBuilder();
            Where<Plan, Integer> where = planQueryBuilder.where();
            planQueryBuilder.orderBy("cost", true);
            where.eq("name", name);
            list = planQueryBuilder.query();
            verifyList(list);
            if(list == null) {
                list = new ArrayList<Plan>();
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            list = new ArrayList<Plan>();
        }
        return list;
    }


    /**
     * Picks the plan with the highest `plan_id` among those sharing the name. It returns null when
     * there are none or the query fails.
     */
    public static Plan getLatestPlansWithName(String name)
    {
        List<Plan> list = null;
        Plan plan = null;
        try {
            QueryBuilder<Plan, Integer> planQueryBuilder = getPlanDao().queryBuilder();
            Where<Plan, Integer> where = planQueryBuilder.where();
            planQueryBuilder.orderBy(PLAN_COLUMN, false);
            where.eq("name", name);
            list = planQueryBuilder.query();
            verifyList(list);
            if(list == null) {
                list = new ArrayList<Plan>();
            }
            if(!list.isEmpty())
                plan = list.get(0);
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return plan;
    }

    /**
     * @param itemType  item type of the plans
     * @return Plans
     */
    public static List<Plan> getAllPlansForItemType(String itemType)
    {
        // The generic `getAll` already returns a non-null list, so the null guard only matters if
        // that changes.
        List<Plan> resultsList = getAll(Plan.class, "itemType", itemType);
        if(resultsList == null)
            resultsList = new ArrayList<Plan>();
        return resultsList;
    }

    /**
     * Returns the first plan whose product identification number equals the SKU, or null. The
     * order among duplicates is whatever the database returns.
     */
    public static Plan getPlansWithProductId(String skuName)
    {
        List<Plan> resultsList = getAll(Plan.class, "product_identification_number", skuName);
        if(!resultsList.isEmpty())
            return resultsList.get(0);
        return null;
    }
    /******************************************************************************************
     * 																						  *
     * 	Generic Functions to handle a query for any DAO. Avoids duplication of code in every   *
     * 	function for firing a simple query.									      			  *
     * 																						  *
     ******************************************************************************************/

    private static <T,S> QueryBuilder<T,S> getCustomQueryBuilder(Dao<T,S> dao, String...args) {
        // Arguments are read as consecutive column/value pairs joined by `AND`. For example,
        // ("a","1","b","2") builds a = '1' AND b = '2'. With no arguments the builder is returned
        // unfiltered. An odd count makes `args[i+1]` throw. On `SQLException` null is returned,
        // and both callers handle that.
        try {
            QueryBuilder<T,S> builder = dao.queryBuilder();
            if(args.length != 0) {
                Where<T,S> where = builder.where();
                for(int i = 0; i < args.length; i+= 2) {
                    where.eq(args[i], args[i+1]);
                    // `AND` is inserted only between pairs, not after the last one, because
                    // ORMLite's `and()` with no argument waits for another clause.
                    if(i < args.length - 2) {
                        where.and();
                    }
                }
            }
            return builder;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. A failed query leaves the initial empty list in place, and a null result
     * is replaced with an empty one. Every row that is returned has gone through `verify`.
     */
    private static <T, S> List<T> getAll(Dao<T, S> dao, String...args) {
        QueryBuilder<T, S> queryBuilder = getCustomQueryBuilder(dao, args);
        List<T> list = new ArrayList<T>();
        if(queryBuilder != null) {
            try {
                list = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(list != null) {
                verifyList(list);
            }else {
                list = new ArrayList<T>();
            }
        }
        return list;
    }

    /**
     * Class-based entry point that resolves the shared DAO first, so callers can filter any table
     * without naming its DAO.
     */
    public static <T> List<T> getAll(Class<T> clazz, String...args) {
        return getAll(getDao(clazz), args);
    }

    /**
     * Finds the first row whose named column equals the value's text form. The value must not be
     * null. Unlike `getInstance`, the result is not passed to `verify`.
     */
    public static <T, S> T findById(Class<T> clazz, String idname, S idvalue) {
        return (T) getFirst(getDao(clazz), idname,idvalue.toString());
    }

    /**
     * Same pair-based filter as `getAll`, but returns only the first row. It returns null when
     * nothing matches, the builder could not be made, or the query fails.
     */
    private static <T, S> T getFirst(Dao<T, S> dao, String...args) {
        QueryBuilder<T, S> queryBuilder = getCustomQueryBuilder(dao, args);
        if(queryBuilder != null) {
            try {
                return queryBuilder.queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<SpriteAnimation> getSpriteAnimations(SpriteAnimation.SpriteAnimationType type, String target, String activity) {
        // The enum name is lowercased through `Utility` so it matches the stored type text.
        return getAll(getSpriteAnimationDao(), "type", Utility.toLowerCase(type.name()), "target", target, "activity", activity);
    }

    public static SpriteAnimation getSpriteAnimation(SpriteAnimation.SpriteAnimationType type, String target, String activity) {
        return getFirst(getSpriteAnimationDao(), "type", Utility.toLowerCase(type.name()), "target", target, "activity", activity);
    }

    public static List<SpriteAnimation> getSpriteAnimations(SpriteAnimation.SpriteAnimationType type, String target) {
        return getAll(getSpriteAnimationDao(), "type", Utility.toLowerCase(type.name()), "target", target);
    }

    /**
     * Returns the first citizen mapping for the asset. Any further mappings are ignored.
     */
    public static AssetCitizen getAssetCitizen(Asset asset) {
        return getFirst(getAssetCitizenDao(), AssetCitizen.ASSET_COLUMN_NAME, asset.id);
    }

    public static List<AssetCitizen> getAssetCitizens(Citizen citizen) {
        return getAll(getAssetCitizenDao(), AssetCitizen.CITIZEN_COLUMN_NAME, citizen.id);
    }

    public static List<QuestDependency> getQuestDependencies(String questId) {
        return getAll(getQuestDependencyDao(), QUEST_COLUMN, questId);
    }

    /**
     * Matches quest ids starting with "mission", sorted as text, so "mission10" comes before
     * "mission2".
     */
    public static List<Quest> getAllMissionQuest() {
        List<Quest> quests = new ArrayList<Quest>();
        try {
            QueryBuilder<Quest, String> questStringQueryBuilder = getQuestDao().queryBuilder();
            questStringQueryBuilder.where().like(QUEST_COLUMN, "mission%");
            questStringQueryBuilder.orderBy(QUEST_COLUMN, true);
            quests = questStringQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return quests;
    }

    /**
     * Root quests are those whose dependency row has no depends-on id. Each row is refreshed from
     * the database if its quest reference came back empty. Ids that no longer resolve to a quest
     * are skipped. Duplicate dependency rows for one quest give duplicate entries here.
     */
    public static List<Quest> getFirstQuests() {
        List<Quest> quests = new ArrayList<Quest>();
        try {
            QueryBuilder<QuestDependency, Integer> questDependencyQueryBuilder = getQuestDependencyDao().queryBuilder();
            questDependencyQueryBuilder.where().isNull("dependson_quest_id");
            List<QuestDependency> questDependencies = questDependencyQueryBuilder.query();
            for (QuestDependency questDependency : questDependencies) {
                if (questDependency.quest == null)
                    questDependency.refresh();
                Quest quest = getQuest(questDependency.quest);
                if (quest != null)
                    quests.add(quest);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return quests;
    }

    /**
     * Finds quests that depend on `questId`, resolving each through `getQuest`. The `contains`
     * check keeps a quest that appears in several dependency rows from being added twice.
     */
    public static List<Quest> getDependentQuests(String questId) {
        List<Quest> questList = new ArrayList<Quest>();
        try {
            QueryBuilder<QuestDependency, Integer> questDependencyQueryBuilder = getQuestDependencyDao().queryBuilder();
            Where<QuestDependency, Integer> where = questDependencyQueryBuilder.where();
            where.eq("dependson_quest_id", questId);
            List<QuestDependency> questDependencies = questDependencyQueryBuilder.query();
            for(QuestDependency questDependency : questDependencies) {
                if(questDependency.quest == null) {
                    questDependency.refresh();
                }
                Quest quest = getQuest(questDependency.quest);
                if(quest != null && (!questList.contains(quest)))
                    questList.add(quest);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questList;
    }

    /**
     * Returns the ids of the quests that `questId` depends on. Lookup is skipped, returning null,
     * when the sync test flag is set and the DAO is missing. Null is also returned on query error.
     */
    public static List<String> getDependsOnQuests(String questId) {
        List<QuestDependency> resultsList;
        List<String> questIdList = null;
        if(!(ServerSyncServiceTest.performTest && getQuestDependencyDao() == null)) {
            try {
                QueryBuilder<QuestDependency, Integer> queryBuilder = getQuestDependencyDao().queryBuilder();
                // Only the depends-on column is selected, so the rest of each returned row is
                // unset. A row whose id still reads null is refreshed once, and is left out if it
                // stays null.
                queryBuilder.selectColumns("dependson_quest_id");
                queryBuilder.where().eq(QUEST_COLUMN, questId);
                resultsList = queryBuilder.query();
                if(resultsList != null) {
                    questIdList = new ArrayList<String>();
                    for(QuestDependency questDependency : resultsList) {
                        if(questDependency.getDependsOnQuestId() == null)
                            questDependency.refresh();
                        if(questDependency.getDependsOnQuestId() != null)
                            questIdList.add(questDependency.getDependsOnQuestId());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return questIdList;
    }

    /**
     * Looks up a level row by resource name and level number. It returns null on miss or error
     * without side effects.
     */
    public static Level getLevelObject(int level, DbResource.Resource res){
        try {
            QueryBuilder<Level, Integer> queryBuilder = getLevelDao().queryBuilder();
            Where<Level, Integer> where = queryBuilder.where();
            where.eq("resource_id", res.getName());
            where.and();
            where.eq("level", level);
            List<Level> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as `getLevelObject`, but keyed by the resource's absolute name. Query errors are
     * passed to the caller instead of being printed.
     */
    public static Level getLevelObjectSanity(int level, DbResource.Resource res) throws SQLException{
        try {
            QueryBuilder<Level, Integer> queryBuilder = getLevelDao().queryBuilder();
            Where<Level, Integer> where = queryBuilder.where();
            where.eq("resource_id", res.getAbsoluteName());
            where.and();
            where.eq("level", level);
            List<Level> resultsList = queryBuilder.query();
            if (!resultsList.isEmpty()) {
                return resultsList.get(0);
            }
        } catch (SQLException sqle) {
            throw sqle;
        }
        return null;
    }

    /**
     * When `throwRuntimeException` is set, a failure is rethrown as a bare `RuntimeException` that
     * carries the original stack trace but no message or cause. In every other case, a miss or a
     * swallowed error is reported to the device app as database corruption before returning null.
     */
    public static Level getLevelObject(int level, DbResource.Resource res, boolean throwRuntimeException){
        try {
            QueryBuilder<Level, Integer> queryBuilder = getLevelDao().queryBuilder();
            Where<Level, Integer> where = queryBuilder.where();
            where.eq("resource_id", res.getName());
            where.and();
            where.eq("level", level);
            List<Level> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch(Exception e) {
            if(throwRuntimeException) {
                RuntimeException re = new RuntimeException();
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            e.printStackTrace();
        }
        KiwiGame.deviceApp.onDbCorruption(new Exception());
        return null;
    }

    /**
     * Parses the stored value with `Integer.parseInt`, so a missing row gives 0 but a non-numeric
     * value throws `NumberFormatException`. The other getters here that parse `param.value`
     * directly behave the same way.
     */
    public static int getDailyBonusCount(){
        int count = 0;
        GameParameter param = getGameParameter("daily_bonus_count");
        if(param != null)
        {
            count = Integer.parseInt(param.value);
        }
        return count;
    }

    /**
     * Builds the speed-up cost conversion map from the game parameter, or from the built-in
     * default string when the row is absent.
     */
    public static void initSpeedUpConversionMap(){
        GameParameter param = getGameParameter(GameParameter.GameParam.GOLD_SPEED_UP_COST_CONVERSION_MAP.getKey());
        if(param != null) {
            GameParameter.createSpeedUpCostResourceMap(param.value);
        } else {
            GameParameter.createSpeedUpCostResourceMap(GameParameter.DEFAULT_SPEED_UP_COST_CONVERSION_MAP);
        }
    }

    /**
     * Falls back to 604800 when the parameter row is absent.
     */
    public static int getRewardInventoryThreshold(){
        int count = 604800;
        GameParameter param = getGameParameter("reward_inventory_expiry_duration");
        if(param != null)
        {
            count = Integer.parseInt(param.value);
        }
        return count;
    }

    /**
     * Reads through the `GameParameter.GameParam` enum rather than a direct row lookup. A null
     * value keeps the 86400 default, and a non-numeric value throws.
     */
    public static Long getAllianceMemberKickDuration()
    {
        Long count = 86400L;
        String param = GameParameter.GameParam.ALLIANCE_MEMBER_KICK_DURATION.getValue();
        if( param != null){
            count = Long.parseLong(param);
        }
        return count;
    }

    /**
     * The key selects which speed-up cost variant to read. When it is absent the cost is 0.0,
     * which callers receive as a free rate.
     */
    public static double getSpeedUpPerHourCost(String gameParameterKey)
    {
        double count = 0.0;
        String param = GameParameter.GameParam.SPEED_UP_PER_HOUR_COST.getValue(gameParameterKey);
        if( param != null){
            count = Double.parseDouble(param);
        }
        return count;
    }

    public static double getSpeedUpPerMinCost(String gameParameterKey)
    {
        double count = 0.0;
        String param = GameParameter.GameParam.SPEED_UP_PER_MIN_COST.getValue(gameParameterKey);
        if( param != null){
            count = Double.parseDouble(param);
        }
        return count;
    }

    /**
     * Defaults to 1, so a missing parameter still charges at least one unit.
     */
    public static int getSpeedUpMinimumCost(String gameParameterKey)
    {
        int count = 1;
        String param = GameParameter.GameParam.SPEED_UP_MINIMUM_COST.getValue(gameParameterKey);
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static int getMinResourceToShowCollectPopup()
    {
        int count = 100;
        String param = GameParameter.GameParam.MIN_RESOURCE_TO_SHOW_COLLECT_POPUP.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static float getRepairTimePerHealth()
    {
        float count = 1.0F;
        String param = GameParameter.GameParam.TIME_REPAIR_PER_HEALTH.getValue();
        if( param != null){
            count = Float.parseFloat(param);
        }
        return count;
    }

    public static long getBundleShowDuration(){
        long time = 60*60l; // 1 hour
        String param = GameParameter.GameParam.SHOW_BUNDLE_PACK_AGAIN_DURATION.getValue();
        if( param != null){
            time = Long.parseLong(param);
        }
        return time;
    }

    public static long getConfirmThresholdSpeedupCost()
    {
        long count = 100;
        String param = GameParameter.GameParam.THRESHOLD_SPEED_COST_TO_CONFIRM_POPUP.getValue();
        if( param != null){
            count = Long.parseLong(param);
        }
        return count;
    }

    public static int getMinHQLevelToCreateAlliance()
    {
        int count = 2;
        String param = GameParameter.GameParam.MIN_HQ_LEVEL_TO_CREATE_ALLIANCE.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    /**
     * The three initial resource caps default to 0 when their parameter is absent.
     */
    public static int getInitialSteelMaxLimit()
    {
        int count = 0;
        String param = GameParameter.GameParam.INITIAL_STEEL_MAX_LIMIT.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static int getInitialFuelMaxLimit()
    {
        int count = 0;
        String param = GameParameter.GameParam.INITIAL_FUEL_MAX_LIMIT.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static int getInitialSupplyMaxLimit()
    {
        int count = 0;
        String param = GameParameter.GameParam.INITIAL_SUPPLY_MAX_LIMIT.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static int getNotificationsMinTime(){
        int time = 0;
        GameParameter param = getGameParameter("notification_min_time");
        if (param != null) {
            time = Integer.parseInt(param.value);
        }
        return time;
    }

    /**
     * Defaults to `Config.MIN_LEVEL_FOR_ATTACK` when the PvP level row is absent.
     */
    public static int getMinLevelForPvP(){
        int level = Config.MIN_LEVEL_FOR_ATTACK;
        GameParameter param = getGameParameter("min_level_for_pvp");
        if( param != null){
            level = Integer.parseInt(param.value);
        }
        return level;
    }

    public static int getEnemyAttackTimerBlinkThreshold(){
        int count = 0;
        String param = GameParameter.GameParam.ENEMY_ATTACK_BLINK_TIMER_THRESHOLD.getValue();
        if( param != null)
        {
            count = Integer.parseInt(param);
        }
        return count;
    }

    /**
     * Returns the raw parameter text, or null when the row is missing. The other text getters
     * below work the same way.
     */
    public static String getEventNotificatonString(){
        GameParameter param = getGameParameter("notification_text");
        if(param != null)
        {
            return param.value;
        }
        return null ;
    }

    public static int getDailyBonusNotificatonHour(){
        int time = 0;
        GameParameter param = getGameParameter("daily_bonus_notify_hour");
        if( param != null)
        {
            time = Integer.parseInt(param.value);
        }
        return time;
    }

    public static String getDailyBonusNotificatonString(){
        GameParameter param = getGameParameter("daily_bonus_notify_text");
        if(param != null)
        {
            return param.value;
        }
        return null ;
    }

    public static int getGameReminderNotificationDelay(){
        int time = 0;
        GameParameter param = getGameParameter("game_reminder_delay");
        if( param != null)
        {
            time = Integer.parseInt(param.value);
        }
        return time;
    }

    public static String getGameReminderNotificationString(){
        GameParameter param = getGameParameter("game_reminder_text");
        if(param != null)
        {
            return param.value;
        }
        return null ;
    }

    /**
     * Loads every reminder, shuffles the whole list and returns the first, giving a uniform random
     * pick. The `prevNotificationId` argument is not consulted. It returns null when there are no
     * reminders.
     */
    public static GameReminderNotification getRandomGameReminderNotification(int prevNotificationId) {
        QueryBuilder<GameReminderNotification, String> queryBuilder = getGameReminderNotificationDao().queryBuilder();
        List<GameReminderNotification> resultsList = new ArrayList<GameReminderNotification>();
        try {
            resultsList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(!resultsList.isEmpty())
        {
            Collections.shuffle(resultsList);
            return resultsList.get(0);
        }

        return null;
    }

    /**
     * Downloads last updated before `updateTime`, ordered by fewest attempts, then lowest minimum
     * level, then oldest update, and capped at `maxRows`. It returns null on failure.
     */
    public static List<PendingDownload> getAllPendingDownloads(long updateTime, long maxRows){
        try {
            QueryBuilder<PendingDownload, Integer> queryBuilder = getDownloadDao().queryBuilder();
            Where<PendingDownload, Integer> where = queryBuilder.where();
            where.lt("updateTime", updateTime);
            return queryBuilder
                    .orderBy("downloadAttempts", true)
                    .orderBy("minLevel", true)
                    .orderBy("updateTime", true)
                    .limit(maxRows)
                    .query();

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return null;
        }
    }

    /**
     * Same ordering as the bounded overload, without a row limit.
     */
    public static List<PendingDownload> getAllPendingDownloads(long updateTime){
        try {
            QueryBuilder<PendingDownload, Integer> queryBuilder = getDownloadDao().queryBuilder();
            Where<PendingDownload, Integer> where = queryBuilder.where();
            where.lt("updateTime", updateTime);
            return queryBuilder
                    .orderBy("downloadAttempts", true)
                    .orderBy("minLevel", true)
                    .orderBy("updateTime", true)
                    .query();

        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first notification for an asset and activity pair, or null on miss or error. The
     * category and helper variants below follow the same pattern with their own columns.
     */
    public static AssetActivityNotification getAssetActivityNotification(String assetId, String notificationActivity) {
        try {
            QueryBuilder<AssetActivityNotification, Integer> queryBuilder = getAssetActivityNotificationDao().queryBuilder();
            Where<AssetActivityNotification, Integer> where = queryBuilder.where();
            where.eq("asset_id", assetId);
            where.and();
            where.eq("activity_id", notificationActivity);
            List<AssetActivityNotification> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AssetStateNotification getAssetStateNotification(int assetState) {
        try {
            QueryBuilder<AssetStateNotification, Integer> queryBuilder = getAssetStateNotificationDao().queryBuilder();
            Where<AssetStateNotification, Integer> where = queryBuilder.where();
            where.eq("asset_state_id", assetState);
            List<AssetStateNotification> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CategoryActivityNotification getCategoryActivityNotification(String category, String state) {
        try {
            QueryBuilder<CategoryActivityNotification, Integer> queryBuilder = getCategoryActivityNotificationDao().queryBuilder();
            Where<CategoryActivityNotification, Integer> where = queryBuilder.where();
            where.eq("asset_category_id", category);
            where.and();
            where.eq("activity_id", state);
            List<CategoryActivityNotification> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CategoryStateNotification getCategoryStateNotification(String category, String state) {
        try {
            QueryBuilder<CategoryStateNotification, Integer> queryBuilder = getCategoryStateNotificationDao().queryBuilder();
            Where<CategoryStateNotification, Integer> where = queryBuilder.where();
            where.eq("asset_category_id", category);
            where.and();
            where.eq("asset_state_name", state);
            List<CategoryStateNotification> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires all three columns to match at once. When nothing matches, the builder is reset to
     * filter on the helper alone, but that builder is not queried again, so the result is null.
     */
    public static HelperActivityNotification getHelperActivityNotification(String asset, String activity, String helper) {
        try {
            QueryBuilder<HelperActivityNotification, Integer> queryBuilder = getHelperActivityNotificationDao().queryBuilder();
            Where<HelperActivityNotification, Integer> where = queryBuilder.where();
            where.eq("asset_id", asset);
            where.and();
            where.eq("activity_id", activity);
            where.and();
            where.eq("helper_id", helper);
            List<HelperActivityNotification> resultsList = queryBuilder.query();
            if(!resultsList.isEmpty())
            {
                return resultsList.get(0);
            }

            where.clear();
            where.eq("helper_id", helper);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches assets whose minimum level equals `largestLevel` exactly, meaning those unlocked at
     * that level. The level is passed as text.
     */
    public static List<Asset> getUnlockedAssets(int largestLevel) {
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getAssetDao().queryBuilder();
            Where<Asset, String> where = assetQueryBuilder.where();
            where.eq(ASSET_MIN_LEVEL_COLUMN,""+largestLevel);
            list = assetQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static int getNotificationsThrottleTime(){
        int time = 0;
        GameParameter temp = getGameParameter("notification_throttling_velocity");
        if(temp != null){
            time = Integer.parseInt(temp.value);
        }
        return time;
    }

    public static int getNotificationsVolume(){
        GameParameter temp = getGameParameter("notification_throttling_volume");
        // Ternary form of the same pattern: a missing row gives 0, and a non-numeric value throws.
        return temp != null? Integer.parseInt(temp.value) : 0;
    }

    public static int getFuelToSteelConversionRate(){
        GameParameter fuelToSteel = getGameParameter("fuel_to_steel_conversion_rate");
        // The defaults 50, 120, 100 and 0.5 in this group apply only when the row is missing.
        return fuelToSteel != null? Integer.parseInt(fuelToSteel.value) : 50;
    }

    public static long getReloadTimerInSecs(){
        GameParameter reloadTimerInSecs = getGameParameter("game_reload_popup_timeout");
        return reloadTimerInSecs != null? Long.parseLong(reloadTimerInSecs.value) : 120;
    }

    public static int getFuelFromGoldExchangeRate(){
        GameParameter exchangeRate = getGameParameter("fuel_from_gold_exchange_rate");
        return exchangeRate != null? Integer.parseInt(exchangeRate.value) : 100;
    }

    public static int getSteelFromGoldExchangeRate(){
        GameParameter exchangeRate = getGameParameter("steel_from_gold_exchange_rate");
        return exchangeRate != null? Integer.parseInt(exchangeRate.value) : 100;
    }

    public static float getResourceGeneratorDamageDeduction() {
        GameParameter damagededuction = getGameParameter("resource_generator_damage_deduction");
        return damagededuction != null? Float.parseFloat(damagededuction.value) : 0.5f;
    }

    /**
     * The parameter key is the lowercased app-store build type name, an underscore, and the PPA
     * map key. So each store build reads its own row. A missing row yields an empty string, not
     * null.
     */
    public static String getTapjoyLevelPpaMapString(){
        Log.d ("TAPJOY", "getting levelPPA map string: " + TapjoyConfig.TAPJOY_LEVEL_PPA_MAP);
        String appStore = Utility.toLowerCase(com.draviria.util.Config.APPSTORE_BUILDTYPE.name()) + "_";
        GameParameter levelPpaMapStr = getGameParameter(appStore + TapjoyConfig.TAPJOY_LEVEL_PPA_MAP);
        return levelPpaMapStr != null? levelPpaMapStr.value : "";
    }

    public static String getTapjoyInAppPaymentIDString(){
        Log.d ("TAPJOY", "getting In App Payment ID string: " + TapjoyConfig.TAPJOY_INAPP_ACTION_ID);
        GameParameter levelPpaMapStr = getGameParameter(TapjoyConfig.TAPJOY_INAPP_ACTION_ID);
        return levelPpaMapStr != null? levelPpaMapStr.value : "";
    }

    public static String getTapjoySocialIDString(){
        Log.d ("TAPJOY", "getting Social string: " + TapjoyConfig.TAPJOY_SOCIAL_ACTION_ID);
        GameParameter levelPpaMapStr = getGameParameter(TapjoyConfig.TAPJOY_SOCIAL_ACTION_ID);
        return levelPpaMapStr != null? levelPpaMapStr.value : "";
    }

    public static int getAllianceCreationFuelCost() {
        GameParameter fuelCost = getGameParameter("alliance_create_fuel_cost");
        return fuelCost != null? Integer.parseInt(fuelCost.value) : 1000;
    }

    public static int getAllianceCreationSteelCost() {
        GameParameter steelCost = getGameParameter("alliance_create_steel_cost");
        return steelCost != null? Integer.parseInt(steelCost.value) : 1000;
    }

    public static int getAllianceUpdateFuelCost() {
        GameParameter fuelCost = getGameParameter("alliance_update_fuel_cost");
        return fuelCost != null? Integer.parseInt(fuelCost.value) : 1000;
    }

    public static int getAllianceUpdateSteelCost() {
        GameParameter steelCost = getGameParameter("alliance_update_steel_cost");
        return steelCost != null? Integer.parseInt(steelCost.value) : 1000;
    }

    public static int getAttackTimeOutInSecs() {
        GameParameter attackTimeoutInSecs = getGameParameter("attack_timeout");
        // The three timeout getters fall back to the matching `Config` defaults when no row
        // exists.
        return attackTimeoutInSecs != null? Integer.parseInt(attackTimeoutInSecs.value) : Config.ATTACK_TIMEOUT_DEFAULT;
    }

    public static int getProtectionTimeOutInSecs() {
        GameParameter protectionTimeoutInSecs = getGameParameter("protection_timeout");
        return protectionTimeoutInSecs != null? Integer.parseInt(protectionTimeoutInSecs.value) : Config.PROTECTION_TIMEOUT_DEFAULT;
    }

    public static int getRaidTimeOutInSecs() {
        GameParameter attackTimeoutInSecs = getGameParameter("raid_timeout");
        return attackTimeoutInSecs != null? Integer.parseInt(attackTimeoutInSecs.value) : Config.RAID_TIMEOUT_DEFAULT;
    }

    public static double getProtectionHealthThreshold() {
        GameParameter protectionHealth = getGameParameter("protection_health");
        return protectionHealth != null? Double.parseDouble(protectionHealth.value) : Config.MIN_FRACTION_HEALTH_PROTECTION;
    }

    /**
     * Delegates to `gameParamToInt`, so a missing or unparsable percentage becomes 0 instead of
     * throwing.
     */
    public static int getSellPercentage()
    {
        GameParameter sellPercentage = getGameParameter("sell_percentage");
        return gameParamToInt(sellPercentage);
    }

    /**
     * Maps each resource to its conversion-rate parameter. Any resource outside FUEL, STEEL, GOLD
     * and SUPPLY gets 0.
     */
    public static int getDollarToResourceConversionRate(DbResource.Resource res) {

        switch (res) {
            case FUEL:
                return getDollarToFuelConversionRate();
            case STEEL:
                return getDollarToSteelConversionRate();
            case GOLD:
                return getDollarToGoldConversionRate();
            case SUPPLY:
                return getDollarToSupplyConversionRate();
            default:
                return 0;
        }
    }

    public static int getDollarToFuelConversionRate()
    {
        GameParameter dollarToFuel = getGameParameter("tapjoy_fuel");
        return gameParamToInt(dollarToFuel);
    }

    public static int getDollarToSteelConversionRate() {
        GameParameter dollarToSteel = getGameParameter("tapjoy_steel");
        return gameParamToInt(dollarToSteel);
    }

    public static int getDollarToGoldConversionRate() {
        GameParameter dollarToGold = getGameParameter("tapjoy_gold");
        return gameParamToInt(dollarToGold);
    }

    public static int getDollarToSupplyConversionRate() {
        GameParameter dollarToSupply = getGameParameter("tapjoy_supply");
        return gameParamToInt(dollarToSupply);
    }

    public static int getTapjoyPpaLevel() {
        GameParameter tapjoyPpaLevel = getGameParameter("tapjoy_ppa_level");
        return gameParamToInt(tapjoyPpaLevel);
    }

    public static String getQuestIdForTapjoyWall() {
        GameParameter questId = getGameParameter("quest_id_tapjoy_wall_display");
        return questId != null? questId.value : "";
    }

    /**
     * A missing or zero start level is raised to 1. For example, no row gives 0, which becomes 1,
     * while a stored "3" stays 3.
     */
    public static int getRatePopupStartLevel() {
        GameParameter gameParameter= getGameParameter("rate_app_popup_start_level");
        int startLevel = gameParamToInt(gameParameter);
        if(startLevel == 0) {
            startLevel = 1;
        }
        return startLevel;
    }

    /**
     * Same zero-to-one rule as the start level, so the recurring interval is never 0.
     */
    public static int getRatePopupRecurringLevel() {
        GameParameter gameParameter= getGameParameter("rate_app_popup_recurring_level");
        int recurringLevel = gameParamToInt(gameParameter);
        if(recurringLevel == 0) {
            recurringLevel = 1;
        }
        return recurringLevel;
    }

    /**
     * `Long.valueOf` throws on non-numeric text. A missing row gives 0.
     */
    public static long getBonusProgressiveTimer(){
        long bonus_timer = 0;
        GameParameter param = getGameParameter("daily_bonus_progressive_timer");
        if( param != null)
        {
            bonus_timer = Long.valueOf(param.value);
        }
        return bonus_timer;
    }

    public static int getResumeSessionThreshold() {
        GameParameter param = getGameParameter("resume_session_threshold");
        return gameParamToInt(param);
    }

    /**
     * Lenient parser: a null parameter (`NullPointerException` on `.value`) or unparsable text
     * both fall through to 0. It cannot tell a stored "0" apart from a missing value.
     */
    public static int gameParamToInt(GameParameter gameParameter) {
        int i = 0;
        try {
            i = Integer.parseInt(gameParameter.value);
        } catch (NullPointerException e) {
            //Handles default return case as expected.
        } catch (NumberFormatException e) {
            //Handles default return case as expected.
        }
        return i;
    }

    /**
     * Returns all daily news rows, or null on failure.
     */
    public static List<DailyNewsItem> getAllDailyNewsItems(){

        List<DailyNewsItem> list = null;
        try {
            list = getDailyNewsItemDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Orders bonus items by day descending, so the first row holds the last day. The result is 7
     * when the table is empty or the query fails.
     */
    public static int getLastDayOfDailyBonus()
    {
        QueryBuilder<DailyBonusItem, Integer> queryBuilder = getDailyBonusItemDao().queryBuilder();
        queryBuilder.orderBy("day", false);
        List<DailyBonusItem> dailybonusitems = null;
        try {
            dailybonusitems = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dailybonusitems != null && !dailybonusitems.isEmpty() ? dailybonusitems.get(0).day : 7 ;
    }

    /**
     * Daily bonus items in ascending day order, or null on failure.
     */
    public static List<DailyBonusItem> getDailyBonusItems()
    {
        QueryBuilder<DailyBonusItem, Integer> queryBuilder = getDailyBonusItemDao().queryBuilder();
        queryBuilder.orderBy("day", true);
        List<DailyBonusItem> list = null;
        try {
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Cheapest plan with the given name, or null. Unlike `getPlansWithName`, this result is not
     * verified.
     */
    public static Plan getMinimumBundle(String bundleName)
    {
        Plan plan = null;
        try {
            QueryBuilder<Plan, Integer> queryBuilder = getPlanDao().queryBuilder();
            queryBuilder.where().eq("name", bundleName);
            queryBuilder.orderBy("cost", true);
            List<Plan> list = queryBuilder.query();
            if(!list.isEmpty())
                plan = list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return plan;
    }

    /**
     * Starts from the `Config` min and max defaults. Both are replaced only when both parameters
     * exist. If just one row is present, both defaults are kept. The result is always a
     * two-element array in the order [min, max].
     */
    public static int[] getExpansionActorModelParams()
    {
        int[] params = new int[]{Config.EXPANSION_ACTOR_DEFAULT_MIN_LIMIT,Config.EXPANSION_ACTOR_DEFAULT_MAX_LIMIT};
        GameParameter param = getGameParameter("expansion_actor_min_limit");
        GameParameter param2 = getGameParameter("expansion_actor_max_limit");
        if (param != null && param2 != null) {
            int min = Integer.valueOf(param.value);
            int max = Integer.valueOf(param2.value);
            params[0] = min;
            params[1] = max;
        }
        return params;
    }

    public static void saveUserAssetProperties(UserAsset userAsset)
    {
        // Dummy assets are never persisted.
        if(!userAsset.isDummyAsset()) {
            for (String key : userAsset.properties.keySet()) {
                UserAssetProperty uap = userAsset.properties.get(key);
                // Only properties flagged dirty are written, which avoids one write per untouched
                // property.
                if (uap != null && uap.isDirty()) {

                    try {
                        // The owning user id is copied onto the property before saving, so the
                        // stored row is tied to this asset's user.
                        uap.userId = userAsset.userId;
                        getUserAssetPropertyDao().createOrUpdate(uap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes every asset property row for the user in one statement. Errors are printed, not
     * rethrown.
     */
    public static void destroyUserAssetProperties(String userId) {
        DeleteBuilder<UserAssetProperty, Long> deleteBuilder = getUserAssetPropertyDao().deleteBuilder();
        try {
            deleteBuilder.where().eq("user_id", userId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<UserAssetProperty> getProperties(UserAsset ua)
    {
        // Matches on both asset id and user id, because asset ids alone may repeat across users.
        return getAll(getUserAssetPropertyDao(), "user_asset_id", ""+ua.id, "user_id", ua.userId);
    }

    /**
     * Returns null for a null state, whereas `getAssetStateRequirements` returns an empty list in
     * that case.
     */
    public static List<AssetStateProperty> getProperties(AssetState aState, int level)
    {
        if(aState != null)
        {
            return getAll(getAssetStatePropertyDao(), ASSET_STATE_COLUMN, ""+aState.id, ASSET_STATE_LEVEL, ""+level);
        }
        else
            return null;
    }

    public static List<AssetProperty> getProperties(Asset asset)
    {
        return getAll(getAssetPropertyDao(), ASSET_COLUMN, asset.id);
    }

    /**
     * A null state yields an empty list, so callers can iterate without a null check.
     */
    public static List<AssetStateRequirement> getAssetStateRequirements(AssetState aState, int level)
    {
        if(aState != null)
            return getAll(getAssetStateRequirementDao(), ASSET_STATE_COLUMN, ""+aState.id, ASSET_STATE_LEVEL, ""+level);
        else
            return new ArrayList<AssetStateRequirement>();
    }

    public static List<UserNeighbour> getAllUserNeighbours()
    {
        return getAll(getUserNeighbourPropertyDao());
    }

    /**
     * Deletes by primary key. A missing id is not treated as an error.
     */
    public static void removeUserNeighbour (int id)
    {
        try {
            getUserNeighbourPropertyDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * `createOrUpdate` inserts a new row or overwrites the existing one with the same id.
     */
    public static void addUserNeighbour (UserNeighbour userneighbour)
    {
        try {
            getUserNeighbourPropertyDao().createOrUpdate(userneighbour);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static Dao<UserNeighbour, Integer> getUserNeighbourPropertyDao() { return getDao(UserNeighbour.class); }

    public static List<League> getAllLeagues()
    {
        return getAll(getLeaguePropertyDao());
    }

    public static Dao<League, Integer> getLeaguePropertyDao() { return getDao(League.class); }

    public static List<Genericpopup> getAllGenericPopups()
    {
        return getAll(getGenericPopupPropertyDao());
    }

    public static Dao<Genericpopup, Integer> getGenericPopupPropertyDao() { return getDao(Genericpopup.class); }

    // True when some other state names this state as its next upgrade
    public static Boolean isUpgradeState(AssetState assetState) {
        return getFirst(getAssetStateDao(), NEXT_UPGRADE_ID, "" + assetState.id) != null;
    }

    /**
     * Same filter as `getAssetStateCostFC`, by state id and level.
     */
    public static List<AssetStateCost> getAssetStateCosts(AssetState aState, int level) {
        return getAll(AssetStateCost.class, ASSET_STATE_COLUMN, ""+aState.id, ASSET_STATE_LEVEL, ""+level);
    }

    public static List<Genericpopup> getGenericPopupDetails(String widgetId) {
        return getAll(Genericpopup.class,WIDGET_ID_COLUMN,""+widgetId);
    }

    /**
     * Matches rows for one level whose asset id contains `parentAsset` anywhere, as a `LIKE`
     * substring. Sorting by level has no effect because every row shares that level. It returns
     * null on failure.
     */
    public static List<MaxAssetInstance> getMaxAssetInstances(int level, String parentAsset){
        Dao<MaxAssetInstance, Integer> dao = getDao(MaxAssetInstance.class);
        List<MaxAssetInstance> instances = null;
        try {
            QueryBuilder<MaxAssetInstance, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("level", level).and().like("asset_id", "%"+parentAsset+"%");
            queryBuilder.orderBy("level", false);
            instances = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return instances;
    }

    public static List<GameUpdate> getGameUpdateTypeItems(String type, int count) {
        Dao<GameUpdate, Integer> dao = getDao(GameUpdate.class);
        List<GameUpdate> instances = null;
        try {
            QueryBuilder<GameUpdate, Integer> queryBuilder = dao.queryBuilder();
            // Keeps updates of the given type whose window contains the current server time,
            // newest start first, at most `count` rows. The clock is read once per bound, so both
            // bounds can differ slightly across a second boundary.
            queryBuilder.where().eq(GAME_UPDATE_TYPE, type).and().le(GAME_UPDATE_ITEM_START_TIME, Utility.getCurrentEpochTimeOnServer()).and().ge(GAME_UPDATE_ITEM_END_TIME, Utility.getCurrentEpochTimeOnServer());
            queryBuilder.limit(count);
            queryBuilder.orderBy(GAME_UPDATE_ITEM_START_TIME, false);
            instances = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return instances;
    }

    public static List<GameUpdate> getLatestGameUpdates(long timeAfter) {
        Dao<GameUpdate, Integer> dao = getDao(GameUpdate.class);
        List<GameUpdate> instances = null;
        try {
            QueryBuilder<GameUpdate, Integer> queryBuilder = dao.queryBuilder();
            // Returns updates that started after `timeAfter`, have already started and have not
            // yet ended, newest start first.
            queryBuilder.where().gt(GAME_UPDATE_ITEM_START_TIME, timeAfter).and().le(GAME_UPDATE_ITEM_START_TIME, Utility.getCurrentEpochTimeOnServer()).and().ge(GAME_UPDATE_ITEM_END_TIME, Utility.getCurrentEpochTimeOnServer());
            queryBuilder.orderBy(GAME_UPDATE_ITEM_START_TIME, false);
            instances = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return instances;
    }

    /**
     * Finds property rows with an exact name and value. Callers get property rows, not assets.
     */
    public static List<AssetProperty> getAllAssetsWithProperty(String key, String value) {
        return getAll(AssetProperty.class, "name", key, "value", value);
    }

    /**
     * The subquery yields the ids of skins with the given property name and value. The outer query
     * keeps those that are not disabled. It returns an empty list on failure.
     */
    public static List<AssetSkin> getAllAssetSkinsWithProperty(String key, String value) {
        List<AssetSkin> skins = new ArrayList<AssetSkin>();
        try {
            Dao<AssetSkinProperty, Integer> assetSkinPropertyIntegerDao = getDao(AssetSkinProperty.class);
            QueryBuilder<AssetSkinProperty, Integer> assetSkinPropertyQueryBuilder = assetSkinPropertyIntegerDao.queryBuilder();

            Where<AssetSkinProperty, Integer> assetSkinPropertyWhere = assetSkinPropertyQueryBuilder.where();
            assetSkinPropertyWhere.eq("propertyName", key).and().eq("propertyValue", value);
            assetSkinPropertyQueryBuilder.selectColumns("asset_skin_id");

            skins = getDao(AssetSkin.class).queryBuilder().where().in(SKIN_COLUMN, assetSkinPropertyQueryBuilder).and().eq("disabled", "0").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return skins;
    }

    /**
     * The value is wrapped in % on both sides, so any value containing the text matches. A % or _
     * inside the value acts as a `LIKE` wildcard. It returns null on failure.
     */
    public static List<AssetProperty> getAllAssetsWithPropertyValueLike(String key, String value) {
        List<AssetProperty> assets = null;
        try {
            QueryBuilder<AssetProperty, Integer> queryBuilder = getAssetPropertyDao().queryBuilder();
            Where<AssetProperty, Integer> where = queryBuilder.where();
            where.eq("name",key).and();
            where.like("value","%"+value+"%");
            assets = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return assets;
    }

    public static List<AssetStateCost> getAssetStateCostFC(AssetState state, int level) {
        return getAll(AssetStateCost.class, ASSET_STATE_COLUMN, "" + state.id, ASSET_STATE_LEVEL, "" + level);
    }

    /**
     * Categories flagged as buildings, compared against the text "1".
     */
    public static List<AssetCategory> getAllAssetCategoriesForBuildings() {
        return getAll(AssetCategory.class, "isBuilding", "1");
    }

    public static List<Asset> getCombatAssets() {
        return getAll(Asset.class, ASSET_CATEGORY_COLUMN, "combat");
    }

    /**
     * Builds a window of `count` missions centred near `pivotMissionId`, then shifts it back if it
     * would run past the end. Example: pivot 10, count 6 gives start 10 − 3 + 1 = 8. With 12
     * missions, 8 + 6 > 12, so start becomes 12 − 6 + 1 = 7, and the query returns ids 7 to 12.
     */
    public static List<Mission> getMissions(long pivotMissionId, long count){

        // Values below 1 are clamped to 1. For example, pivot 2 with count 6 gives 0, which
        // becomes 1.
        long startMissionId = pivotMissionId - (count/2) + 1;
        if(startMissionId <= 0) {
            startMissionId = 1;
        }
        Dao<Mission, Integer> missionDao = getDao(Mission.class);
        List<Mission> list = null;
        try {
            long totalMissions = missionDao.countOf();
            // This adjustment runs after the clamp. When `count` exceeds the total number of
            // missions, start can drop below 1 again, and the `>=` filter then returns from the
            // lowest id.
            if (startMissionId + count > totalMissions) {
                startMissionId = totalMissions - count + 1;
            }
            QueryBuilder<Mission, Integer> missionQueryBuilder = missionDao.queryBuilder();
            Where<Mission, Integer> where = missionQueryBuilder.where();
            where.ge("mission_id", startMissionId);
            missionQueryBuilder.limit(count);
            missionQueryBuilder.orderBy("mission_id", true);
            list = missionQueryBuilder.query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up one social notification by its id column, returning null on miss or failure.
     */
    public static SocialNotification getSocialNotificationById(int notificationId) {
        SocialNotification notification = null;
        try {
            Dao<SocialNotification, Integer> socialNotificationDao = getDao(SocialNotification.class);
            QueryBuilder<SocialNotification, Integer> queryBuilder = socialNotificationDao.queryBuilder();
            Where<SocialNotification, Integer> where = queryBuilder.where();
            where.eq("social_notification_id", notificationId);
            notification = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Loot cap that shrinks as attacks accumulate. Each counted attack removes `rlimit/ratt`, the
     * count is capped at `ratt`, and the result never falls below `rmin`. Example: limit 10000, 4
     * attacks gives step 2500, and 3 recorded attacks leave 10000 − 7500 = 2500, or `rmin` if that
     * is higher. `ENF_MAX_ATTACKS` must be non-zero.
     */
    public static int getEnfLootLimit(DbResource.Resource res) {
        int rlimit, rmin;
        // The raid attack count is reset before the stored ENF count is read.
        User.resetRaidAttackCount();
        // Fuel and steel use the loot parameters with defaults of 10000. Every other resource uses
        // the medal parameters with defaults of 0.
        if(res == DbResource.Resource.FUEL || res == DbResource.Resource.STEEL) {
            rlimit  = GameParameter.GameParam.ENF_LOOT_LIMIT.getIntValue(10000);
            rmin    = GameParameter.GameParam.ENF_LOOT_MIN.getIntValue(10000);
        } else {
            rlimit  = GameParameter.GameParam.ENF_MEDAL_LIMIT.getIntValue(0);
            rmin    = GameParameter.GameParam.ENF_MEDAL_MIN.getIntValue(0);
        }
        int ratt    = GameParameter.GameParam.ENF_MAX_ATTACKS.getIntValue(1);
        // Integer division rounds down. With limit 10000 and 3 attacks the step is 3333, so after
        // three attacks 1 unit remains above zero.
        int rstep = rlimit/ratt;
        int count = User.getServerPreference(User.UserPreferenceName.ENF_ATTACK_COUNT, 0);
        if(count > ratt) {
            count = ratt;
        }
        return Math.max(rmin, rlimit-(count*rstep));
    }

    /**
     * Only FUEL, STEEL and MEDAL have a cap. Any other resource returns −1. In ENF mode all three
     * defer to `getEnfLootLimit`. Otherwise fuel and steel read their own parameters with defaults
     * of 100000, and medals use 50.
     */
    public static int getLootLimit(DbResource.Resource res) {
        int ret = -1;
        switch(res) {
            case FUEL:
                if(Config.isENFMode()) {
                    ret = getEnfLootLimit(res);
                } else {
                    ret = GameParameter.GameParam.FUEL_LOOT_LIMIT.getIntValue(100000);
                }
                break;

            case STEEL:
                if(Config.isENFMode()) {
                    ret = getEnfLootLimit(res);
                } else {
                    ret = GameParameter.GameParam.STEEL_LOOT_LIMIT.getIntValue(100000);
                }
                break;

            case MEDAL:
                if(Config.isENFMode()) {
                    ret = getEnfLootLimit(res);
                } else {
                    ret = 50;
                }
                break;

        }
        return ret;
    }

    /**
     * Only the English column and the requested locale column are selected, so other fields of the
     * returned rows are unset. Any exception is logged through the database event logger and
     * yields null.
     */
    public static List<IntlTranslation> getTranslations(String enText, String locale) {
        List<IntlTranslation> list = null;
        try {
            Dao<IntlTranslation, String> dao = getDao(IntlTranslation.class);
            QueryBuilder<IntlTranslation, String> queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns("locale_en", locale);
            // Single quotes in the lookup text are doubled before matching, so the value passed in
            // differs from the raw text whenever it contains an apostrophe.
            Where<IntlTranslation, String> where = queryBuilder.where();
            where.eq("en_prefix", enText.replace("'", "''"));
            list = queryBuilder.query();
        } catch (Exception e) {
            EventLogger.DATABASE.error("Error in Translation : <" + enText + "> for locale : " + locale, e);
        }
        return list;
    }


    /**
     * Looks up a translation by identifier rather than by English text. It selects the same two
     * columns and returns the first match, or null on error or miss.
     */
    public static IntlTranslation getTranslationID(String identifier, String locale) {
        IntlTranslation intlTranslation = null;
        try {
            Dao<IntlTranslation, String> dao = getDao(IntlTranslation.class);
            QueryBuilder<IntlTranslation, String> queryBuilder = dao.queryBuilder();
            queryBuilder.selectColumns("locale_en", locale);
            queryBuilder.where().eq("identifier", identifier);
            intlTranslation = queryBuilder.queryForFirst();
        } catch (Exception e) {
            EventLogger.DATABASE.error("Error in ID Translation : <" + identifier + "> for locale : " + locale, e);
        }

        return intlTranslation ;
    }

    /**
     * Counts tips of the type, then fetches one at a random offset in [0, count). With 5 matching
     * tips, offsets 0 to 4 are equally likely. It returns null when none exist or on any error.
     */
    public static GameTip getRandomGameTip(String gameTipType) {
        try {
            Dao<GameTip, Integer> gameTipDao = getDao(GameTip.class);
            QueryBuilder<GameTip, Integer> queryBuilder = gameTipDao.queryBuilder();
            queryBuilder.where().eq("type", gameTipType);
            int count = (int) gameTipDao.countOf(queryBuilder.setCountOf(true).prepare());
            if(count > 0){
                // `setCountOf` changed the builder into a count query, so it is cleared and the
                // type filter is re-applied before the row query.
                queryBuilder.clear();
                queryBuilder.where().eq("type", gameTipType);
                queryBuilder.limit(1l);
                queryBuilder.offset((long) random.nextInt(count));
                return queryBuilder.queryForFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clears every static cache and re-enables server calls. This undoes the effect of any earlier
     * `verify` failure, so the next session starts fresh.
     */
    public static void onExit() {
        assetCache.clear();
        assetStateCache.clear();
        if(allianceProjectSkins != null) {
            allianceProjectSkins.clear();
            allianceProjectSkins = null;
        }
        ServerConfig.enableServerCalls = true;
    }

    /**
     * A missing per-day rate gives 0.0, like the per-hour and per-minute getters.
     */
    public static double getSpeedUpPerDayCost(String gameParameterKey) {
        double count = 0.0;
        String param = GameParameter.GameParam.SPEED_UP_PER_DAY_COST.getValue(gameParameterKey);
        if( param != null){
            count = Double.parseDouble(param);
        }
        return count;
    }

    public static int getPlayerNameChangeCountThreshold() {
        int count = 0;
        String param = GameParameter.GameParam.PLAYER_NAME_CHANGE_COUNT_THRESHOLD.getValue();
        if( param != null){
            count = Integer.parseInt(param);
        }
        return count;
    }

    public static int getPlayerNameChangeAboveThresholdCost() {
        int count = 0;
        String param = GameParameter.GameParam.PLAYER_NAME_CHANGE_COST.getValue();
        if (param != null) {
            count = Integer.parseInt(param);
        }
        return count;
    }

    /**
     * Defaults to 4 when no parameter is stored.
     */
    public static int getMinLevelToShowStarterPack(){
        int count = 4;
        String param = GameParameter.GameParam.NEW_MIN_LEVEL_TO_SHOW_STARTER_PACK.getValue();
        if( param != null ){
            count = Integer.parseInt(param);
        }
        return count;
    }

    /**
     * Limited-edition missions are those whose start and end dates bracket the current server
     * time, ordered by mission id. It returns null on failure.
     */
    public static List<Mission> getLECampaignMissions()
    {
        List<Mission> list = null;
        try {
            QueryBuilder<Mission, Integer> missionQueryBuilder = getMissionDao().queryBuilder();
            long cumTime = Utility.getCurrentEpochTimeOnServer();
            missionQueryBuilder.where().le("start_date", cumTime).and().ge("end_date", cumTime);
            missionQueryBuilder.orderBy("mission_id", true);
            list = missionQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return list;
    }

    /**
     * The subquery yields the ids of assets with a "trainingcenter" property. Of those, only
     * assets that have both a start and an end date are returned.
     */
    public static List<Asset> getLimitedEditionUnits() {
        List<Asset> list = null;
        try {
            QueryBuilder<AssetProperty, Integer> assetPropertyQueryBuilder = getDao(AssetProperty.class).queryBuilder();
            assetPropertyQueryBuilder.selectColumns("asset_id").where().eq("name", "trainingcenter");
            QueryBuilder<Asset, String> assetQueryBuilder = getDao(Asset.class).queryBuilder();
            assetQueryBuilder.where().in("asset_id", assetPropertyQueryBuilder).and().isNotNull("start_date").and().isNotNull("end_date");
            list = assetQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return list;
    }

    /**
     * Picks the requirement row with the highest level not above `userLevel`. For rows at levels
     * 1, 5 and 10 and user level 7, the level-5 row is returned. Only that row is verified.
     */
    public static AssetResourceRequirement getAssetResourceRequirement(Asset asset, int userLevel) {

        AssetResourceRequirement assetResourceRequirement = null;
        try {
            QueryBuilder<AssetResourceRequirement, Integer> assetResourceRequirementIntegerQueryBuilder = getDao(AssetResourceRequirement.class).queryBuilder();
            assetResourceRequirementIntegerQueryBuilder.where().le("level", userLevel).and().eq("asset_id", asset.id);
            assetResourceRequirementIntegerQueryBuilder.orderBy("level",false);
            List<AssetResourceRequirement> list =  assetResourceRequirementIntegerQueryBuilder.query();
            if(list!=null && !list.isEmpty()){
                AssetHelper.verify(list.get(0));
                assetResourceRequirement = list.get(0);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return assetResourceRequirement ;

    }

    /**
     * Among missions active now, returns the latest end date. It returns 0 when none are active or
     * on error.
     */
    public static long getEndTimeForLE() {

        QueryBuilder<Mission, Integer> queryBuilder = getDao(Mission.class).queryBuilder();

        try {
            Long currEpochTime = Utility.getCurrentEpochTimeOnServer();
            queryBuilder.where().isNotNull("end_date").and().isNotNull("start_date").and().le("start_date",currEpochTime).and().ge("end_date", currEpochTime);
            queryBuilder.orderBy("end_date",false);
            Mission mission = queryBuilder.queryForFirst();
            if(mission != null)
                return mission.getEndDate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Among missions whose start is at or after now, returns the earliest start date, which is the
     * next upcoming window. It returns 0 when none exist.
     */
    public static long getStartTimeForLE() {

        QueryBuilder<Mission, Integer> queryBuilder = getDao(Mission.class).queryBuilder();

        try {
            Long currEpochTime = Utility.getCurrentEpochTimeOnServer();
            queryBuilder.where().isNotNull("start_date").and().isNotNull("end_date").and().ge("start_date",currEpochTime).and().ge("end_date", currEpochTime);
            queryBuilder.orderBy("start_date",true);
            Mission mission = queryBuilder.queryForFirst();
            if(mission != null)
                return mission.getStartDate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finds plans whose sale window contains the current server time. It then returns the single
     * plan item of those plans with the highest sale percentage, or null.
     */
    public static PlanItem getCurrentSalePlanItem(){

        long currTime = Utility.getCurrentEpochTimeOnServer();
        QueryBuilder<Plan, Integer> planQueryBuilder = getPlanDao().queryBuilder();
        try {
            planQueryBuilder.selectColumns("plan_id").where().isNotNull("start_sale_time").and().isNotNull("expiry_sale_time").and().le("start_sale_time",currTime).and().ge("expiry_sale_time",currTime);
            List<PlanItem> results = AssetHelper.getPlanItemDao().queryBuilder().limit(1).orderBy("salePercentage",false).where().in("plan_id",planQueryBuilder).query();
            if(results != null && results.size() > 0){
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the current project id from game parameters. It returns null when the id is missing or
     * empty.
     */
    public static Project getCurrentProject(){
        String id = GameParameter.GameParam.CURRENT_PROJECT_ID.getValue();
        if(id!= null && !id.isEmpty()){
            return getProject(id);
        }
        return null;
    }

    /**
     * Direct primary-key read. Unlike `getInstance`, the plan is not verified.
     */
    public static Plan getPlanById(int id){
        Plan plan = null;
        try {
            plan = getPlanDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  plan ;
    }

    public static List<AssetSkinProperty> getAllAssetSkinProperties(String skinId) {
        return AssetHelper.getAll(AssetSkinProperty.class, "asset_skin_id", skinId);
    }

    public static AssetSkin getAssetSkin(String skinId) {
        return getInstance(AssetSkin.class, skinId);
    }

    public static List<AssetSkin> getBoostSkins(String assetId) {
        // Boost skins for an asset, excluding those flagged disabled.
        return getAll(AssetSkin.class, ASSET_COLUMN, assetId, SKIN_TYPE_COLUMN, AssetSkin.SkinType.BOOST.toString().toLowerCase(), "disabled", "0");
    }

    /**
     * Memoised on first success. An empty result is not stored, so later calls query again and
     * return null until some project skin exists. `onExit` discards the memo.
     */
    public static List<AssetSkin> getAllAllianceProjectSkins() {
        try {
//			SELECT * FROM asset_skin_table where skin_id in (SELECT asset_skin_id from asset_skin_property_table where propertyName='project' and propertyValue != '')
            if(allianceProjectSkins == null) {
                QueryBuilder<AssetSkinProperty,Integer> allianceProjectPropertyBuilder = getDao(AssetSkinProperty.class).queryBuilder();
                // Requires a "project" property whose value is neither NULL nor empty text.
                allianceProjectPropertyBuilder.selectColumns("asset_skin_id").where().eq("propertyName", "project").and().isNotNull("propertyValue").and().ne("propertyValue","");
                List<AssetSkin> skins = getDao(AssetSkin.class).queryBuilder().where().in(SKIN_COLUMN,allianceProjectPropertyBuilder).query();
                if(skins != null && skins.size() > 0) {
                    allianceProjectSkins = skins;
                }
            }
            return allianceProjectSkins;

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Project getProject(String id) {
        return getInstance(Project.class, id);
    }

    public static AllianceWarMap getAllianceWarMap(String id) {
        return getInstance(AllianceWarMap.class, id);
    }

    /**
     * Lists assets in the auto-debris category that are either undated or inside their date window
     * now. The category name is lowercased to match the stored id.
     */
    public static List<Asset> getAllAutoDebries(){
        List<Asset> list = null;
        try {
            QueryBuilder<Asset, String> assetQueryBuilder = getDao(Asset.class).queryBuilder();
            // The two argument chains each build one grouped clause on the `Where`. `or` then
            // joins them before the category test is `AND`ed on.
            Where<Asset, String> where = assetQueryBuilder.where();
            where.or(where.isNull("start_date").and().isNull("end_date"), where.le("start_date", Utility.getCurrentEpochTimeOnServer()).and().ge("end_date", Utility.getCurrentEpochTimeOnServer()));
            where.and().eq("asset_category_id", Utility.toLowerCase(Config.AssetCategoryName.AUTODEBRIS.toString()));
            list = assetQueryBuilder.query();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        return list;
    }

}
