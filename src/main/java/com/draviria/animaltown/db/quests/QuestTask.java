package com.draviria.animaltown.db.quests;

import com.badlogic.gdx.utils.Array;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table quest_tasks.
 */
@DatabaseTable(tableName = "quest_tasks")
public class QuestTask extends BaseDaoEnabled<QuestTask, Integer>
{
	/** The id. */
	@DatabaseField(columnName = "quest_task_id", id = true)
	public String id;
	
	/** The quest. */
	@DatabaseField(columnName = "quest_id", foreign = true)
	private Quest quest;
	
	/** The activity task type. */
	@DatabaseField(columnName = "activity_task_type")
	private String taskType;
	
	/** The activity task index. */
	@DatabaseField(columnName = "activity_task_index")
	public int taskActivity;
	
	/** The activity task. */
	public IActivityTask activityTask;
	
	/** The required quantity. */
	@DatabaseField(columnName = "required_quantity")
	public int requiredQuantity;
	
	/** The front description. */
	@DatabaseField(columnName = "front_description")
	public String frontDescription;
	
	/** The back description. */
	@DatabaseField(columnName = "back_description")
	public String backDescription;

	@DatabaseField(columnName = "icon_image")
	private String iconImage;
	
	public QuestIconType questIconType = null;
	private TextureAssetImage questIconAsset = null;

	/** The current quantity. */
	public int currentQuantity;
	
	/** The skip cost. */
	@DatabaseField(columnName = "skip_cost")
	private int skipCost;
	
	@DatabaseField(columnName = "display_order")
	private int displayOrder = 0;

	/** Extra info passed to the activity task before activation. */
	@DatabaseField(columnName = "extra_info")
	private String extraInfo = "";
	
	public IQuestTaskUI questTaskUI;
	
	@DatabaseField(columnName = "link_to_market")
	public boolean linkToMarket;
	
	@DatabaseField
	private int version;


	/**
	 * Instantiates a new quest task.
	 */
	public QuestTask()
	{
		// for ormlite
	}

	/**
	 * Instantiates a new quest task.
	 *
	 * @param id the id
	 * @param quest the quest
	 * @param activityType the activity type
	 * @param activityTaskId the activity task id
	 * @param quantity the quantity
	 * @param skipCost the skip cost
	 * @param frontDescription the front description
	 * @param backDescription the back description
	 */
	public QuestTask(String id, Quest quest, String activityType, int activityTaskId, int quantity, int skipCost, String frontDescription, String backDescription)
	{
		this.id = id;
		this.quest = quest;
		this.taskType = activityType;
		this.taskActivity = activityTaskId;
		this.requiredQuantity = quantity;
		this.frontDescription = frontDescription;
		this.backDescription = backDescription;
		this.skipCost = skipCost;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Gets the quest id.
	 *
	 * @return the quest id
	 */
	public String getQuestId()
	{
		return getQuest().id;
	}
	
	/**
	 * Notify action.
	 *
	 * @param activityTaskType the activity task type
	 * @param target the target
	 * @param action the action
	 */
	public static void notifyAction(ActivityTaskType activityTaskType, Object target, Object action)
	{
		notifyAction(activityTaskType, target, action, 1);
	}
	
	/**
	 * One TaskMap per activity type, shared by every active quest task of that type. notifyAction
	 * looks tasks up here by target and action.
	 */
	private static Map<ActivityTaskType, TaskMap> activityTaskMap = new HashMap<ActivityTaskType, TaskMap>();
	private static Array<PendingQuestTask> pendingQuestTasks = new Array<PendingQuestTask>();
	/**
	 * While true, notifyAction only queues events. They are replayed in order by stopPendingMode.
	 */
	private static boolean isPendingMode = false;		
	
	/**
	 * The Class PendingQuestTask.
	 */
	private static class PendingQuestTask
	{
		
		/** The activity task type. */
		private ActivityTaskType activityTaskType;
		
		/** The target. */
		private Object target;
		
		/** The action. */
		private Object action;
		
		/** The quantity. */
		private int quantity;
	}
	
	/**
	 * Start pending mode.
	 */
	public static void startPendingMode()
	{
		isPendingMode = true;
	}
	
	/**
	 * Stop pending mode.
	 */
	public static void stopPendingMode()
	{
		// The flag is cleared before the replay so each replayed notifyAction reaches the task
		// maps instead of being queued again.
		isPendingMode = false;
		for (int i = 0; i < pendingQuestTasks.size; i++)
		{
			PendingQuestTask pendingQuestTask = pendingQuestTasks.get(i);
			notifyAction(pendingQuestTask.activityTaskType, pendingQuestTask.target, pendingQuestTask.action, pendingQuestTask.quantity);
		}
		// Cleared only after the whole replay, so events queued during the loop are still visited,
		// because the loop reads size on every pass.
		pendingQuestTasks.clear();
	}

	/**
	 * Notify action.
	 *
	 * @param activityTaskType the activity task type
	 * @param target the target
	 * @param action the action
	 * @param quantity the quantity
	 */
	public static void notifyAction(ActivityTaskType activityTaskType, Object target, Object action, int quantity)
	{
		// An event for a type with no TaskMap yet, meaning no task of that type was ever
		// activated, is dropped without effect.
		if (isPendingMode)
		{
			PendingQuestTask pendingQuestTask = new PendingQuestTask();
			pendingQuestTask.activityTaskType = activityTaskType;
			pendingQuestTask.target = target;
			pendingQuestTask.action = action;
			pendingQuestTask.quantity = quantity;
			pendingQuestTasks.add(pendingQuestTask);
		}
		else
		{
			TaskMap taskMap = activityTaskMap.get(activityTaskType);
			if (taskMap != null)
			{
				taskMap.finish(target, action, quantity);
			}
		}
	}
	
	/**
	 * Gets the activity task type.
	 *
	 * @return the activity task type
	 */
	public ActivityTaskType getActivityTaskType()
	{
		// The stored text is upper-cased to match the enum constant name. Text with no matching
		// constant makes valueOf throw IllegalArgumentException.
		return ActivityTaskType.valueOf(Utility.toUpperCase(taskType));
	}
	
	/**
	 * Gets the activity task.
	 *
	 * @return the activity task
	 */
	public IActivityTask getActivityTask()
	{
		// The activity task is resolved once and cached. Later calls reuse the same instance.
		if (activityTask == null)
		{
			ActivityTaskType activityTaskType = getActivityTaskType();
			activityTask = activityTaskType.getActivityTask(taskActivity);
		}
		return activityTask;
	}
	
	/**
	 * Gets the task map.
	 *
	 * @return the task map
	 */
	private TaskMap getTaskMap()
	{
		// Relies on activityTask already being set, as activate and the cached getter do. GUIDED
		// tasks are filed under their base type, so notifications for that base type reach them.
		ActivityTaskType activityTaskType = getActivityTaskType();
		if (activityTaskType == ActivityTaskType.GUIDED)
		{
			activityTaskType = ((GuidedTask)activityTask).getBaseActivityTaskType();
		}
		if (!activityTaskMap.containsKey(activityTaskType))
		{
			// The map for a type is created lazily by the first task of that type to need it.
			activityTaskMap.put(activityTaskType, activityTask.getNewTaskMap());
		}
		return activityTaskMap.get(activityTaskType);
	}
	
	/**
	 * Activate.
	 *
	 * @param sendNotification whether progress is sent to the server
	 */
	public void activate(boolean sendNotification)
	{
		// Progress restarts from zero on every activation.
		currentQuantity = 0;
		IActivityTask activityTask = getActivityTask();
		if (activityTask != null)
		{
			this.activityTask = activityTask;
			TaskMap taskMap = getTaskMap();
			// The exists check keeps a task from being registered, and its hooks run, twice.
			if (!taskMap.exists(this))
			{
				this.activityTask.beforeActivate(extraInfo);//extra info can be used by any activity task
				this.activityTask.activate(getActivityTaskType(), requiredQuantity);
				taskMap.add(this);
				// Covers state the player already has, such as a POSSESS resource count. If there
				// is none, a task that needs zero or less completes at once.
				int initialQuantity = this.activityTask.getInitialQuantity(getActivityTaskType());
				if (initialQuantity > 0)
				{
					taskMap.finish(this, initialQuantity, sendNotification);
				}
				else if(isCompleted())
				{
					taskMap.finish(this, requiredQuantity, sendNotification);
				}

			}
		}
	}
	
	/**
	 * Sets the quantity on startup.
	 *
	 * @param quantity the new quantity on startup
	 */
	public void setQuantityOnStartup(int quantity)
	{
		TaskMap taskMap = getTaskMap();
		taskMap.forceFinish(this, quantity, false);
	}

	/**
	 * Update quantity.
	 *
	 * @param quantity the quantity
	 * @param sendNotificationToServer the send notification to server
	 */
	private void updateQuantity(int quantity, boolean sendNotificationToServer)
	{
		// Quantities add up. Callers pass increments, not totals.
		currentQuantity += quantity;
		if (sendNotificationToServer)
		{
			// The server update and the achievement increment happen only when notification is
			// requested. The UI is refreshed in either case.
			ServerApi.takeAction(ServerAction.QUEST_TASK_UPDATE, this, null, true);
			if(quest.getAchievement()!=null){
				quest.getAchievement().notifyIncrement(quantity);
			}
		}

		if( questTaskUI != null ){
			questTaskUI.updateTaskQuantity(currentQuantity);
		}
	}
	
	/**
	 * Finish.
	 *
	 * @param quantity the quantity
	 * @return true, if successful
	 */
	private boolean finish(int quantity)
	{
		return finish(quantity, true, false, false);
	}
	
	/**
	 * Finish.
	 *
	 * @param quantity the quantity
	 * @param sendNotificationToServer the send notification to server
	 * @param forceFinished the force finished
	 * @param isExpired the is expired
	 * @return true, if successful
	 */
	private boolean finish(int quantity, boolean sendNotificationToServer, boolean forceFinished, boolean isExpired)
	{
		boolean result = false;
		Quest backedQuest = getQuest();
		long currentEpoch = Utility.getCurrentEpochTimeOnServer();
		// Special quests progress only inside the inclusive window from userStartTime to
		// userEndTime in server time. Expiry bypasses the window.
		if (!backedQuest.isSpecialQuest() || isExpired || (currentEpoch <= backedQuest.getSpecialTime("userEndTime") && currentEpoch >= backedQuest.getSpecialTime("userStartTime")))
		{
			//Achievement quests only progress when signed in to Google and the achievement is present
			if(!quest.isAchievement() || (KiwiGame.googleServiceListener.isSignedIn() && quest.getAchievement()!=null)){
				updateQuantity(quantity, sendNotificationToServer);
				activityTask.onFinish(quantity);
				// A forced finish with requiredQuantity of zero or less plays no progress
				// animation.
				if (!forceFinished || requiredQuantity > 0)
				{
					getQuest().getQuestUI().showProgressAnimation();
				}
				if (isCompleted())
				{
					activityTask.onComplete(getActivityTaskType());
					getQuest().notifyQuestTaskCompletion(this, isExpired);
				}
				// The return value tells the TaskMap to drop this task from its list. It is false
				// when progress was blocked.
				result = isCompleted();
			}
		}
		return result;
	}
	
	/**
	 * Finish on start up.
	 */
	public void finishOnStartUp()
	{
		forceFinishQuestTask(false, false);
	}
	
	/**
	 * Force finish quest task.
	 *
	 * @param sendNotificationToServer the send notification to server
	 * @param isExpired the is expired
	 */
	public void forceFinishQuestTask(boolean sendNotificationToServer, boolean isExpired)
	{
		TaskMap taskMap = getTaskMap();
		if(taskMap!=null){
			taskMap.forceFinish(this, sendNotificationToServer, isExpired);
		}
	}
	
	/**
	 * Gets the quest.
	 *
	 * @return the quest
	 */
	public Quest getQuest()
	{
		if( quest.name == null ){
			quest = AssetHelper.getQuest(quest.id);
		}
		return quest;
	}
	
	/**
	 * Checks if is completed.
	 *
	 * @return true, if is completed
	 */
	public boolean isCompleted()
	{
		// requiredQuantity of zero or less counts as always complete. For example, with required
		// 5, a current quantity of 5 or more completes it.
		return currentQuantity >= requiredQuantity || requiredQuantity <= 0;
	}
	
	/**
	 * Gets the skip cost.
	 *
	 * @return the skip cost
	 */
	public int getSkipCost()
	{
		// Completed tasks cost nothing to skip.
		return !isCompleted() ? skipCost : 0;
	}
	
	/**
	 * Gets the quest task icon.
	 *
	 * @return the quest task icon
	 */
	public TextureAssetImage getQuestTaskIcon()
	{
		// The icon text is either "asset:<asset id>" with an optional ":<level>" suffix, or a bare
		// file name inside the quest icon folder. The result is cached once loaded.
		if(questIconAsset == null && iconImage != null && !iconImage.trim().equals(""))
		{
			String[] splitString = iconImage.trim().split(":");
			if(splitString.length > 1)
			{
				if(splitString[0].equalsIgnoreCase("asset")){
					questIconType = QuestIconType.ASSET;
					Asset asset = AssetHelper.getAsset(splitString[1]);
					int level = 1;
					if(splitString.length == 3)
					{
						// A non-numeric level makes Integer.valueOf throw NumberFormatException.
						// Without a level the default is 1.
						level = Integer.valueOf(splitString[2]);
					}
					if(asset != null){
						questIconAsset = asset.getTiledAsset(level);
					}
				}
			}
			else
			{
				// A bare name maps to the folder path plus ".png". For example, "farm" becomes
				// QUEST_ICON_FOLDER + "/farm.png".
				String imagePath = Config.QUEST_ICON_FOLDER + "/" + iconImage.trim() + ".png";
				GameAssetManager.TextureAsset image = GameAssetManager.TextureAsset.get(imagePath, 0, 0, (int)UIProperties.TWO_HUNDRED_TWENTY.getValue(), (int)UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue(), false);
				if(image != null)
				{
					questIconAsset = new TextureAssetImage(image);
				}
				questIconType = QuestIconType.UNIQUE;
			}
		}
		return questIconAsset;
	}
	
	/**
	 * The Class TaskMap.
	 *
	 * @param <Target> the generic type
	 * @param <Action> the generic type
	 */
	public static class TaskMap<Target, Action> extends HashMap<Target, Map<Action, List<QuestTask>>>
	{

		/**
		 * Gets the task list.
		 *
		 * @param questTask the quest task
		 * @return the task list
		 */
		private List<QuestTask> getTaskList(QuestTask questTask)
		{
			IActivityTask<Target, Action> activityTask = questTask.activityTask;
			Target target = activityTask.getTarget();
			// Missing levels are created on demand, so add and exists never see null.
			if (!containsKey(target))
			{
				put(target, new HashMap<Action, List<QuestTask>>());
			}
			Map<Action, List<QuestTask>> map = get(target);
			Action action = activityTask.getAction();
			if (!map.containsKey(action))
			{
				map.put(action, new ArrayList<QuestTask>());
			}
			return map.get(action);
		}

		/**
		 * Adds the.
		 *
		 * @param questTask the quest task
		 */
		public void add(QuestTask questTask)
		{
			List<QuestTask> taskList = getTaskList(questTask);
			// Uses equals, which compares ids, so one id is listed at most once.
			if (!taskList.contains(questTask))
			{
				taskList.add(questTask);
			}
		}

		/**
		 * Exists.
		 *
		 * @param questTask the quest task
		 * @return true, if successful
		 */
		public boolean exists(QuestTask questTask)
		{
			List<QuestTask> taskList = getTaskList(questTask);
			return taskList.contains(questTask);
		}

		/**
		 * Gets the tasks.
		 *
		 * @param target the target
		 * @param action the action
		 * @return the tasks
		 */
		private List<QuestTask> getTasks(Target target, Action action)
		{
			Map<Action, List<QuestTask>> map = get(target);
			return map != null ? map.get(action) : null;
		}

		/**
		 * Finish.
		 *
		 * @param target the target
		 * @param action the action
		 * @param quantity the quantity
		 */
		public synchronized void finish(Target target, Action action, int quantity)
		{
			List<QuestTask> questTaskList = getTasks(target, action);
			if( questTaskList != null ){
				// Iterates a copy because finished tasks are removed from the live list during the
				// loop.
				List<QuestTask> duplicateList = new ArrayList<QuestTask>(questTaskList);
				for (QuestTask task : duplicateList)
				{
					if (task.finish(quantity))
					{
						questTaskList.remove(task);
					}
				}
			}
		}

		/**
		 * Finish.
		 *
		 * @param questTask the quest task
		 * @param quantity the quantity
		 * @param sendNotificationToServer the send notification to server
		 * @param forceFinish the force finish
		 * @param isExpired the is expired
		 */
		public synchronized void finish(QuestTask questTask, int quantity, boolean sendNotificationToServer, boolean forceFinish, boolean isExpired)
		{
			IActivityTask<Target, Action> activityTask = questTask.activityTask;
			List<QuestTask> questTaskList = getTasks(activityTask.getTarget(), activityTask.getAction());
			if( questTaskList != null && questTask.finish(quantity, sendNotificationToServer, forceFinish, isExpired)){
				questTaskList.remove(questTask);
			}
		}

		/**
		 * Finish.
		 *
		 * @param questTask the quest task
		 * @param quantity the quantity
		 */
		public void finish(QuestTask questTask, int quantity)
		{
			finish(questTask, quantity, true /* sendNotificationToServer */, false /* forceFinish */, false /* is Expired */);
		}
		
		/**
		 * Finish.
		 *
		 * @param questTask the quest task
		 * @param quantity the quantity
		 * @param sendNotificationToServer the send notification to server
		 */
		public void finish(QuestTask questTask, int quantity, boolean sendNotificationToServer)
		{
			finish(questTask, quantity, sendNotificationToServer, false /* forceFinish */, false /* isExpired */);
		}
		
		/**
		 * Force finish.
		 *
		 * @param questTask the quest task
		 * @param quantity the quantity
		 * @param sendNotificationToServer the send notification to server
		 */
		public void forceFinish(QuestTask questTask, int quantity, boolean sendNotificationToServer)
		{
			finish(questTask, quantity, sendNotificationToServer, true /* forceFinish */, false /* isExpired */);
		}
		
		/**
		 * Force finish task.
		 *
		 * @param questTask the quest task
		 * @param sendNotificationToServer the send notification to server
		 * @param isExpired the is expired
		 */
		public void forceFinish(QuestTask questTask, boolean sendNotificationToServer, boolean isExpired)
		{
			// Forcing credits the full requiredQuantity in one step.
			finish(questTask, questTask.requiredQuantity, sendNotificationToServer, true /* forceFinish */, isExpired);
		}
	}
	
	/**
	 * Clear data.
	 */
	public static void clearData()
	{
		// Drops all task maps. Tasks must be activated again to receive notifications.
		activityTaskMap.clear();
	}
	
	/**
	 * Clears the data on exit.
	 */
	public static void onExit()
	{
		clearData();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Equality and hash depend only on id. Two instances with the same id count as the same
		// task in lists and maps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QuestTask other = (QuestTask)obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Gets the extra info.
	 * @return String extraInfo
	 */
	public String getExtraInfo()
	{
		return extraInfo;
	}
	
	public void setQuest(Quest quest){
		this.quest=quest;
	}

	public static enum QuestIconType
	{
		UNIQUE, ASSET, ASSET_CATEGORY, OTHER
	}
}
