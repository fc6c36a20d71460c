/*
 * Maps rows of the game_params table, each a string id with a text value, and copies selected rows
 * into static fields that the rest of the game reads. init() looks up each known key through
 * AssetHelper and, when a row exists, parses its text into the matching static field; a missing
 * row leaves the compiled default in place. The nested GameParam enum gives each key its lookup
 * name and lazily parses and caches int or float values. Because of that cache, clearGameParams()
 * has to run after the underlying rows change, or stale numbers keep being returned.
 * createSpeedUpCostResourceMap rebuilds the speed-up cost table from a comma-separated list of
 * key:cost pairs.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "game_params")
public class GameParameter extends VerifiableDaoEnabled<GameParameter, String> {

	/**
	 * Primary key, matched against the names produced by GameParam.getKey().
	 */
	@DatabaseField(id = true, columnName = "game_param_id")
	public String id;
	@DatabaseField
	public String unit;
	/**
	 * Stored as text for every parameter; readers parse it, so a malformed number throws
	 * NumberFormatException at the reader.
	 */
	@DatabaseField
	public String value;
	@DatabaseField
	public int version;
	
	/**
	 * Stays 0 until init parses a SALE_END_TIME row.
	 */
	public static long saleEndTime 			= 0; //in seconds since Jan 1, 1970 (UNIX epoch)
	/**
	 * 24*60*60 = 86400 seconds, one day.
	 */
	public static long saleProgressiveTimer = 24*60*60; //in seconds
	public static long reloadTimerInSecs = 5*60;//in seconds
	public static int sessionResumeThreshold = 2*60;//in secs
	public static float goldToResourceScalingConstant = 1.0f;
	/**
	 * Keyed by the first number of each pair in the payload, with the second number as the value;
	 * filled only by createSpeedUpCostResourceMap.
	 */
	public static HashMap<Float, Float> speedUpCostConversionMap = new HashMap<Float, Float>();
	/**
	 * Holds the same keys as the map, sorted ascending, so callers can walk the thresholds in
	 * order.
	 */
	public static ArrayList<Float> speedUpKeys = new ArrayList<Float>();
	public static int chatServerHistorySize = 10000;
	public static int chatWindowSize = 50;
	public static float armyReloadGoldScalingConstant = 100.0f;
	public static float armyReloadSteelFuelScalingConstant = 100.0f;
	public static boolean sendInstalledAppsFlag = true; 
	/**
	 * 24*60*60*30 = 2,592,000 seconds, well within int range.
	 */
	public static int sendInstalledAppsInterval = 24 * 60 * 60 * 30; // in second
	/**
	 * Fallback payload for init when no GOLD_SPEED_UP_COST_CONVERSION_MAP row exists; it parses
	 * into three pairs.
	 */
	public static String DEFAULT_SPEED_UP_COST_CONVERSION_MAP = "60:1,3600:40,86400:600";
	public static String minForceUpdateVersion = "1.1.8";
	public static String minOptionalUpdateVersion = "1.1.8";
	public static int gameplayNotificationMinTime = 60*60;
	public static int gameplayNotificationThrottlingVolume = 4;
	public static int gameplayNotificationThrottlingVelocity = 4 * 60 * 60;
	public static int gameReminderNotificationMinTime = 60*60;
	public static int gameReminderNotificationThrottlingVolume = 2;
	public static int gameReminderNotificationThrottlingVelocity = 4 * 60 * 60;
	public static int gameNotificationWindowStart = 10;
	public static int gameNotificationWindowClose = 22;
	public static int gameReminderNotificationMaxCount = 50;
	public static int maxNotificationDaily = 5;
	public static boolean pushNotificationFlag = true; 
	/**
	 * Null until init finds its row. The list comes from Arrays.asList, so it is fixed-size and
	 * adding to it throws UnsupportedOperationException.
	 */
	public static List<String> genericPopupCloseEvents; 
	public static List<String> genericPopupActivatedEvents;
	
	/**
	 * All lookups share one try block, so the first parse failure stops the rest: fields before it
	 * hold loaded values and fields after it keep their defaults.
	 */
	public static void init() {
		GameParameter gameParameter;
		try {
			gameParameter = AssetHelper.getGameParameter(GameParam.SALE_END_TIME.getKey());
			if(gameParameter != null) {
				// The pattern uses kk, hour 1 to 24, and parses in the device's default time zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd kk:mm:ss");
				// Single quotes around the stored text are stripped before parsing.
				Date d = simpleDateFormat.parse(gameParameter.value.replaceAll("'",""));
				// Milliseconds are divided by 1000 to give seconds; any sub-second part is
				// truncated.
				saleEndTime = d.getTime() / 1000;
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.SALE_PROGRESSIVE_TIMER.getKey());
			if(gameParameter != null) {
				saleProgressiveTimer = Long.parseLong(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.MARKET_ITEM_VISIBLITY_LEVEL.getKey());
			if(gameParameter != null) {
				// Writes into Config, not into a field of this class.
				Config.MARKET_ASSET_VISIBILITY_LEVEL = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GENERIC_CLOSE_EVENT_POPUPS.getKey());
			if(gameParameter != null) {
				// Splits on bare commas without trimming, so "a, b" yields " b" with a leading
				// space.
				genericPopupCloseEvents = Arrays.asList(gameParameter.value.split(","));
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GENERIC_SHOWN_EVENT_POPUPS.getKey());
			if(gameParameter != null) {
				genericPopupActivatedEvents = Arrays.asList(gameParameter.value.split(","));
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_RELOAD_POPUP_TIMEOUT.getKey());
			if(gameParameter != null) {
				reloadTimerInSecs = Long.parseLong(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.RESUME_SESSION_THRESHOLD.getKey());
			if(gameParameter != null) {
				sessionResumeThreshold = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.CHAT_SERVER_HISTORY_SIZE.getKey());
			if(gameParameter != null) {
				chatServerHistorySize = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.CHAT_WINDOW_SIZE.getKey());
			if(gameParameter != null) {
				chatWindowSize = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_UPDATE_FORCE_MIN_VERSION.getKey());
			if(gameParameter != null) {
				minForceUpdateVersion = gameParameter.value;
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_UPDATE_OPTIONAL_MIN_VERSION.getKey());
			if(gameParameter != null) {
				minOptionalUpdateVersion = gameParameter.value;
			}
			
			// The only key with an explicit fallback, so the cost map is filled even when no row
			// exists, as long as init reaches this step.
			gameParameter = AssetHelper.getGameParameter(GameParam.GOLD_SPEED_UP_COST_CONVERSION_MAP.getKey());
			if(gameParameter != null) {
				createSpeedUpCostResourceMap(gameParameter.value);
			} else {
				createSpeedUpCostResourceMap(DEFAULT_SPEED_UP_COST_CONVERSION_MAP);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GOLD_TO_RESOURCE_SCALING_CONSTANT.getKey());
			if(gameParameter != null) {
				goldToResourceScalingConstant = Float.parseFloat(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.SEND_INSTALLED_APPS_FLAG.getKey());
			if(gameParameter != null) {
				// Any value other than "true", in any letter case, sets the flag to false,
				// including "1" or "yes".
				if(gameParameter.value.equalsIgnoreCase("true")) {
					sendInstalledAppsFlag = true;
				} else {
					sendInstalledAppsFlag = false;
				}
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.SEND_INSTALLED_APPS_INTERVAL.getKey());
			if(gameParameter != null) {
				sendInstalledAppsInterval = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.ARMY_RELOAD_GOLD_SCALING_CONSTANT.getKey());
			if(gameParameter != null) {
				armyReloadGoldScalingConstant = Float.parseFloat(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.ARMY_RELOAD_STEEL_FUEL_SCALING_CONSTANT.getKey());
			if(gameParameter != null) {
				armyReloadSteelFuelScalingConstant = Float.parseFloat(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.NOTIFICATION_WINDOW_START_TIME.getKey());
			if(gameParameter != null) {
				gameNotificationWindowStart = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.NOTIFICATION_WINDOW_CLOSE_TIME.getKey());
			if(gameParameter != null) {
				gameNotificationWindowClose = Integer.parseInt(gameParameter.value);
			}

			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_PLAY_NOTIFICATION_MIN_TIME.getKey());
			if(gameParameter != null) {
				gameplayNotificationMinTime = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_PLAY_NOTIFICATION_THROTTLING_VELOCITY.getKey());
			if(gameParameter != null) {
				gameplayNotificationThrottlingVelocity = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_PLAY_NOTIFICATION_THROTTLING_VOLUME.getKey());
			if(gameParameter != null) {
				gameplayNotificationThrottlingVolume = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_REMINDER_NOTIFICATION_MIN_TIME.getKey());
			if(gameParameter != null) {
				gameReminderNotificationMinTime = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_REMINDER_NOTIFICATION_THROTTLING_VELOCITY.getKey());
			if(gameParameter != null) {
				gameReminderNotificationThrottlingVelocity = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_REMINDER_NOTIFICATION_THROTTLING_VOLUME.getKey());
			if(gameParameter != null) {
				gameReminderNotificationThrottlingVolume = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.GAME_REMINDER_NOTIFICATION_MAX_COUNT.getKey());
			if(gameParameter != null) {
				gameReminderNotificationMaxCount = Integer.parseInt(gameParameter.value);
			}
			
			gameParameter = AssetHelper.getGameParameter(GameParam.MAX_NOTIFICATION_DAILY.getKey());
			if(gameParameter != null) {
				maxNotificationDaily = Integer.parseInt(gameParameter.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears both collections first, then fills them. For example, "60:1,3600:40" gives the map
	 * {60.0=1.0, 3600.0=40.0} and keys [60.0, 3600.0]. An entry without a colon throws
	 * ArrayIndexOutOfBoundsException after the earlier entries were already added. A repeated key
	 * keeps its last value in the map but appears twice in speedUpKeys.
	 */
	public static void createSpeedUpCostResourceMap(String payload) {
		speedUpCostConversionMap.clear();
		speedUpKeys.clear();
		String[] mapvalues;
		List<String> mapDetails;
		mapDetails = Arrays.asList(payload.split(","));
		for (String s: mapDetails) {
			mapvalues = s.split(":");
			speedUpCostConversionMap.put(Float.parseFloat(mapvalues[0]),Float.parseFloat(mapvalues[1]));
			speedUpKeys.add(Float.parseFloat(mapvalues[0]));
		}
		// Sorting makes the order of pairs in the payload irrelevant to speedUpKeys.
		Collections.sort(speedUpKeys);
	}
	
	/**
	 * Enum constants are single shared instances, so their cached values are shared by every
	 * caller until clearData runs.
	 */
	public static enum GameParam {
		SALE_END_TIME,
		SALE_PROGRESSIVE_TIMER,
		MARKET_ITEM_VISIBLITY_LEVEL,
		PREVIOUS_SALE_POPUP_TIME,
		PROMO_INITIAL_LEVEL,
		PROMO_INCREMENTAL_TIME,
		GLOBAL_LE_QUESTS_DELTA_END_TIME,
		ALLIANCE_MEMBER_KICK_DURATION,
		ALLIANCE_REJOIN_DURATION,
		SPEED_UP_PER_HOUR_COST,
		SPEED_UP_PER_MIN_COST,
		SPEED_UP_MINIMUM_COST,
		TIME_REPAIR_PER_HEALTH,
		MIN_RESOURCE_TO_SHOW_COLLECT_POPUP,
		INITIAL_STEEL_MAX_LIMIT,
		INITIAL_FUEL_MAX_LIMIT,
		ENEMY_ATTACK_BLINK_TIMER_THRESHOLD,
		INITIAL_SUPPLY_MAX_LIMIT,
		INCLUDE_UNIT_HEALTH,
		BONUS_MULTIPLIER,
		REQUEST_UNITS_TIMEOUT,
		GENERIC_CLOSE_EVENT_POPUPS,
		GENERIC_SHOWN_EVENT_POPUPS,
		GAME_RELOAD_POPUP_TIMEOUT,
		IN_GAME_RELOAD_POPUP_TIMEOUT,
		RESUME_SESSION_THRESHOLD,
		MIN_HQ_LEVEL_TO_CREATE_ALLIANCE,
		WALL_SHOWDAMAGE_PROB,
		SPEED_UP_PER_DAY_COST,
		PLAYER_NAME_CHANGE_COUNT_THRESHOLD,
		PLAYER_NAME_CHANGE_COST,
		MIN_LEVEL_TO_SHOW_STARTER_PACK,
		NEW_MIN_LEVEL_TO_SHOW_STARTER_PACK,
		GOLD_TO_RESOURCE_PER_HUNDRED_COST,
		GOLD_TO_RESOURCE_PER_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_TEN_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_HUNDRED_THOUSAND_COST,
		GOLD_TO_RESOURCE_PER_MILLION_COST,
		GOLD_TO_RESOURCE_PER_UNIT_COST,
		MINIMUM_GOLD_COST_FOR_RESOURCE_CONVERSION,
		WIN_PERCENTAGE,
		DEBRIS_GENERATION_INTERVAL,
		DEBRIS_MAX_PERCENTAGE,
		DEBRIS_BATCH_SIZE,
		DEBRIS_MAX_COUNT,
		CHAT_SERVER_HISTORY_SIZE,
		CHAT_WINDOW_SIZE,
		GAME_UPDATE_FORCE_MIN_VERSION,
		PERCENTAGE_ATTACK_FUEL_COST,
		PERCENTAGE_ATTACK_STEEL_COST,
		SHOW_BUNDLE_PACK_AGAIN_DURATION,
		THRESHOLD_SPEED_COST_TO_CONFIRM_POPUP,
		GOLD_SPEED_UP_COST_CONVERSION_MAP,
		GOLD_TO_RESOURCE_SCALING_CONSTANT,
		GAME_UPDATE_OPTIONAL_MIN_VERSION,
		SEND_INSTALLED_APPS_FLAG,
		SEND_INSTALLED_APPS_INTERVAL,
		PERCENTAGE_CANCEL_UPGRADE_COST,
		SQUAD_ATTACK_LEVEL,
		ARMY_RELOAD_GOLD_SCALING_CONSTANT,
		ARMY_RELOAD_STEEL_FUEL_SCALING_CONSTANT,
		FUEL_LOOT_LIMIT,
		STEEL_LOOT_LIMIT,
		MIN_LE_USER_LEVEL,
		LE_CHALLENGE_TILE,
		CURRENT_LE_QUEST_ID, 
		MAX_NOTIFICATION_DAILY,
		GAME_PLAY_NOTIFICATION_MIN_TIME,
		GAME_PLAY_NOTIFICATION_THROTTLING_VOLUME,
		GAME_PLAY_NOTIFICATION_THROTTLING_VELOCITY,
		GAME_REMINDER_NOTIFICATION_MIN_TIME,
		GAME_REMINDER_NOTIFICATION_THROTTLING_VOLUME,
		GAME_REMINDER_NOTIFICATION_THROTTLING_VELOCITY,
		NOTIFICATION_WINDOW_START_TIME,
		NOTIFICATION_WINDOW_CLOSE_TIME,
		PUSH_NOTIFICATION_FLAG,
		GAME_REMINDER_NOTIFICATION_MAX_COUNT,
		CHAT_BAN_DURATION,
		ALLIANCE_JOIN_COOL_DOWN_DURATION,
		CURRENT_STARTER_PACK_PLAN_ID,
		ALTERNATE_STARTER_PACK_PLAN_ID,
		BUNDLE_PACK_PLAN_ID,
		LE_FREE_MISSION,
		CHAT_COOLDOWN_TIMER,
		SALE_POPUP_FREQUENCY,
		ENABLE_GOOGLE_PLAY_SERVICES,
		SHOW_GOOGLE_SIGN_IN_POPUP,
		CHARGE_DECAY_INTERVAL,
		CHARGE_TIME,
		CHARGE_DECAY_UNIT,
		CHARGE_OVERCHARGE, 
		CURRENT_PROJECT_ID, 
		ENABLE_USER_OFFLINE_EVENT,
		ENABLE_SERVER_SYNC_ON_END_ATTACK,
		LOOTDROP_PROBABILITY,
		LOOTDROP_COMMON,
		LOOTDROP_RARE,
		LOOTDROP_MAX_ITEMS,
		MAX_UNIT_SUPPLY,
		DELETE_EXTRA_ASSETS,
		ONLY_SHOW_ENEMY_ATTACK_ENTRIES,
		NEW_DEAD_UNIT_IMPLEMENTATION,
		ENF_UNITS_MAP,
		ENF_LOOT_LIMIT,
		ENF_LOOT_MIN,
		ENF_MEDAL_LIMIT,
		ENF_MEDAL_MIN,
		ENF_MAX_ATTACKS,
		ENF_USER_RESET_TIME,
		BOSS_RAID_PROBABILITY, 
		BOSS_RAID_WAR_THRESHOLD,
		BOSS_RAID_WAR_TIME,
		BOSS_RAID_WAR_COOL_OFF_PERIOD,
		BOSS_RAID_WIN_PERCENTAGE,
		BOSS_RAID_WAR_RESET_TIME,
		BOSS_RAID_CURRENT_MAP, 
		BOSS_RAID_MAX_LEVEL,
		BOSS_RAID_CAP_SUPPLY_OF_COMBAT_UNIT,
		BOSS_RAID_ENERGY_COST,
		BOSS_BDP_OTHERS,
		BOSS_MIN_DAMAGE_PVP,
		BOSS_RAID_TILE,
		AW_ALLIANCE_BONUS_DONATION_SCALING_CONSTANT,
		AW_MAX_ALLIANCE_BONUS_DONATION,
		AW_VICTORY_POINTS_MAX,
		AW_VICTORY_POINTS_MIN,
		AW_VICTORY_POINTS_PERCENT_PER_POWER,
		AW_VICTORY_POINTS_PER_KILLING_STREAK,
		AW_POWER_LOSS_MAX_PER_BATTLE_WON,
		AW_POWER_LOSS_MIN_PER_BATTLE_WON,
		AW_POWER_LOSS_MAX_PER_BATTLE_LOST,
		AW_POWER_LOSS_MIN_PER_BATTLE_LOST,
		AW_POWER_PERCENTAGE_LOSS_MAX_PER_BATTLE_WON,
		AW_POWER_PERCENTAGE_LOSS_MIN_PER_BATTLE_WON,
		AW_POWER_PERCENTAGE_LOSS_MAX_PER_BATTLE_LOST,
		AW_POWER_PERCENTAGE_LOSS_MIN_PER_BATTLE_LOST,
		AW_CHICKLET_REFILL_COUNT,
		AW_REFILL_ENERGY_COST,
		AW_CHICKLET_UPDATE_TIME,
		AW_DEFAULT_CHICKLETS,
		AW_SUBWAR_REWARDS,
		AW_WAR_REWARDS_SIZE,
		AW_CURRENT_MAP,
		CHARGE_MAX,
		SECURITY_V2_ENABLED, 
		SHIELD_COOLDOWN_FACTOR, 
		AW_MIN_MEMBERS_TO_DECLARE_WAR, 
		AW_WAR_CONSOLATION_REWARDS,
		AW_MIN_CLEARANCE_RANK,
		IS_SERVER_DOWN, 
		RATING_LIMIT, 
		RATING_ACTIVATED, 
		BUBBLE_NOTIFICATION_ACTIVE,
		AW_VICTORY_POINTS_BONUS,
		AW_VICTORY_POINTS_PERCENT_PER_LEVEL,
		UNIT_REPAIR_DISCOUNT,
		BOSS_CHICKLET_UPDATE_TIME, 
		FORTIFICATION_ATTACK_BATTLE_POWER, 
		CURRENT_FORTIFICATION_PROJECT,
		AW_FORTIFICATION_PROJECT_SHIELD_MAP;
		
		private GameParameter param = null;
		/**
		 * Null means not parsed yet; once set, the value is returned without looking the row up
		 * again.
		 */
		private Float floatValue;
		private Integer intValue;

		public String getKey() {
			// The row id is derived from the constant name through Utility.toLowerCase.
			return Utility.toLowerCase(this.name());
		}
		
		/**
		 * Re-queries on every call and returns null when no row exists; only the parsed numbers
		 * are cached.
		 */
		public String getValue() {
			param = AssetHelper.getGameParameter(getKey());
			return param != null ? param.value : null;
		}
		
		// Looks up the prefixed key first and falls back to the plain key.
		public String getValue(String prefix) {
			// Tries the key prefix + "_" + key first, then falls back to the plain key.
			param = AssetHelper.getGameParameter(Utility.toLowerCase(prefix)+"_"+getKey());
			if(param == null) {
				param = AssetHelper.getGameParameter(getKey());
				return param != null ? param.value : null;
			} else {
				// param is non-null in this branch, so its value is returned.
				return param != null ? param.value : null;
			}
		}
		
		/**
		 * When no row exists, getValue returns null and Integer.parseInt throws
		 * NumberFormatException. Nothing is cached in that case, so the next call queries again.
		 */
		public int getIntValue() {
			if(intValue == null) {
				intValue = Integer.parseInt(getValue());
			}
			return intValue;
		}
		
		/**
		 * Any exception yields defaultValue. The default is not cached, so a missing row is looked
		 * up again on every call.
		 */
		public int getIntValue(int defaultValue)  {
			int result = defaultValue;
			try {
				result = getIntValue();
			}catch (Exception e) {
				return defaultValue;
			}
			return result;
		}
		
		/**
		 * Float.parseFloat throws NullPointerException when no row exists; nothing is cached then.
		 */
		public float getFloatValue() {
			if(floatValue == null) {
				floatValue = Float.parseFloat(getValue());
			}
			return floatValue;
		}
		
		/**
		 * defaultValue is unboxed on return, so passing null throws NullPointerException when
		 * parsing fails.
		 */
		public float getFloatValue(Float defaultValue)  {
			float result;
			try {
				result = getFloatValue();
			}catch (Exception e) {
				return defaultValue;
			}
			return result;
		}
		
		/**
		 * Resets all three cached fields, so the next getter call reads the row again.
		 */
		public void clearData() {
			floatValue = null;
			param = null;
			intValue = null;
		}
	};
	
	/**
	 * Resets the cache of every GameParam constant. It does not reset the static fields that init
	 * filled; those change only when init runs again.
	 */
	public static void clearGameParams() {
		for (GameParam gameParam : GameParam.values()) {
			gameParam.clearData();
		}
	}

	public GameParameter() {
		
	}
	
	/**
	 * unit stays null and version stays 0.
	 */
	public GameParameter(final String id, final String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * Concatenates id, value and unit in that order; a null field appears as the text "null", so a
	 * change to any of the three changes the string.
	 */
	@Override
	public String getMD5HashString() {
		return id + value + unit; 
	}
}
