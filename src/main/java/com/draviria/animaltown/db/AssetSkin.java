/*
 * Describes a skin for an asset: its cost, image path, type and properties, which are parsed or
 * loaded from AssetHelper on first use and cached. purchaseSkin checks every cost against the
 * user's resource counts, then calls the server and deducts the resources. afterSkinUpdate applies
 * effects by skin type to the actor using the skin. DEFENSE attaches a defense unit in enemy mode,
 * and BOOST adds charges scaled by an alliance project level.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "asset_skins")
public class AssetSkin extends VerifiableDaoEnabled<AssetSkin, Integer> {

	@DatabaseField(columnName = "skin_id", id = true)
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;
	
	/**
	 * String id of the owning asset, resolved through AssetHelper when needed.
	 */
	@DatabaseField(columnName = "asset_id")
	public String assetid;
	
	/**
	 * Comma-separated "resourceId:amount" pairs, as parsed by getCost.
	 */
	@DatabaseField
	public String cost;

	/**
	 * Relative image path, joined to the category's asset directory by getImagePath.
	 */
	@DatabaseField
	public String path;
	
	@DatabaseField
	public String type;
	
	@DatabaseField
	public int disabled;
	
	/**
	 * Null until getProperties first loads the skin's properties.
	 */
	private Map<String, String> properties = null;
	
	public static String UNLOCKED_SKINS = "unlocked_skins";
	public static String CURRENT_SKIN = "current_skin";

	public AssetSkin() {}

	AssetSkin(String id, String name, String path) {
		this.id = id;
		this.name = name;
		this.path = path;
	}
	
	/**
	 * Parsed cost, filled once by getCost.
	 */
	HashMap<DbResource.Resource, Integer> costMap = new HashMap<DbResource.Resource, Integer>();
	
	public enum SkinType {
		NONE,
		GENERAL,
		HIDDEN,
		BOOST,
		DEFENSE,
		REWARD,
		UNITDEFENSE,
		COMBATBEHAVIOUR,
		;
		
		/**
		 * Matches case-insensitively via toUpperCase; null or an unknown name gives NONE.
		 */
		public static SkinType getType(String typeValue) {
			SkinType type;
			if(typeValue != null && typeValue.trim() != "") {
				try {
					type = SkinType.valueOf(typeValue.toUpperCase());
				} catch (IllegalArgumentException e) {
					type = SkinType.NONE;
				}
			} else {
				type = SkinType.NONE;
			}
			return type;
		}
	}

	/**
	 * 0 means not read yet, so a missing property is looked up again on every call.
	 */
	private int activationTime = 0;
	@Override
	public String toString() {
		return getImagePath();
	}

	@Override
	public String getMD5HashString() {
		return id + name + description + assetid + cost + path + type
				+ disabled;
	}
	
	public String getImagePath() {
		Asset asset = AssetHelper.getAsset(this.assetid);
		
		// Categories with subfolders insert the asset id, e.g. asset "x" with path "skin1" gives
		// "<dir>/x/skin1", otherwise "<dir>/skin1".
		return asset.getAssetCategory().hasSubFolder() ? Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + asset.id + "/" + path :
														Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + this.path;
	}
	
	public String getMarketImagePath() {
		Asset asset = AssetHelper.getAsset(this.assetid);
		// Same layout as getImagePath with "_market.png" appended to the path.
		return asset.getAssetCategory().hasSubFolder() ? Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + asset.id + "/" + path + "_market.png" :
			Config.getAssetDirectory(asset.getAssetCategory().id) + "/" + path + "_market.png"; 
	}
	
	
	public HashMap<DbResource.Resource, Integer> getCost() {
		// Parsed only when the cost is non-empty and the map is still empty; a cost of two pairs
		// yields two entries, and a repeated resource keeps the later amount.
		if(!cost.equals("") && costMap.size() == 0) {
			String []costValues = cost.split(",");
			for(String s : costValues) {
				String value[] = s.split(":");
				costMap.put(DbResource.findByID(value[0]), Integer.parseInt(value[1]));
			}
		}
		return costMap;
	}
	
	public boolean purchaseSkin(UserAsset userAsset) {
		// Holds negative deltas that are applied only after every resource has passed the check.
		Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
		HashMap<DbResource.Resource, Integer> cost = getCost();
		for(DbResource.Resource resource : cost.keySet()) {
			// The first resource the user cannot afford shows a popup and returns false before the
			// server is called or anything is deducted.
			if(cost.get(resource) > User.getResourceCount(resource)) {
				 GenericCharacterMessagePopup popup = new GenericCharacterMessagePopup(UiText.GOLD_NEEDED.getText(), UiText.GOLD_NEEDED_MESSAGE.getText(), WidgetId.EXIT_BUTTON);
				 PopupGroup.addPopUp(popup);
				 return false;
			} else {
				// Adds the cost to any delta already present, e.g. an existing -20 and a cost of
				// 100 give -120.
				Integer value = 0;
				if(resourcesDifference.containsKey(resource)) {
					value = resourcesDifference.get(resource);
				}
				resourcesDifference.put(resource, value - cost.get(resource));
			}
		}
		// Runs only when every cost is affordable; the server is told before the local counts
		// change.
		ServerApi.assetSkinCost(userAsset, this);
		User.updateResourceCount(resourcesDifference);
		return true;
	}
	
	public static boolean doesSkinExists(String assetId) {
		return !AssetHelper.getAllGeneralSkinsByAsset(assetId).isEmpty();
	}
	
	public Asset getAsset() {
		return AssetHelper.getAsset(assetid);
	}

	public long getActivationTime() {
		if (activationTime == 0) {
			if(getProperty("activationtime") != null) {
				// Parsed as an int and cached; a non-numeric value throws NumberFormatException.
				activationTime = Integer.parseInt(getProperty("activationtime")) ;
			} else {
				return 0L;
			}
		}
		return activationTime;
	}
	
	public Float getFloatProperty(String key) {
		return getFloatProperty(key, null);
	}
	
	public String getProperty(String key) {
		// Blank or whitespace-only values are treated as absent and give null.
		return !hasProperty(key) ? null : getProperties().get(key);
	}
	
	public Map<String, String> getProperties() {
		if (properties == null) {
			properties = new HashMap<String, String>();
			// Each property's name maps to its value; a repeated name keeps the last one loaded.
			for (AssetSkinProperty skinProperty : AssetHelper.getAllAssetSkinProperties(id)) {
				properties.put(skinProperty.propertyName, skinProperty.propertyValue);
			}
		}
		return properties;
	}

	public boolean hasProperty(String key) {
		String value = getProperties().get(key);
		return value != null && !value.trim().equals("");
	}
	
	public Float getFloatProperty(String key, Float defaultValue) {
		// A present but non-numeric value throws NumberFormatException from Float.parseFloat.
		return hasProperty(key) ? Float.valueOf(Float.parseFloat(getProperty(key))) : defaultValue;
	}
	
	public boolean isDisabled() {
		return disabled == 1;
	}
	
	public void afterSkinUpdate(MyPlaceableActor actor) {
		// Only DEFENSE and BOOST skins do anything; every other type leaves the actor unchanged.
		switch(AssetSkin.SkinType.getType(type)) {
		case DEFENSE:
			// Defense units are added only in enemy mode; the level starts at 1 and takes the
			// enemy alliance's project level when that project is unlocked.
			if(Config.isEnemyMode()) {
				int defenseLevel = 1;
				String assetId;
				if(isFromProject() && User.getEnemyAlliance() != null) {
					Project project = AssetHelper.getProject(getProperty("project"));
					if(project != null && User.getEnemyAlliance().isProjectUnlocked(project)) {
						defenseLevel = User.getEnemyAlliance().getProjectLevel(project);
					}
				}
				if(hasProperty("skindefenseunits")) {
					assetId = getProperty("skindefenseunits");
				} else {
					// Without a "skindefenseunits" property, no defense actor is created.
					break;
				}
				
				Asset asset = AssetHelper.getAsset(assetId);
				if(asset != null) {
					// Builds a dummy actor for the defense asset at the chosen level and attaches
					// it to the skinned actor.
					MyPlaceableActor defense = (MyPlaceableActor)(Asset.getDummyActor(asset, defenseLevel, null, null));
					defense.initializeParent(actor);
					break;
				}
			}
			break;
			
		case BOOST:
			if(isFromProject()) {
				// Each UserAssetPropertyName that has a value in this skin's properties gets its
				// own charge.
				for(UserAssetPropertyName propertyName : UserAssetPropertyName.values()) {
					if(getProperty(propertyName.getName()) != null) {
						int allianceProjectLevel = 1;
						boolean addCharge = false;
						// The player's own alliance is used outside enemy mode and the enemy's
						// inside it; a charge is added only when that alliance has the project
						// unlocked.
						if(!Config.isEnemyMode() && User.getUserAlliance() != null) {
							Project project = AssetHelper.getProject(getProperty("project"));
							if(project != null && User.getUserAlliance().isProjectUnlocked(project)) {
								allianceProjectLevel = User.getUserAlliance().getProjectLevel(project);
								addCharge = true;
							}
						} else if(Config.isEnemyMode() && User.getEnemyAlliance() != null) {
							Project project = AssetHelper.getProject(getProperty("project"));
							if(project != null && User.getEnemyAlliance().isProjectUnlocked(project)) {
								allianceProjectLevel = User.getEnemyAlliance().getProjectLevel(project);
								addCharge = true;
							}
						}
						
						if(addCharge) {
							// The property value is multiplied by the project level, e.g. "10" at
							// level 3 gives a charge of 30.
							int existingCharge = Integer.parseInt(getProperty(propertyName.getName())) * allianceProjectLevel;
							UserCharge charge = new UserCharge();
							charge.setSource(UserCharge.UserChargeSource.BOOSTS);
							charge.setTarget("" + actor.userAsset.id);
							charge.setProperty(propertyName.toString());
							charge.setMaxCharge(existingCharge);
							charge.setDecayRate(0);
							charge.setStartTime(Utility.getCurrentEpochTimeOnServer());
							// 3600 * 24 * 30 = 2,592,000 seconds, i.e. 30 days.
							charge.setExpiryDuration(3600 * 24 * 30);
							charge.update(existingCharge, id, false);
							
							actor.onPropertyBoost(propertyName);
							
							if (Config.isEnemyMode()) {
								// In enemy mode the initial base health is recomputed after the
								// boost.
								User.updateInitialBaseHealth();
							}
						}
					}
				}
			}
			break;
		}
	}
	
	
	/**
	 * The first flag records that the result has been computed, so the check runs once.
	 */
	private boolean isCombatBehaviourTypeFlag = false;
	private boolean isCombatBehaviourType = false;
	public boolean isCombatBehaviourSkin() {
		if(!isCombatBehaviourTypeFlag) {
			isCombatBehaviourTypeFlag = true;
			// True only when the "combatbehaviour" property is set and the path starts with
			// "anim_".
			isCombatBehaviourType =  !hasProperty("combatbehaviour") || path == null || !path.startsWith("anim_")  ?  false : true ;
		}
		return  isCombatBehaviourType;
	}
	
	
	
	public boolean isFromProject() {
		// A skin counts as from a project when its "project" property is non-blank.
		return hasProperty("project");
	}
}
