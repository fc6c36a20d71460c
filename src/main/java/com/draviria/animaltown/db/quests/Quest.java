/*
 * Holds one quest row from the quests table and runs that quest's lifecycle through static lists
 * shared by every instance. activate adds the quest to activeQuests, schedules its intro, records
 * its tasks as pending and activates them. Each task reports back through
 * notifyQuestTaskCompletion, and the last one triggers questCompleted. questCompleted either
 * defers the completion, for pendingDraw to finish once the user has seen the quest, or removes
 * the quest from activeQuests and then, unless it expired, promotes dependent quests, grants
 * rewards and sends a QUEST_UPDATE. clearData resets all of the shared static state.
 */
package com.draviria.animaltown.db.quests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Achievement;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.quest.QuestUI;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.IUserPrefs;
import com.draviria.animaltown.util.StringToEpochMap;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps to the quests table, keyed by the string column quest_id.
 */
@DatabaseTable(tableName = "quests")
public class Quest extends BaseDaoEnabled<Quest, String> {

	@DatabaseField(columnName = "quest_id", id = true)
	public String id;
	@DatabaseField
	public String name;
	@DatabaseField(columnName = "visible")
	private boolean visible;
	@DatabaseField
	private int priority;
	@DatabaseField(dataType = DataType.LONG_STRING)
	public String description;

	@DatabaseField(columnName = "enemy_description", dataType = DataType.LONG_STRING)
	public String enemyDescription;

	@DatabaseField(columnName = "finished_description", dataType = DataType.LONG_STRING)
	public String finishedDescription;

	@DatabaseField(columnName = "enemy_finished_description", dataType = DataType.LONG_STRING)
	public String enemyFinishedDescription;

	@DatabaseField(columnName = "quest_complete_text")
	public String questCompleteText;

	@DatabaseField(columnName = "subtitle")
	public String subtitle;

	@DatabaseField(columnName = "quest_icon")
	private String questIcon;
	@DatabaseField(columnName = "quest_announcer")
	private String questAnnouncer;
	@DatabaseField(columnName = "enemy_quest_announcer")
	private String enemyQuestAnnouncer;
	@DatabaseField(columnName = "quest_outro_announcer")
	public String questOutroAnnouncer;
	@DatabaseField(columnName = "enemy_quest_outro_announcer")
	public String enemyQuestOutroAnnouncer;

	/**
	 * Side the announcer is shown on, read from the text after the colon in an announcer string.
	 */
	public enum Orientaition {RIGHT, LEFT, LEFT_CENTER, RIGHT_CENTER}

	private GameAssetManager.TextureAsset iconAsset;
	private GameAssetManager.TextureAsset announcerAsset;
	private List<QuestTask> questTasks;
	private List<QuestReward> rewards;
	/**
	 * Changed only by setStatusForDependentQuests, questCompleted and
	 * completeAndRePopulateQuestHud.
	 */
	private QuestStatus status = QuestStatus.NONINITIALIZED;
	/**
	 * These keys match the names given to specialTimesMap in the no-argument constructor, and
	 * getSpecialTime looks them up.
	 */
	public static final String ACTUAL_START_TIME = "actualStartTime";
	public static final String USER_START_TIME = "userStartTime";
	public static final String USER_END_TIME = "userEndTime";
	@DatabaseField(columnName = "actual_start_time")
	public String actualStartTime = null;
	@DatabaseField(columnName = "user_start_time")
	public String userStartTime = null;
	@DatabaseField(columnName = "user_end_time")
	public String userEndTime = null;
	/**
	 * Stored in hours, and getDeltaEndTime converts it to seconds; 0 means fall back to the global
	 * value.
	 */
	@DatabaseField(columnName = "delta_end_time")
	private int deltaEndTime = 0;
	@DatabaseField(columnName = "special_description")
	public String specialDescription = "";
	@DatabaseField(columnName = "special_gold_cost")
	public String specialFuelCost = "";
	/**
	 * Compared against the size of getDependsOnQuestIdList to decide whether this quest becomes
	 * ACTIVATED.
	 */
	private int numberOfDependsOnQuestCompleted = 0;
	private List<Quest> dependentQuestList;
	private List<String> dependsOnQuestIdList;
	private IQuestUI questUI;
	private StringToEpochMap specialTimesMap;
	public boolean isPreActivated = false;
	public boolean isRestored = false;
	/**
	 * Stores the expired flag of a deferred completion so that pendingDraw can replay it
	 * unchanged.
	 */
	private boolean pendingCompletionExpired = false;

	public static final QuestComparator questComparator = new QuestComparator();
	/**
	 * Membership is tested with equals, so two instances with the same id count as the same quest.
	 */
	public static List<Quest> activeQuests = new ArrayList<Quest>();
	/**
	 * Holds quests still waiting on prerequisites, keyed by id, so each completed prerequisite
	 * increments the same instance; activate removes the entry.
	 */
	private static Map<String, Quest> initializedQuests = new HashMap<String, Quest>();
	/**
	 * Holds quests whose completion was deferred because they were visible but unseen; pendingDraw
	 * drains it.
	 */
	private static List<Quest> pendingCompletionQuests = new ArrayList<Quest>();

	private static List<Quest> allMissionList = null;

	/**
	 * Completions deferred because the quest was visible but unseen are finished here once the
	 * user has seen the quest and no popup is showing, expired or not as the deferred call was.
	 */
	public static void pendingDraw() {
		// Finished quests are collected first and removed after the loop, because removing them
		// from the list while iterating over it would throw ConcurrentModificationException.
		if (!pendingCompletionQuests.isEmpty()) {
			List<Quest> removalList = new ArrayList<Quest>();
			for (Quest quest : pendingCompletionQuests) {
				if (quest.isSeen() && PopupGroup.hasNoPopups()) {
					quest.questCompleted(quest.pendingCompletionExpired);
					removalList.add(quest);
				}
			}
			pendingCompletionQuests.removeAll(removalList);
		}
	}

	/**
	 * Created on first use; the seven-argument constructor creates it eagerly instead.
	 */
	public IQuestUI getQuestUI() {
		if (questUI == null) {
			questUI = new QuestUI(this, KiwiGame.getSkin());
		}
		return questUI;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Filled in activate and drained by notifyQuestTaskCompletion, and the quest completes when it
	 * becomes empty.
	 */
	private Set<QuestTask> pendingQuestTasks = new HashSet<QuestTask>();

	public QuestStatus getStatus() {
		return status;
	}

	/**
	 * This constructor is used when a row is loaded; the map is built over this instance with the
	 * three special-time keys.
	 */
	public Quest() {
		specialTimesMap = new StringToEpochMap(this, "actualStartTime", "userStartTime", "userEndTime");
	}

	public void setNumberOfDependsOnQuestCompleted(int numberOfDependsOnQuestCompleted) {
		this.numberOfDependsOnQuestCompleted = numberOfDependsOnQuestCompleted;
	}

	public int getNumDependsOnQuestCompleted() {
		return this.numberOfDependsOnQuestCompleted;
	}

	/**
	 * The first call loads the tasks and links each one back to this quest; later calls return the
	 * same cached list.
	 */
	public List<QuestTask> getQuestTasks() {
		if (questTasks == null) {
			questTasks = AssetHelper.getQuestTaskFC(this);
			for (QuestTask questTask : questTasks) {
				questTask.setQuest(this);
			}
		}
		return questTasks;
	}

	public List<QuestReward> getRewards() {
		if (rewards == null) {
			rewards = AssetHelper.getQuestRewardFC(this);
		}
		return rewards;
	}

	/**
	 * Returns the text before the first colon, so "name:right" gives "name" and a string without a
	 * colon is returned whole.
	 */
	public String getQuestAnnouncer() {
		String announcer = questAnnouncer.split(":")[0];
		return announcer;
	}

	public String getEnemyQuestAnnouncer() {
		String announcer = enemyQuestAnnouncer.split(":")[0];
		return announcer;
	}

	/**
	 * Upper-cases the text after the colon, so "name:left_center" gives LEFT_CENTER; a missing
	 * suffix gives LEFT, and an unknown one logs an error and also gives LEFT.
	 */
	public Orientaition getQuestOrientation() {
		String[] splitedString = questAnnouncer.split(":");
		if (splitedString.length > 1) {
			try {
				splitedString[1] = Utility.toUpperCase(splitedString[1]);
				return Orientaition.valueOf(splitedString[1]);
			} catch (IllegalArgumentException e) {
				Gdx.app.error("QUEST", "ILLEGAL ARGUMENT FOR QUEST ORIENTATION");
			}
		}
		return Orientaition.LEFT;//set left as default orientation
	}

	/**
	 * Parses the enemy announcer the same way; a missing or unknown suffix gives LEFT.
	 */
	public Orientaition getEnemyQuestOrientation() {
		String[] splitedString = enemyQuestAnnouncer.split(":");
		if (splitedString.length > 1) {
			try {
				splitedString[1] = Utility.toUpperCase(splitedString[1]);
				return Orientaition.valueOf(splitedString[1]);
			} catch (IllegalArgumentException e) {
				Gdx.app.error("QUEST", "ILLEGAL ARGUMENT FOR QUEST ORIENTATION");
			}
		}
		return Orientaition.LEFT;//set left as default orientation
	}

	public String getQuestOutroAnnouncer() {
		String announcer = questOutroAnnouncer.split(":")[0];
		return announcer;
	}

	public String getEnemyQuestOutroAnnouncer() {
		String announcer = enemyQuestOutroAnnouncer.split(":")[0];
		return announcer;
	}

	/**
	 * Parses the outro announcer the same way; a missing or unknown suffix gives LEFT.
	 */
	public Orientaition getQuestOutroOrientation() {
		String[] splitedString = questOutroAnnouncer.split(":");
		if (splitedString.length > 1) {
			try {
				splitedString[1] = Utility.toUpperCase(splitedString[1]);
				return Orientaition.valueOf(splitedString[1]);
			} catch (IllegalArgumentException e) {
				Gdx.app.error("QUEST", "ILLEGAL ARGUMENT FOR QUEST OUTRO ORIENTATION");
			}
		}
		return Orientaition.LEFT;//set left as default orientation
	}

	/**
	 * Parses the enemy outro announcer the same way; a missing or unknown suffix gives LEFT.
	 */
	public Orientaition getEnemyQuestOutroOrientation() {
		String[] splitedString = enemyQuestOutroAnnouncer.split(":");
		if (splitedString.length > 1) {
			try {
				splitedString[1] = Utility.toUpperCase(splitedString[1]);
				return Orientaition.valueOf(splitedString[1]);
			} catch (IllegalArgumentException e) {
				Gdx.app.error("QUEST", "ILLEGAL ARGUMENT FOR QUEST OUTRO ORIENTATION");
			}
		}
		return Orientaition.LEFT;//set left as default orientation
	}

	/**
	 * Uses the intro announcer as the outro announcer as well, loads the prerequisite ids, and
	 * builds the UI straight away.
	 */
	public Quest(String id, String name, String description, boolean visible, int priority, String questIcon,
			String questAnnouncer) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.visible = visible;
		this.priority = priority;
		this.questIcon = questIcon;
		this.questAnnouncer = questAnnouncer;
		this.questOutroAnnouncer = questAnnouncer;
		dependsOnQuestIdList = AssetHelper.getDependsOnQuests(this.id);
		questUI = new QuestUI(this, KiwiGame.getSkin());
	}

	//returns the quest icon, falling back to the default quest icon when none is set.
	public GameAssetManager.TextureAsset getIconAsset() {
		return iconAsset == null ? UiAsset.ICON_QUEST.getAsset() : iconAsset;
	}

	/**
	 * Falls back to the default quest icon when no announcer texture has been set.
	 */
	public GameAssetManager.TextureAsset getAnnouncerIconAsset() {
		return announcerAsset == null ? UiAsset.ICON_QUEST.getAsset() : announcerAsset;
	}

	/**
	 * pendingQuestTasks is a set, so reporting the same task twice does not change the count; the
	 * quest completes only when no pending tasks remain.
	 */
	public void notifyQuestTaskCompletion(QuestTask questTask, boolean expired) {
		pendingQuestTasks.remove(questTask);
		if (pendingQuestTasks.isEmpty()) {
			questCompleted(expired);
		}
	}

	/**
	 * Queries again whenever the cached list is null or empty, so a quest with no prerequisites
	 * performs the lookup on every call.
	 */
	public List<String> getDependsOnQuestIdList() {
		if (dependsOnQuestIdList == null || dependsOnQuestIdList.size() == 0) {
			dependsOnQuestIdList = AssetHelper.getDependsOnQuests(id);
		}
		return dependsOnQuestIdList;
	}

	public int getDependsOnQuestCount() {
		return getDependsOnQuestIdList() != null ? getDependsOnQuestIdList().size() : 0;
	}

	/**
	 * Returns true as soon as any task is GUIDED.
	 */
	public boolean hasGuidedTasks() {
		boolean result = false;
		for (QuestTask questTask : getQuestTasks()) {
			if (questTask.getActivityTaskType() == ActivityTaskType.GUIDED) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void activate() {
		this.activate(true);
	}

	public boolean isActive() {
		return activeQuests.contains(this);
	}

	/**
	 * Does nothing if the quest is already active or is a special quest that has not reached its
	 * actual start time.
	 */
	public void activate(boolean sendNotification) {
		if (isMatureIfSpecialQuest() && !isActive()) {
			activeQuests.add(this);
			KiwiGame.uiStage.getGuidedTaskGroup().onQuestActivation(this);
			if (isVisible() || hasGuidedTasks()) {
				showIntro();
			}

			// A quest without tasks completes immediately, and the task loop below then has
			// nothing to activate.
			if (getQuestTasks() == null || getQuestTasks().isEmpty()) {
				//if quest has no tasks then that's OK. Complete the quest once it's activated
				this.questCompleted(false);
			} else {
				// The set is filled before the tasks are activated, so a completion reported
				// during activation is removed from a populated set.
				pendingQuestTasks.addAll(getQuestTasks());
			}
			for (QuestTask questTask : getQuestTasks()) {
				questTask.activate(sendNotification);
			}
			if (isVisible()) {
				getQuestUI().populateQuestQueueUI();
			}

			// The quest no longer waits on prerequisites, so it leaves the initialized map.
			removeFromInitializedQuest(this.id);
		}
	}

	/**
	 * Activates only the dependent quests whose prerequisites are all complete, which
	 * setStatusForDependentQuests marks as ACTIVATED.
	 */
	public void activateDependentQuest() {
		for (Quest quest : getDependentQuestsList()) {
			if (quest.status == QuestStatus.ACTIVATED) {
				quest.activate();
			}
		}
	}

	/**
	 * Returns true if at least one dependent quest has a guided task.
	 */
	public boolean isNextQuestGuided() {
		boolean result = false;
		for (Quest quest : getDependentQuestsList()) {
			if (quest.hasGuidedTasks()) {
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean isSeen() {
		return User.getSeenQuests().contains(this.id);
	}

	/**
	 * Synchronized, so concurrent calls run one at a time; once the status is COMPLETED or
	 * ACTUAL_EXPIRED, any further call only logs a message. An achievement quest is skipped
	 * entirely unless the user is signed in and the achievement exists, so it stays active.
	 */
	public synchronized void questCompleted(boolean expired) {
		if (QuestStatus.COMPLETED == this.status || QuestStatus.ACTUAL_EXPIRED == this.status) {
			Gdx.app.debug(getClass().getName(), "Quest was already completed !!!!!. Being called two times");
		} else {
			if (!isAchievement() ||
					(KiwiGame.googleServiceListener.isSignedIn() && getAchievement() != null)) {
				// This map collects the resource changes from rewards, which the server update and
				// the enemy-base update both use.
				Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
				ObjectIntMap<Asset> assetRewards = new ObjectIntMap<>(3);

				// complete achievement only if signed in. and Achievement exist in admin panel.
				if (isVisible() && !isSeen()) { //if quest completed and still not seen by user then show outro after user seen it on screen.
					// The status is left unchanged and the quest stays in activeQuests, so
					// pendingDraw can call this method again once the quest is seen.
					pendingCompletionExpired = expired;
					addToPendingCompletionQuests(this);
				} else {
					removeFromActiveQuests(this);
					KiwiGame.uiStage.getGuidedTaskGroup().onQuestComplete(this);

					if (isVisible()) {
						getQuestUI().populateQuestQueueUI();
					}

					if (!expired) {
						// Dependent statuses are set before the dependent list is passed to the
						// server update below.
						setStatusForDependentQuests();
						getQuestUI().hideQuestTaskPopup();
						showOutro();
						// The outro is only scheduled here and shows after its delay, so the
						// status is already COMPLETED when it appears.
						this.status = QuestStatus.COMPLETED;

						if (getRewards() != null) {
							List<GenericReward> questRewardList = new ArrayList<GenericReward>();
							//giving quest reward after quest completion.
							for (QuestReward questreward : getRewards()) {
								// Each quest reward is copied into a new GenericReward that
								// carries its id, quantity and type.
								GenericReward reward = new GenericReward(questreward.getGenericReward().id, questreward.quantity, questreward.rewardType);
								questRewardList.add(reward);
							}
							GenericReward.giveRewards(questRewardList, resourcesDifference, assetRewards, BIEvents.RewardSource.QUEST);
						}

						ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, getDependentQuestsList(),
								resourcesDifference, true);

						KiwiGame.tapjoyInstance.displayTapjoyFeatureWall(id);

						if (getAchievement() != null) {
							getAchievement().notifyUnlock();
						}

						// Applies the same resource differences to the user's count in the enemy
						// base.
						User.updateUserResourceCountInEnemyBase(resourcesDifference);
					} else {
						// An expired quest grants no rewards, leaves its dependents untouched, and
						// sends the server an empty dependent list.
						this.status = QuestStatus.ACTUAL_EXPIRED;
						ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, new ArrayList<Quest>(),
								resourcesDifference, true);
					}
				}
			}
		}
	}

	/**
	 * Unlike showIntro, the outro popup is scheduled with a delay argument of 1000.
	 */
	public void showOutro() {
		final Quest quest = this;
		PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup(1000L) {
			@Override
			public void showPopup() {
				quest.getQuestUI().showQuestOutroPopup();
			}
		});
	}

	// schedules the quest intro popup.
	public void showIntro() {
		final Quest quest = this;
		PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup() {
			@Override
			public void showPopup() {
				quest.getQuestUI().showQuestIntroPopup();
			}
		});
	}

	private static void addToPendingCompletionQuests(Quest quest) {
		pendingCompletionQuests.add(quest);
	}

	/**
	 * Loaded once by quest id and then cached.
	 */
	private List<Quest> getDependentQuestsList() {
		if (dependentQuestList == null) {
			dependentQuestList = AssetHelper.getDependentQuests(this.id);
		}
		return dependentQuestList;
	}

	/**
	 * Worked example: a dependent quest with two prerequisites gets a count of 1 and INITIALIZED
	 * after the first completes, then 2 and ACTIVATED after the second. An expired special
	 * dependent is marked ACTUAL_EXPIRED and its count is left unchanged.
	 */
	private void setStatusForDependentQuests() {
		for (Quest quest : getDependentQuestsList()) {
			if (quest.isExpiredSpecialQuest()) {
				quest.status = QuestStatus.ACTUAL_EXPIRED;
				continue;
			}
			// The instance stored in initializedQuests is used when one exists, so counts build up
			// on a single object per id.
			Quest dependentQuest = initializedQuests.get(quest.id);
			if (dependentQuest == null) {
				initializedQuests.put(quest.id, quest);
				dependentQuest = quest;
			}
			dependentQuest.numberOfDependsOnQuestCompleted += 1;
			if (dependentQuest.numberOfDependsOnQuestCompleted >= dependentQuest.getDependsOnQuestIdList().size()) {
				dependentQuest.status = QuestStatus.ACTIVATED;
			} else {
				dependentQuest.status = QuestStatus.INITIALIZED;
			}
		}
	}

	/**
	 * Passes the expired flag to every task, and each task reports its own completion.
	 */
	public void forceComplete(boolean expired) {
		for (QuestTask questTask : getQuestTasks()) {
			questTask.forceFinishQuestTask(true, expired);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	@Deprecated
	public static void activateInitialQuests() {
		List<Quest> initialQuests = AssetHelper.getFirstQuests();
		for (Quest quest : initialQuests) {
			quest.activate();
		}
	}

	public static void removeFromActiveQuests(Quest quest) {
		Quest.activeQuests.remove(quest);
	}

	public static void addToInitializedQuest(Quest quest) {
		initializedQuests.put(quest.id, quest);
	}

	public static void removeFromInitializedQuest(String questId) {
		initializedQuests.remove(questId);
	}

	public static void onExit() {
		clearData();
	}

	/**
	 * Empties every static collection; allMissionList is set to null so that it is loaded again on
	 * next use.
	 */
	public static void clearData() {
		activeQuests.clear();
		initializedQuests.clear();
		pendingCompletionQuests.clear();
		if (allMissionList != null) {
			allMissionList.clear();
			allMissionList = null;
		}
	}

	/**
	 * The hash is based on id alone, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Quest other = (Quest) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Returns false only for a special quest whose actual start time is still ahead of server
	 * time. Otherwise it also refreshes isPreActivated and isRestored from the user preferences
	 * for this id, both defaulting to false.
	 */
	public boolean isMatureIfSpecialQuest() {
		if (isSpecialQuest()) {
			long currentEpochTime = Utility.getCurrentEpochTimeOnServer();
			if (currentEpochTime < getSpecialTime(ACTUAL_START_TIME)) {
				return false;
			}
		}
		isPreActivated = IUserPrefs.QUEST_PRE_ACTIVATE_TIME.getPrefsValue(id, false);
		isRestored = IUserPrefs.QUEST_EXPIRY_RESTORED.getPrefsValue(id, false);

		return true;
	}

	/**
	 * A quest counts as special when any one of its three special times is positive.
	 */
	public boolean isSpecialQuest() {
		return (getSpecialTime(ACTUAL_START_TIME) > 0
				|| getSpecialTime(USER_START_TIME) > 0
				|| getSpecialTime(USER_END_TIME) > 0);
	}

	/**
	 * Checks the second underscore-separated part of the id, so "event_01_a" is first and
	 * "event_02" is not.
	 */
	public boolean isFirstSpecialQuest() {
		if (isSpecialQuest()) {
			String[] splited = id.split("_");
			if (splited != null && splited.length >= 2) {
				if (splited[1].equals("01")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finishes the quest without rewards or an outro: it is removed from the active list, the
	 * quest queue is redrawn from the first remaining active quest, dependents are updated and the
	 * server is notified.
	 */
	public void completeAndRePopulateQuestHud() {
		activeQuests.remove(Quest.this);
		if (activeQuests.size() > 0) {
			if (isVisible()) {
				activeQuests.get(0).getQuestUI().populateQuestQueueUI();
			}
		}
		setStatusForDependentQuests();

		this.status = QuestStatus.COMPLETED;
		Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		ServerApi.takeAction(ServerAction.QUEST_UPDATE, this, getDependentQuestsList(),
				resourcesDifference, true);
	}

	public static HashMap<String, Quest> getInitializedQuestMap() {
		// The cast holds because initializedQuests is created as a HashMap.
		return (HashMap<String, Quest>) initializedQuests;
	}

	public long getSpecialTime(String key) {
		return specialTimesMap.getValue(key);
	}

	/**
	 * Shared fallback for getDeltaEndTime; -1 means the game parameter has not been read yet.
	 */
	public static long globalLeQuestDeltaEndTime = -1;

	/**
	 * A per-quest value of 2 hours returns 7200. Otherwise the global parameter is parsed once and
	 * returned as stored, without the hours conversion, and a parse failure is cached as 0.
	 */
	public long getDeltaEndTime() {
		if (deltaEndTime != 0) {
			return deltaEndTime * 60 * 60;
		}
		if (globalLeQuestDeltaEndTime != -1) {
			return globalLeQuestDeltaEndTime;
		}
		try {
			globalLeQuestDeltaEndTime = Integer.parseInt(GameParameter.GameParam.GLOBAL_LE_QUESTS_DELTA_END_TIME.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			globalLeQuestDeltaEndTime = 0;
		}
		return globalLeQuestDeltaEndTime;
	}



	@Override
	public String toString() {
		return "Quest : " + id;
	}

	/**
	 * Returns true only for a special quest whose user end time is earlier than the current server
	 * time.
	 */
	private boolean isExpiredSpecialQuest() {
		boolean isExpired = false;
		if (isSpecialQuest()) {
			Long userEndTime = getSpecialTime(USER_END_TIME);
			if (userEndTime != null && (Utility.getCurrentEpochTimeOnServer() > userEndTime)) {
				isExpired = true;
			}
		}
		return isExpired;
	}

	public static List<Quest> getAllMissionList() {
		if (allMissionList == null) {
			allMissionList = AssetHelper.getAllMissionQuest();
		}
		return allMissionList;
	}

	/**
	 * Achievement quests are recognised by an id starting with "achievement".
	 */
	public boolean isAchievement() {
		return id.startsWith("achievement");
	}

	/**
	 * Looks up the achievement by the id text after the last underscore, so "achievement_x_12"
	 * gives "12"; returns null for a quest that is not an achievement.
	 */
	public Achievement getAchievement() {
		Achievement achievement = null;
		if (isAchievement()) {
			String id = this.id.substring(this.id.lastIndexOf("_") + 1);
			achievement = AssetHelper.getAchievement(id);
		}
		return achievement;
	}
}
