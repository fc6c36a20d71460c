/*
 * Maps a row of the "missions" table and decides whether an attack on that mission succeeded.
 * Comma-separated text columns (assets, health, unlock_cost) are parsed on first access and cached
 * in fields that are not columns. start() records the mission on User and switches to the
 * mission's faction base. check() then tests the target assets and the destruction threshold,
 * advances progress values held in server preferences and, unless only the result is wanted, stars
 * a fully destroyed mission and fires a mission game event. A mission with both dates set counts
 * as limited-time (LE).
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameEvent;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.db.quests.GameEventTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@DatabaseTable(tableName = "missions")
public class Mission extends VerifiableDaoEnabled<Mission, Integer> {

	@DatabaseField(columnName = MISSION_ID_COLUMN, id = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;
	
	@DatabaseField
	public int destruction = 0;
	
	@DatabaseField
	private String assets = "";

	@DatabaseField(dataType = DataType.LONG_STRING)
	private String health = "";

	@DatabaseField(columnName = "resource_fuel")
	private int resourceFuel = 0;
	
	@DatabaseField(columnName = "resource_steel")
	private int resourceSteel = 0;
	
	@DatabaseField(columnName = "resource_crystal")
	private int resourceCrystal = 0;
	
	@DatabaseField(columnName = "first_time_bonus")
	private float firstTimeBonus = 0;

	@DatabaseField(columnName = "asset_reward")
	public String assetReward;
	
	@DatabaseField(columnName = "start_date")
	private Long startDate;
	
	@DatabaseField(columnName = "end_date")
	private Long endDate;
	
	@DatabaseField(columnName = "unlock_cost")
	private String unlockCost;
	
	@DatabaseField
	private String missionuserid;
	
	private Map<DbResource.Resource, Integer> unlockMissionCost = null;
	
	/**
	 * Built once by getHealthPercentage; keys are lowercased asset ids or the fallback keys
	 * "buildings" and "units".
	 */
	private ObjectIntMap<String> healthPercentageMap;

	private String[] assetIds;

	private int relatedQuestNumber = 1;

	public static final String MISSION_ID_COLUMN = "mission_id";

	public Mission() {
		super();
	}

	public String getMissionName () {
		return this.name;
	}

	public int getMissionId () {
		return this.id;
	}

	/**
	 * Reads health as "id:percent" pairs. For example, "tank:50,buildings:80" gives a tank 50, any
	 * other building 80, and any other unit the default 100.
	 */
	public int getHealthPercentage(Asset asset) {
		if(healthPercentageMap == null) {
			healthPercentageMap = new ObjectIntMap<String>(2);
			if (health != null && !health.trim().equals("")) {
				String vals[] = health.split(",");
				for (int i = 0; i < vals.length; i++) {
					String assetVals[] = vals[i].split(":");
					String assetId = assetVals[0]; 
					int percentage = Integer.parseInt(assetVals[1]);
					healthPercentageMap.put(Utility.toLowerCase(assetId), percentage);
				}
			}
		}

		String key = asset.id;
		// With no entry for the asset's own id, the lookup falls back to its category key, and
		// then to 100.
		if(!healthPercentageMap.containsKey(key)) {
			if(asset.isBuilding()) {
				key = "buildings";
			}else{
				key = "units";
			}
		}

		return healthPercentageMap.get(key, 100);
	}

	public String[] getAssetIds() {
		// The result is cached after the first split, and it stays null when assets is null or
		// empty, so callers must check for null.
		if (assetIds == null && assets != null && assets.length() != 0 ) {
			assetIds = assets.split(",");
			for(int i=0; i < assetIds.length; i++){
				assetIds[i] = assetIds[i].trim();
			}

		}
		return assetIds;
	}

	public String getFactionUserId() {
		return "faction_mission_" + id;
	}

	public boolean check() {
		return check(false);
	}

	public boolean checkMissionResult () {
		return check(true);
	}
	/**
	 * Fails at the first user asset of any target id whose actor is not damaged, before any
	 * preference is touched.
	 */
	public boolean check (boolean onlyCheckResult) {
		//check if the required assets are all destroyed
		Array<UserAsset> uAssets = new Array<UserAsset>();
		if (getAssetIds() != null) {
			for (String assetId : getAssetIds()) {
				uAssets.clear();
				UserAsset.getUserAssetsbyAssetId(assetId, uAssets);
				for (UserAsset asset : uAssets) {
					if (!asset.associatedActor.isDamaged()) {
						return false;
					}
				}
			}
		}

		// Stays 0 when destruction is 0, so the starring branch below can only run for missions
		// that set a destruction requirement.
		int destructionDone=0;
		if(destruction > 0) {
			float totalHealth = UserAsset.getTotalBaseHealth();
			float currentHealth = UserAsset.getCurrentBaseHealth();
			// Health below 0.1 counts as none, so tiny leftovers still give 100. For example,
			// total 200 and current 0.05 gives 100, while total 200 and current 50 gives 100 - 25
			// = 75, which fails a requirement of 80.
			if(currentHealth <= 0.1f) {
				currentHealth = 0;
			}
			destructionDone = (int) (100.f - (currentHealth / totalHealth) * 100.f);
			if(destructionDone < destruction) {
				return false;
			}
		}

		// A regular mission raises the stored value by one step, not to this id. An LE mission
		// below stores its own id directly.
		int missionNumber = User.getServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION, 0);
		if(missionNumber < getMissionId() && !isLE()){
			User.setServerPreference(User.UserPreferenceName.LAST_COMPLETED_MISSION, missionNumber+1);
		}
		int LEmissionNumber = User.getServerPreference(User.UserPreferenceName.LAST_LE_COMPLETED_MISSION, 0);
		if(LEmissionNumber < getMissionId() && isLE()){
			User.setServerPreference(User.UserPreferenceName.LAST_LE_COMPLETED_MISSION, getMissionId() );
		}
		if(!onlyCheckResult) {
			if(destructionDone == 100) {
				//This mission has been completed 100%
				String staredMission = User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, "");
				
				// The stored list ends with a comma. For example, "1,2," splits into "1" and "2",
				// so ids are compared whole.
				List<String> startedMissionList = Arrays.asList(staredMission.split(","));

				if(!startedMissionList.contains(id+"")) { //mission is not starred yet. Add it to starred missions
					staredMission += id + ",";
					User.setServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, staredMission);
				}
			}
		}
		// Runs only when onlyCheckResult is false, which is the case for check() and not for
		// checkMissionResult().
		if(!onlyCheckResult) 
			GameEventTask.notifyAction(GameEvent.MISSION, id+"");
		return true;
	}

	public void setRelatedQuestNumber(int relatedQuestNumber) {
		this.relatedQuestNumber = relatedQuestNumber;
	}

	/**
	 * The meta actor is set only when assetReward splits on ':' into exactly two parts, and only
	 * the first part is used.
	 */
	public void start() {
		User.setCurrentMission(this);
		if(getAssetReward() != null){
			String[] arr = getAssetReward().split(":");
			if(arr.length == 2){
				String asset = arr[0];
				UpgradableActor metaActor = ResearchCenter.getMetaActorForResearch(AssetHelper.getAsset(asset));
				User.setCurrentMissionMetaActor(metaActor);
			}
		}
		User.switchToEnemyBase(this.getFactionUserId(), Config.SwitchMode.ENEMY_KNOWN);
	}

	public static Mission findById(int missionId){
		return AssetHelper.findById(Mission.class, MISSION_ID_COLUMN, missionId);
	}

	public Quest getQuest(){
		// Pads single-digit ids: id 7 gives "mission_07" and id 12 gives "mission_12".
		String questId = "mission_" + (id < 10 ? "0" : "") + id;
		return AssetHelper.getQuest(questId);
	}

	public int getLootableFuel(){
		return resourceFuel;
	}
	public int getLootableSteel(){
		return resourceSteel;
	}

	@Override
	public String getMD5HashString() {
		// Concatenates values with no separator, and a null date appears as "null".
		return "" + id + resourceFuel + resourceSteel + resourceCrystal + startDate + endDate;
	}

	public static List<Mission> getAllCampaignMissions() {
		return AssetHelper.getCampaignMissions();
	}
	
	public boolean isLE(){
		return startDate != null && endDate != null;
	}

	public boolean isExpired() {
		boolean isExpired =  endDate != null &&  Utility.getCurrentEpochTimeOnServer() > endDate;
		return isExpired;
	}

	public boolean isAvailable(){
		// A mission with no dates is always available. A mission with dates is available only
		// strictly between start and end.
		return ((startDate == null && endDate == null) || (startDate < Utility.getCurrentEpochTimeOnServer() && endDate > Utility.getCurrentEpochTimeOnServer()));
	}

	public static List<Mission> getAllLECampaigns(){
		return AssetHelper.getLECampaignMissions();
	}

	public Map<DbResource.Resource, Integer> getUnlockCost() {
		if(unlockMissionCost == null){
			unlockMissionCost = new HashMap<DbResource.Resource, Integer>();
			// Parses "name:count" pairs, such as "fuel:100,steel:50". Names are uppercased to
			// match the enum, entries without ':' are skipped, and a null column gives an empty
			// map.
			String[] costEntries = unlockCost == null ? new String[0] : unlockCost.split(",");
			for(String costEntry: costEntries){
				String[] costParts = costEntry.split(":");
				if(costParts.length > 1){
					DbResource.Resource resource = DbResource.Resource.valueOf(costParts[0].toUpperCase(Locale.ENGLISH));
					Integer count = Integer.parseInt(costParts[1]);
					unlockMissionCost.put(resource, count);
				}
			}
		}
		return unlockMissionCost;
	}

	public int getLootableCrystal() {
		return resourceCrystal;
	}
	
	public int getBonusSteel(){
		// firstTimeBonus is a percentage. For example, 250 steel with a bonus of 10 gives
		// round(25.0) = 25.
		return Math.round((resourceSteel * firstTimeBonus/100));
	}
	
	public int getBonusFuel(){
		return Math.round((resourceFuel * firstTimeBonus/100));
	}
	
	public int getBonusCrystal(){
		return Math.round((resourceCrystal * firstTimeBonus/100));
	}

	public boolean isFirstTimeAttack(){
		// When WON_MISSIONS is unset, the starred mission list is used instead.
		String wonMissions = User.getServerPreference(User.UserPreferenceName.WON_MISSIONS, 
				User.getServerPreference(User.UserPreferenceName.STARRED_MISSION_NUMBERS, ""));
		// compare whole comma-separated ids so that e.g. 2 does not match 12
		List<String> wonMissionList = Arrays.asList(wonMissions.split(","));
		return !wonMissionList.contains("" + getMissionId());
	} 

	public String getMissionUserId(){
		return missionuserid;
	}

	/**
	 * A mission counts as unlocked when no cost entry is positive, so an empty cost map also
	 * counts as unlocked.
	 */
	public boolean isAlreadyUnlocked(){
		Map<DbResource.Resource, Integer> costMap =  getUnlockCost();
		boolean unlocked = true;
		for(DbResource.Resource resource : costMap.keySet()){
			if(costMap.get(resource) > 0){
				unlocked = false;
			}
		}
		return unlocked;
	}

	public static long getLastLeMissionTime() {
		return AssetHelper.getEndTimeForLE();
	}

	public Long getStartDate() {
		return startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public String getAssetReward() {
		return assetReward;
	}
}
