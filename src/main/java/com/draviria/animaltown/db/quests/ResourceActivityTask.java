package com.draviria.animaltown.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * Entity mapped to table resource_activity_tasks.
 */
@DatabaseTable(tableName = "resource_activity_tasks")
public class ResourceActivityTask extends BaseDaoEnabled<ResourceActivityTask, Integer> implements IActivityTask<DbResource.Resource, ResourceActivityTaskType>
{
	
	/** The id. */
	@DatabaseField(columnName = "resource_activity_task_id", id = true)
	private int id;
	
	/** The resource. */
	@DatabaseField(columnName = "resource_id", foreign = true)
	private DbResource resource;
	
	/** The type. */
	@DatabaseField(columnName = "type")
	private String type = ResourceActivityTaskType.EARN.name();
	
	/** The resource activity task type. */
	private ResourceActivityTaskType resourceActivityTaskType = null;
	
	/**
	 * Instantiates a new resource activity task.
	 *
	 * @param id the id
	 * @param resource the resource
	 * @param type the type
	 */
	public ResourceActivityTask(int id, DbResource resource, String type)
	{
		// A null type keeps the EARN default.
		this.id = id;
		this.resource = resource;
		if (type != null)
		{
			this.type = type;
		}
	}
	
	@DatabaseField
	private int version;
	
	/**
	 * Instantiates a new resource activity task.
	 */
	public ResourceActivityTask()
	{
		// for ormlite
	}
	
	/**
	 * Parsed once from the stored text and cached. Unknown text throws IllegalArgumentException
	 * from valueOf.
	 */
	private ResourceActivityTaskType getType()
	{
		if (resourceActivityTaskType == null)
		{
			resourceActivityTaskType = ResourceActivityTaskType.valueOf(Utility.toUpperCase(type));
		}
		return resourceActivityTaskType;
	}

	/**
	 * Gets the resource.
	 *
	 * @return the resource
	 */
	public DbResource.Resource getResource()
	{
		// The resource is fetched again from AssetHelper by id on every call before it is
		// converted.
		resource = AssetHelper.getResource(resource.id);
		return resource.getResource();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getTarget()
	 */
	@Override
	public DbResource.Resource getTarget()
	{
		return getResource();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getAction()
	 */
	@Override
	public ResourceActivityTaskType getAction()
	{
		return getType();
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getInitialQuantity(com.draviria.animaltown.db.quests.ActivityTaskType)
	 */
	@Override
	public int getInitialQuantity(ActivityTaskType activityTaskType)
	{
		int initialQuantity = 0;
		// Only POSSESS starts with progress, namely the player's current count. EARN and SPEND
		// start at zero.
		switch (getType())
		{
		case POSSESS:
			initialQuantity = User.getResourceCount(getResource());
			break;
		}
		return initialQuantity;
	}

	/* (non-Javadoc)
	 * @see com.draviria.animaltown.db.quests.IActivityTask#getNewTaskMap()
	 */
	@Override
	public QuestTask.TaskMap<DbResource.Resource, ResourceActivityTaskType> getNewTaskMap()
	{
		// The resource map is keyed by Resource and then by EARN, SPEND or POSSESS.
		return new QuestTask.TaskMap<DbResource.Resource, ResourceActivityTaskType>();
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
}
