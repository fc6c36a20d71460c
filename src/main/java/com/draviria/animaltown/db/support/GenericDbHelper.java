/*
 * Keeps one process-wide ORMLite connection source and a lazily built, fixed list of entity
 * classes, and uses that list to register a DAO for each class and to create, drop or clear their
 * tables. setConnectionSource is the entry point. Passing null while a source is set unregisters
 * each class's DAO from the old source. Passing a non-null source stores it and runs init, which
 * creates object-cached DAOs and then hands two DAOs from AssetHelper to PendingDownload and
 * PlanPurchaseTransaction. The no-argument schema and table methods act on the stored source, so
 * they need a source to have been set first.
 */
package com.draviria.animaltown.db.support;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draviria.animaltown.db.Achievement;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.AllianceWarReward;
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
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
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
import com.draviria.animaltown.db.ProbabilityReward;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.QuestImage;
import com.draviria.animaltown.db.SocialNotification;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.db.TextValue;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.TournamentType;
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
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.user.UserAssetProperty;
import com.draviria.db.MiscDownload;
import com.draviria.db.PendingDownload;
import com.draviria.db.PersistentUserPreference;
import com.draviria.db.PlanPurchaseTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GenericDbHelper {

    /**
     * Shared by every method that takes no source argument, and null until setConnectionSource
     * supplies one. It is protected, so subclasses in this package tree can read it directly.
     */
    protected static ConnectionSource connectionSource = null;
    /**
     * Filled on the first getDbClasses call and returned as the same list instance after that.
     */
    private static List<Class> dbClasses;

    public static void setConnectionSource(ConnectionSource connSource) {
        // Unregistering happens only when an existing source is being cleared. It must run before
        // the field is overwritten, because lookupDao needs the old source as the key; replacing
        // one non-null source with another skips this loop.
        if (connSource == null && connectionSource != null) {
            Dao oldDao;
            for (Class clazz : getDbClasses()) {
                oldDao = DaoManager.lookupDao(connectionSource, clazz);
                if (oldDao != null) {
                    DaoManager.unregisterDao(connectionSource, oldDao);
                }
            }
        }
        GenericDbHelper.connectionSource = connSource;
        // init runs on every non-null assignment, so setting the same source twice creates the
        // DAOs again through DaoManager.
        if (GenericDbHelper.connectionSource != null) {
            init();
        }
    }

    /**
     * Synchronized on the class, so two overlapping init calls cannot interleave their DAO
     * registration. The first SQLException ends the loop, leaving later classes without a DAO from
     * this pass. The two initialize calls below still run, because the exception is caught before
     * them.
     */
    private static synchronized void init() {
        try {
            List<Class> dbClasses = getDbClasses();
            for (Class dbClass : dbClasses) {
                DaoManager.createDao(connectionSource, dbClass).setObjectCache(true); // TODO :: Check if all Daos to be objectcached
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        PendingDownload.initialize(AssetHelper.getDownloadDao());
        PlanPurchaseTransaction.initializeWithDao(AssetHelper.getPlanPurchaseTransacionDao());
    }

    /**
     * Uses plain createTable with no existence check, so a table that already exists makes it
     * throw. That stops the loop at that class, and the tables after it in the list are not
     * created.
     */
    public static void createSchema(ConnectionSource _connectionSource) throws SQLException {
        for (Class clazz : getDbClasses()) {
            TableUtils.createTable(_connectionSource, clazz);
        }
    }

    /**
     * Drops with ignoreErrors set to true, so a table that is missing does not throw. Every row of
     * every listed table is lost, and each table is recreated empty.
     */
    public static void updateSchema(ConnectionSource _connectionSource) throws SQLException {
        for (Class clazz : getDbClasses()) {
            System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
            TableUtils.dropTable(_connectionSource, clazz, true);
            TableUtils.createTable(_connectionSource, clazz);
        }
    }

    /**
     * Same drop-and-create pass, but on the stored source, which must be non-null.
     */
    public static void dropAndCreateSchema() throws SQLException {
        for (Class clazz : getDbClasses()) {
            System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
            TableUtils.dropTable(connectionSource, clazz, true);
            TableUtils.createTable(connectionSource, clazz);
        }
    }

    public static void dropAndCreateSchemaOfClasses() throws SQLException {
    }

    /**
     * Only adds tables that are missing; existing tables keep their rows and are not altered. A
     * failure on one class is printed, and the loop goes on to the next class.
     */
    public static void updateSchema() throws SQLException {
        for (Class clazz : getDbClasses()) {
            try {
                System.out.println("Schema Update:: Drop and Create - " + clazz.getName());
                TableUtils.createTableIfNotExists(connectionSource, clazz);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The lazy build is not synchronized. The returned list is the shared, mutable cache, so
     * anything a caller adds to it changes what every loop here touches.
     */
    public static List<Class> getDbClasses() {
        if (dbClasses == null) {

            dbClasses = new ArrayList<Class>();

            // 80 classes in all. Each create, drop and DAO loop walks them in this order, so
            // adding a class here is enough to include its table everywhere.
            Class[] tmpClassList = new Class[]{DbResource.class, Activity.class, AssetCategory.class,
                    Plan.class, PlanItem.class, Asset.class, AssetCost.class, AssetState.class, AssetStateCost.class, AssetStateReward.class,
                    Collectable.class, AssetStateCollectable.class, Quest.class, QuestReward.class, QuestDependency.class, QuestTask.class, AssetActivityTask.class,
                    AssetStateTask.class, LevelUpTask.class, GameEventTask.class, ResourceActivityTask.class, AssetStateRewardCollectable.class,
                    LevelReward.class, Level.class, SpriteAnimation.class, AssetCitizen.class, Citizen.class, GameParameter.class,
                    WidgetActivityTask.class, GuidedTask.class, CategoryActivityTask.class, CategoryStateTask.class, PendingDownload.class,
                    PersistentUserPreference.class, MarketVersion.class, GameReminderNotification.class, CollectableActivityTask.class, CategoryActivityNotification.class,
                    AssetActivityNotification.class, AssetStateNotification.class, CategoryStateNotification.class, AssetInspectTask.class, FeaturedAsset.class, DailyBonusItem.class,
                    DailyNewsItem.class, QuestImage.class, MiscDownload.class, MoreGame.class, AutoGenerationProbability.class, SocialGift.class,
                    PopupDefinition.class, SpecialReminderNotification.class, AssetStateProperty.class, AssetProperty.class, AssetStateRequirement.class, MaxAssetInstance.class,
                    UserAssetProperty.class, League.class, Genericpopup.class, Mission.class, SocialNotification.class, TournamentReward.class, AssetInstanceCost.class,
                    GameUpdate.class, PlanPurchaseTransaction.class, GameTip.class, AssetSkin.class, ProbabilityReward.class, TextValue.class, TournamentType.class, IntlTranslation.class,
                    Achievement.class, AssetSkinProperty.class, Project.class, AllianceWarMap.class, AllianceWarReward.class,
                    BossLevel.class, BossDetail.class, CompetitionReward.class, AssetResourceRequirement.class
            };

            // The array is copied into an ArrayList, so the cached list can grow.
            for (Class clazz : tmpClassList) {
                dbClasses.add(clazz);
            }
        }
        return dbClasses;
    }


    /**
     * Errors are printed, not thrown, so the caller cannot tell whether the table now exists.
     */
    public static void createTableIfNotExists(ConnectionSource source, Class clazz) {
        try {
            TableUtils.createTableIfNotExists(source, clazz);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same as the overload above, but on the stored source.
     */
    public static void createTableIfNotExists(Class clazz) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, clazz);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates with the stored source; rows are deleted but the table itself stays.
     */
    public static void clearTable(Class clazz) {
        clearTable(connectionSource, clazz);
    }

    public static void clearTable(ConnectionSource source, Class clazz) {
        try {
            TableUtils.clearTable(source, clazz);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
