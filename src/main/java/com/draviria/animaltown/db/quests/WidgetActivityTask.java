package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

/**
 * Entity mapped to table widget_activity_tasks.
 */
@DatabaseTable(tableName = "widget_activity_tasks")
public class WidgetActivityTask extends BaseDaoEnabled<WidgetActivityTask, Integer> implements IActivityTask<WidgetId, WidgetActivity>
{
	
	/** The id. */
	@DatabaseField(columnName = "widget_activity_task_id", id = true)
	private int id;
	
	/** The widget index. */
	@DatabaseField(columnName = "widget_index")
	private String widgetIndex;
	
	/** The widget activity name. */
	@DatabaseField(columnName = "widget_activity")
	private String widgetActivity = WidgetActivity.CLICK.name();
	
	/** The activity. */
	private WidgetActivity activity;
	
	/** The widget id. */
	private WidgetId widgetId;

	/**
	 * Instantiates a new widget activity task.
	 *
	 * @param id the id
	 * @param widgetIndex the widget index
	 * @param widgetActivity the widget activity
	 */
	public WidgetActivityTask(int id, String widgetIndex, String widgetActivity)
	{
		this.id = id;
		this.widgetIndex = widgetIndex;
		// A null activity keeps the CLICK default.
		if(widgetActivity!=null){
			this.widgetActivity=widgetActivity;
		}
	}
	
	/**
	 * Instantiates a new widget activity task.
	 */
	public WidgetActivityTask()
	{
		// for ormlite
	}

	/**
	 * Gets the widget id.
	 *
	 * @return the widget id
	 */
	public WidgetId getWidgetId()
	{
		if (widgetId == null)
		{
			// widgetIndex is upper-cased to a WidgetId name. Unknown names throw
			// IllegalArgumentException. The result is cached.
			widgetId = WidgetId.valueOf(Utility.toUpperCase(widgetIndex));
		}
		return widgetId;
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getTarget()
	 */
	@Override
	public WidgetId getTarget()
	{
		return getWidgetId();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getAction()
	 */
	@Override
	public WidgetActivity getAction()
	{
		return getWidgetActivity();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getInitialQuantity(com.draviria.animaltown.db.quests.ActivityTaskType)
	 */
	@Override
	public int getInitialQuantity(ActivityTaskType activityTaskType)
	{
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getNewTaskMap()
	 */
	@Override
	public QuestTask.TaskMap<WidgetId, WidgetActivity> getNewTaskMap()
	{
		return new QuestTask.TaskMap<WidgetId, WidgetActivity>();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#onComplete(com.draviria.animaltown.db.quests.ActivityTaskType)
	 */
	@Override
	public void onComplete(ActivityTaskType activityTaskType)
	{
	}
	
	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#beforeActivate(java.lang.String)
	 */
	@Override
	public void beforeActivate(String object){
		
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#activate(com.draviria.animaltown.db.quests.ActivityTaskType, int)
	 */
	@Override
	public void activate(ActivityTaskType activityTaskType, int requiredQuantity)
	{
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#onFinish(int)
	 */
	@Override
	public void onFinish(int quantity)
	{
	}

	/**
	 * Gets the widget activity.
	 *
	 * @return the widget activity
	 */
	public WidgetActivity getWidgetActivity()
	{
		if(activity==null){
			// Parsed once and cached. Unknown text throws IllegalArgumentException from valueOf.
			activity = WidgetActivity.valueOf(Utility.toUpperCase(widgetActivity));
		}
		return activity;
	}
}
