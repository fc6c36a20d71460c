/*
 * Holds one downloaded batch of game data as public arrays, one per entity type, and writes it
 * into the local database. update() first counts the non-null arrays for progress, then saves each
 * array through the DAO that AssetHelper returns for the element's class. After each non-null
 * array it adds one to status, which getProgress() turns into a percentage. Some arrays go through
 * a variant that first deletes existing rows sharing a parent key, so rows missing from the new
 * batch are removed. Text values and translations are also passed to the UI text layer or
 * preprocessed before they are stored.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.draviria.animaltown.Config;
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
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.AssetActivityNotification;
import com.draviria.animaltown.notifications.AssetStateNotification;
import com.draviria.animaltown.notifications.CategoryActivityNotification;
import com.draviria.animaltown.notifications.CategoryStateNotification;
import com.draviria.animaltown.notifications.SpecialReminderNotification;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.db.MiscDownload;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.List;

public class MarketWrapper {
    /**
     * Count of non-null arrays saved so far in the current update(); reset to 0 by
     * setTotalFieldsCount().
     */
    public int status = 0;
    /**
     * Denominator for getProgress(): how many public array fields held a non-null BaseDaoEnabled
     * array when update() started.
     */
    private int totalFields = 0;
    public DbResource[] resources;
    public Achievement[] achievements;
    public Citizen[] citizens;
    public CompetitionReward[] competitionRewards;
    public AssetCitizen[] assetCitizens;
    public Mission[] missions;
    public SpriteAnimation[] spriteAnimations;
    public com.draviria.animaltown.notifications.GameReminderNotification[] gameReminderNotifications;
    public SpecialReminderNotification[] specialReminderNotifications;
    public AssetActivityNotification[] assetActivityNotifications;
    public AssetStateNotification[] assetStateNotifications;
    public CategoryStateNotification[] categoryStateNotifications;
    public CategoryActivityNotification[] categoryActivityNotifications;
    public Level[] levels;
    public LevelReward[] levelRewards;
    public Plan[] plans;
    public PlanItem[] planItems;
    public AssetCategory[] assetCategories;
    public GameParameter[] gameParams;
    public Activity[] activities;
    public Asset[] assets;
    public AssetCost[] assetCosts;
    public AssetInstanceCost[] assetInstanceCosts;
    public AssetState[] assetStates;
    public AssetStateCost[] assetStateCosts;
    public AssetSkin[] assetSkins;
    public AssetStateReward[] assetStateRewards;
    public AssetStateProperty[] assetStateProperties;
    public AssetProperty[] assetProperties;
    public AssetStateRequirement[] assetStateRequirements;
    public ProbabilityReward[] probabilityRewards;
    public AssetSkinProperty[] assetSkinProperties;
    public GameUpdate[] gameUpdates;
    public AutoGenerationProbability[] autoGenerationProbabilities;
    public Quest[] quests;
    public QuestDependency[] questDependencies;
    public QuestTask[] questTasks;
    public QuestReward[] questRewards;
    public AssetActivityTask[] assetActivityTasks;
    public AssetStateTask[] assetStateTasks;
    public LevelUpTask[] levelUpTasks;
    public GameEventTask[] gameEventTasks;
    public GuidedTask[] guidedTasks;
    public WidgetActivityTask[] widgetActivityTasks;
    public CategoryActivityTask[] categoryActivityTasks;
    public CategoryStateTask[] categoryStateTasks;
    public CollectableActivityTask[] collectableActivityTasks;
    public ResourceActivityTask[] resourceActivityTasks;
    public AssetInspectTask[] assetInspectTasks;
    public Collectable[] collectables;
    public AssetStateCollectable[] assetStateCollectables;
    public AssetStateRewardCollectable[] assetStateRewardCollectables;
    public DailyBonusItem[] dailyBonusItems;
    public DailyNewsItem[] dailyNewsItems;
    public MoreGame[] moreGames;
    public PopupDefinition[] popupDefinitions;
    public FeaturedAsset[] featuredAssets;
    public SocialNotification[] socialNotifications;
    public SocialGift[] socialGifts;
    public TextValue[] textValues;
    public TournamentReward[] tournamentRewards;
    public TournamentType[] tournamentTypes;
    public League[] leagues;
    public Genericpopup[] genericpopups;
    public MaxAssetInstance[] maxAssetInstances;
    public GameTip[] gameTips;
    public Project[] projects;
    public AllianceWarMap[] allianceWarMaps;
    public AllianceWarReward[] allianceWarRewards;
    public BossDetail[] bossDetails;
    public BossLevel[] bossLevels;
    public AssetResourceRequirement[] assetResourceRequirements;
    public IntlTranslation[] intlTranslations;
    public MiscDownload[] miscDownloads;
    public QuestImage[] questImages;

    public MarketWrapper() {
    }

    /**
     * Debug dump of a subset of the arrays to standard output; does nothing unless Config.debug is
     * set, and skips arrays that are null.
     */
    public void display() {
        if (Config.debug) {
            if (resources != null) {
                for (DbResource res : resources) {
                    System.out.println("[Resource: id: " + res.id + ", name: " + res.name + " ]");
                }
            }
            if (levels != null) {
                for (Level level : levels) {
                    System.out.println("[Level: id: " + level.id + ", name: " + level.name + " ]");
                }
            }
            if (levelRewards != null) {
                for (LevelReward levelReward : levelRewards) {
                    System.out.println("[LevelReward: id: " + levelReward.id + ", resource: " + levelReward.getRewardId() + ", quantity: " + levelReward.quantity + " ]");
                }
            }
            if (plans != null) {
                for (Plan plan : plans) {
                    System.out.println(plan.toString());
                }
            }
            if (planItems != null) {
                for (PlanItem planItem : planItems) {
                    System.out.println(planItem.toString());
                }
            }
            if (assetCategories != null) {
                for (AssetCategory cat : assetCategories) {
                    System.out.println("[AssetCategory: id:" + cat.id + ", name: " + cat.name + " ]");
                }
            }
            if (assets != null) {
                for (Asset a : assets) {
                    System.out.println("[Asset: id:" + a.id + ", name:" + a.name + " ]");
                }
            }

            if (quests != null) {
                for (Quest q : quests) {
                    System.out.println("\n\n [Quest: id:" + q.id + ", name:" + q.name + " ]");
                }
            }
            if (questTasks != null) {
                for (QuestTask qt : questTasks) {
                    System.out.println("\n\n [QuestTask: description: " + qt.frontDescription + " ]");
                }
            }
        }
    }

    /**
     * Order matters here: the field count and AssetHelper setup must come before any save, and
     * some image checks run before the array they inspect is stored.
     */
    public void update() {
        // Runs first so getProgress() has its denominator before status starts rising.
        setTotalFieldsCount();
        // Prepares AssetHelper before its getDao lookups are used by every updateAll call below.
        AssetHelper.init();
        Gdx.app.debug("LOADING_TAG", "Pending Download initialize");
        // Misc downloads are checked and initialised from the incoming array before that array is
        // persisted on the next line.
        UserDownloads.checkAndInitMiscDownloads(miscDownloads, true);
        updateAll(miscDownloads);
        
        // Deleting variant: every existing requirement row for each element's asset state and
        // level is removed before the batch is written, so stale requirements do not survive.
        updateAll(assetStateRequirements, true);
        updateAll(moreGames);
        
        //update quest image whenever new quest is comming
        UserDownloads.checkAndGetNewImages(questImages);
        updateAll(questImages);

        Gdx.app.debug("LOADING_TAG", "Other Calls");
        updateAll(maxAssetInstances);
        updateAll(gameParams);
        updateAll(activities);
        updateAll(resources);
        updateAll(plans);
        updateAll(planItems);
        updateAll(assetSkinProperties);
        updateAll(levels);
        updateAll(assetCategories);
        updateAll(assetCosts);
        updateAll(assetStates);
        updateAll(assetStateCosts);
        updateAll(assetStateRewards);
        updateAll(assetStateProperties);
        updateAll(assetProperties);
        updateAll(assets);
        updateAll(assetStateRequirements);
        updateAll(assetInstanceCosts);
        updateAll(gameUpdates);
        updateAll(assetSkins);
        updateAll(probabilityRewards);
        
        // Goes through updateTextValues so the UI text is refreshed as well as stored.
        updateTextValues(textValues);

        updateAll(quests);
        updateAll(questDependencies, true);
        updateAll(questRewards);
        updateAll(questTasks);
        updateAll(assetActivityTasks);
        updateAll(resourceActivityTasks);
        updateAll(assetStateTasks);
        updateAll(levelUpTasks);
        updateAll(gameEventTasks);
        updateAll(guidedTasks);
        updateAll(widgetActivityTasks);
        updateAll(categoryActivityTasks);
        updateAll(categoryStateTasks);
        updateAll(collectableActivityTasks);
        updateAll(assetInspectTasks);
        updateAll(levelRewards);

        // Citizens, and collectables below, get their images checked before their rows are
        // written.
        UserDownloads.checkAndGetNewImages(citizens, true);
        updateAll(citizens);
        updateAll(assetCitizens);
        updateAll(spriteAnimations);
        updateAll(gameReminderNotifications);
        updateAll(assetStateNotifications);
        updateAll(assetActivityNotifications);
        updateAll(categoryStateNotifications);
        updateAll(categoryActivityNotifications);

        UserDownloads.checkAndGetNewImages(collectables, true);
        updateAll(collectables);
        // Both collectable link tables replace all rows for each asset state present in the batch
        // rather than merging with old rows.
        updateAll(assetStateCollectables, true);
        updateAll(assetStateRewardCollectables, true);

        updateAll(featuredAssets);
        updateAll(dailyBonusItems);
        updateAll(dailyNewsItems);
        updateAll(autoGenerationProbabilities);
        updateAll(popupDefinitions);
        updateAll(socialGifts);
        updateAll(socialNotifications);
        updateAll(specialReminderNotifications);
        updateAll(missions);
        updateAll(leagues);
        updateAll(genericpopups);
        updateAll(tournamentRewards);
        updateAll(tournamentTypes);
        updateAll(gameTips);
        updateAll(achievements);
        updateAll(projects);
        updateAll(allianceWarMaps);
        updateAll(allianceWarRewards);
        updateAll(bossDetails);
        updateAll(bossLevels);
        updateAll(competitionRewards);
        updateAll(assetResourceRequirements);

        // Translations are processed last; a null array here neither saves anything nor advances
        // status.
        updateTranslations(intlTranslations);

        Gdx.app.debug("LOADING_TAG", "Update END");
    }

    /**
     * Calls preProcess() on every translation before any of them is saved, so the stored rows hold
     * the preprocessed state.
     */
    private void updateTranslations(IntlTranslation[] intlTranslations) {
        if (intlTranslations != null) {
            for (int i = 0; i < intlTranslations.length; i++) {
                intlTranslations[i].preProcess();
            }
            updateAll(intlTranslations);
        }
    }

    /**
     * Pushes the values to UiText only when there is at least one; updateAll then stores them and
     * ignores a null array by itself.
     */
    private void updateTextValues(TextValue[] textValues) {
        if (textValues != null && textValues.length > 0) {
            UiText.update(textValues);
        }
        updateAll(textValues);
    }

    /**
     * Saves each element with createOrUpdate on the DAO for its runtime class, so one array can be
     * written even if AssetHelper maps subclasses to different DAOs.
     */
    public void updateAll(BaseDaoEnabled[] list) {
        if (list != null) {
            for (BaseDaoEnabled e : list) {
                Dao dao = AssetHelper.getDao(e.getClass());
                try {
                    // Inserts a new row or overwrites the row with the same id, so running the
                    // same batch twice does not duplicate rows.
                    dao.createOrUpdate(e);
                }
                catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
            // Advances once per non-null array, even an empty one, not once per element; with 20
            // counted arrays, after 5 saves getProgress() gives 25.
            status++;
        }
    }

    /**
     * When deleteOldData is false this is the same as updateAll(list); when true it clears old
     * rows keyed by each element's parent before saving.
     */
    public void updateAll(BaseDaoEnabled[] list, boolean deleteOldData) {
        if (list != null) {
            if (deleteOldData) {
                // All deletions finish before any insert, so two new elements with the same parent
                // cannot delete each other's freshly written rows.
                for (BaseDaoEnabled e : list) {
                    try {
                        Dao dao = AssetHelper.getDao(e.getClass());
                        if (e.getClass().equals(QuestDependency.class)) {
                            // Clears every dependency of the same quest; the classes below use the
                            // asset state, and requirements also use the level.
                            List<QuestDependency> questDependencies = AssetHelper.getQuestDependencies(((QuestDependency)e).quest);
                            dao.delete(questDependencies);
                        }
                        if (e.getClass().equals(AssetStateCollectable.class)) {
                            List<AssetStateCollectable> assetStateCollectables = AssetHelper.getAssetStateCollectables(((AssetStateCollectable)e).getAssetState());
                            dao.delete(assetStateCollectables);
                        }

                        if (e.getClass().equals(AssetStateRewardCollectable.class)) {
                            List<AssetStateRewardCollectable> assetStateRewardCollectables = AssetHelper.getAssetStateRewardCollectables(((AssetStateRewardCollectable)e).getAssetState());
                            dao.delete(assetStateRewardCollectables);
                        }

                        if (e.getClass().equals(AssetStateRequirement.class)) {
                            List<AssetStateRequirement> assetStateRequirements = AssetHelper.getAssetStateRequirements(((AssetStateRequirement) e).getAssetState(),((AssetStateRequirement)e).level);
                            dao.delete(assetStateRequirements);
                        }
                    }
                    catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                }
            }
            // Saving and the status increment happen here, after the deletions.
            updateAll(list);
        }
    }

    public DbResource[] getResources() {
        return resources;
    }

    public void setResources(DbResource[] resources) {
        this.resources = resources;
    }

    public AssetCategory[] getAssetCategories() {
        return assetCategories;
    }

    public void setAssetCategories(AssetCategory[] assetCategories) {
        this.assetCategories = assetCategories;
    }

    /**
     * Percentage of arrays saved: status 3 of totalFields 12 gives 300/12 = 25; with no arrays
     * counted it reports 100 rather than dividing by zero.
     */
    public int getProgress() {
        return totalFields == 0 ? 100 : (status * 100)/totalFields;
    }

    private void setTotalFieldsCount() {
        status = 0;
        // getFields() lists public fields only, so only the public arrays are counted and the
        // private totalFields is not.
        for (Field f : this.getClass().getFields()) {
            try {
                Object o = f.get(this);
                // A null field fails instanceof, so arrays absent from the batch are not counted;
                // array covariance lets, for example, an Asset[] match if Asset extends
                // BaseDaoEnabled.
                if (o instanceof BaseDaoEnabled[])
                    totalFields++;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
