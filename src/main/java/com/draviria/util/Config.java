/*
 * Holds process-wide settings as public static fields, most of them mutable, along with constant
 * keys and two enums for app store and run mode. Fields without an initializer stay null or zero
 * until some code assigns them, so readers must not assume they are set.
 */
package com.draviria.util;

import com.draviria.db.IGame;
import com.draviria.services.IDownloadListener;

import java.util.Map;

public class Config {
	/**
	 * Defaults to GOOGLE; EAPPSTORE_BUILD.getValue turns a store name into a matching value.
	 */
	public static Config.EAPPSTORE_BUILD APPSTORE_BUILDTYPE = Config.EAPPSTORE_BUILD.GOOGLE;
	
	public static final String SEND_AD_HIDE_EVENT = "xpromo_send_ad_hide_event";
	public static final String TURN_ON_ADS_KEY = "turn_on_xpromo_ads";

	public static String DEVICE_ID;
	public static String IS_PAYER = "0";
	public static String DEVICE_DETAILS;
	public static String GCM_ID = "gcm_registration_id";
	public static String ROOT_USER_LAST_CHECK_TIME = "root_user";
	/**
	 * 60 * 60 * 24 * 1000 gives 86,400,000, one day in milliseconds.
	 */
	public static long ROOT_USER_CHECK_INTERVAL = 60 * 60 * 24 * 1000;
	// hacker user and freedom app
	public static String POTENTIAL_HACKER = "potential_hacker";
	public static String FREEDOM_APP = "cc.cz.madkite.freedom";
	public static String EXTERNAL_STORAGE_PATH;
	public static String USER_ID;
	public static String USER_SHARD;
	public static String USER_SOCIAL_SHARD;
	public static String EVENTS_SERVER_URL;
	public static String URL_SECURITY_KEY;
	public static String PACKAGE_NAME;
	public static String APP_VERSION;
	public static String FRIEND_BATCH_PROCESS_URL;
	public static String SECURITY_KEY_VERIFIER_URL;
	
	public static boolean INIT_COMPLETE = false;
	public static String FRIEND_USER_ID;
	public static String EXTERNAL_STORAGE_APP_DATA;
	public static String LOG_FILE_PATH = "";
	public static String HD_FLAG = "-1";
	/**
	 * A relative path of the form BuildEnvHelper's constructor opens as an asset or a classpath
	 * resource.
	 */
	public static final String BUILD_ENV_CONFIG_FILE = "data/buildenv.properties";
	public static final String PUBLIC_KEY_FILE = "data/public.der";
	
	// 30 days in seconds
	public static final int DEFAULT_SENDING_INSTALLED_APPS_INTERVAL = 60 * 60 * 24 * 30;
	public static IDownloadListener downloadListener;
	public static int MIN_SIZE_FOR_DOWNLOADS;
	public static int MAX_DOWNLOAD_RETRIES = 2;
	public static int DOWNLOAD_RETRY_INTERVAL= 200;
	public static int MAX_SYNC_RETRIES = 5;
	public static int MAX_SYNC_RETRIES_ON_RETRY = 2;
	public static int RETRY_INTERVAL = 300;
	public static boolean BATCHING_ENABLED = false;
	public static String BATCH_REQUEST_URL = null;
	public static long WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST = 1000; //in ms
	public static String DOWNLOAD_TAG = "GENERAL|DOWNLOADS";
	public static int requestCountToSendCDNBiEvent = 10;
	public static Integer maxConsecutiveFailuresOnPrimaryServer = 10;
	public static Long maxTimeOnSecondaryServer = 600000l;
	public static IGame listener = null;
	public static final boolean SERVER_REQUEST_LOGGING = false;
	/**
	 * A String.format pattern with a single %s slot for an id.
	 */
	public static String FACEBOOK_IMAGE_URL_FORMAT = "https://graph.facebook.com/%s/picture";
	public static final String FACEBOOK_API_BASE_URL = "https://graph.facebook.com/";
	
	// List of file formats that have to be verified by VM security
	public static String[] validFileFormats = {".png", ".jpg", ".jpeg", ".cim", ".txt",".json", "layout", "pack", ".etc1"};
	public static boolean NEW_SECURITY = false;

	/**
	 * Key for the ad group id of an ad campaign
	 */
	public static final String ADGROUP_ID = "adgroup_id";

	/**
	 * Key for the campaign id of an ad campaign
	 */
	public static final String CAMPAIGN_ID = "campaign_id";

	/**
	 * Marks an install as a mobile app install.
	 */
	public static final String MOBILE_APP_INSTALL = "MOBILE_APP_INSTALL";

	/**
	 * The application runs in Android or desktop mode.
	 */
	public static Config.RunningMode MODE;
	/**
	 * Chosen once when the class is initialised, as an int from 0 to 999999, so it differs between
	 * process runs but not within one.
	 */
	public static final int OBFS_NUMBER = (int) (Math.random() * 1000000);
	
	/**
	 * Reference to the Storage class.
	 */
	public static Class STORAGE_CLASS;
	
	/**
	 * The app store build type.
	 */
	public static enum EAPPSTORE_BUILD {
		GOOGLE,
		AMAZON,
		NAVER,
		TSTORE,
		KAKAO;
		
		/**
		 * Uppercases the name and maps it to a constant, so amazon gives AMAZON. An unknown name
		 * such as other prints the exception and returns GOOGLE.
		 */
		public static EAPPSTORE_BUILD getValue(String valueStr){
			EAPPSTORE_BUILD value = GOOGLE;
			
			try{
				value = EAPPSTORE_BUILD.valueOf(Utilities.toUpperCase(valueStr));				
			}catch(IllegalArgumentException illegalArgException){
				illegalArgException.printStackTrace();
			}
			return value;
		}
	}
	
	public static enum RunningMode{
		DESKTOP,
		ANDROID
	}
	
	public static final String SHOW_AD_VALID_KEY = "show_ad_valid";
	public static final String XPROMO_LAST_AD_LAUNCH_TIME_KEY = "xpromo_last_ad_launch_time";
	public static final String XPROMO_AD_LAUNCH_TIME_PERIOD_KEY = "xpromo_ad_launch_time_period";
	/**
	 * Stored as text, so callers must parse it before using it as a number.
	 */
	public static final String XPROMO_DEFAULT_AD_LAUNCH_TIME_PERIOD = "600";
	/**
	 * Holds a package name itself rather than a lookup key.
	 */
	public static final String XPROMO_LAUNCHER_PKG_NAME_KEY = "com.android.launcher"; 
	public static final String XPROMO_TARGET_GAMES_REFRESH_PERIOD_KEY = "target_games_refresh_time_period";
	public static final String XPROMO_TARGET_GAMES_KEY = "target_games";
	public static final String XPROMO_FORCECOPY_DATA = "xpromo_forcecopy_data";
	public static final String XPROMO_FIXED_TARGET_GAMES_KEY = "xpromo_fixed_target_games";
	public static final String IS_FB = "is_fb";
	
	/**
	 * Has no initializer, so it stays null until assigned.
	 */
	public static Map<String, String> ASSET_DIRECTORIES;
}
