/*
 * Holds Tapjoy keys, event names and per-server currency IDs, and turns the level-to-action
 * setting into a lookup map. initializeCurrencyMap fills the currency IDs for the server in use,
 * which the wall methods read later; getTapjoyLevelPpaMap parses the comma-separated setting read
 * on level change.
 */
package com.draviria.animaltown.tapjoy;

import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;

import java.util.HashMap;
import java.util.Map;

public class TapjoyConfig
{
	public static String APP_ID = "YOUR_TAPJOY_APP_ID"; 
	public static String APP_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";

	public static String TAPJOY_LEVEL_PPA_MAP = "tapjoy_level_ppa_map";
	public static String TAPJOY_PARAM_LEVEL_PPA_MAP = "tapjoy_level_ppa_param_param";

	public static final String TAPJOY_TAG = "TAPJOY";
	public static final String TAPJOY_LEVEL_UPDATE_EVENT = "reach_level_n";
	public static final String TAPJOY_INAPP_PURCHASE_EVENT = "in_app_purchase";
	public static final String TAPJOY_SOCIAL_EVENT_EVENT = "social_connect";
	public static final String TJC_REACH_LEVEL_ACTION_ID = "YOUR_TAPJOY_REACH_LEVEL_ACTION_ID";//reach_level_n
	public static String TAPJOY_INAPP_ACTION_ID = "google_tapjoy_inapp_id_map";
	public static String TAPJOY_SOCIAL_ACTION_ID = "google_tapjoy_social_id_map";
	
	public static int FEATURED_APP_DISPLAY_COUNT = 10;
	
	/**
	 * One inner map per server; each entry maps a game resource to its Tapjoy currency ID.
	 */
	public static Map<ServerConfig.IntegratedServer, Map<DbResource.Resource, String>> currencyMap = new HashMap<ServerConfig.IntegratedServer, Map<DbResource.Resource,String>>();
	
	/**
	 * Stores the six IDs under ServerConfig.usedServer, replacing any earlier map for that server
	 * and leaving other servers untouched.
	 */
	public static void initializeCurrencyMap(String fuelResId, String steelResId, String goldResId, String supplyResId, String xpResId, String crystalResId){
		Map<DbResource.Resource, String> envCurrencyMap = new HashMap<DbResource.Resource, String>();
		envCurrencyMap.put(DbResource.Resource.FUEL, fuelResId);
		envCurrencyMap.put(DbResource.Resource.STEEL, steelResId);
		envCurrencyMap.put(DbResource.Resource.GOLD, goldResId);
		envCurrencyMap.put(DbResource.Resource.XP, xpResId);
		envCurrencyMap.put(DbResource.Resource.SUPPLY, supplyResId);
		envCurrencyMap.put(DbResource.Resource.CRYSTAL, crystalResId);		
		currencyMap.put(ServerConfig.usedServer, envCurrencyMap);
	}
	
	public static Map<Integer,String> getTapjoyLevelPpaMap(String currentTapjoyLevelPpaMap)
	{
		Map<Integer,String> retValMap = new HashMap<Integer, String>();
		// Null, empty or all-blank input yields an empty map, so no level matches.
		if(currentTapjoyLevelPpaMap == null || currentTapjoyLevelPpaMap.trim().equals(""))
			return retValMap;
		
		// Comma separated pairs: level,ppa,level,ppa,...
		String levelPpaToken[] = currentTapjoyLevelPpaMap.split(",");
		
		// Tokens pair up as level then action: "3,a,7,b" gives {3=a, 7=b}; an odd trailing token
		// such as the 7 in "3,a,7" is ignored because the loop stops before i + 1 runs past the
		// end.
		for(int i = 0; i < levelPpaToken.length - 1; i += 2)
		{
			// Tokens are not trimmed, so "3, a" maps 3 to " a" and "3,a, 7,b" throws
			// NumberFormatException on " 7"; a repeated level keeps its last action.
			retValMap.put(Integer.parseInt(levelPpaToken[i]), levelPpaToken[i + 1]);
		}
		
		return retValMap;
	}
}
