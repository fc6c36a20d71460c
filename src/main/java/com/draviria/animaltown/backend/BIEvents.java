/*
 * Builds the analytics payloads attached to events, mostly as "&key=value" query fragments that
 * are lowercased before return, plus a few string maps. Static state is shared between calls:
 * callers set the current reward or delete source before asking for a purchase or delete payload.
 * Loot is accumulated by addAttackLoot and drained once by endAttackBIPayload, and repair entries
 * are filled by outside code and drained by addRepairUnitPayload. logLoadTime measures seconds
 * since loading began and hands the figure to EventManager in an argument slot chosen by launch
 * type and mode.
 */
package com.draviria.animaltown.backend;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LoadingScreen;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.events.EventManager;
import com.draviria.util.ServerResponseData;

import java.util.HashMap;
import java.util.Map;

public class BIEvents {
    
    /**
     * Read by purchaseBIPayload; nothing here resets it, so it keeps the last value set until the
     * setter is called again.
     */
    private static RewardSource currentRewardSource = RewardSource.NONE;
    
    /**
     * Read by deleteBIPayload; like the reward source, it persists until explicitly changed.
     */
    private static DeleteSource currentDeleteSource = DeleteSource.LOST;
    
    /**
     * Keys look like "<attackAssetId>_loot_<resource name>" and values are running integer totals
     * stored as text; filled by addAttackLoot and cleared after each endAttackBIPayload.
     */
    private static Map<String, String> endAttackPayloadMap = new HashMap<String, String>();
    
    /**
     * Filled by outside code through this public field; emptied each time addRepairUnitPayload
     * reads it.
     */
    public static Map<String, String> repairUnitPayloadMap = new HashMap<String, String>();

    /**
     * Every access in this class is synchronized on this map itself, so concurrent adds cannot
     * interleave with iteration or clearing.
     */
    private static Map<String, String> extraParamsPayloadMap = new HashMap<String, String>();
    
    public enum CollectSource {
        SPIN_UNLOCK,
        ADNETWORK,
        CLUTTER
    }
    
    public enum InvestSource {
        SPIN_UNLOCK,
        TICKETS_PURCHASE,
        AW_REFILL,
        PLANS,
        BOSS_WAR_ENERGY_REFILL,
        ATTACK
    }
    
    public enum PowerDonationSource {
        SUBWAR_REWARD,
        USER_DONATE
    }
    
    public enum RewardSource {
        NONE,
        LEVELUP,
        QUEST,
        TOURNAMENT,
        ALLIANCE,
        DAILYBONUS,
        STARTER_PACK,
        BUNDLE_SALE,
        PLANS,
        RAFLE,
        REPAIR
    }
    
    public enum DeleteSource {
        LOST,
        CANCEL_TRAIN,
        ALLIANCE,
        EXTRA_UNIT,
        EXTRA_CRANE,
        AW_DONATE
    }
   
    public enum SpeedUpType {
        CONSTRUCT,
        UPGRADE,
        RESEARCH,
        TRAIN
    }
    
    
    public static RewardSource getCurrentRewardSource() {
        return currentRewardSource;
    }
    
    public static void setCurrentRewardSource(RewardSource currentRewardSource) {
        BIEvents.currentRewardSource = currentRewardSource;
    }
    
    public static DeleteSource getCurrentDeleteSource() {
        return currentDeleteSource;
    }
    
    public static void setCurrentDeleteSource(DeleteSource currentDeleteSource) {
        BIEvents.currentDeleteSource = currentDeleteSource;
    }
    
    public static void logLoadTime() {
        // Both sides are in whole seconds: current millis divided by 1000, minus the recorded
        // start. For example, a current value of 5030 and a start of 5000 give 30.
        int gameLoadTime = (int)(System.currentTimeMillis()/1000) - LoadingScreen.loadStartTime;
        
        // A fresh launch puts the time in the fourth numeric argument; the non-fresh branches
        // below use the sixth (base mode), the fifth (enemy mode, non-faction) or the payload map,
        // with -1 passed in the remaining slots.
        if(KiwiGame.isFreshLaunch()) {
            EventManager.logMetricsEvent(-1, new ServerResponseData(), 0, gameLoadTime, -1, -1, -1);
        }
        
        if(!KiwiGame.isFreshLaunch()) {
            
            if(Config.isBaseMode()) {
                EventManager.logMetricsEvent(-1, new ServerResponseData(), 0, -1, -1, gameLoadTime, -1);
            }
            
            if(Config.isEnemyMode() && !User.isEnemyFactionUser()) {
                EventManager.logMetricsEvent(-1, new ServerResponseData(), 0, -1, gameLoadTime, -1, -1);
            }
            
            // Here the time travels only inside the map, and appMetricsPayload adds it only when
            // isBaseMode is also true; otherwise the map is empty.
            if(Config.isEnemyMode() && User.isEnemyFactionUser()) {
                EventManager.logMetricsEvent(-1, new ServerResponseData(), 0, -1, -1, -1, -1, appMetricsPayload(gameLoadTime));
            }
            
        }
        
    }
    
    public static HashMap<String, String> appLoadCompletePayload() {
        
        HashMap<String, String> extraparams = new HashMap<String, String>();
        
        String location = Config.isBaseMode()?"home" :"enemy"; 
        extraparams.put("location", location);
        
        // The mapping is inverted: "launch" is "true" when this is not a location switch.
        String isSwitch = KiwiGame.isLocationSwitch ? "false" : "true";
        extraparams.put("launch", isSwitch);
        extraparams.put("device_details", User.userPreferences.getDeviceModel());        
        String isFaction = User.isEnemyFactionUser() ?"true" :"false";
        extraparams.put("faction", isFaction);
        
        return extraparams;
        
    }
    
    public static HashMap<String, String> appMetricsPayload(int loadTime) {       
 
        HashMap<String, String> extraparams = new HashMap<String, String>();

        // Outside base mode the returned map is empty.
        if(Config.isBaseMode()) {
            extraparams.put("no_static_diff_load_time", loadTime + ""); 
        }
        
        return extraparams;
       
    }
    
    public static String speedUpBIPayload(UserAsset userAsset) 
    {        
        String payload="";
        // A null state yields an empty string with no speedup_type. Otherwise: a first state gives
        // train for units and construct for everything else, a meta asset gives research, and
        // anything else gives upgrade, e.g. "&speedup_type=train".
        if(userAsset.getState() != null){
            payload +="&speedup_type=";
            if(userAsset.getState().isFirstState())
            {
                if(userAsset.getAsset().isUnit()){
                    payload +=  SpeedUpType.TRAIN.toString();
                }
                else {
                    payload +=  SpeedUpType.CONSTRUCT.toString();                
                }
            }
            else if(userAsset.isMetaAsset()) {
                payload +=  SpeedUpType.RESEARCH.toString();                
            }
            else {
                payload +=  SpeedUpType.UPGRADE.toString();                
            }
        }
        
        payload = Utility.toLowerCase(payload);
        return payload;
    }
    
    public static String purchaseBIPayload(UserAsset userAsset)
    {
        String payload = "";
        // Non-meta units get both unit_source and purchase_source from the same reward source,
        // e.g. "&unit_source=quest&purchase_source=quest". A null asset skips unit_source.
        if(userAsset.getAsset() != null && userAsset.getAsset().isUnit() && !userAsset.isMetaAsset())
        {
            payload = payload + "&" + "unit_source=" +
                    currentRewardSource.toString();                      
        }
        payload = payload + "&" + "purchase_source=" +
                currentRewardSource.toString();
        return Utility.toLowerCase(payload);      
    }
    
    public static String deleteBIPayload()
    {
        String payload = "";
        payload = payload + "&" + "delete_source=" +
                currentDeleteSource.toString();
        return Utility.toLowerCase(payload);      
    }
    
    public static String endAttackBIPayload() 
    {
        String payload = "";
        
        // The lost-units map is added only when non-empty, because unitsMapUrlString calls
        // substring with the -1 that lastIndexOf returns on an empty string, which throws.
        if(User.userUnitsLostMap.size() > 0) {
            payload = payload + "&" + "userunitslostmap=" + unitsMapUrlString(User.userUnitsLostMap);
        }        
        payload = payload + "&" + "user_medal_count=" + User.getUserResourceCount(DbResource.Resource.MEDAL);
        
            
        payload = payload + "&" + "units_taken=" + User.combatAssets.size()+ 
        
                "&" + "units_lost=" + unitsLostCount(User.userUnitsLostMap);
       
        // Enemy details are sent only for non-faction users; faction users get mission fields
        // further down instead, and only when a mission is set.
        if (!User.isEnemyFactionUser()){            
           
            payload = payload + "&" + "enemy_id=" + User.getEnemyUserId() +
        
                "&" + "enemy_medal_count=" + User.getUserEnemy().getResourceQuantity(DbResource.Resource.MEDAL) +

                "&" + "enemy_level=" + User.getUserEnemy().getLevel() +
                    "&" + "enemy_units_lost=" + unitsLostCount(User.enemyUnitsLostMap);;
                
            if(User.enemyUnitsLostMap.size() > 0) {
                payload = payload + "&" + "enemyunitslostmap=" + unitsMapUrlString(User.enemyUnitsLostMap);
            }
        
        }
            
        if(User.isEnemyFactionUser() && User.getCurrentMission() != null) {
            payload = payload + "&" + "mission_id=" + User.getCurrentMission().id; 
            payload += "&" + "is_le=" + User.getCurrentMission().isLE(); 
        }
        
        payload = payload + "&" + "enemy_lootable_fuel=" + User.fuelAvailableToLoot + 
                "&" + "enemy_lootable_steel=" + User.steelAvailableToLoot;
    
        // Loot totals are appended, then cleared, so each attack's loot is reported once. The
        // final lowercasing applies to these keys as well.
        for(String key : endAttackPayloadMap.keySet()) {
            payload += "&" + key + "=" + endAttackPayloadMap.get(key);           
        }

        endAttackPayloadMap.clear();
        
        return Utility.toLowerCase(payload);   
        
    }
    
    /**
     * Each entry becomes "id:trainingcenter:value", with commas in the training-center property
     * turned into underscores so they don't clash with the entry separator. The trailing comma is
     * cut off, so the map must not be empty.
     */
    public static String unitsMapUrlString(Map<Asset, String> unitsMap) {
        String payload = "";
        for (Asset asset : unitsMap.keySet()) {
            payload += asset.id + ":";            
            payload += asset.getProperty("trainingcenter").replace(",", "_") + ":";
            payload += unitsMap.get(asset) + ",";
        }
        payload = payload.substring(0, payload.lastIndexOf(","));
        
        return payload;
    }
    
    public static int unitsLostCount(Map<Asset, String> unitsLostMap) {
        int count = 0;
        for(Asset asset : unitsLostMap.keySet()) {
            String val = unitsLostMap.get(asset);
            // Each value must start with an integer count before its last ':'. For example, "3:2"
            // contributes 3. A non-numeric prefix throws NumberFormatException.
            int unitLostCount = Integer.parseInt(val.substring(0, val.lastIndexOf(":")));
            count = count + unitLostCount;
        }
        
        return count;
    }
    
    public static String goldCostPerResourcePayload(Map<DbResource.Resource, Integer> goldCostPerResourceMap) 
    {
        // A null map yields "0". Otherwise entries are "name:cost" joined by commas, with a null
        // cost written as 0; like unitsMapUrlString, an empty map makes the final substring throw.
        if(goldCostPerResourceMap == null) {
            return "0";
        }
        
        String payload = "";
        for(DbResource.Resource resource : goldCostPerResourceMap.keySet()) {
            payload += resource.getAbsoluteName() + ":";
            
            if(goldCostPerResourceMap.get(resource) != null) {
                payload += String.valueOf(goldCostPerResourceMap.get(resource)) + ",";
            } else {
                payload += "0,";
            }
        }
        
        payload = payload.substring(0, payload.lastIndexOf(","));
        
        return payload;        
    }
    
    public static String speedUpUnitPayload(UnitGenerator unitGen) 
    {
        String payload = "";
        // Only trainable assets with a positive count in the generator's user asset are listed, as
        // "id:count:level", with the level taken after research. When none qualify, the guard
        // below returns an empty string.
        for (Asset asset : unitGen.getTrainableAssets()) 
        {
            int unitCount = unitGen.userAsset.getIntProperty(asset.id, 0);
            if(unitCount > 0) {
                int level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
                payload += asset.id + ":" ;
                payload += unitCount + ":" ;
                payload += level + ",";
            }            
        }
        
        if(!payload.equals("")) {
            payload = payload.substring(0, payload.lastIndexOf(","));
        }
        
        return payload;
    }
    
    
    public static String addUnitRepairPayload() 
    {
        String payload ="";
        return payload;
        
    }
    
    /**
     * Adds to any earlier total for the same asset and resource. For example, a stored "40" plus a
     * loot of 15 becomes "55".
     */
    public static void addAttackLoot(DbResource.Resource resource, String attackAssetId, int loot) {
        
        String key= attackAssetId + "_loot_" +resource.getAbsoluteName();
        String currLoot = endAttackPayloadMap.get(key);
        int  currLootInt =(currLoot!=null)? Integer.parseInt(endAttackPayloadMap.get(key)):0;
        
        endAttackPayloadMap.put(key, Integer.toString(currLootInt + loot));
    }
    
    /**
     * Unlike the other string payloads, this one is not lowercased, and the map is cleared after
     * it is read.
     */
    public static String addRepairUnitPayload()
    {
       String payload="";
       for(String key : repairUnitPayloadMap.keySet()) 
       {
           payload += "&" + key + "=" + repairUnitPayloadMap.get(key);
       }
       repairUnitPayloadMap.clear();       
       return payload;
    }

    public static HashMap<String, String> extraFieldsPayload(String subType, String[] params) {
        HashMap<String, String> biPayload = new HashMap<String, String>();
        // sub_type is added only when the value is non-null and non-empty. The params are stored
        // in order as extra_param_0, extra_param_1 and so on.
        if(subType != null && !subType.equals(""))
            biPayload.put("sub_type", subType);
        
        if(params != null) {
            int i =0;
            for(String param:params) 
                biPayload.put("extra_param_" + i++, param);               
            
        }         
        return biPayload;
    }
    
    public static String biParamsPayload() {
        // Reading does not clear the map; entries persist across events until clearBIPayload is
        // called.
        synchronized(extraParamsPayloadMap) {
            String payload = "";
            for(String key : extraParamsPayloadMap.keySet()) 
            {
                payload = payload + "&" + key + "=" + extraParamsPayloadMap.get(key);
            }
            return payload;
        }
        
    }
    
    /**
     * Adds key,value pairs to the map of extra params appended to BI events
     */
    public static void addBIPayload(String... keyValues) { 
        // Arguments are read as key, value pairs. An odd count makes the last key's value lookup
        // throw ArrayIndexOutOfBoundsException, after earlier pairs have already been stored.
        synchronized(extraParamsPayloadMap) {
            if(keyValues != null) {
                for(int i = 0; i < keyValues.length; i = i + 2) {
                    extraParamsPayloadMap.put(keyValues[i], keyValues[i + 1]);
                }
            }   
        }
    }
    
    public static void addBIPayload(String key, String value) {
        synchronized(extraParamsPayloadMap) {
            extraParamsPayloadMap.put(key, value);
        }        
    }
    
    public static void clearBIPayload() {
        synchronized(extraParamsPayloadMap){
            extraParamsPayloadMap.clear();
        }
        
    }
    
}
