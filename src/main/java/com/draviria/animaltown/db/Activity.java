/*
 * Maps a row of the activities table and supplies what the game needs to show it: an action name,
 * a helper position and two lazily loaded callout icons. Standard activities named by
 * Config.ActivityName are fetched once through AssetHelper and cached in a static map. Equality
 * and hashing rest only on id, so two instances with the same id match in isNextActivity and as
 * map keys.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "activities")
public class Activity extends BaseDaoEnabled<Activity, String>
{
    @DatabaseField(columnName = "activity_id", id = true)
    public String id;
    @DatabaseField
    public String action;
    @DatabaseField
    public String helperAction;
    @DatabaseField
    public String description;
    @DatabaseField
    private String helperPosition;

    private GameAssetManager.TextureAsset actionIconTextureAsset = null;
    private GameAssetManager.TextureAsset speedPopUpTextureAsset = null;

    /**
     * Cache keyed by activity name. A null lookup result is stored too, since containsKey then
     * reports the key as present.
     */
    private static Map<Config.ActivityName, Activity> standardActivitiesMap = new HashMap<Config.ActivityName, Activity>();
    private static String DEFAULT_ACTIVITY_ACTION = "default";
    
    public Activity(String id, String action, String helperAction, String description)
    {
        this.id = id;
        this.action = action;
        this.helperAction = helperAction;
        this.description = description;
    }
    
    public Activity(String id)
    {
        this.id = id;
    }

    /**
     * Falls back to the configured default when the column is null or holds a string other than
     * exactly FRONT or BACK, because valueOf is case-sensitive.
     */
    public HelperPosition getHelperPosition()
    {
        if(helperPosition != null)
        {
            try
            {
                return HelperPosition.valueOf(helperPosition);
            }
            catch(IllegalArgumentException e)
            {}
        }
        return Config.DEFAULT_HELPER_POSITION;
    }

    public enum HelperPosition
    {
        FRONT, BACK
    }

    /**
     * This no-argument constructor attaches the activity DAO; the other constructors leave it
     * unset.
     */
    public Activity()
    {
        setDao(AssetHelper.getActivityDao());
    }

    public static Activity findActivity(Config.ActivityName activity)
    {
        if(!standardActivitiesMap.containsKey(activity))
        {
            // The row id is the lowercased enum name, so AUTO looks up "auto".
            standardActivitiesMap.put(activity, AssetHelper.getActivity(Utility.toLowerCase(activity.name())));
        }
        return standardActivitiesMap.get(activity);
    }

    public boolean isAuto()
    {
        // Case-insensitive, so an id of "auto" or "AUTO" both count.
        return id.equalsIgnoreCase(Config.ActivityName.AUTO.name());
    }

    public String getAction()
    {
        // A null action maps to "default", which also selects the fallback callout image.
        return (action == null) ? DEFAULT_ACTIVITY_ACTION : action;
    }

    public GameAssetManager.TextureAsset getActionIconTextureAsset()
    {
        if(actionIconTextureAsset == null)
        {
            // For an action "feed" this resolves to callout_feed.png in the activities folder,
            // with callout_default.png as the fallback. The result is kept, so later calls reuse
            // it.
            String imagePath = Config.ASSET_FOLDER_ACTIVITIES + "/callout_" + getAction() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_ACTIVITIES + "/callout_" + DEFAULT_ACTIVITY_ACTION + ".png";
            actionIconTextureAsset = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, Config.ACTIVITY_ICON_WIDTH, Config.ACTIVITY_ICON_HEIGHT, false);
        }
        return actionIconTextureAsset;
    }

    public GameAssetManager.TextureAsset getSpeedPopupActionIconTextureAsset()
    {
        if(speedPopUpTextureAsset == null)
        {
            String imagePath = Config.SPEEDUP_POPUP_FOLDER + "/callout_" + getAction() + ".png";
            String defaultImagePath = Config.ASSET_FOLDER_ACTIVITIES + "/callout_" + DEFAULT_ACTIVITY_ACTION + ".png";
            // Popup icons come from their own folder but share the activities-folder default
            // image, at a fixed 128 by 128.
            speedPopUpTextureAsset = GameAssetManager.TextureAsset.get(imagePath, defaultImagePath, 0, 0, 128, 128, false);
        }
        return speedPopUpTextureAsset;
    }
    
    @Override
    public String toString()
    {
        return "Activity: {id: " + id + "}";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        if( !(obj instanceof Activity) )
        {
            return false;
        }
        Activity other = (Activity) obj;
        if( id == null )
        {
            if( other.id != null )
            {
                return false;
            }
        }
        else if( !id.equals(other.id) )
        {
            return false;
        }
        return true;
    }

    public boolean isNextActivity(AssetState state)
    {
        // True when the state's current activity has the same id as this one.
        return state.getActivity().equals(this);
    }

}
