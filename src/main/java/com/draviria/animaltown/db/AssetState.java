/*
 * Maps one row of asset_states, a single state of an asset, linked to further states through next
 * and nextUpgrade. Foreign fields hold only an id, so getters reload full objects through
 * AssetHelper. Per-level properties, rewards, costs, collectables and tiled images are loaded on
 * first use and then kept in instance fields. Image lookup runs getTiledAsset, then getImagePath,
 * then getImageName, falling back to default images and to the asset's last state. isAfter,
 * getAfterStates and dependenciesMet walk the next chain to check whether a user already owns
 * assets in a required state.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.Asset.DamageState;
import com.draviria.animaltown.db.Asset.RelativePosition;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.util.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@DatabaseTable(tableName = "asset_states")
public class AssetState extends BaseDaoEnabled<AssetState, Integer> {
	
	/**
	 * Names of this table's columns, matching the columnName values on the fields below, for
	 * example NEXT_STATE_ID_COLUMN_NAME for next.
	 */
	public static String LAST_STATE_NAME = "last";
	public static String ASSET_COLUMN_NAME = "asset_id";
	public static String ACTIVITY_COLUMN_NAME = "activity_id";
	public static String STATE_COLUMN_NAME = "state";
	public static String NAME_COLUMN_NAME = "name";
	public static String ID_COLUMN_NAME = "asset_state_id";
	public static String NEXT_STATE_ID_COLUMN_NAME = "next_id";
	/**
	 * getFullDamageImageName picks an index below this, so 0 or 1.
	 */
	private static final int FULL_DAMAGE_IMAGE_COUNT = 2;
	
	/**
	 * Opaque white, returned by getEnemyColor whenever enemy mode is off.
	 */
	private static Color DEFAULT_COLOR = new Color(1f, 1f, 1f, 1f);

	@DatabaseField(columnName = "asset_state_id", id = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String state;

	/**
	 * An ORMLite foreign field without auto-refresh carries only the id, which is why getActivity
	 * reloads it.
	 */
	@DatabaseField(columnName = "activity_id", foreign = true)
	private Activity activity;
	
	@DatabaseField(columnName = "activity_duration")
	public int activityDuration;

	@DatabaseField(foreign = true)
	public Asset asset;

	@DatabaseField(columnName = "next_id", foreign = true)
	private AssetState next;

	@DatabaseField(columnName = "next_upgrade_id", foreign = true)
	private AssetState nextUpgrade;
	
	/**
	 * -1 marks "not loaded yet" for getMaxLevel.
	 */
	private int maxLevel = -1;
	/**
	 * Cache of level to property name to value, filled by getProperties.
	 */
	private IntMap<HashMap<String, String>> properties;
	private HashMap<Integer, List<AssetStateReward>> rewards;
	private List<AssetStateCollectable> collectables;
	private List<AssetStateRewardCollectable> rewardCollectables;
	/**
	 * Cache of relative position to damage state to level-or-skin key to TiledAsset, filled by
	 * getTiledAsset.
	 */
	private Map<RelativePosition, Map<DamageState, IntMap<TiledAsset>>> tiledAssetMap;
	private Color enemyColor = null;
	
	/**
	 * Used only to choose a full-damage image variant.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Reused by every getAnimations call, so a returned array changes on the next call.
	 */
	private Array<SpriteAnimation> animations = new Array<SpriteAnimation>();
	/**
	 * null means AssetHelper has not been asked yet.
	 */
	private Boolean isUpgradeState;

	/**
	 * The no-arg constructor is what ORMLite uses, and it attaches the DAO so that refresh in
	 * getAsset can work.
	 */
	public AssetState() {
		setDao(AssetHelper.getAssetStateDao());
	}

	public AssetState(int id, String name, Asset asset, Integer width, Integer height, AssetState next) {
		this.id = id;
		this.name = name;
		this.asset = asset;
		this.next = next;
	}
	
	/**
	 * When asset is null, a refresh loads it from the database, and an SQLException is only
	 * printed. A loaded asset with a null name is an id-only reference, so it is swapped for the
	 * full Asset from AssetHelper and kept in the field.
	 */
	public Asset getAsset() {
		if (this.asset == null && this.asset == null) {
			try {
				this.refresh();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (this.asset.name == null) {
			this.asset = AssetHelper.getAsset(this.asset.id);
		}
		return this.asset;
	}
	
	/**
	 * In enemy mode a random color is drawn once and kept. Otherwise the default white is stored
	 * and returned.
	 */
	public Color getEnemyColor() {
		if (Config.isEnemyMode()) {
			if (this.enemyColor == null) {
				this.enemyColor = Config.enemyColors[Utility.nextRandomInt(Config.enemyColors.length)];
			}
		}
		else {
			this.enemyColor = DEFAULT_COLOR;
		}
		return this.enemyColor;
	}
	
	public Activity getActivity() {
		// Returns null when there is no activity or its id is the literal text "NULL". Otherwise
		// it returns the full Activity looked up by id.
		return this.activity != null && (this.activity == null || !this.activity.id.equals("NULL")) ? AssetHelper.getActivity(this.activity.id) : null;
	}
	
	public AssetState getNextAssetState() {
		// A next reference with id 0 counts as "no next state".
		return this.next != null && this.next.id != 0 ? AssetHelper.getAssetState(this.next.id) : null;
	}
	
	public int getMaxLevel() {
		if (this.maxLevel == -1) {
			this.maxLevel = AssetHelper.getMaxLevelForAssetState(this.id);
		}
		return this.maxLevel;
	}
	
	/**
	 * Returns null both for a missing name and for a blank value.
	 */
	public String getProperty(String propName, int level) {

		HashMap<String, String> props = this.getProperties(level);
		return this.hasProperty(propName, level) ? props.get(propName) : null;

	}
	
	/**
	 * Whitespace-only values count as absent, so a stored "  " gives false.
	 */
	public boolean hasProperty(String propName, int level) {
		HashMap<String, String> props = this.getProperties(level);
		return props.containsKey(propName)
				&& !props.get(propName).trim().equals("");
	}
	
	public String getPropertyForMaxLevel(String propName) {
		int maxLevel = this.getMaxLevel();
		return this.getProperty(propName, maxLevel);
	}
	
	public boolean hasPropertyInMaxLevel(String propName) {
		int maxLevel = this.getMaxLevel();
		return hasProperty(propName, maxLevel);
	}
	
	/**
	 * A missing property makes getProperty return null, and parseInt(null) or parseInt("abc")
	 * throw NumberFormatException, a subclass of IllegalArgumentException. In those cases
	 * defaultValue comes back unchanged.
	 */
	public Integer getIntProperty(String propName, Integer defaultValue, int level) {
		try {
			defaultValue = Integer.parseInt(this.getProperty(propName, level));
		}
		catch(IllegalArgumentException e){}
		return defaultValue;
	}
	
	public long getLongProperty(String propName, int level) {
		return this.getLongProperty(propName, Long.valueOf(0L), level);
	}
	
	/**
	 * Parses only when the property is present. A present but non-numeric value throws
	 * NumberFormatException.
	 */
	public Long getLongProperty(String propName, Long defaultValue, int level) {
		boolean hasProperty = this.hasProperty(propName, level);
		return hasProperty ? Long.valueOf(Long.parseLong(this.getProperty(propName, level))) : defaultValue;
	}
	
	/**
	 * A missing property parses as false. Only "true", in any case, gives true.
	 */
	public boolean getBooleanProperty(String key, int level) {
		return Boolean.parseBoolean(this.getProperty(key, level));
	}
	
	public float getFloatProperty(String key, float defaultValue, int level) {
		return this.hasProperty(key, level) ? Float.parseFloat(this.getProperty(key, level)) : defaultValue;
	}

	/**
	 * The empty map goes into the cache before it is filled, so later calls for the same level
	 * reuse it. For an upgrade state, the next state's properties are added first and this state's
	 * last, so on equal names this state's value wins.
	 */
	private HashMap<String, String> getProperties(int level) {
		if (properties == null) {
			properties = new IntMap<HashMap<String,String>>();
		}
		HashMap<String, String> uiProperties = properties.get(level);
		if(uiProperties != null){
			return uiProperties;
		}
		uiProperties = new HashMap<String, String>();
		properties.put(level, uiProperties);

		List<AssetStateProperty> assetStateProps = new ArrayList<AssetStateProperty>();

		if (this.isUpgradeState()) {
			List<AssetStateProperty> properties = AssetHelper.getProperties(getNextAssetState(), level);
			if (properties != null) {
				assetStateProps.addAll(properties);
			}
		}

		List<AssetStateProperty> properties = AssetHelper.getProperties(this, level);
		if (properties != null) {
			assetStateProps.addAll(properties);
		}
		
		for (AssetStateProperty p : assetStateProps) {
			uiProperties.put(p.name, p.value);
		}
		return uiProperties;
	}

	public TiledAsset getTiledAsset() {
		return getTiledAsset(1);
	}
	
	public TiledAsset getTiledAsset(int level) {
		return getTiledAsset(RelativePosition.NONE, DamageState.NONE, level, null);
	}

	/**
	 * Each position, damage state and key gets one TiledAsset, built only on the first request and
	 * returned from the cache afterwards.
	 */
	public TiledAsset getTiledAsset(RelativePosition relativePosition, DamageState damageState, int level, AssetSkin skin) {

		if (this.tiledAssetMap == null) {
			this.tiledAssetMap = new HashMap<Asset.RelativePosition, Map<DamageState,IntMap<TiledAsset>>>(1);
		}

		if (!this.tiledAssetMap.containsKey(relativePosition)) {
			this.tiledAssetMap.put(relativePosition, new HashMap<Asset.DamageState, IntMap<TiledAsset>>());
		}
		Map<DamageState, IntMap<TiledAsset>> damageAssetMap = this.tiledAssetMap.get(relativePosition);

		if (!damageAssetMap.containsKey(damageState)) {
			damageAssetMap.put(damageState, new IntMap<TiledAsset>());
		}
		IntMap<TiledAsset> levelWiseAssetMap = damageAssetMap.get(damageState);
		// Skinned assets are cached under an offset key instead of the level
		int key;
		if (skin == null) {
			key = level;
		} else {
			// A skinned entry ignores level, so one cached asset serves every level of that skin.
			key = Config.SKIN_IDENTIFIER_OFFSET + skin.id.hashCode();
		}
		if (!levelWiseAssetMap.containsKey(key)) {
			String assetName = this.asset.id;
			String actualImagePath = getImagePath(relativePosition, damageState, level, skin);
			TiledAsset asset = null;
			// Assets whose id contains FIRST_BORDER_NAME are cut from the packed border sprite.
			// All others load their own file and size themselves from it.
			if (!assetName.contains(Config.FIRST_BORDER_NAME)) {
				asset = TiledAsset.get(actualImagePath, this.asset.numTilesX, this.asset.numTilesY);
				asset.autoCalculateDimensions = true;
			}
			else {
				asset = PackedAsset.getTiledAsset(Config.BORDER_SPRITE_ASSET_NAME, assetName, this.asset.numTilesX, this.asset.numTilesY);
			}
			levelWiseAssetMap.put(key, asset);
		}
		return levelWiseAssetMap.get(key);
	}
	
	public boolean isLastState() {
		// Compares by id against the asset's last state.
		return this.id == this.getAsset().getLastState().id;
	}

	public TiledAsset getFallbackAsset() {
		return getTiledAsset(1);
	}

	/**
	 * Tries levels from level-1 down to 2 and returns the first whose file exists. Level 1 is
	 * returned without a check: for level 4 it tries 3, then 2, then gives 1.
	 */
	public TiledAsset getFallbackAsset(int level) {
		TiledAsset ta;
		for (int i = level - 1; i > 1; i--) {
			ta = getTiledAsset(i);
			if (TextureAsset.exists(ta.getFileName())) {
				return ta;
			}
		}
		ta = getTiledAsset(1);
		return ta;
	}

	// most hacky method. only thing which supports everything - full damage images, border sprites any image name possible.
	private String getImageName(RelativePosition relativePosition, DamageState damageState, int level, AssetSkin skin) {
		// The result is base + "_" + position + "_" + damage. A damaged state that is not the last
		// state returns the last state's full image path instead.
		String imageName;
		String relativePositionPrefix = "";
		if (relativePosition != RelativePosition.NONE) {
			relativePositionPrefix = "_" + Utility.toLowerCase(relativePosition.name());
		}
		String damagePrefix = "";
		if (damageState != DamageState.NONE) {
			if (!isLastState()) {
				return this.getAsset().getLastState().getImagePath(relativePosition, damageState, level, skin);
			}
			damagePrefix = "_" + Utility.toLowerCase(damageState.name());
		}
		String imagePrefix = "";
		// The property key gets the lowercased damage name without an underscore, so
		// DamageState.FULL looks up "imagefull" and NONE looks up "image".
		if (damageState != DamageState.NONE) {
			imagePrefix = Utilities.toLowerCase(damageState.name());
		}
		String imagePropertyName = "image" + imagePrefix;
		// State property for this level first, then the asset-wide property, then a generated
		// name.
		if (hasProperty(imagePropertyName, level)) {
			imageName = getProperty(imagePropertyName, level);
		} else if (this.getAsset().hasProperty(imagePropertyName)) {
			imageName = this.getAsset().getProperty(imagePropertyName);
		}
		else {
			if (damageState == DamageState.FULL) {
				// The full-damage image is already a complete path, so no position or damage
				// suffix is added.
				return getFullDamageImageName();
			} else {
				// With no damage and no position, an asset with id "hut" in state "built" gets
				// "hut_built".
				imageName = this.getAsset().id + "_" + this.name;
			}
		}
		return imageName + relativePositionPrefix + damagePrefix;
	}
	
	/**
	 * The variant is random, but always 0 in high resolution. A 2x3-tile asset can get the combat
	 * folder + "/full_damage_1_2x3.png".
	 */
	private String getFullDamageImageName() {
		int number = random.nextInt(FULL_DAMAGE_IMAGE_COUNT);
		if (Config.HIGH_RESOLUTION) {
			number = 0;
		}
		return Config.ASSET_FOLDER_COMBAT + "/full_damage_" + number + "_"
				+ this.getAsset().numTilesX + "x"
				+ this.getAsset().numTilesY + ".png";
	}

	public String getImagePath(RelativePosition relativePosition, DamageState damageState, int level, AssetSkin skin) {
		String imagePath;
		// Non-combat skins supply their own image while undamaged
		if (skin != null && damageState == DamageState.NONE && !skin.isCombatBehaviourSkin()) {
			imagePath = skin.getImagePath() + ".png";
		} else {
			imagePath = getImageName(relativePosition, damageState, level, skin);
			// A bare name gets the category directory and ".png": "hut_built" becomes directory +
			// "/hut_built.png".
			if (!imagePath.contains("/")) {
				imagePath = Config.getAssetDirectory(getAsset().getAssetCategory().id) + "/" + imagePath + ".png";
			} else {
				// In high resolution the first path segment is swapped for its asset directory,
				// unless Config already treats that segment as a high-res path.
				if (Config.HIGH_RESOLUTION) {
					String directory = imagePath.substring(0, imagePath.indexOf("/"));
					String imagePath1 = imagePath.replaceFirst(directory,"");
					if (!Config.isHighResPath(directory)) {
						directory =  Config.getAssetDirectory(directory);
					}
					imagePath = directory + imagePath1;
				}
				if (!imagePath.contains(".png")) {
					imagePath += ".png";
				}
			}
			// Border assets always use the border sprite name, whatever name was built above.
			if (this.getAsset().id.contains(Config.FIRST_BORDER_NAME)) {
				imagePath = Config.BORDER_SPRITE_ASSET_NAME;
			}
			// A missing file is never replaced for full damage. A state that is not the last tries
			// a default image, named by category or by material plus tile size, and then the last
			// state's path. The last state with other damage falls back to its undamaged image.
			if (!TextureAsset.exists(imagePath) && damageState != DamageState.FULL) {
				if (!isLastState()) {
					if (this.getAsset().material == null || this.getAsset().material.trim().equals("")) {
						imagePath = Config.ASSET_FOLDER_DEFAULTS + "/" + this.getAsset().getAssetCategory().id + "_" + this.name + ".png";
					} else {
						imagePath = Config.ASSET_FOLDER_DEFAULTS + "/" + this.getAsset().material + 
								this.getAsset().numTilesX + "x" + this.getAsset().numTilesY + "_" + this.name + ".png";
					}
					if (!TextureAsset.exists(imagePath)) {
						imagePath = this.getAsset().getLastState().getImagePath(relativePosition, damageState, level, skin);
					}
				}
				else if (damageState != DamageState.NONE) {
					imagePath = getImagePath(relativePosition, DamageState.NONE, level, skin);
				}
			}
		}
		return imagePath;
	}

	/**
	 * Returns the first reward whose resource matches, or null.
	 */
	public AssetStateReward getReward(Resource resource, int level) {
		for (AssetStateReward reward : this.getAllRewards(level)) {
			if (reward.getResource() == resource) {
				return reward;
			}
		}

		return null;
	}

	/**
	 * When AssetHelper returns null, nothing is cached, so the next call asks again.
	 */
	public List<AssetStateReward> getAllRewards(int level) { 
		if (this.rewards == null) {
			this.rewards = new HashMap<Integer, List<AssetStateReward>>();
		}
		List<AssetStateReward> rewards = this.rewards.get(level);
		if(rewards == null){
			this.rewards.put(level, AssetHelper.getAssetStateRewardFC(this, level));
		}
		return this.rewards.get(level);
	}

	/**
	 * Matches by collectable id, not by object identity.
	 */
	public AssetStateCollectable getCollectable(Collectable collectable) {
		for (AssetStateCollectable assetStateCollectable : this.getAllCollectables()) {
			if (assetStateCollectable.getCollectable().id.equals(collectable.id)) {
				return assetStateCollectable;
			}
		}

		return null;
	}

	public List<AssetStateCollectable> getAllCollectables() {
		if (this.collectables == null) {
			this.collectables = AssetHelper.getAssetStateCollectables(this);
		}
		return this.collectables;
	}

	/**
	 * True only if every required quantity is at most the user's count. An empty list gives true.
	 */
	public boolean areCollectablesSufficient() {
		for (AssetStateCollectable assetStateCollectable : this.getAllCollectables()) {
			int currentQuantity = User.getCollectableCount(assetStateCollectable.getCollectableId());
			if (assetStateCollectable.quantity > currentQuantity) {
				return false;
			}
		}
		return true;
	}
	
	public List<AssetStateRewardCollectable> getRewardCollectables() {
		if (this.rewardCollectables == null) {
			this.rewardCollectables = AssetHelper.getAssetStateRewardCollectables(this);
		}
		return this.rewardCollectables;
	}
	
	public boolean hasRewardCollectables() {
		return !getRewardCollectables().isEmpty();
	}
	
	public <T> T place(MyTileActor targetBaseTile, Class<T> clazz) {
		// The new UserAsset takes this state and the tile's iso coordinates, and Asset.place does
		// the rest.
		UserAsset userAsset = new UserAsset(this, targetBaseTile.isoX, targetBaseTile.isoY);
		return Asset.place(userAsset, targetBaseTile, clazz);
	}

	@Override
	public String toString() {
		return "AssetState: {" + name + ", id: " + id + "}";
	}

	/**
	 * Hash and equality use only id, so copies loaded separately still match as map keys, for
	 * example in UserAsset.assetStateMap.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AssetState))
			return false;
		AssetState other = (AssetState) obj;
		if (id != other.id)
			return false;
		return true;
	}
	
	/**
	 * Follows next links from state, stopping at a repeat so a loop ends. For a chain A to B to C,
	 * C.isAfter(A) is true, A.isAfter(C) is false and A.isAfter(A, true) is true.
	 */
	public boolean isAfter(AssetState state, boolean inclusive) {
		boolean result = false;
		if (state != null) {
			if (inclusive && state.equals(this)) {
				return true;
			}
			List<AssetState> afterStates = new ArrayList<AssetState>();
			AssetState nextState = state.getNextAssetState();
			while (nextState != null && !afterStates.contains(nextState)) {
				if (nextState.equals(this)) {
					return true;
				}
				afterStates.add(nextState);
				nextState = nextState.getNextAssetState();
			}
		}
		return result;
	}
	
	public boolean isAfter(AssetState state) {
		return isAfter(state, false);
	}
	
	/**
	 * Starts with assetState itself and follows next, or the upgrade when next is missing, until
	 * null or a repeat. The given state's own upgrade is then appended even if it is null or
	 * already listed.
	 */
	public static List<AssetState> getAfterStates(AssetState assetState) {
		List<AssetState> afterStates = new ArrayList<AssetState>();
		AssetState nextState = assetState;
		while (nextState != null && !afterStates.contains(nextState)) {
			afterStates.add(nextState);
			if (nextState.getNextAssetState() != null) {
				nextState = nextState.getNextAssetState();
			}
			else {
				nextState = nextState.getUpgradeState();
			}
		}
		afterStates.add(assetState.getUpgradeState());
		return afterStates;
	}

	public Array<SpriteAnimation> getAnimations(int level, AssetSkin skin) {
		// Clearing first keeps entries from an earlier call out of the result.
		animations.clear();
		return SpriteAnimation.getAnimations(this, level, animations, skin);
	}
	
	public AssetState getUpgradeState() {
		return nextUpgrade != null ? AssetHelper.getAssetState(nextUpgrade.id) : null;
	}
	
	/**
	 * The AssetHelper answer is asked once and remembered.
	 */
	public boolean isUpgradeState() {
		if (isUpgradeState == null) {
			isUpgradeState = AssetHelper.isUpgradeState(this);
		}
		return isUpgradeState;
	}

	public List<AssetStateCost> assetStateCosts;
	HashMap<Integer, HashMap<Resource, Integer>> assetStateCostMap;
	
	public HashMap<Resource, Integer> getAssetStateCost() {
		return getAssetStateCost(1);
	}
	
	/**
	 * Costs are cached per level, and negative quantities are left out. Rows with quantities 100
	 * and -1 give a map holding only the 100, and a later row for the same resource overwrites an
	 * earlier one.
	 */
	public HashMap<Resource, Integer> getAssetStateCost(int level) {
		if (this.assetStateCostMap == null) {
			this.assetStateCostMap = new HashMap<Integer, HashMap<Resource, Integer>>();
		}
		HashMap<Resource, Integer> levelMap = this.assetStateCostMap.get(level);
		if (levelMap == null) {
			levelMap = new HashMap<Resource, Integer>();
			this.assetStateCostMap.put(level, levelMap);
			List<AssetStateCost> assetStateCosts = AssetHelper.getAssetStateCosts(this, level);
			for (AssetStateCost cost : assetStateCosts) {
				if (cost.quantity >= 0) {
					levelMap.put(cost.resource.getResource(), cost.quantity);
				}
			}
		}
		return levelMap;
	}

	/**
	 * A requirement holds when some user asset in the required state, or in any state from
	 * getAfterStates, has at least dependsonLevel. The scan of states stops at the first match,
	 * and every requirement must hold. A null list counts as met.
	 */
	public boolean dependenciesMet(int level) {
		boolean dependenciesMet = true;
		List<AssetStateRequirement> reqs = AssetHelper.getAssetStateRequirements(
				this, level);
		if (reqs == null) {
			return dependenciesMet;
		} else {
			for (AssetStateRequirement req : reqs) {
				int count = 0;
				for (AssetState state : getAfterStates(req.getDependsOnState())) {
					if (UserAsset.assetStateMap.get(state) != null) {
						for (UserAsset userAsset : UserAsset.assetStateMap
								.get(state)) {
							if (userAsset.getLevel() >= req.dependsonLevel) {
								count++;
							}
						}
					}
					if (count > 0) {
						break;
					}
				}
				
				dependenciesMet = dependenciesMet && count > 0;
			}
		}
		return dependenciesMet;
	}

	public List<AssetStateRequirement> getDependencies(int level) {
		return AssetHelper.getAssetStateRequirements(this, level);
	}

	public String getDependenciesText(int level) {
		List<AssetStateRequirement> reqs = AssetHelper.getAssetStateRequirements(
				this, level);
		String text = "";
		// Each description ends with a newline, so two requirements "a" and "b" give "a\nb\n".
		for (AssetStateRequirement req : reqs) {
			text += req.description + "\n";
		}
		return text;
	}

	public AssetStateReward getReward(Resource resource) {
		return getReward(resource, 1);
	}

	public boolean isFirstState() {
		// Uses equals, so only the id is compared.
		return this.equals(this.getAsset().getFirstState());
	}
}
