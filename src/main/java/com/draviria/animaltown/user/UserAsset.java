/*
 * Represents one placed game object owned by the current player or by the opponent being viewed,
 * with its state, level, position and a map of named string properties. Every constructed instance
 * is indexed in two static maps, one keyed by asset state and one by asset category. Constructors
 * register the instance in both maps; moveToNextState and moveToUpgradeState move it between state
 * lists, and remove and disposeOnFinish take it out. initProperties loads properties from the
 * userAssetProperties array, setProperty edits them, and saveProperties writes them out, to
 * preferences and a helper for boss maps or to the server when any property is dirty. Static
 * queries over the maps count assets, collect their actors, sum base health and apply skin changes
 * to every instance of an asset.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.utils.Array;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.alliance.AllianceWar.OPower.Power;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserCharge.UserChargeSource;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserAsset {
	/**
	 * Index of live instances keyed by current state, read by every static count and actor lookup.
	 * The transition methods remove an instance from its old state's list before adding it under
	 * the new state.
	 */
	public static Map<AssetState, List<UserAsset>> assetStateMap = new HashMap<AssetState, List<UserAsset>>();
    /**
     * Index by the asset's category, read through getUserAssetForCategory. It is filled on
     * construction and emptied by remove and disposeOnFinish, and state transitions leave it
     * unchanged.
     */
    private static Map<AssetCategory, List<UserAsset>> categoryAssetMap = new HashMap<AssetCategory, List<UserAsset>>();

	

	
    public Class actorClass; // actorclass to be used for this assetState. overrides getAsset().getAssetCategory().getActorClass();
	/**
	 * Raw property rows. initProperties copies their non-blank entries into properties,
	 * setProperty updates rows with a matching name, and updateUserAssetPropertiesFromProperties
	 * rebuilds the array from the map.
	 */
	public UserAssetProperty userAssetProperties[];
	/**
	 * Read only while state is still null, for the lazy lookup in getState.
	 */
	public int assetStateId;
	/**
	 * Zero marks a dummy asset (see isDummyAsset), which needsServerUpdate excludes from server
	 * saves.
	 */
	public long id = 0;
	private AssetState state;
	/**
	 * Compared with the current and enemy user ids to classify the asset as user, enemy or faction
	 * owned.
	 */
	public String userId;
	private Asset asset;
	/**
	 * Raw level. getLevel reports at least 1, so the default 0 reads as level 1.
	 */
	private int level;
	public int xpos;
	private int happiness = 0;
	public int ypos;
	/**
	 * Live properties keyed by name. hasProperty treats a missing, null or blank value as absent.
	 */
	public Map<String, UserAssetProperty> properties = new HashMap<String, UserAssetProperty>();
	public static final String ACTIVITY_TIME = "activitytime";
	/**
	 * Start time of the current activity. A value of 0 or less makes isInTransition false.
	 */
	private long activityStartTime;
	/**
	 * Health captured by initializeHealth and compared in saveProperties to tell an enemy's health
	 * drop from healing.
	 */
	private Float originalHealth = 0f;
	public AssetSkin currentSkin = null;
	public List<AssetSkin> unlockedSkins = null;
	/**
	 * Cached activity of the current state, cleared on every transition so getNextActivity looks
	 * it up again.
	 */
	private Activity nextActivity = null;
	/**
	 * State before the last transition, read by getPreviousActivityId and getPreviousActivityTime.
	 */
	private AssetState previousAssetState = null;
	/**
	 * Cached time the skin was applied. 0 means not cached, so getCurrentSkinAppliedTime reads the
	 * skinappliedtime property.
	 */
	private long skinAppliedTime = 0L;
    public boolean flipStatus;
	public MyPlaceableActor associatedActor;
    private long repairStartTime;
	
	/**
	 * Does not register the instance in either static map. getDummyUserAsset relies on this so its
	 * instances stay out of all counts.
	 */
	public UserAsset(){}
	
	/**
	 * The owner is the enemy user whenever User.isEnemyUser() is true, otherwise the current user.
	 * state must be non-null here, because addToCategoryAssetMap reads its asset's category.
	 */
	public UserAsset(long id, AssetState state, int xpos, int ypos)
	{
		this.id = id;
		this.state = state;
		this.xpos = xpos;
		this.ypos = ypos;
		this.userId = User.getUserId();
		if(User.isEnemyUser())
			this.userId = User.getEnemyUserId();
		
        addToAssetStateMap();
        addToCategoryAssetMap();
	}


	public UserAsset(AssetState state, int xpos, int ypos)
	{
	    // Takes a fresh id from User.getNextUserAssetOrHelperId().
	    this(User.getNextUserAssetOrHelperId(), state, xpos, ypos);
	}

    /**
     * activityStartTime is unboxed into a primitive, so a null argument throws
     * NullPointerException.
     */
    public UserAsset(long id, AssetState state, int xpos, int ypos, Long activityStartTime, boolean flipStatus) {
    	this(id, state, xpos, ypos);
        this.activityStartTime = activityStartTime;
        this.flipStatus = flipStatus;
    }

    public boolean isOnTile(TileActor tile)
    {
    	// Compares with the tile's isometric coordinates, the same pair that setTile writes.
    	return this.xpos == tile.isoX && this.ypos == tile.isoY;
    }
    
    public void setTile(TileActor tile)
    {
    	this.xpos = tile.isoX;
    	this.ypos = tile.isoY;
    }
	
	  /**
	   * Rebuilds properties from scratch, then applies the health and level rules. For faction
	   * assets, AssetHelper.getProperties(this) replaces the array unless the array already has a
	   * researchcenter row. A null or empty helper result also keeps the old array. Call this
	   * after userAssetProperties and state are set, because the later steps read getAsset().
	   */
	  public void initProperties(){        
	        properties.clear();
	        
	        if(isFactionAsset()){
                boolean isMetaAsset = false;
                if(userAssetProperties != null){
                    for (UserAssetProperty uProp:userAssetProperties) {
                        // A researchcenter row marks a meta asset, the same test isMetaAsset makes
                        // on the map.
                        if(uProp.getPropertyName().equals("researchcenter")){
                             isMetaAsset = true;
                             break;
                        }
                    }
                }
                
                if(!isMetaAsset){
                	List<UserAssetProperty> uProps = AssetHelper.getProperties(this);
                    if(uProps!=null && uProps.size()>0)
    	                userAssetProperties = uProps.toArray(new UserAssetProperty[uProps.size()]);
                }
            }
	        
	        if(this.userAssetProperties != null)
	        for(UserAssetProperty p : userAssetProperties)
	        {
	        	// Blank values are skipped, so hasProperty and the typed getters fall back to
	        	// their defaults.
	        	if(p.getPropertyValue() == null || p.getPropertyValue().trim().equals(""))
	        		continue;
	            
	            properties.put(p.getPropertyName(), p);
	        }	        
	        // Runs after the map is filled, so the health it reads is the loaded value.
	        initializeHealth();
	        
	        // enemy units and defenses use max level in ENF mode
	        if(Config.isENFMode() && isEnemyAsset() && (getAsset().isUnit() || getAsset().isDefense()))
	        	setLevel(getMaxLevel());
	        
	        // Runs last, so the boss level overrides the ENF max-level rule above.
	        if(getAsset().isBoss())
	        	setLevel(BossLevel.getCurrentBossLevel().getLevel());
	    }

    /**
     * originalHealth takes the stored health property, or else the HEALTH value computed for this
     * asset with 0 as fallback. Enemy assets then have health blanked. Boss map assets are blanked
     * too when the last boss war status preference is missing or equals 1 or 2. A non-numeric
     * stored status makes Integer.parseInt throw NumberFormatException.
     */
    public void initializeHealth()
    {
    	originalHealth  = getFloatProperty("health", Float.valueOf(UserAssetPropertyName.HEALTH.get(this, 0f)));
    	// For enemy user don't use the health property from database.
        if(isEnemyAsset()){
        	setProperty("health", "");
        }
        
        if(isBossMapAsset()){
            String previousWarStatus = User.getPreference(Config.BOSS_LAST_WAR_VICTORY_STATUS);
            if(previousWarStatus == null || Integer.parseInt( previousWarStatus ) == 1
            		|| Integer.parseInt( previousWarStatus ) == 2)
                setProperty("health","");
        }
    }

    public void resetOriginalHealth()
    {
    	// Repeats the first step of initializeHealth without the blanking rules.
    	originalHealth = getFloatProperty("health" , Float.valueOf(UserAssetPropertyName.HEALTH.get(this, 0f)));
    }
	
	/**
	 * Saves each indexed asset that is a building, has a health property above 0, or is a faction
	 * asset while an enemy boss is active. A missing health property counts as 0, so such
	 * non-building assets are skipped unless the faction rule applies.
	 */
	public static void saveAllProperties()
	{
		for(AssetState state : assetStateMap.keySet())
		{
			for(UserAsset userAsset : assetStateMap.get(state))
			{
				if(userAsset.getAsset().isBuilding() || userAsset.getFloatProperty("health", 0f) > 0 || (userAsset.isFactionAsset() && Config.isEnemyBoss()))
			 	   userAsset.saveProperties();	
			}
		}		
	}
	
	/**
	 * On boss maps every asset writes through AssetHelper. The boss also stores its actor's
	 * current health in a preference, so it needs an associated actor. Other assets go to the
	 * server only when some property is dirty and needsServerUpdate allows it.
	 */
	public void saveProperties() {
        if (isBossMapAsset()) {
            if(getAsset().isBoss()){
                User.setPreference(Config.BOSS_HEALTH, "" + this.getAssociatedActor().getHealth());
            }
            
        	AssetHelper.saveUserAssetProperties(this);
			
        } else {
        	// Don't propagate health upgrade to backend for enemy but check we don't override enemy healing
            if(isEnemyAsset() && properties.get("health") != null)
    		if(!hasProperty("health") || originalHealth < getFloatProperty("health"))
    		{
    			properties.get("health").setDirty(false);
    		}
                        
            if(isDirty() && needsServerUpdate())
            	ServerApi.saveUserAssetProperties(this);
        }
        
    }
	
	/**
	 * The key joins prefix, asset id, instance id and property name with underscores; prefix p,
	 * asset a1, id 7 and name hp give p_a1_7_hp. getPropertyFromPreferences builds the same key to
	 * read it back.
	 */
	public void savePropertyInPreferences(String prefix, String propertyname)
	{
		String key = prefix +"_" + getAsset().id + "_" + id + "_" + propertyname;
		User.setPreference(key, getProperty(propertyname));
	}
	
	public String getPropertyFromPreferences(String prefix, String propertyname, String defaultValue)
	{
		String key = prefix +"_" + getAsset().id + "_" + id+"_" + propertyname;
		return User.getPreference(key, defaultValue);
	}
	
	/**
	 * A null value is treated as empty. An empty value for an unknown name is ignored rather than
	 * creating a blank entry; for a known name it overwrites through updateProperty. Rows with the
	 * same name in userAssetProperties get the value too, but a new name is not appended to that
	 * array here.
	 */
	public void setProperty(String propertyName, String propertyValue)
    {
    	if(propertyValue == null)
    		propertyValue = "";
    	
		UserAssetProperty p;
    	if(!properties.containsKey(propertyName))
    	{
    		if(propertyValue.equals(""))
    			return;
    		p = new UserAssetProperty(this.id, propertyName, propertyValue);
    		properties.put(propertyName, p);
    	}
    	else
    		properties.get(propertyName).updateProperty(propertyValue);
			
		if(userAssetProperties != null)
		for(UserAssetProperty property : userAssetProperties)
		{
			if(property.getPropertyName().equals(propertyName)){
				property.setPropertyValue(propertyValue);
			}
		}
    }

	/**
	 * The numeric setters store the decimal string form.
	 */
	public void setIntProperty(String propertyName, int propertyValue)
	{
		setProperty(propertyName, "" + propertyValue);
	}
	public void setLongProperty(String propertyName, long propertyValue)
	{
		setProperty(propertyName, "" + propertyValue);
	}
	/**
	 * Writes a float in its string form, for example 5f becomes 5.0, which Integer.parseInt in
	 * getIntProperty cannot read back.
	 */
	public void setProperty(String propertyName, float propertyValue)
	{
		setProperty(propertyName, "" + propertyValue);
	}

	
    public boolean canTransition()
    {
    	// True exactly when the current state has an activity (see getNextActivity).
    	return getNextActivity() != null;
    }

    /**
     * Counts non-meta assets in the state whose effective level is at least level. With level 1
     * every non-meta asset counts, because getLevel is never below 1.
     */
    public static int getAssetStateCount(AssetState assetState, int level) {
        List<UserAsset> userAssetList = assetStateMap.get(assetState);
        int count = 0;
        if(userAssetList != null){
            for(UserAsset uAsset : userAssetList){
                if(!uAsset.isMetaAsset() && uAsset.getLevel() >= level)
                    count++;
            }
        }
        return count;
    }
    /**
     * Each listed non-meta asset must have an associated actor, because its health is read from
     * that actor.
     */
    public static int getCompleteHealthAssetStateCount(AssetState assetState) {
        List<UserAsset> userAssetList = assetStateMap.get(assetState);
        int count = 0;
        if(userAssetList != null){
            for(UserAsset uAsset : userAssetList){
                if(!uAsset.isMetaAsset() && uAsset.associatedActor.isCompleteHealth())
                    count++;
            }
        }
        return count;
    }

    /**
     * Resolves the state through getState first, so an instance that has only assetStateId is
     * indexed too. A null state leaves the instance unindexed. There is no duplicate check, so a
     * second call lists the instance twice.
     */
    public void addToAssetStateMap()
    {
        state = getState();
        if(state != null){
            if (!assetStateMap.containsKey(state)) {
                assetStateMap.put(state, new ArrayList<UserAsset>());
            }
            assetStateMap.get(state).add(this);
        }
    }

    /**
     * Creates the category list on first use, then appends the instance without a duplicate check.
     */
    public void addToCategoryAssetMap()
    {
        if (!categoryAssetMap.containsKey(this.getAsset().getAssetCategory())) {
            categoryAssetMap.put(state.getAsset().getAssetCategory(), new ArrayList<UserAsset>());
        }
        categoryAssetMap.get(state.getAsset().getAssetCategory()).add(this);
    }
    
    public static List<UserAsset> getUserAssetForCategory(AssetCategory assetCategory)
    {
    	return categoryAssetMap.get(assetCategory);
    }
    
    /**
     * Appends into the caller's array and returns it, so results accumulate across calls that
     * share the array. Only the category of the asset with this id is searched, and meta assets
     * are skipped. The match reads the asset field directly, which the constructor fills through
     * its getAsset call.
     */
    public static Array<UserAsset> getUserAssetsbyAssetId(String assetId,Array<UserAsset> uAssets) {
        
        Asset asset = AssetHelper.getAsset(assetId);
        AssetCategory assetCategory = asset.getAssetCategory();
        List<UserAsset> userAssets = getUserAssetForCategory(assetCategory);
        if(userAssets!=null){
	        for(UserAsset uAsset: userAssets) {
	            if(uAsset.asset.id.equals(assetId)&&!uAsset.isMetaAsset())
	                uAssets.add(uAsset);
	        }
        }
        return uAssets;
    }
    /**
     * Saves the old state for the previous-activity getters, moves the instance to the list of
     * getNextAssetState(), and clears the cached activity. Unlike moveToUpgradeState, it keeps the
     * activity start time.
     */
    public void moveToNextState() {
        previousAssetState = state;
        assetStateMap.get(state).remove(this);
        state = ((state.getNextAssetState()));
        addToAssetStateMap();
        nextActivity = null;
    	
    }
    public Activity getNextActivity()
    {
    	// Looks the activity up lazily and caches it until the next transition. Without a state
    	// the result stays null and is looked up again on the next call.
    	if(nextActivity == null)
    	{
	    	AssetState state = getState();
	    	if(state == null)
	    		nextActivity = null;
	    	else
	    		nextActivity = state.getActivity();
    	}
    	
    	return nextActivity;
    }
    
    public AssetState getState()
    {
    	// The first call resolves assetStateId through AssetHelper; later calls return the cached
    	// state, so changing assetStateId afterwards has no effect.
    	if(state == null)
    	{
    		state = AssetHelper.getAssetState(assetStateId);
    	}
    	
    	return state;
    }

	public boolean hasSameAsset(UserAsset userAsset) {
		AssetState firstAssetState = getState();
		AssetState secondAssetState = null;
		if(userAsset !=null)
			secondAssetState = userAsset.getState();
		// False when userAsset is null or either side has no state.
		return firstAssetState !=null && secondAssetState != null && firstAssetState.getAsset().equals(secondAssetState.getAsset());
	}
	
	public Asset getAsset(){
		// The asset is cached after the first lookup that succeeds, and stays null while no state
		// resolves.
		if(asset == null){
			AssetState state = getState();
			if(state != null)
				asset = state.getAsset();
		}
		return asset;
		
	}
    
    
    public String getAssetStateActivityName()
    {
    	AssetState state = getState();
    	// Returns the marker text NULL - String, not null, when there is no state or activity,
    	// unlike getPreviousActivityId.
    	if(state == null) 
    		return "NULL - String";
    	Activity activity = state.getActivity();
    	if(activity == null)
    		return "NULL - String";
    	return activity.id;
    }
    
    public String getPreviousActivityId()
    {
    	AssetState state = previousAssetState;
    	if(state == null) 
    		return null;
    	Activity activity = state.getActivity();
    	if(activity == null)
    		return null;
    	return activity.id;
    }
    /**
     * Uses the previous state's base activityDuration, not the activitytime property that
     * getStateActivityDuration prefers.
     */
    public long getPreviousActivityTime()
    {
    	AssetState state = previousAssetState;
    	if(state == null) 
    		return 0L;    	
    	return state.activityDuration;
    }

    public MyPlaceableActor place()
	{
	    // Picks the tile at xpos, ypos and uses the actorClass override if set, else the
	    // category's actor class, then places through Asset.place. Countable houses increase
	    // User.houseCount on every call, so placing twice counts twice.
	    MyTileActor targetBaseTile = MyTileActor.getTileActorAt(xpos, ypos, true);
	    Class<? extends MyPlaceableActor> actorClass = this.actorClass;
	    if(actorClass == null)
	    	actorClass = getAsset().getAssetCategory().getActorClass(); 
	    
	    MyPlaceableActor actor = Asset.place(this, targetBaseTile, actorClass,flipStatus);
	    if(getAsset().isCountableHouse()) {
	    	User.houseCount++;
	    }    
	    this.associatedActor = actor;
	    
	    return actor;
    }

	public MyPlaceableActor getAssociatedActor() 
	{
		return associatedActor;
	}
	
	public String getExplosionSoundName() {
		return getStateProperty("explosionsound");
	}
	
	public void setAssociatedActor(MyPlaceableActor actor)
	{
		this.associatedActor = actor;
	}
	
	@Override
	public String toString()
	{
		// Needs a resolved state, since both getAsset().id and getState().name are read.
		return "UserAsset: [asset:" +getAsset().id + ", state: "+getState().name+", level: "+getLevel()+" ]";
	}
	
	public void addHappinessCount(int value){
		// Adds value to the local count, then calls ServerApi.takeAction with ADD_HAPPINESS and
		// the associated actor.
		this.happiness += value;
		
		ServerApi.takeAction(ServerAction.ADD_HAPPINESS, associatedActor, null, true);
	}
	
	public int getHappinessCount(){
		return this.happiness;
	}

    public void setActivityStartTime(Long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public Long getActivityStartTime() {
        return activityStartTime;
    }
    
    public long getRepairStartTime() {
        return repairStartTime;
    }
    
    public void setRepairStartTime(long repairStartTime) {
        this.repairStartTime = repairStartTime;
    }
    
    public boolean isInTransition(){
    	// In transition only when the state has an activity, its duration (property or base) is
    	// non-zero, and a start time above 0 is recorded.
    	return canTransition() && getStateActivityDuration() != 0 && activityStartTime > 0;
    }	
	
	/**
	 * Removes the instance from the list of every state whose asset matches its own, not only the
	 * current state, and from the matching category list, then drops the actor link. Emptied lists
	 * stay in the maps.
	 */
	public void remove() {
		Set<AssetState> assetStateList = assetStateMap.keySet();
	    for(AssetState state : assetStateList) {
	        if(state.getAsset().equals(this.getAsset())) {
	        	assetStateMap.get(state).remove(this);
	        }
	    }
	    
	    Set<AssetCategory> assetCategoryList = categoryAssetMap.keySet();
        for(AssetCategory assetCategory : assetCategoryList) {
            if(assetCategory.equals(this.getAsset().getAssetCategory())) {
            	categoryAssetMap.get(assetCategory).remove(this);
            }
        }
        
        associatedActor = null;
    }
	
	/**
	 * Sums getAssetStateCount at level 1 over all states of the asset, so meta assets are
	 * excluded. With no matching state the result is 0.
	 */
	public static int getAssetCount(Asset asset) {
		int count = 0;
	    Set<AssetState> assetStateList = assetStateMap.keySet();
	    for(AssetState state : assetStateList) {
	        if(state.asset.equals(asset)) {
	            count += getAssetStateCount(state, 1);
	        }
	    }
	    return count;
    }
	
    /**
     * Collects associated actors in list order and stops once quantity are gathered. A quantity of
     * 0 or -1 never equals the size after an add, so all actors are returned. Null actors are
     * added as they are.
     */
    public static List<MyPlaceableActor> getActors(AssetState state, int quantity) {
    	List<MyPlaceableActor> actorList = new ArrayList<MyPlaceableActor>();
    	List<UserAsset> userAssetList = assetStateMap.get(state);
    	if(userAssetList != null) {
	    	for(UserAsset userAsset : userAssetList) {
	    		actorList.add(userAsset.associatedActor);
	    		if(actorList.size() == quantity)
	    			break;
	    	}
    	}
    	return actorList;
    	
    }
    
    public static MyPlaceableActor getFirstActor(AssetState state){
    	List<MyPlaceableActor> actorList = getActors(state, 1); 
		// Null when the state has no listed assets.
		return (actorList.size() > 0)?actorList.get(0):null;
    	
    }

    public static List<MyPlaceableActor> getActors(AssetState state) {
    	return getActors(state,-1);
    }
    
    /**
     * Searches every state of the asset. When canTransition is true, assets whose actor cannot
     * transition are skipped and do not count toward quantity; this filter needs each asset to
     * have an actor.
     */
    public static List<MyPlaceableActor> getActors(Asset asset, int quantity, boolean canTransition) 
    {
    	List<MyPlaceableActor> actorList = new ArrayList<MyPlaceableActor>();
	    Set<AssetState> assetStateList = assetStateMap.keySet();
	    if(assetStateList == null) 
	    	return actorList;
	    
	    for(AssetState state : assetStateList) 
	    {
	        if(state.getAsset().equals(asset)) 
	        {
	        	for(UserAsset userAsset : assetStateMap.get(state))
	        	{
	        		if(canTransition && !userAsset.associatedActor.canTransition())
	        			continue;
	        		actorList.add(userAsset.associatedActor);
	        		if(actorList.size() == quantity)
	        			return actorList;
	        	}
	        }
	    }
    	
    	return actorList;
    }
    public static List<MyPlaceableActor> getActors(Asset asset, boolean canTransition) {
        return getActors(asset,-1,canTransition);
    }
    
    public static void disposeOnFinish()
    {
    	// Clears both indexes; existing instances keep their own fields.
    	assetStateMap.clear();
    	categoryAssetMap.clear();    	
    }
	
	public String getProperty(String propName)
	{
		return getProperty(propName, null);
	}
	
	public String getProperty(String propName, String defaultValue)
	{
		// Blank values count as missing, so the default is returned for them.
		if(hasProperty(propName))
			return properties.get(propName).getPropertyValue();
		
		return defaultValue;
	}
	
	public Integer getIntProperty(String propName)
	{
		return getIntProperty(propName, null);
	}


	
	public Integer getIntProperty(String propName, Integer defaultValue)
	{
		// Integer.parseInt rejects a stored value such as 3.5 with NumberFormatException.
		if(hasProperty(propName))
			return Math.round(Integer.parseInt(getProperty(propName)));   
		
		return defaultValue;
	}
	
	public Float getFloatProperty(String propName)
	{
		return getFloatProperty(propName, null);
	}
	
	public Float getFloatProperty(String propName, Float defaultValue)
	{
		// Float.parseFloat reads both 3 and 3.5.
		if(hasProperty(propName))
			return Float.parseFloat(getProperty(propName));   
		
		return defaultValue;
	}

    public boolean isCurrentSkinActive(){
    	// Active while the applied time plus the skin's activation time is later than the server's
    	// current time; an activation time of -1 means never active. Example: applied at 1000 with
    	// activation 500, the skin is active until the server clock reaches 1500.
    	return getCurrentSkin() != null && getCurrentSkinActivationTime() != -1 && getCurrentSkinAppliedTime() + getCurrentSkinActivationTime() > Utility.getCurrentEpochTimeOnServer();    	
    }

	private Long getCurrentSkinAppliedTime() {
		// A stored 0 is never cached, so an unset property is read again on each call.
		if(skinAppliedTime==0L)
    		skinAppliedTime = getLongProperty("skinappliedtime", 0L);
		return skinAppliedTime;
	}

	private long getCurrentSkinActivationTime() {
		return getCurrentSkin()!=null?getCurrentSkin().getActivationTime():0;
	}

	public Long getLongProperty(String propName)
	{
		return getLongProperty(propName, null);
	}
	
	public Long getLongProperty(String propName, Long defaultValue)
	{
		// Long.parseLong rejects a decimal value with NumberFormatException.
		if(hasProperty(propName))
			return Long.parseLong(getProperty(propName));   
		
		return defaultValue;
	}
	
	public boolean hasProperty(String propName)
	{
		UserAssetProperty prop = properties.get(propName);
		return (prop != null && prop.getPropertyValue() != null && !prop.getPropertyValue().trim().equals(""));   
	}

	/**
	 * Builds one asset_property_name[]=name& fragment per dirty property. getPropertyValuesForUrl
	 * walks the same keySet, so the two strings pair up as long as the map does not change between
	 * the calls.
	 */
	public String getPropertyNamesForUrl() 
	{
		String urlString = "";
		
		for(String propName : properties.keySet())
		{
			if(properties.get(propName) != null &&properties.get(propName).isDirty())
				urlString += "asset_property_name[]="+propName+"&";
		}			
		
		return urlString;
	}
	
	public String getPropertyValuesForUrl()
	{
		String urlString = "";

		for(String propName : properties.keySet())
		{
			if(properties.get(propName) != null &&properties.get(propName).isDirty())
				urlString += "asset_property_value[]="+properties.get(propName).getPropertyValue()+"&";
		}
		
		return urlString;
	}

	/**
	 * Like moveToNextState, but follows getUpgradeState and resets the activity start time to 0,
	 * so isInTransition is false in the new state.
	 */
	public void moveToUpgradeState() {
		previousAssetState = state;        
        assetStateMap.get(state).remove(this);
        state = (state.getUpgradeState());        
        addToAssetStateMap();
        nextActivity = null;
		setActivityStartTime(0l);
	}
	
    public int getLevel() {
        // Never below 1, so an unset level of 0 reads as 1.
        return Math.max(level, 1);
    }
	
    public int getMaxLevel() {
        // Reads the field directly, so the state must already be resolved.
        return state.getMaxLevel();
    }

    /**
     * The state-level lookups read values scoped to the effective level from getLevel.
     */
    public Float getStateFloatProperty(String key, float defaultValue)
    {
    	return getState().getFloatProperty(key, defaultValue, getLevel());
    }
    
    public Long getStateLongProperty(String key, Long defaultValue)
    {
    	return getState().getLongProperty(key, defaultValue, getLevel());
    }

    public String getStateProperty(String key)
    {
    	return getState().getProperty(key, getLevel());
    }
    
    public int getStateIntProperty(String key, int defaultValue)
    {
    	return getState().getIntProperty(key, defaultValue, getLevel());
    }
    
	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getNextLevel() {
		return (getLevel() + 1);
	}

    public long getStateActivityDuration() {
    	// Prefers the level-scoped activitytime property and falls back to the state's base
    	// activityDuration.
    	Long activityDuration = getStateLongProperty(ACTIVITY_TIME, null);
    	return (activityDuration == null)?getState().activityDuration:activityDuration;
    }
    
    public  int getSpeedCost(long elapsedTime) {
      	// The cost is priced on the remaining time: a duration of 600 with 200 elapsed asks
      	// DbResource for the cost of 400. Elapsed time past the duration passes a negative
      	// remainder.
      	long remainingDuration = getStateActivityDuration() - elapsedTime;
      	return DbResource.getSpeedUpCost(remainingDuration);
    }
    
    public boolean hasKey(String key) {
        // Unlike hasProperty, this is true for a key whose value is blank.
        return properties.containsKey(key);
    }
    
    public static float getCurrentBaseHealth() {
        return computeBaseHealth(false);
    }
    
    public static float getTotalBaseHealth() {
        return computeBaseHealth(true);
    }
    
    // sums full or current health of buildings (and units if enabled) that are included in base health
    private static float computeBaseHealth(boolean nonDamagedHealth) {
        // Unit health counts when the INCLUDE_UNIT_HEALTH parameter is non-empty. In enemy boss
        // mode only boss assets count, and outside base mode the player's own assets are skipped.
        // For current health, each actor above 0 adds min(health, full health), so 120 of 100 adds
        // 100.
        float totalhealth = 0;
        String includeUnitHealth = GameParameter.GameParam.INCLUDE_UNIT_HEALTH.getValue();
        boolean includeUnits = includeUnitHealth != null && includeUnitHealth.length() > 0;
        Set<AssetState> assetStateList = assetStateMap.keySet();
        for(AssetState state : assetStateList) {
            for(UserAsset userAsset : assetStateMap.get(state)) {
                if(Config.isEnemyBoss() && !userAsset.getAsset().isBoss())
                    continue;
                
                if(!Config.isBaseMode() && userAsset.isUserAsset())
                    continue;
                    
                if(!userAsset.getAsset().includeInBaseHealth())
                    continue;
        		if(userAsset.getAsset().isBuilding() || includeUnits){
        		    if(nonDamagedHealth){
        		        totalhealth += userAsset.associatedActor.getFullHealth();
        		    } else {
                        if(userAsset.associatedActor.getHealth() > 0) {
                            totalhealth += Math.min(userAsset.associatedActor.getHealth(), userAsset.associatedActor.getFullHealth());
                            // Re-registers the combat selection menu as a damage listener on each
                            // counted actor. The removal first keeps repeated calls from stacking
                            // registrations.
                            userAsset.associatedActor.removeDamageListener(KiwiGame.uiStage.getCombatSelectionMenu());
                            userAsset.associatedActor.addDamageListener(KiwiGame.uiStage.getCombatSelectionMenu());
                        }        		        
        		    }
        		}
            }
        }
        return totalhealth;
    }
    
    public boolean isUnitForCombat() {
        // A unit counts for combat only if its actor is not in transition, still has health and is
        // not a research center meta actor.
        return this.getAsset().isUnit() && !this.associatedActor.canTransition() && this.associatedActor.getHealth() > 0 && !ResearchCenter.isMetaActor(this.associatedActor);
    }
    
    public boolean isUnitFromAlliance(){
    	// Without a unit_source property the generator source is assumed, so only an explicit
    	// alliance value returns true.
    	if(this.getProperty("unit_source",Config.UNIT_SOURCE.GENERATOR.toString()).equals(Config.UNIT_SOURCE.ALLIANCE.toString())) {
    		return true;
    	}
    	
    	return false;
    	
    }
    
    public boolean isFactionAsset(){
        // Requires the viewed enemy to be a faction and the owner to differ from the current user.
        return User.isEnemyFactionUser() && !this.userId.equals(User.getUserId());
    }
    
    public boolean isBossMapAsset(){
        return isFactionAsset() && Config.isEnemyBoss();
    }

    public boolean isEnemyAsset() {
        // Requires the enemy not to be a faction, so this and isFactionAsset are never both true.
        return !User.isEnemyFactionUser() && this.userId.equals(User.getEnemyUserId());
    }
    
    public boolean isUserAsset(){
        return this.userId.equals(User.getUserId());
    }

    public boolean needsServerUpdate() {
    	// Dummy and faction assets are never sent to the server; enemy assets only when the
    	// current switch mode allows enemy updates.
    	return !isDummyAsset() && !isFactionAsset() && (!isEnemyAsset() || Config.getCurrentSwitchMode().isUpdateEnemy());
    }

	public void setState(AssetState state) {
		this.state = state;
	}
	

	public boolean isMetaAsset() {
		// Uses the same researchcenter marker that initProperties looks for in the raw rows.
		return hasProperty("researchcenter");
	}

    public String getShard() {
        return isEnemyAsset()?User.getUserEnemy().getShard():User.getUserShard();
    }
    
    /**
     * Merges the map into the raw array. Rows with a matching name take the map's value, and names
     * with no row are appended as the map's own property objects. An empty map leaves the array
     * untouched.
     */
    public void updateUserAssetPropertiesFromProperties() {
        if (properties.size() != 0) {
            List<UserAssetProperty> uProps = new ArrayList<UserAssetProperty>();
            if(userAssetProperties != null) {
                for(UserAssetProperty p : userAssetProperties)
                    uProps.add(p);
            }            

            for(String key:properties.keySet()) {
                boolean propertyExist = false;
                for(UserAssetProperty p : uProps) {
                    if((p.getPropertyName() != null) && (p.getPropertyName().equals(key))) {
                        p.setPropertyValue(properties.get(key).getPropertyValue());
                        propertyExist = true;
                    }
                }
                if(propertyExist == false) {
                    UserAssetProperty userassetproperty = properties.get(key);
                    uProps.add(userassetproperty);
                }
                
            }
            userAssetProperties = uProps.toArray(new UserAssetProperty[uProps.size()]);
        }
    }
    
    /**
     * Splits on commas and sums getAssetCount per id; a,b adds the counts of a and b, and a
     * repeated id is counted twice.
     */
    public static int getMultipleAssetCount(String assetId) {
        int count = 0;
        String assetIds[] = assetId.split(",");
        for (String assetString : assetIds) {
            Asset asset = AssetHelper.getAsset(assetString);
            count += getAssetCount(asset);
        }
        return count;
    }
    
    /**
     * Only non-alliance, non-meta units change supply, and the SUPPLY entry of the map is
     * overwritten. With a limit of 100, current 95 and a unit supply of 10, an increase adds only
     * 5. A decrease removes at most the current amount. The map is then applied to the player's or
     * the enemy's resources.
     */
    public void updateSupplyCount(Map<Resource, Integer> resourceMap, boolean increase) {
    	if(this.getAsset().isUnit() && !isUnitFromAlliance() && !this.isMetaAsset()) {
            int maxlimit = 0;
    	    int currentsupply = User.getResourceCount(Resource.SUPPLY, !this.isEnemyAsset());
    	    if(this.isEnemyAsset()) {
    	        maxlimit = (int)Resource.SUPPLY.getEnemyMaxLimit();    
    	    } else {
    	        maxlimit = Resource.SUPPLY.getMaxLimit();
    	    }
    	    int unitSupply = this.asset.getIntProperty("supply", 0);
            if(increase) {               
                if(this.asset.getIntProperty("supply", 0) + currentsupply > maxlimit) {
                    unitSupply = maxlimit - currentsupply;
                }
                resourceMap.put(DbResource.Resource.SUPPLY, unitSupply);
            } else {                
                if(currentsupply < this.asset.getIntProperty("supply", 0)) {
                    unitSupply = currentsupply;
                }
                resourceMap.put(DbResource.Resource.SUPPLY, -unitSupply);
            }
            User.updateResourceCount(resourceMap, !this.isEnemyAsset(), true);   
        }
    }
    
    /**
     * For units, getPower() is added to or subtracted from both the user's DONATED and the
     * alliance's TOTAL entry, with missing entries read as 0. With DONATED at 10 and power 4, an
     * increase gives 14 and a decrease gives 6.
     */
    public void updatePowerCount(Map<Power, Integer> userPowerMap, Map<Power, Integer> alliancePowerMap, boolean increase) {
        if(this.getAsset().isUnit()) {
            int power = this.getPower();
            int currentDonatedPower = (userPowerMap.get(Power.DONATED) == null) ? 0 : userPowerMap.get(Power.DONATED);
            int currentTotalPower = (alliancePowerMap.get(Power.TOTAL) == null) ? 0 : alliancePowerMap.get(Power.TOTAL);
            if(increase) {
                userPowerMap.put(Power.DONATED, currentDonatedPower + power);
                alliancePowerMap.put(Power.TOTAL, currentTotalPower + power);
            } else {
                userPowerMap.put(Power.DONATED, currentDonatedPower - power);
                alliancePowerMap.put(Power.TOTAL, currentTotalPower - power);
            }
            
        }
    }
    
	public AssetSkin getCurrentSkin() {
		// Resolves the stored skin id once; while a skin is cached, later changes to the property
		// are not read.
		if(hasProperty(AssetSkin.CURRENT_SKIN) && currentSkin == null) {
			currentSkin = AssetHelper.getInstance(AssetSkin.class, getProperty(AssetSkin.CURRENT_SKIN));
		}
		return currentSkin;
		
	}
	
	/**
	 * Blanks both skin properties and saves them; the actor's appearance is updated separately in
	 * updateSkin.
	 */
	public void removeSkin()
	{
		currentSkin = null;
		setProperty(AssetSkin.CURRENT_SKIN, null);
		setProperty("skinappliedtime", null);

        saveProperties();
	}
	
	/**
	 * The applied time is always cached in memory. Project skins are not written to properties or
	 * saved, so they exist only in this instance's fields.
	 */
	public void setSkin(AssetSkin skin) {
		currentSkin = skin;
		skinAppliedTime = Utility.getCurrentEpochTimeOnServer();
		if(skin.isFromProject()) {
		    // project skins are not persisted
		} else {
    		setProperty(AssetSkin.CURRENT_SKIN, ""+skin.id );
    		setProperty("skinappliedtime", "" + skinAppliedTime);
            
            saveProperties();
		}
		
	}

	/**
	 * Ignores a skin whose id is already unlocked. Otherwise it appends to the list and to the
	 * comma-separated property, so 3 then 5 gives 3,5, and saves.
	 */
	public void addunLockedSkin(AssetSkin unlockedSkin) {
		// add if does not exists
		boolean needsUpdate = true;
		for (AssetSkin skin : this.getUnlockedSkins()) {
			if(skin.id.equals(unlockedSkin.id)) {
				needsUpdate = false;
				break;
			}
		}
		if(needsUpdate) {
			this.getUnlockedSkins().add(unlockedSkin);
			String unlockedSkins = this.getProperty(AssetSkin.UNLOCKED_SKINS, "");
			if(unlockedSkins.equalsIgnoreCase(""))
				unlockedSkins += unlockedSkin.id;
			else
				unlockedSkins += ","+unlockedSkin.id;
			this.setProperty(AssetSkin.UNLOCKED_SKINS, unlockedSkins);
			this.saveProperties();
		}

	}

	public List<AssetSkin> getUnlockedSkins() {
		if(this.unlockedSkins == null) {
			String unlockedSkins = this.getProperty(AssetSkin.UNLOCKED_SKINS, "");
			if(unlockedSkins.equalsIgnoreCase(""))
				this.unlockedSkins = new ArrayList<AssetSkin>();
			else {
				// Unknown ids are skipped. If none resolve, the result is an empty list.
				this.unlockedSkins = new ArrayList<AssetSkin>();
				String[] skinids = unlockedSkins.split(",");
				for (String skinid : skinids) {
					try {
						AssetSkin skin = AssetHelper.getInstance(AssetSkin.class, skinid);
						if(skin != null) {
							if(this.unlockedSkins == null)
								this.unlockedSkins = new ArrayList<AssetSkin>();
							this.unlockedSkins.add(skin);

						}
					} catch (Exception e) {
						EventLogger.ASSETS.error(e.getMessage());
					}		}

			}
		}
		return this.unlockedSkins;
	}

    /**
     * Applies the change to every indexed instance of the asset id, whatever its state.
     */
    public static void updateSkin(String assetId, AssetSkin skin, boolean remove) {
        Set<AssetState> assetStateList = assetStateMap.keySet();
        for (AssetState state : assetStateList) {
            for (UserAsset userAsset : assetStateMap.get(state)) {
                if (userAsset.getAsset().id.equals(assetId)) {
                	userAsset.updateSkin(skin, remove);
                }
            }
        }
    }
    
    /**
     * With remove false, a non-combat skin is applied, while a combat behaviour skin is not stored
     * but is passed to afterSkinUpdate(skin). Alliance project boosts are expired in every case,
     * and a null skin expires all of them. The associated actor must exist.
     */
    public void updateSkin(AssetSkin skin, boolean remove) {
        if(!remove && !skin.isCombatBehaviourSkin())
            this.setSkin(skin);
        else if(remove) {
            this.removeSkin();
        	this.getAssociatedActor().removeSkin();
        }
        expireAllianceProjectBoosts(skin);
        if(skin!=null && skin.isCombatBehaviourSkin()){
        	this.getAssociatedActor().afterSkinUpdate(skin);
        }else{ 
        	this.getAssociatedActor().afterSkinUpdate();
        }
    }
    
	/**
	 * Unlocks the skin on every indexed instance of the asset id, and each instance saves its own
	 * properties.
	 */
	public static void unlockSkin(String assetId, AssetSkin skin) {
        Set<AssetState> assetStateList = assetStateMap.keySet();
        for (AssetState state : assetStateList) {
            for (UserAsset userAsset : assetStateMap.get(state)) {
                if (userAsset.getAsset().id.equals(assetId)) {
                	userAsset.addunLockedSkin(skin);
                }
            }
        }    
    }
	public boolean isSkinUnLocked(AssetSkin testskin) {
		// Matches by skin id, not by object identity.
		for (AssetSkin skin : this.getUnlockedSkins()) {
			if(skin.id.equals(testskin.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills the map with the asset's resale values at the raw level, then scales each value by the
	 * actor's health fraction and floors it at 0. Example: 200 at 30 of 60 health gives 100.
	 * Without an actor the full value is kept.
	 */
	public void getResaleValue(Map<Resource, Integer> resaleResourceMap) {
		(getAsset()).getResaleValue(level, resaleResourceMap);
		float fraction = 1.0f;
		if(associatedActor != null) {
			fraction = associatedActor.getHealth()/associatedActor.getFullHealth();
		}
		for (Resource resource : resaleResourceMap.keySet()) {
			resaleResourceMap.put(resource, Math.max(0,(int)(resaleResourceMap.get(resource) * fraction)));
		}
	}
	
	public boolean hasBoosts() {
	    // Returns true as soon as any property name has a boost charge targeting this asset.
	    for(UserAssetPropertyName propertyName: UserAssetPropertyName.values()) {
	        Array<UserCharge> charges = UserChargeSource.BOOSTS.getChargeForTargetAndProperty(this, propertyName);
	        if(charges != null && charges.size > 0) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * With force, every charge found expires. Otherwise a charge expires only once its start time
	 * plus the activation time of the skin named in its source info has passed on the server
	 * clock.
	 */
	public void expireBoosts(boolean force) {
	    for(UserAssetPropertyName propertyName: UserAssetPropertyName.values()) {
	        Array<UserCharge> charges = UserChargeSource.BOOSTS.getChargeForTargetAndProperty(this, propertyName, true, true);
	        if(charges != null && charges.size > 0) {
	            for(UserCharge charge: charges) {
	                if(force) {
	                    charge.expire();
	                } else {
	                    AssetSkin skin = AssetHelper.getAssetSkin(charge.getSourceInfo());
	                    if(charge.getStartTime() + skin.getActivationTime() < Utility.getCurrentEpochTimeOnServer())
	                        charge.expire();
	                }   
	            }
	        }
	    }
	}

	public void expireAllianceProjectBoosts(AssetSkin assetSkin) {
	    // Acts only for a null skin or a project skin. A given skin expires only charges whose
	    // source info is its id, while a null skin expires every charge whose source skin comes
	    // from a project. Charges here expire through expire(false).
	    if(assetSkin == null || assetSkin.isFromProject())
    	    for(UserAssetPropertyName propertyName: UserAssetPropertyName.values()) {
    	        Array<UserCharge> charges = UserChargeSource.BOOSTS.getChargeForTargetAndProperty(this, propertyName, true);
    	        if(charges != null && charges.size > 0) {
    	            for(UserCharge charge: charges) {
    	                if(assetSkin!=null && assetSkin.id.equals(charge.getSourceInfo()))
    	                	charge.expire(false);
    	                else if(assetSkin == null) {
                            AssetSkin skin = AssetHelper.getAssetSkin(charge.getSourceInfo());
    	                    if(skin.isFromProject())
    	                        charge.expire(false);
    	                }
    	            }
    	        }
    	    }
	}
	
	/**
	 * True if any instance in the state, meta ones included, has an effective level of at least
	 * level.
	 */
	public static boolean isAssetStateUpgraded(AssetState assetState, int level) {
        List<UserAsset> userAssetList = assetStateMap.get(assetState);
        boolean upgraded = false;
        if(userAssetList != null){
            for(UserAsset uAsset : userAssetList){
                if(uAsset.getLevel() >= level) {
                    upgraded = true;
                    break;
                }
            }
        }
        return upgraded;
	}


    /**
     * DPS is damage per bullet times bullets per fire, divided by the fire interval, all read from
     * the asset's last state. Example: 10 damage, 3 bullets and an interval of 2 give 15. When
     * unset, bullets per fire defaults to 1 and the interval to 2.
     */
    public int getDPS(int currentLevel) {
        float dpb = UserAssetPropertyName.DPB.get(this, getAsset().getLastState(), currentLevel, 0.f);
        float bulletsPerFire = getAsset().getLastState().getFloatProperty("bulletsperfire", 1, level);
        float fireInterval = getAsset().getLastState().getFloatProperty("fireinterval", 2, level);
        int dps = (int)(dpb * bulletsPerFire / fireInterval); //dps from dpb formula
        return dps;
    }

	/**
	 * Builds an unindexed instance in the asset's last state with id 0, so isDummyAsset is true
	 * and needsServerUpdate rejects it.
	 */
	public static UserAsset getDummyUserAsset(Asset asset, int level, boolean forUser) {
		UserAsset uAsset = new UserAsset();
		uAsset.id = 0;
		uAsset.state = asset.getLastState();
		uAsset.level = level;
		uAsset.userId = forUser ? User.getUserId() : User.getEnemyUserId();
		return uAsset;
	}
	public boolean isDummyAsset() {
		return this.id == 0;		
	}

    public int getPower() {
        // Reads the state's power property at the raw level; 0 when it is absent.
        return getState().getIntProperty("power", 0, level);
    }

    /**
     * Counts list entries per asset using each instance's cached asset field. Two instances of one
     * asset and one of another map to 2 and 1.
     */
    public static Map<Asset, Integer> getAssetCountMap(List<UserAsset> userAssets) {
        Map<Asset, Integer> assetMap = new HashMap<Asset, Integer>();
        for(UserAsset uasset:userAssets){
            if(assetMap.get(uasset.asset) ==null)
                assetMap.put(uasset.asset, 0);
            assetMap.put(uasset.asset, assetMap.get(uasset.asset) + 1);
        }
        return assetMap;
    }
    
    /**
     * True if any property in the map is dirty; saveProperties uses this to decide on a server
     * save.
     */
    public boolean isDirty() {
        for(UserAssetProperty p: properties.values()) {
            if(p.isDirty()) {
                return true;
            }
        }
        return false;
    }

	public static void deleteBossProperties() {
		// Removes the stored properties for the current enemy user id through AssetHelper.
		AssetHelper.destroyUserAssetProperties(User.getEnemyUserId());
	}

}
