/*
 * Holds the backend's environment-wide settings, which are static fields that the rest of the
 * client reads directly. When the class loads, its field initializers and static block run in
 * source order. The chosen IntegratedServer decides the base URL, the asset host, the log level
 * and the Config.DISABLE_DM flag. The ServerUrl enum stores only endpoint paths with the locale
 * extension and joins them to SERVER_BASE_URL at each call. Because of that, a later change of
 * base or locale (resetServerUrls, updateBackEndServerUrls) reaches URLs built afterwards.
 */
package com.draviria.animaltown.backend;

import com.draviria.Log.LOG_LEVEL;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ServerConfig
{
	public static final String BACKEND_TAG = "AT_BACKEND";
    public static final boolean DEBUG_MODE = true;

	/**
	 * The static block reads this once, when the class loads, to build the URLs and set the
	 * logging. isProduction reads it at every call, so a later change affects only that check and
	 * not URLs already built.
	 */
	public static IntegratedServer usedServer = IntegratedServer.QA;
	
	/**
	 * This starting value is always overwritten by the static block below, because every branch
	 * there assigns the base URL.
	 */
	public static String SERVER_BASE_URL = "http://qa3.gamestudio.example/g10/index.php/";
	
	/**
	 * This is built from the starting base before the static block runs. The block then rebuilds
	 * it from the chosen base, and that rebuilt value has no locale extension.
	 */
	public static  String EVENTS_SERVER_URL = SERVER_BASE_URL+"/clientevents?"+Config.getLocaleExt();
	
	public static final String SERVER_NON_LIVE_URL = "http://qa3.gamestudio.example/";
	/**
	 * getVersion is called during field initialization, so Config.isAmazon must already give its
	 * final answer when this class loads.
	 */
	public static final String SERVER_LIVE_URL = "http://" + getVersion() + "-live.gamestudio.example";
	
	public static final String SERVER_STAGE_URL = "http://" + getVersion() + "-stage.gamestudio.example";
	
	/**
	 * The static block replaces this only for PROD and PROD_NO_BI; every other environment keeps
	 * this value.
	 */
	public static String ASSET_SERVER_URL = "http://static-origin-qa01.gamestudio.example/g10qa/assets/";
	public static String ASSET_BACKUP_SERVER_URL = "http://static-origin-qa01.gamestudio.example/g10qa/assets/";
	
	public static final boolean SHOW_CONNECTION_ERROR_POPUP = true;

	public static enum IntegratedServer
	{
		QA,
		DEV,
		CMS,
		LOCAL,
		PROD_NO_BI,
		STAGE,
		STAGE_NO_BI,
		PROD;
		
		/**
		 * Matches the name case-insensitively by upper-casing it before valueOf. An unknown name
		 * prints the exception and falls back to QA instead of failing.
		 */
		public static IntegratedServer getValue(String server)
		{
			IntegratedServer value = QA;
			try
			{
				value = valueOf(Utility.toUpperCase(server));
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			return value;
		}
	};

	/**
	 * Both production variants count as production, whether or not the BI suffix is present.
	 */
	public static boolean isProduction()
	{
		return (usedServer == IntegratedServer.PROD || usedServer == IntegratedServer.PROD_NO_BI);
	}

	public static String getVersion()
	{
		return (Config.isAmazon() ? "g100010" : "g10");

	}

	/**
	 * Builds the base from the environment name. For QA it is the shared non-live host plus the
	 * version. For DEV it is that host, then "dev-", then the version (CMS gives "cms-"), because
	 * name() is lower-cased. Stage and prod use their own host, then "/", then the version. LOCAL
	 * matches no branch and yields just "/".
	 */
	public static String genServerUrl(IntegratedServer usedServer)
	{
		String res = "";
		if (usedServer == IntegratedServer.QA || usedServer == IntegratedServer.DEV || usedServer == IntegratedServer.CMS)
		{
			res += "http://qa3.gamestudio.example/";
			String urlExt = (usedServer == IntegratedServer.QA ? "" : usedServer.name().toLowerCase() + "-") + getVersion();
			res += urlExt;
		} else if(usedServer == IntegratedServer.STAGE || usedServer == IntegratedServer.STAGE_NO_BI){
			// STAGE_NO_BI reaches the same stage host on port 82, while STAGE uses the default
			// port.
			res += SERVER_STAGE_URL + (usedServer == IntegratedServer.STAGE ? "" : ":82") +"/" + getVersion();
		} else if (usedServer == IntegratedServer.PROD || usedServer == IntegratedServer.PROD_NO_BI)
		{
			res += SERVER_LIVE_URL + "/" + getVersion();
		}
		// Every result ends with a slash, which is why paths joined later can produce a double
		// slash.
		res += "/";
		return res;
	}
	
	
	 /**
	  * Runs after the fields above it are set and before the fields below it. So REQUEST_UNIT_URL
	  * and the fields that follow see the base URL chosen here.
	  */
	 static
	{
		 if (usedServer == IntegratedServer.CMS)
		 {
			// CMS uses a fixed base instead of genServerUrl and leaves the log level unchanged.
			SERVER_BASE_URL = "http://qa3.gamestudio.example/g10-cms/";
			Config.DISABLE_DM = false;
		}
		else if(usedServer == IntegratedServer.DEV)
		{
			SERVER_BASE_URL = genServerUrl(usedServer);
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
		}
		else if(usedServer == IntegratedServer.QA)
		{
			SERVER_BASE_URL = genServerUrl(usedServer);
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
		}
		else if (usedServer == IntegratedServer.STAGE || usedServer == IntegratedServer.STAGE_NO_BI)
		{
			SERVER_BASE_URL = genServerUrl(usedServer);
			Config.DISABLE_DM = false;
		}
		else if (usedServer == IntegratedServer.LOCAL) {
			SERVER_BASE_URL = "http://mwdev.example/mw-infra/index.php/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL1;
			Config.DISABLE_DM = true;
		}
		else if (usedServer == IntegratedServer.PROD)
		{
			SERVER_BASE_URL = genServerUrl(usedServer);
			ASSET_SERVER_URL = "http://cdn.gamestudio.example/g10/assets/";
			Config.common_app_code_log_lvl = LOG_LEVEL.LOG_LVL2;
			Config.DISABLE_DM = false;
		}
		else if (usedServer == IntegratedServer.PROD_NO_BI)
		{
			SERVER_BASE_URL = genServerUrl(usedServer);
			ASSET_SERVER_URL = "http://cdn.gamestudio.example/g10/assets/";
			Config.DISABLE_DM = false;
		}
		else
		{
			// Every enum constant has a branch above, so this branch is reached only when
			// usedServer is null.
			SERVER_BASE_URL = SERVER_LIVE_URL + "/intl-at/";
		}
		// This replaces the earlier value and drops the locale extension.
		EVENTS_SERVER_URL = SERVER_BASE_URL+"/clientevents?";

	}

	//****************************for Persistent Database *************************************************
	public static boolean COPY_DATABASE_TO_SDCARD = false;
	public static boolean LOAD_DB_LOCAL = true;
	public static boolean PACK_ALL_DATABASES = false;
	public static String[] DATABASES_TO_BE_PACKED = {"en","de","fr","es","ja","ko","ru"};
	public static int databasesPacked = 0;
	//****************************** For JSON data **************************************************
	public static boolean LOAD_DB_FROM_JSON = false;
	public static String LOCAL_JSON_FILE = "data/db_070212.json";
	//****************************** Block/Unblock sync with server ***********************************
	public static  boolean UPDATE_MARKET = true;
	/**
	 * This copies UPDATE_MARKET once, when the class loads. A later change to UPDATE_MARKET does
	 * not carry over here.
	 */
	public static boolean SEND_ACTION_TO_SERVER = UPDATE_MARKET;

	public static boolean CHECK_INCONSTENT_DATA = true;
	
	public static boolean BATCHING_ENABLED = true;
	// ---------------------------------------------------------------------------------------
	//															Server Urls 
	//----------------------------------------------------------------------------------------	
	
	public static enum ServerUrl
	{
		MARKET_UPDATE_URL("/diff?"), 
		RESOURCE_UPDATE_URL("/diff/resources?"), 
		SEND_ABS_RESOURCES_TO_SERVER_URL("/resources/set_resources?"),
		INVEST_RESOURCES("/resources/invest?"),
		COLLECT_RESOURCES("/resources/collect?"),
		NEW_USER_ID_URL("/users/new?"), 
		BATCH_REQUESTS_URL("/batch/process?"), 
		
		ADD_ASSET_URL("/assets/add?"), 
		PURCHASE_ASSET_URL("/assets/purchase?"), 
		UPDATE_ASSET_URL("/assets/update?"),
		UPDATE_ASSET_ACTIVITY_URL("/assets/update_activity?"),
		CANCEL_ASSET_ACTIVITY_URL("/assets/cancel_activity?"),
		DRAG_ASSET_URL("/assets/bulk_drag?"), 
		SELL_ASSET_URL("/assets/sell?"), 
		FLIP_ASSET_URL("/assets/flip?"), 
		BULK_FLIP_ASSET_URL("/assets/bulk_flip?"),
		DELETE_ASSET_URL("/assets/delete?"), 
		BULK_DELETE_ASSET_URL("/assets/bulk_delete?"), 
		
		TRAIN_ASSET_URL("/assets/train?"),
		RESEARCH_ACTOR_LEVEL_ASSET_URL("/assets/levelup_researched_actors?"),
		CANCEL_TRAIN_ASSET_URL("/assets/cancel_train?"),
		ADD_HAPPINESS_ASSET_URL("/assets/add_happiness?"),
		
		SPEED_UP_ASSET_URL("/assets/speed_up?"), 
		
		PURCHASE_PLAN_URL("/plans/purchase?"),
		PURCHASE_PLAN_FAILURE_URL("/plans/failure?"),
		
		
		QUEST_TASK_UPDATE_URL("/questtasks/progress?"), 
		QUEST_TASK_SKIP_URL("/questtasks/skip?"), 
		QUEST_UPDATE_URL("/quests/progress_complete?"), 
		QUEST_SKIP_URL("/quests/skip?"), 
		QUEST_PRE_ACTIVATE_URL("/quests/pre_activate?"),
		QUEST_EXPRIY_RESTORE_URL("/quests/restore?"),
		
		DAILY_BONUS_UPDATE_URL("/dailybonuses/update?"), 
		DAILY_BONUS_REWARD_COLLECT_URL("/dailybonuses/reward_collected?"),
		DAILY_BONUS_REWARD_WIN_URL("/dailybonuses/reward_win?"),
		
		PURCHASE_ANIMAL_HELPER_URL("/animalhelpers/purchase?"),
		ADD_ANIMAL_HELPER_URL("/animalhelpers/add?"),
		MOVE_ANIMAL_HELPER_URL("/animalhelpers/move?"),
		ACT_ANIMAL_HELPER_URL("/animalhelpers/act?"),
		FINISH_ACT_ANIMAL_HELPER_URL("/animalhelpers/finish_act?"),
		
		
		UPDATE_LEVEL_URL("/levels/update_level_string?"),
		
		UNLOCKED_CITIZEN_URL("/animalcitizens/unlocked?"),
		
		COLLECTABLE_UPDATE_URL("/collectables/update?"),
		JAM_POPUP_URL("/jam/popup?"),
		EXPANSION_URL("/assets/expansion?"),
		NEW_ATTACK_LOG("/attacklogs/new?"),
		
		SAVE_HEALTH_URL("/resources/save_health?"),
		SAVE_BASENAME_URL("/users/update_basename?"),
		GIVE_PROTECTION_URL("/users/give_protection?"),
		REMOVE_PROTECTION_URL("/users/remove_protection?"),
		COLLECT_RESOURCE_URL("/assets/collect_resource?"),
		RESUME_ASSET_ACTIVITY_URL("/assets/resume_activity?"),
		PING_SERVER_URL("/users/update_status?"),
		RESOURCE_LOOT_URL("/resources/loot?"),
		RESOURCE_PURCHASE_URL("/resources/purchase?"),
		SAVE_PROPERTY_URL("/assetproperties/update?"),
		
		ALLIANCE_CREATE_URL("/alliances/create?"),
		ALLIANCE_UPDATE_URL("/alliances/update?"),

		ALLIANCE_LEAVE_URL("/alliances/leave?"),
		SEND_MESSAGE_URL("/messages/create?"),
		ALLIANCE_JOIN_URL("/alliances/join?"),
		ALLIANCE_REFRESH_URL("/alliances/refresh?"),
		ALLIANCE_REQUEST_URL("/alliances/request_logs?"),
		ALLIANCE_INFO_URL("/alliances/alliance_info?"),
		ALLIANCE_REMOVE_MEMBER_URL("/alliances/remove_member?"),
		ALLIANCE_LIST_ALLIANCES_URL("/alliances/list_alliances?"),
		ALLIANCE_SEARCH_ALLIANCES_URL("/alliances/search_alliances?"),
		ALLIANCE_UPDATE_REQUEST_URL("/alliances/update_request?"),
		ALLIANCE_START_RAID_URL("/alliances/raid_start?"),
		ALLIANCE_END_RAID_URL("/alliances/raid_end?"),
		ALLIANCE_TOURNAMENT_REWARDS_URL("/alliances/rewards?"),
		ALLIANCE_PROPERTIES_URL("/alliances/open_properties?"),
		ALLIANCE_PROJECTS_URL("/alliances/open_projects?"),
		
		USER_DIFF_URL("/diff"),
		SPEED_UP_UNITS("/assets/speedup_unit_bi?"),
		ACRA_LOGGER_URL("/logger/log?"),
		USER_GCM_REGISTER("/gcm/save_registration_id?"),
		GET_MESSAGES_URL("/messages/latest?"),
		REQUEST_UNIT_URL("/unitrequests/create?"),
		SHARE_UNIT_URL("/unitrequests/share?"),
		DEPLOY_UNITS_URL("/unitrequests/accept_request?"),
		FETCH_LEADERBOARD_URL("/leaderboards?"),
		FETCH_TOURNAMENT_LEADERBOARD_URL("/leaderboards/tournament?"),
		
		SHARED_UNIT_REQUEST("/unitrequests/get_shared_requests?"),
		PENDING_UNIT_REQUESTS("/unitrequests/get_pending_requests?"),
		
		UPGRADE_ASSET_URL("/assets/upgrade?"),
		SKIP_ENEMY("/users/skip_enemy?"),
		
		ASSET_REPAIR("/assets/repair?"),
		ASSET_UNLOCK_SKIN("/assets/unlock_skin?"),
		VALIDATE_TEXT_URL("/profanity?"),
		ADD_INBOX_REWARD("/inbox/add_reward?"),
		INBOX_REWARDS_URL("inbox/accept_reward?"),
		UNLOCK_MISSION_URL("users/unlock_mission?"),
		MUTE_USER_URL("users/mute_user?"),
		SYNC_URL("users/sync?"),

		PROJECTS_DONATE_RESOURCE("/projects/donate_resource?"),
		PROJECTS_DONATE_RESOURCE_FORTIFICATION("/projects/donate_resource_fortification?"),
		PROJECTS_START("/projects/start?"),
		PROJECTS_FORTIFICATION_UPDATE("/projects/fortificaton_update?"),
		UPDATE_USER_CHARGE("/assets/update_user_charge?"),
		
		APPLY_SKIN_BOOST_URL("/assets/apply_skin_boost?"),
		ALLIANCE_CHECKIN_URL("/alliances/alliance_check_in?"),
		
		AW_UPDATE_USER_POWER("/userpowers/update?"),
		AW_FETCH_ENEMY_STAT("/alliancewars/enemy_stat?"),
		AW_DECLARE_WAR("/alliancewars/declare_war?"),
		AW_CURRENT_WAR_LEADERBOARD("/leaderboards/open_aw_current?"),
		AW_BATTLE_INFO("/alliancewars/open_battle_info?"),
		AW_BATTLE_END("/alliancewars/battle_end?"),
		AW_FETCH_UPDATE_ALLIANCE_STAT("/projects/fortificaton_update_fetch_alliances?"),
		SECURITY_KEY_VERIFY_URL("/users/open_security_key_verify?"),
		
		BOSS_RAID_LEADERBOARD("/leaderboards/open_boss_leaderboard?"),
		BOSS_RAID_USER_UPDATE("/bossraids/update?"),
		;
		
		private String url;
		
		private static HashMap<String, ServerUrl> serverUrlMap = new HashMap<String, ServerConfig.ServerUrl>();
		/**
		 * This is filled by the enum's static block, which runs after every constant has been
		 * constructed. It is the set that resetServerUrls walks.
		 */
		private static HashSet<ServerUrl> serverUrlSet = new HashSet<ServerConfig.ServerUrl>();
		static {
			for(ServerUrl surl : ServerUrl.values())
				serverUrlSet.add(surl);
		}
		/**
		 * Stores the path with the current locale extension appended, except for "/diff" and
		 * "/batch/process?", which stay bare. MARKET_UPDATE_URL ("/diff?") does not match the
		 * exact string "/diff", so it still gets the extension.
		 */
		private ServerUrl(String url)
		{
			if(url.equalsIgnoreCase("/diff") || url.equalsIgnoreCase("/batch/process?")){
				this.url = url;
			}else{
				this.url = url + Config.getLocaleExt();
			}
		}
		
		public String getURL()
		{
			// Reads SERVER_BASE_URL at each call, so a base change made after loading is picked up
			// here.
			return SERVER_BASE_URL+url;
		}
		
		/**
		 * The arguments are read as key, value pairs and appended as "&key=value". Callers pass an
		 * even count. A single argument is ignored because of the length check, and each value is
		 * converted with toString.
		 */
		public String getURL(Object... args)
		{
			String str = getURL();
			if(args.length > 1)
			{
				for(int i = 0; i < args.length; i+=2)
				{
					str += "&"+args[i].toString()+"="+args[i+1].toString(); 
				}
			}
			return str;
		}
		@Override
		public String toString()
		{
			return getURL();
		}
		
		/**
		 * Rewrites the locale_code parameter from Config.OLD_LOCALE to Config.LOCALE in every
		 * stored path. Run it after the locale changes, because getURL only joins stored paths.
		 * replaceAll treats its first argument as a regular expression.
		 */
		public static void resetServerUrls()
		{
			for(Iterator itr = serverUrlSet.iterator(); itr.hasNext();)
			{
				ServerUrl serverUrl = (ServerUrl)itr.next();
				serverUrl.url = serverUrl.url.replaceAll("locale_code="+Config.OLD_LOCALE, "locale_code="+Config.LOCALE);
			}
		}
	}
	
	/**
	 * Recomputes only the events URL from the current base. The unit-request string fields below
	 * are not refreshed here.
	 */
	public static void updateBackEndServerUrls()
	{
		EVENTS_SERVER_URL = SERVER_BASE_URL+"/clientevents?";
	}
	
	/**
	 * Both flags must be true, and they can be changed independently after the class loads.
	 */
	public static boolean isServerUp() {
		return UPDATE_MARKET && SEND_ACTION_TO_SERVER;
	}
	
	/**
	 * These are built once from the base set by the static block above. Unlike ServerUrl entries,
	 * they carry no locale extension and do not follow later base changes.
	 */
	public static String REQUEST_UNIT_URL = SERVER_BASE_URL+"/unitrequests/create?";
	public static String SHARE_UNIT_URL = SERVER_BASE_URL+"/unitrequests/share?";
	public static String DEPLOY_UNITS_URL = SERVER_BASE_URL+"/unitrequests/accept_request?";
	
	public static String REDIS_SERVER = "vmhost01-dal05.gamestudio.example";
	public static int REDIS_PORT = 6379;
	
	public static boolean enableServerCalls = true;
	



}
