/*
 * Runs the game as an Android activity on top of libGDX's AndroidApplication. onCreate reads the
 * build environment properties into static config (servers, store type, Tapjoy and social keys),
 * creates the game object and wires libGDX's globals through the overridden initialize, then picks
 * asset storage and reads the launch intent. The game later calls back in: initializeGame loads
 * the database once and hands the billing, sync, Tapjoy, intent, analytics and Google service
 * helpers to the game, and afterInitialize builds the purchase client and starts Tapjoy. Static
 * Config, ServerConfig and FileDbHelper fields are the shared state, so call order matters, and
 * the static isForeground flag gates all three dialog methods.
 */
package com.draviria.enemylines;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.CustomAndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.crittercism.app.Crittercism;
import com.fiksu.asotracking.FiksuIntegrationError;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gcm.GCMRegistrar;
import com.draviria.Log.Log;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.AdNetworkConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.billing.ApplicationBillingManager;
import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.FileDbHelper;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.GenericDbHelper;
import com.draviria.animaltown.downloads.ATStorageManager;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.notifications.ATAlarmReceiver;
import com.draviria.animaltown.notifications.UserStatusAlarmReceiver;
import com.draviria.animaltown.tapjoy.AndroidTapjoyTasks;
import com.draviria.animaltown.tapjoy.TapjoyConfig;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.IDeviceApplication;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.AndroidServerSyncManager;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.billing.BaseInAppPurchaseClient;
import com.draviria.billing.InAppPurchaseClientFactory;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.ICustomLogger;
import com.draviria.db.IGame;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.game.utils.ATCustomExceptionHandler;
import com.draviria.game.utils.AndroidAnalyticsTracker;
import com.draviria.game.utils.CustomBuildEnvHelper;
import com.draviria.games.common.AndroidIntentSender;
import com.draviria.gms.AndroidGoogleServiceManager;
import com.draviria.intl.IntlUtils;
import com.draviria.location.LocationReader;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.services.CommonStorageManager;
import com.draviria.services.DownloadTask;
import com.draviria.services.StorageTask;
import com.draviria.social.facebook.FacebookConfig;
import com.draviria.social.BaseSocialNetwork;
import com.draviria.social.INativeSocialHandler;
import com.draviria.social.SocialNetworkSource;
import com.draviria.util.Base64;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;
import com.kiwiup.promotion.KiwiPromotion;
import com.kiwiup.promotion.XpromoInterface;
import com.kiwiup.promotion.XpromoPreferences;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Locale;

import org.json.JSONObject;

public class AndroidGame extends AndroidApplication implements IDeviceApplication, IGame, XpromoInterface, XpromoPreferences{

	/**
	 * Guards initializeTapjoy so the Tapjoy connection is requested once per activity instance;
	 * onDestroy clears it so a recreated activity requests again.
	 */
	boolean isTapjoyInitialized = false;

	/**
	 * Set true in onResume and false in onPause and onDestroy; each dialog method checks it before
	 * posting and again inside the posted runnable, because the activity can pause in between.
	 */
	public static boolean isForeground = false;
	public static int notificationIcon = R.drawable.ic_launcher;

	/**
	 * Static, so it outlives the activity object; onCreate and onDestroy clear it and
	 * afterInitialize sets it, and isUserDataInitialized() exposes it.
	 */
	private static boolean isUserDataInitialized = false;
	private GameNotificationManager androidNotificationManager = null;
	private AndroidAnalyticsTracker analyticsTracker=null;

	AndroidIntentSender intentSender = null;
	/**
	 * Makes loadDB run its migration and open sequence once per activity life; onDestroy resets
	 * it.
	 */
	private boolean isDbInitialized = false;
	/**
	 * Id of the last offline event scheduled by setUserOfflineEvent, kept so
	 * cancelUserOfflineEvent can cancel that same event; it stays 0 until one is scheduled.
	 */
	private int userOfflineAlarmIndex = 0;
	int[] cachedMemUsage = { 0, 0, 0 };
	KiwiGame game = null;
	String sampleText = "firstplay";

	/**
	 * The device locale's language, overwritten by setLocaleCode only when no locale code is saved
	 * in preferences.
	 */
	public static String localeLanguage = "en";

	public BaseAppBillingManager appBillingManager = null;

	private AndroidUserPreference preferences = null;
	private AndroidGoogleServiceManager googleServiceManager = null;
	private AndroidTapjoyTasks tapjoyInstance=new AndroidTapjoyTasks();
	/**
	 * Cache filled by getApkMd5; an empty string means the build is debuggable or the APK could
	 * not be read, and it is not recomputed afterwards.
	 */
	private String apkMD5;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Config.appPackageName = getApplicationContext().getPackageName();
		// Reset on each creation; deleteDatabaseOnSeurityError sets it to true after removing the
		// database file.
		Config.DB_DELETED = false;

		Log.d("IAP_V3 - AndroidGame", "\n\n----- ON CREATE");
		isUserDataInitialized = false;
		isDbInitialized = false;
		
		// Reads data/buildenv.properties; every server URL, store type, key and locale setting
		// below comes from this helper, so it must be built first.
		buildEnvHelper = new CustomBuildEnvHelper("data/buildenv.properties", this.getApplicationContext());
		
		com.draviria.util.Config.APPSTORE_BUILDTYPE = com.draviria.util.Config.EAPPSTORE_BUILD.getValue(buildEnvHelper.getAppstoreName());
		ServerConfig.usedServer = ServerConfig.IntegratedServer.getValue(buildEnvHelper.getBuildEnvType());
		ServerConfig.SERVER_BASE_URL = buildEnvHelper.getServerBaseUrl();
		ServerConfig.updateBackEndServerUrls();
		// The primary and the backup asset server URL both receive the same property value.
		ServerConfig.ASSET_SERVER_URL = ServerConfig.ASSET_BACKUP_SERVER_URL = buildEnvHelper.getEnvProperty("asset_server_url");
		Config.HIGH_RESOLUTION = buildEnvHelper.isHDBuild();
		// the languages this build offers, e.g. "en,fr,de"
		String gameLocales = buildEnvHelper.getProperty(CustomBuildEnvHelper.LOCALE);
		// When the build lists no locales, no language is activated here and the languages' own
		// defaults apply.
		if (gameLocales != null)
			IntlFontGenerator.IntlLanguages.activateLanguageForGame(gameLocales);
		// Also assigns the preferences field, which a non-fresh launch keeps using in
		// initializeGame.
		setLocaleCode();
		AndroidIntentSender.MARKET_STATIC_STRING = buildEnvHelper.getMarketIntentPrefix();
		AndroidIntentSender.MARKET_BROWSER_STRING = buildEnvHelper.getProperty("market_browser_prefix");
		Constants.REFERRER_KEY = buildEnvHelper.getProperty("referrer_key");

		TapjoyConfig.APP_ID = buildEnvHelper.getTapjoyAppId();
		TapjoyConfig.APP_SECRET_KEY = buildEnvHelper.getTapjoyAppSecretKey();
		TapjoyConfig.initializeCurrencyMap(buildEnvHelper.getTapjoyResourceId(DbResource.Resource.FUEL.toString()),
										   buildEnvHelper.getTapjoyResourceId(DbResource.Resource.STEEL.toString()),
										   buildEnvHelper.getTapjoyResourceId(DbResource.Resource.GOLD.toString()),
										   buildEnvHelper.getTapjoyResourceId(DbResource.Resource.SUPPLY.toString()),
										   buildEnvHelper.getTapjoyResourceId(DbResource.Resource.XP.toString()),
										   buildEnvHelper.getTapjoyResourceId(DbResource.Resource.CRYSTAL.toString()));
		// Integer.parseInt throws NumberFormatException when redis_port is absent or not numeric,
		// which ends onCreate at this point.
		ServerConfig.REDIS_PORT = Integer.parseInt(buildEnvHelper.getEnvProperty("redis_port"));
		ServerConfig.REDIS_SERVER = buildEnvHelper.getEnvProperty("redis_server");
		FacebookConfig.APP_KEY = buildEnvHelper.getEnvProperty("facebook_app_key");
		BaseSocialNetwork.initialize(null, SocialNetworkSource.KAKAO, buildEnvHelper.getEnvProperty("kakao_client_id"),
				new String[] {buildEnvHelper.getEnvProperty("kakao_client_secret")});

		mHandler = new Handler();

		// Each call disposes the network's handler left by any earlier activity and binds a new
		// one to this activity; the Facebook one is also cached in a field.
		getFacebookSocialHandler();
		getSocialHandler(SocialNetworkSource.KAKAO);

		// The same literal is also passed to createIAPClient in afterInitialize and
		// onActivityResult; all three must be changed together.
		BaseInAppPurchaseClient.setMarketPublicKey(
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw56Sw8RPANr3ZegHKMmiJW6Mg1SCaFMeP7n0JwjYas" +
				"Wov+N+4rolmVf5+yJN3LvhVoOr8YdKacURxhRZGLVipQ/rNdbWSZ8vlxGPCJXq88pNqKtlss0CP/DrF0EOQvHhzz" +
				"LC8eTH3oW+/aO/9Lv2eFb2zH+lRH7/0XKHsxmYEMRlcj5y9fUTW5BfTeft0NkRsb7uliSCBv/aNDMTdw+pgImcEE" +
				"Zst/mJYEolbd5+90Z66Rh2ogyGef6ss5lkzrbPKpEIIG8Kzdco1kFUb4MJXdB31S0olHEsQHQ1IKCvEu/LoV4EIp" +
				"mZbKcuv0UdjHd/aQgHBXFeEjBsNCrIg4ueXwIDAQAB");

		BaseInAppPurchaseClient.setIfLogTransactionsLocally(true);

		appBillingManager = ApplicationBillingManager.getInstance();

		// Static back-reference that purchase clients use to reach the manager; onActivityResult
		// restores it when it is null.
		BaseInAppPurchaseClient.appBillingManager = appBillingManager;

		// Created before initialize, which takes it as the ApplicationListener that libGDX drives.
		game = new KiwiGame(this);

		Crittercism.init(getApplicationContext(), buildEnvHelper.getCrittercismKey());

		// Now initialize the game by calling the initialize function
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useCompass = false;
		config.useAccelerometer = false;
		config.useWakelock = true;
		config.useGL20 = true;

		// Runs the overridden initialize below, which assigns the handler field; the analytics
		// tracker on the next line receives that handler, so it must follow this call.
		initialize(game, config);
		analyticsTracker=new AndroidAnalyticsTracker(getApplicationContext(),buildEnvHelper,handler);

		// The crash logger is only set up for production servers; a setup failure is printed and
		// startup goes on.
		if(ServerConfig.isProduction()) 
		{
			try {
				AndroidCustomLogger.init(getApplication(), ServerConfig.ServerUrl.ACRA_LOGGER_URL.getURL(), new ATCustomExceptionHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		googleServiceManager = new AndroidGoogleServiceManager(this);

		// When neither external nor internal storage has room, Config.assetStorage is left as is
		// and onResume shows the no-space dialog once the activity is in the foreground.
		initStorage();

		this.handleLaunchIntent(this.getIntent());

		// Non-production builds take their build id from a string resource.
		if(ServerConfig.isProduction() == false) {
			KiwiGame.BUILD_ID = getResources().getString(R.string.jenkins_build_id); 
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if(game != null) {
	    	game.onWindowFocusChanged(hasFocus);
	    }
	}

	@Override
	public boolean initializeGame() {
		intentSender = new AndroidIntentSender(this);
		serverSyncManager = new AndroidServerSyncManager(this);

		// This function call check internally the isDbInitialized so we dont need to check this
		this.loadDB();

		// On a non-fresh launch the preferences field still holds the instance setLocaleCode
		// assigned in onCreate or onResume.
		if(KiwiGame.isFreshLaunch()) 
		{
			//for fresh launch i.e. the first launch or app_closing scenarios we will initialize preferences
			initializePreferences();	 
			KiwiGame.setUserPreferences(preferences);
		}
			
		KiwiGame.initNotificationManager();
		// Registered here and unregistered in onDestroy; it resumes the sync manager only after
		// retryNetworkConnection has asked for a retry.
		this.registerReceiver(this.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		if (ServerConfig.isProduction()) 
		{
			analyticsTracker.initializeAdNetworks();
			analyticsTracker.trackPageView(AdNetworkConfig.GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE);
			// A Fiksu integration error is caught and ignored, so it cannot stop the game's
			// initialization.
			try {
				FiksuTrackingManager.initialize(getApplication());
			} catch (FiksuIntegrationError e) {
			}
		}
		
	
		BaseInAppPurchaseClient.setPreferences(preferences);
		
		// The helpers passed here are those built in onCreate and at the top of this method; the
		// analytics tracker and Google service manager therefore already exist.
		game.initialize(appBillingManager, serverSyncManager, tapjoyInstance, intentSender, analyticsTracker, googleServiceManager);
		return true;
	}

	public AndroidAnalyticsTracker getAnalyticsTracker(){
		return analyticsTracker;
	}
	public void trackLevelUpgrade(int town_level){
		analyticsTracker.trackLevelUpgrade(town_level);
	}

	/**
	 * Once per activity life: migrate legacy files, record the newest existing version, open the
	 * helper, delete the old file, let the game react to an upgrade, then start a storage service
	 * that flushes downloaded entries.
	 */
	public void loadDB() {

		if (isDbInitialized == false) {
			// FileDbHelper stores the events and all the errors occurred in db init
			// sequence
			beforeDbHelperInit();
			FileDbHelper.init(this);
			afterDbHelperInit();
			// Set by FileDbHelper.init when it upgraded the schema; the game then runs its own
			// upgrade handling.
			if(FileDbHelper.dbUpgraded) {
				game.onDbUpgrade();
			}
			flushAndRemoveDownloadedEntries();
			isDbInitialized = true;
		}
	}

	/**
	 * setFirstTimePlay must run before Utilities.setAndroidMode, because it writes the first-time
	 * flag that isFirstTimePlay reads there. androidNotificationManager is still null here unless
	 * getDeviceNotificationManager ran earlier.
	 */
	public void initializePreferences() {
		preferences = AndroidUserPreference.getInstance(true,this);
		Log.d("Intent Receiver: Reading from Shared Prefs file ", getPreferenceIdentifier());
		setFirstTimePlay();
		Config.ALARM_RECEIVER_CLASS = ATAlarmReceiver.class.getName();
		Utilities.setAndroidMode(this, AndroidGame.class.getName(),
				ATAlarmReceiver.class.getName(), preferences, isFirstTimePlay(),
				Config.MIN_SIZE_FOR_DOWNLOADS,androidNotificationManager);

		preferences.initializeUserPreferences(this);
		// the country getUserLocation reports, from the device's location
		new Thread(new LocationReader(this, preferences, "kiwi_country_name_007")).start();
		
		// Reads Config.assetStorage, which initStorage sets in onCreate.
		Utilities.setDownloadParams(this, Config.assetStorage.packagePath,
				Config.assetStorage.assetsRootPath, Config.ASSET_DIRECTORIES);
	}
	
	/**
	 * Runs right after FileDbHelper.init and uses the OLD_DATABASE_VERSION and
	 * OLD_GAME_DATABASE_NAME that beforeDbHelperInit set.
	 */
	private void afterDbHelperInit() {
		FileDbHelper.dbEventList.add(FileDbHelper.DbEvent.AFTER_DB_HELPER_INIT);

		// When the newest file found is older than version 30, that file is removed after
		// FileDbHelper.init has run; the deletion result is only logged.
		if (FileDbHelper.OLD_DATABASE_VERSION != 30) {
			boolean isOldVersionDeleted = deleteDatabase(FileDbHelper.OLD_GAME_DATABASE_NAME);
			EventLogger.DATABASE.info("Old Database " + FileDbHelper.OLD_GAME_DATABASE_NAME + " deleted : " + isOldVersionDeleted);
		}
		// Acquires the helper for this class; onDestroy releases it through
		// releaseConnectionSource.
		getConnectionSource();
	}

	/** this is called before opening the database
	 * this does
	 * copies old database to new location and - deletes the old database
	 * looks mulitple old databases - and sets the latest available dbfile as old database.
	 */
	private void beforeDbHelperInit() {
		FileDbHelper.dbEventList.add(FileDbHelper.DbEvent.BEFORE_DB_HELPER_INIT);
		// Each legacy name is copied into the version-29 file only while that file is missing, so
		// the first legacy file that exists wins. Example: names A and B both exist; A is copied
		// and deleted, then the version-29 file exists and B is left untouched.
		for (int i = 0; i < FileDbHelper.OLD_GAME_DATABASE_NAMES.length; i++) {
			String newDbPath = getActualDatabasePath(FileDbHelper.getDbVersionFileName(29));
			String oldDbPath = getActualDatabasePath(FileDbHelper.OLD_GAME_DATABASE_NAMES[i]);
			try {

				File newDbFile = new File(newDbPath);

				if (!newDbFile.exists()) {
					File oldDbFile = new File(oldDbPath);
					if (oldDbFile.exists()) {
						Utility.copyDataBaseAbsoluteToAbsolute(oldDbPath, newDbPath);
						oldDbFile.delete();

						EventLogger.DATABASE.info("Old db file " + oldDbPath + " copied to new db file " + newDbPath);
					}
				}
			} catch (Exception e) {
				// The failure is kept in the event list as well as logged, and the loop goes on to
				// the next legacy name.
				FileDbHelper.dbEventList.add(e);
				EventLogger.DATABASE.error("Failed to copy the old db file to new db file", e);
			}
		}

		int newDbVersion = 30;
		// Scans from version 30 down to 1 and stops at the first existing file. Example: files for
		// 28 and 29 exist, so 29 is recorded. When none exists OLD_DATABASE_VERSION keeps its
		// earlier value.
		for (int dbVersion = newDbVersion; dbVersion > 0; dbVersion--) {
			String dbFileName = FileDbHelper.getDbVersionFileName(dbVersion);
			String dbAbsoluteFileName = getActualDatabasePath(dbFileName);
			File dbFile = new File(dbAbsoluteFileName);
			if (dbFile.exists()) {
				FileDbHelper.OLD_DATABASE_VERSION = dbVersion;
				break;
			}
		}
		if (FileDbHelper.OLD_DATABASE_VERSION > 0) {
			FileDbHelper.OLD_GAME_DATABASE_NAME = FileDbHelper.getDbVersionFileName(FileDbHelper.OLD_DATABASE_VERSION);
			EventLogger.DATABASE.info("Old db found : " + FileDbHelper.OLD_GAME_DATABASE_NAME);
		}


	}

	/**
	 * Left empty, so the back button does nothing in this activity.
	 */
	@Override
	public void onBackPressed() 
	{
	}

	/**
	 * Forwards the start to billing and the Google service helper; both are null-checked because
	 * onCreate may not have assigned them.
	 */
	protected void onStart() 
	{
		super.onStart();

		if (appBillingManager != null) {
			appBillingManager.onActivityStart();
		}
		if (googleServiceManager != null) {
			googleServiceManager.getHelper().onStart(this);
		}
	}

	protected void onStop() {
		super.onStop();
		if (googleServiceManager != null) 
		{ 
			googleServiceManager.getHelper().onStop();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d("IAP_V3 - AndroidGame", "\n\n----- ON PAUSE");
		isForeground = false;
		
		if(game != null) 
		{
			game.appStartFired = false;
			game.sessionStartFired = false;
		}
		// Only a pause that is not finishing the activity, after game data has loaded, is recorded
		// as a pause-mode close.
		if(!this.isFinishing())
		{
			if(KiwiGame.dataLoaded) {
				KiwiGame.getCustomNotificationManager().registerGameClosed(Constants.GAME_CLOSE_MODE.PAUSE);
			}
		}
		TapjoyConnect tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
		if (tapjoyConnectInstance!=null) {
			tapjoyConnectInstance.appPause();	
		}
		// The tracker is created in onCreate, so it exists whenever the activity can pause.
		analyticsTracker.onPauseEvents();
		
		
	}

	@Override
        protected void onResume() 
	{
        	super.onResume();
		// Re-reads the saved locale on each resume and reapplies it to Config, IntlUtils and the
		// default Locale.
		setLocaleCode();
		// The activity is locked to landscape on every resume.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Log.d("RESUME", "Android On Resume : " + System.currentTimeMillis());
        	Log.d("IAP_V3 - AndroidGame", "----- ON RESUME");
        	// Keeps the screen on from each resume until afterInitialize clears the flag.
        	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
        	
        	// Must be set before the storage check below, since showNoSpaceErrorDialog does
        	// nothing while isForeground is false.
        	isForeground = true;
        	if (Config.assetStorage == null) {
        		showNoSpaceErrorDialog();
        	}
        	
        	KiwiGame.initNotificationManager();
        	analyticsTracker.onResumeEvents();
        	
        	if(appBillingManager != null)
        	{
        		 appBillingManager.onActivityResume();
        		
        	}
        	TapjoyConnect tapjoyConnectInstance = TapjoyConnect.getTapjoyConnectInstance();
    		if (tapjoyConnectInstance!=null) 
    		{
    			tapjoyConnectInstance.appResume();
    			
    		}
    		Log.d("RESUME", "Android On Resume END : " + System.currentTimeMillis());
        }

	@Override
	protected void onDestroy()
	{
		// Resets the static and instance flags so that a recreated activity runs its database,
		// user data and Tapjoy setup again.
		super.onDestroy();
		isForeground = false;
		isUserDataInitialized = false;
		isDbInitialized = false;
		isTapjoyInitialized = false;
		if(serverSyncManager != null) {
			serverSyncManager.onDestroy();
		}
		if(appBillingManager != null) {
			appBillingManager.onActivityDestroy();
		}
		KiwiGame.deviceApp.releaseConnectionSource(); 
		
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, for example when initializeGame never ran; that case is caught and printed.
		try {
			this.unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		EventLogger.DEVICE_APP.debug("onDestroy()");
	}

	private Handler mHandler;
	/**
	 * Resumes sync once per retry request: only when a connected network is present and
	 * retryConnection is set, after which the flag is cleared. A missing active network does
	 * nothing.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo active_network = connectivityManager.getActiveNetworkInfo();
		    if(active_network != null)
		    {
			    if(active_network.isConnected() && retryConnection)
				{
				    if(KiwiGame.serverSyncManager != null) {
				    	KiwiGame.serverSyncManager.resume(true);
				    }
				    retryConnection = false;
				    System.out.println(" INTERNET Connected !!!!");
				}
		    }
		}	
	};
	private WifiManager wifiManager;
	private NetworkInfo.State connectivityState;
	private CustomBuildEnvHelper buildEnvHelper;
	private INativeSocialHandler facebookSocialHandler;
	/**
	 * Cached by getVersionCode after the first package lookup.
	 */
	private Integer versionCode;
	private AlertDialog noSpaceErrorDialog = null;
	private Dialog androidDialog = null;
	private ServerSyncManager serverSyncManager;

	@Override
	public long getElapsedTime() 
	{
		// elapsedRealtime counts from boot, including deep sleep, and is not affected by
		// wall-clock changes.
		return SystemClock.elapsedRealtime();
	}

	@Override
	public void afterInitialize() 
	{
		isUserDataInitialized = true;
		PlanPurchaseTransaction.initializeWithDao(AssetHelper.getPlanPurchaseTransacionDao());
		appBillingManager = ApplicationBillingManager.getInstance();
		if(appBillingManager.getBaseInAppPurchaseClient() == null) {
			BaseInAppPurchaseClient baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance().createIAPClient(com.draviria.util.Config.APPSTORE_BUILDTYPE.toString(),
					this, mHandler,
					"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw56Sw8RPANr3ZegHKMmiJW6Mg1SCaFMeP7n0JwjYas" +
					"Wov+N+4rolmVf5+yJN3LvhVoOr8YdKacURxhRZGLVipQ/rNdbWSZ8vlxGPCJXq88pNqKtlss0CP/DrF0EOQvHhzz" +
					"LC8eTH3oW+/aO/9Lv2eFb2zH+lRH7/0XKHsxmYEMRlcj5y9fUTW5BfTeft0NkRsb7uliSCBv/aNDMTdw+pgImcEE" +
					"Zst/mJYEolbd5+90Z66Rh2ogyGef6ss5lkzrbPKpEIIG8Kzdco1kFUb4MJXdB31S0olHEsQHQ1IKCvEu/LoV4EIp" +
					"mZbKcuv0UdjHd/aQgHBXFeEjBsNCrIg4ueXwIDAQAB");

			appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);
		}
		initializeTapjoy();
		// Window flag changes must happen on the UI thread, so the clearing is posted there.
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	AndroidGame.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
		});
	}

	@Override
	public void initializeTapjoy() {
		if (!isTapjoyInitialized) {
			TapjoyLog.enableLogging(true);
			TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(), TapjoyConfig.APP_ID, TapjoyConfig.APP_SECRET_KEY);
			TapjoyConnect.getTapjoyConnectInstance().setFeaturedAppDisplayCount(TapjoyConfig.FEATURED_APP_DISPLAY_COUNT);
			isTapjoyInitialized = true;
		}
	}

	@Override
	public void onHomePressed() {


	}

	@Override
	public void onPowerButtonPressed() 
	{
	}

	private String getPreferenceIdentifier() 
	{
		// Used only in a log line in initializePreferences.
		return getPackageName() + ".app_data";
	}

	@Override
	public void initializeAssetsFolder() {
		// isFirstTimePlay is false while preferences is null, so no folder initialization starts
		// before initializePreferences has run.
		if (isFirstTimePlay() ) {
			StorageTask task = new StorageTask(this, StorageTask.STORAGE_OPERATION.INITIALIZE_ASSETS_FOLDER, ATStorageManager.class);
			this.startService(task);
		}
	}

	private void flushAndRemoveDownloadedEntries() {
		StorageTask task = new StorageTask(this, StorageTask.STORAGE_OPERATION.FLUSH_REMOVING_DOWNLOADED_ENTRIES, ATStorageManager.class);
		this.startService(task);
	}

	/**
	 * External storage is preferred over internal memory. When neither has space,
	 * Config.assetStorage keeps its prior value, the log call below is skipped, and onResume
	 * shows the warning when it is still null.
	 */
	private void initStorage() {
		// External storage is tried before internal memory.
		if (CommonStorageManager.isSpaceAvailableOnMedia()) {
			Config.assetStorage = new AssetStorage(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data", true);
		} else  if(CommonStorageManager.isSpaceAvailableOnMemory()) {
			Config.assetStorage = new AssetStorage(Environment.getDataDirectory().getAbsolutePath(), "data", false);
		} else {
			showNoSpaceErrorDialog();
			return;
		}
		EventLogger.GENERAL.debug(AndroidGame.class.getSimpleName(), Config.assetStorage.toString());
	}

	public void showNoSpaceErrorDialog() {
		// The dialog is created once and reused on later calls; its OK button calls exit(), which
		// also schedules the offline event.
		if(isForeground) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(AndroidGame.this.noSpaceErrorDialog == null) {
					noSpaceErrorDialog = new AlertDialog.Builder(AndroidGame.this)
					.setTitle("Oh oh!")
					.setMessage(UiText.NO_SPACE.getText())
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									AndroidGame.this.exit();
								}
							}).create();
				}
				if(isForeground) {
					noSpaceErrorDialog.show();
				}
			}
		});
		}
	}

	public void createDialog(final String title, final String message) {
		// Shows a fresh dialog on each call through runOnUiThread, but only while the activity is
		// in the foreground at call time.
		if(isForeground) {
		final AndroidGame game = this;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new android.app.AlertDialog.Builder(game)
					.setTitle(title)
					.setMessage(message)
					.setNeutralButton(android.R.string.ok, null)
					.create().show();
			}
		});
		}
	}

	public void showDailog(Dialog dialog) {
		if(isForeground) {
		// The runnable reads the field when it runs, so a second call before the first runs
		// replaces the dialog and both posts show the latest one.
		androidDialog = dialog;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isForeground) {
					androidDialog.show();
				}
			}
		});
		}
	}

	@Override
	public void restart() {
		AlarmManager alm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alm.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
				PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()), 0));
		super.exit();
	}

	@Override
	public void exit() {
		// Schedules the offline status event before leaving; the delay unit is whatever the
		// notification manager uses.
		setUserOfflineEvent(3);
		super.exit();
	}

	private void updateBuildConfigParams() {

	}

	@Override
	public void downloadAssets(int downloadId, String subFolder, String finalFileName,
			String urlTail, int priority, boolean onDemand) {
		// Nothing happens when downloads are disabled. Example: urlTail "img/a.png" fetches
		// ASSET_SERVER_URL + "img/a.png" into the asset path "imga.png", then targets subFolder +
		// "/" with finalFileName.
		if (!Config.DISABLE_DM) {
			DownloadTask task = new DownloadTask(this, downloadId, ServerConfig.ASSET_SERVER_URL + urlTail,
					Config.assetStorage.getAbsoluteAssetPath(urlTail.replaceAll("/", "")),
					Config.assetStorage.getAbsoluteAssetPath(subFolder + "/"), finalFileName, subFolder,
					urlTail, priority, ATStorageManager.class, DownloadTask.DownloadTaskType.DOWNLOAD_REQUEST, onDemand);

			this.startService(task);
		}
	}

	@Override
	public void initDb() throws SQLException {
		// Schema rebuild runs only when COPY_DATABASE_TO_SDCARD is set; otherwise this does
		// nothing.
		if (ServerConfig.COPY_DATABASE_TO_SDCARD) {
			GenericDbHelper.updateSchema();
			GenericDbHelper.dropAndCreateSchemaOfClasses();
		}
	}

	@Override
	public boolean retryNetworkConnection() {
		// Only sets the flag the connectivity receiver reads; the return value is false every
		// time.
		retryConnection = true;
		return false;
	}

	@Override
	public boolean isNetworkConnected() 
	{
		final String NET_CONNECT_CHECK = "NET_CONNECT_CHECK";
		boolean connected = false;
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
			// A network counts only when it is present, connected and available; any exception
			// while checking is logged and yields false.
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
				connected = true;
			}
		} catch (Exception ex) {
			Log.e(NET_CONNECT_CHECK, "Could not check network connectivity", ex);
		}
		return connected;
	}

	private boolean retryConnection = false;

	private void setFirstTimePlay() {
		if(preferences != null) {
			String userId = preferences.getString("kiwi_user_id_007");
			// A missing or blank user id marks first-time play; for example "  " trims to empty
			// and counts as first time.
			if(userId == null || userId.trim().equals("")) {
				preferences.put("kiwi_first_time_007", true);
			} else {
				preferences.put("kiwi_first_time_007", false);
			}
		}
	}

	@Override
	public boolean isFirstTimePlay() {
		// False whenever preferences has not been created yet.
		return (preferences == null) ? false : preferences.getBoolean("kiwi_first_time_007");
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public Object getContextObject() {
		return this;
	}

	@Override
	public Object getHandlerObject() {
		return handler;
	}

	@Override
	public String getDatabaseName() {
		return Config.getAPKDBName();
	}

	@Override
	public String getNewDatabaseName() {
		return FileDbHelper.NEW_GAME_DATABASE_NAME;
	}

	@Override
	public String getDatabasePath() {
		return getActualDatabasePath(FileDbHelper.NEW_GAME_DATABASE_NAME);
	}

	public String getActualDatabasePath(String dbName) {
		// Resolves a database name under the application's database directory.
		return getApplication().getDatabasePath(dbName).getAbsolutePath();
	}

	public AssetManager getAndroidAssetManager() {
		return getApplication().getAssets();
	}
	@Override
	public int getNotificationIcon()
	{
		return notificationIcon;
	}



	@Override
	public String getAppVersionName() {
		// Stays null when the package lookup fails.
		String versionName = null;
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	@Override
	public void initialize(final ApplicationListener listener, final AndroidApplicationConfiguration config) {
		// Builds the libGDX backends, with FillResolutionStrategy when the config has no
		// resolution strategy, and the custom input class, then publishes them through the Gdx
		// statics before setting the content view.
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy()
												: config.resolutionStrategy);
		input = new CustomAndroidInput(this, this, graphics.getView(), config);
		audio = new AndroidAudio(this, config);
		net = new AndroidNet(this);
		// Files get an internal-storage path only when getFilesDir returns a directory.
		if (getFilesDir() != null) {
			files = new AndroidFiles(this.getAssets(), this.getFilesDir().getAbsolutePath());
		} else {
			files = new AndroidFiles(this.getAssets());
		}
		this.listener = listener;
		handler = new Handler();

		Gdx.net = getNet(); 
		Gdx.app = this;
		Gdx.input = getInput();
		Gdx.audio = getAudio();
		Gdx.files = getFiles();
		Gdx.graphics = getGraphics();
		Gdx.net = getNet();

		

		try {
			// The no-title feature must be requested before the content view is set; a failure
			// here is logged and setup continues.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ex) {
			log("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", ex);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(graphics.getView(), createLayoutParams());

		createWakeLock(config);

	}

	

	@Override
	public void setExceptionHandlerUser(String userId, String deviceModel) {
		// The email is added only when preferences exist; any failure is printed and the user is
		// left unset.
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("user_id", userId);
			metadata.put("device", deviceModel);
			if(preferences != null) {
				metadata.put("email", preferences.getPrimaryEmail());
			}
			Crittercism.setMetadata(metadata);
			Crittercism.setUsername(userId);
		} catch (Exception e) {
			System.out.println("Unable to Set user_id for Crittercism");
		}
	}

	@Override
	public void addExceptionHandlerBreadCrumb(String breadCrumb) {
		try {
			Crittercism.leaveBreadcrumb(breadCrumb);
		} catch (Exception e) 
		{
			System.out.println("Unable to add breadcrumb in Crittercism");
		}
	}

	@Override
	public boolean isStorageAvailable() {
		// True only when external storage reports the mounted state.
		return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}

	@Override
	public ICustomLogger getCustomLogger() {
		return AndroidCustomLogger.getInstance();
	}

	@Override
	public void switchLocation(GameLocation newLocation) {
		game.switchLocation( newLocation); 
	}

	@Override
	public void setUserOfflineEvent(int delay) {
		// Scheduling requires the ENABLE_USER_OFFLINE_EVENT parameter to be 1 (it defaults to 0
		// and stays 0 if reading it throws) and a notification manager to exist.
		int flag = 0;
		try {
			flag = GameParameter.GameParam.ENABLE_USER_OFFLINE_EVENT.getIntValue(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if((flag == 1) && (androidNotificationManager != null)) {
			// The id is the server epoch time cast to int; it is stored so the same event can be
			// cancelled later.
			this.userOfflineAlarmIndex = (int) Utility.getCurrentEpochTimeOnServer();
			EventLogger.GENERAL.debug("UserStatus", "scheduling offline event: " + userOfflineAlarmIndex);
			androidNotificationManager.scheduleEvent(UserStatusAlarmReceiver.class, userOfflineAlarmIndex, delay, new String[] { "status", Config.UserStatus.OFFLINE.toString() });
		}

	}

	public void cancelUserOfflineEvent() {
		// Cancels the event with the last stored id, which is 0 when none was scheduled.
		if(androidNotificationManager != null) {
			EventLogger.GENERAL.debug("UserStatus", "removing offline event: " + userOfflineAlarmIndex);
			androidNotificationManager.cancelEvent(UserStatusAlarmReceiver.class, userOfflineAlarmIndex);
		}
	}

	@Override
	public void deleteDatabaseOnSeurityError() 
	{
		Gdx.app.debug("DBSECURITY", "deeleting database");
		// The flag is set before the file is deleted; the deletion result is not checked.
		Config.DB_DELETED = true;
		File file = new File(getDatabasePath());
		file.delete();
	}

	@Override
	public void registerToGCM() 
	{
		try 
		{
			// checkDevice throws on devices that cannot use GCM; that exception, or a null
			// preferences field, lands in the catch and is only logged.
			GCMRegistrar.checkDevice(this);
			EventLogger.GENERAL.debug("GCMRegister", "registerToGCM called");
			String regId = preferences.getString(Config.GCM_ID);
			// Registers only when no id is stored under Config.GCM_ID; otherwise the stored id is
			// logged.
			if (regId == null || regId.equals("")) 
			{
				EventLogger.GENERAL.debug("GCMRegister", "Registering for GCM as regId is null");
				GCMRegistrar.register(this, Config.GCM_PROJECT_ID);
			} 
			else 
			{
				EventLogger.GENERAL.debug("GCMRegister", "Already Registered: regId = " + regId);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			EventLogger.GENERAL.debug("GCMRegister", "Device not supported");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request RC_REQUEST is routed to billing. The manager, the client and the preferences are
		// rebuilt first, since the activity may have been recreated while the purchase flow was
		// shown. When billing consumes the result, the Google services helper never sees it.
		if(requestCode == BaseAppBillingManager.RC_REQUEST) {
			if(appBillingManager == null) {
				appBillingManager = ApplicationBillingManager.getInstance();
				BaseInAppPurchaseClient.appBillingManager = appBillingManager;
			}
			if(BaseInAppPurchaseClient.appBillingManager == null) {
				BaseInAppPurchaseClient.appBillingManager = appBillingManager;
			}
			if(appBillingManager.getBaseInAppPurchaseClient() == null) {
				BaseInAppPurchaseClient baseInAppPurchaseClient = InAppPurchaseClientFactory.getInstance().createIAPClient(com.draviria.util.Config.APPSTORE_BUILDTYPE.toString(),
						this, mHandler,
						"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw56Sw8RPANr3ZegHKMmiJW6Mg1SCaFMeP7n0JwjYas" +
						"Wov+N+4rolmVf5+yJN3LvhVoOr8YdKacURxhRZGLVipQ/rNdbWSZ8vlxGPCJXq88pNqKtlss0CP/DrF0EOQvHhzz" +
						"LC8eTH3oW+/aO/9Lv2eFb2zH+lRH7/0XKHsxmYEMRlcj5y9fUTW5BfTeft0NkRsb7uliSCBv/aNDMTdw+pgImcEE" +
						"Zst/mJYEolbd5+90Z66Rh2ogyGef6ss5lkzrbPKpEIIG8Kzdco1kFUb4MJXdB31S0olHEsQHQ1IKCvEu/LoV4EIp" +
						"mZbKcuv0UdjHd/aQgHBXFeEjBsNCrIg4ueXwIDAQAB");
				appBillingManager.setInAppPurchaseClient(baseInAppPurchaseClient);
			}
			// The preferences are rebuilt when either the field or User.userPreferences is null,
			// and both end up pointing to the same instance.
			if(preferences == null || User.userPreferences ==null){
				preferences = AndroidUserPreference.getInstance(true, this);
				User.userPreferences = preferences;
				preferences.initializeUserPreferences(this);	
			}			
			if (appBillingManager.handleActivityResult(requestCode, resultCode, data)) 
			{
				return;
			}
		}
		if(googleServiceManager != null) {
			googleServiceManager.getHelper().onActivityResult(requestCode, resultCode, data);
		}
		// A sign-in returns here: each network's handler takes the result of its own request.
		getFacebookSocialHandler().onActivityResult(requestCode, resultCode, data);
		// The Kakao handler is looked up on each result rather than cached like the Facebook one.
		SocialNetworkSource.KAKAO.getSocialNetwork().getNativeSocialHandler(this).onActivityResult(requestCode, resultCode, data);
	}

	public static boolean isUserDataInitialized() {
		return isUserDataInitialized;
	}

	public AndroidUserPreference getPreferences() {
		return preferences;
	}

	@Override
	public void onDbCorruption(Exception e) {
		FileDbHelper.onCorruption(this, e);
	}

	@Override
	public void getConnectionSource() {
		FileDbHelper.getHelper(this, AndroidGame.class);
	}

	@Override
	public void releaseConnectionSource() {
		FileDbHelper.releaseHelper(AndroidGame.class);
	}

	@Override
	public void startMethodTracing() {
		Debug.startMethodTracing();
	}

	@Override
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}

	@Override
	public void sendInstalledAppData() { 
		KiwiPromotion.sendInstalledApps(this, ServerConfig.SERVER_BASE_URL,
				User.getUserId(),
				GameParameter.sendInstalledAppsInterval);
	}

	public void handleLaunchIntent(Intent intent) 
	{
		if (Config.GCM_ENABLED) {
			if (intent != null && intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
				// The notification id defaults to -1 when the intent has no ID extra.
				Config.notificationId = intent.getIntExtra("ID", -1);
				Config.notificationType = intent.getStringExtra("notificationType");
				Config.notificationString = intent.getStringExtra("notificationString");
				Config.notificationTitle = intent.getStringExtra("notificationTitle");
				Config.fromNotification = true;
			} else {
				Config.fromNotification = false;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.handleLaunchIntent(intent);
	}
	
	
	
	public void trackNotificationsImpressions() {
	}

	public boolean clearApplicationDataBase() 
	{
		File db = this.getApplication().getDatabasePath(FileDbHelper.NEW_GAME_DATABASE_NAME);
		File appDir = new File(db.getParent());
		if (appDir.exists()) 
		{
		    String[] children = appDir.list();
		    for (String s: children) 
		    {
		        if (s.contains("sqlite"))
		        {
		            deleteDir(new File(appDir, s));
		            Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s +" DELETED *******************");
		        }
		    }
		}
		return true;
	}
	
	public static boolean deleteDir(File dir) {
		// Depth-first: a directory's children are deleted before the directory itself, and the
		// first failed deletion stops the walk and returns false.
		if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

		    // The directory is now empty so delete it
		    return dir.delete();
	}

	@Override
	public int getVersionCode() {
		// The package lookup runs only until it succeeds, after which the cached value is
		// returned.
		if(versionCode == null) {
			try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;

	}
	
	public void setLocaleCode(){
		// Precedence: a saved locale code; else the device language when a supported language
		// matches it by name, case-insensitively; else English. Example: nothing saved and device
		// "fr" with French supported gives "fr", saved with switch "true".
		preferences=AndroidUserPreference.getInstance(true, this);
		String localeCode=getUserLocaleCode();
		if (localeCode==null || localeCode.trim().equalsIgnoreCase("")) {
			final Locale localeObj = getResources().getConfiguration().locale;
			localeLanguage = localeObj.getLanguage();
			IntlFontGenerator.IntlLanguages[] intlLanguages = IntlFontGenerator.IntlLanguages.values();
			for(int i = 0; i < intlLanguages.length; i++) {
				if (intlLanguages[i].isSupported() && localeLanguage.compareToIgnoreCase(intlLanguages[i].getName()) == 0) {
					Config.LOCALE = localeLanguage;
					IntlUtils.LOCALE = Config.LOCALE;
					setLanguagePreferences(Config.LOCALE,"true");
					return;
				}
			}
			Config.LOCALE = IntlFontGenerator.IntlLanguages.ENGLISH.getName();
			setLanguagePreferences(Config.LOCALE,"true");
		}else{
			Config.LOCALE = localeCode;
			IntlUtils.LOCALE = Config.LOCALE;
		}
		// Reached on the saved-code and English fallback paths; the matched device-language path
		// returns before this.
		Locale currentLocale = new Locale(Config.LOCALE);
		Locale.setDefault(currentLocale);
	}

	@Override
	public boolean deleteInternalFile(String name) {
		return deleteFile(name);
	}
	

	@Override
	public void setLanguagePreferences(String localeCode,String langSwitch){
		// Does nothing without preferences; an empty code leaves the saved code as is but still
		// writes the switch value.
		if(preferences != null){
			if(!localeCode.equalsIgnoreCase(""))
				preferences.put(Config.LOCALE_CODE,localeCode);
			preferences.put(Config.LANG_SWITCH,langSwitch);
		}
	}

	@Override
	public String getUserLocaleCode(){
		return (preferences != null) ? preferences.getString(Config.LOCALE_CODE) : null;
	}

	@Override
	public void downloadXpromoImage(String gameStoragePath, int downloadId, String url, String relativePath, String subFolder,
			String finalFileName) {
		System.out.println("CentralXpromo:Downloading image - url:"+url+" subFolder-"+subFolder+" finalFileName-"+finalFileName);
		// Same path scheme as downloadAssets but under gameStoragePath, with priority 0 and
		// on-demand set; the source URL is url + relativePath.
		DownloadTask task = new DownloadTask(this, downloadId, url + relativePath,gameStoragePath + 
				new String(relativePath).replaceAll("/", ""),gameStoragePath + subFolder + "/",
				finalFileName, subFolder,relativePath, 0, ATStorageManager.class, 
				DownloadTask.DownloadTaskType.DOWNLOAD_REQUEST, true);
		this.startService(task);
	}
	@Override
	public void putSharedPreferences(String key, String value) {
		System.out.println("CentralXpromo - adding key-"+key+", and value-"+value);
		try{
			// Writes to the default shared preferences with a synchronous commit, then reads the
			// value back only to log it.
			SharedPreferences prefs = 
					   PreferenceManager.getDefaultSharedPreferences(this);
			  SharedPreferences.Editor e = prefs.edit();
			  e.putString(key, value);
			  e.commit();
				System.out.println("CentralXpromo - value fetched is "+prefs.getString(key, ""));
		}catch (Exception e){
			e.printStackTrace();
			System.err.println("CentralXpromo - Exception caught in putting data in sharedPreferences");
		}
		
	}

	public INativeSocialHandler getFacebookSocialHandler() {
		// Created on first use, which also disposes any handler the network held from an earlier
		// activity.
		if(facebookSocialHandler == null) {
			facebookSocialHandler = getSocialHandler(SocialNetworkSource.FACEBOOK);
		}
		return facebookSocialHandler;
	}

	/** This activity's handler for the network, as the network chooses it; an earlier activity's is dropped. */
	private INativeSocialHandler getSocialHandler(SocialNetworkSource source) {
		source.getSocialNetwork().onDispose();
		return source.getSocialNetwork().getNativeSocialHandler(this);
	}
	
	@Override
	public void packIntlDatabases() 
	{
		// Packs one locale's database per call, chosen by databasesPacked, by switching the locale
		// and server URLs, recreating or copying the database and starting the loader. Once every
		// locale is packed, fonts are regenerated unless they are local.
		if(ServerConfig.PACK_ALL_DATABASES) {
			if(ServerConfig.databasesPacked < ServerConfig.DATABASES_TO_BE_PACKED.length) {
				Config.OLD_LOCALE = Config.LOCALE;
				Config.LOCALE = ServerConfig.DATABASES_TO_BE_PACKED[ServerConfig.databasesPacked];
				ServerConfig.ServerUrl.resetServerUrls();
				String batchurl = ServerConfig.ServerUrl.BATCH_REQUESTS_URL.getURL();
				System.out.println(batchurl);
				IntlUtils.LOCALE = Config.LOCALE;
				Utilities.initNetworkConfig(KiwiGame.getNetworkMonitor(), 3000, 9, ServerConfig.BATCHING_ENABLED, 
						ServerConfig.ServerUrl.BATCH_REQUESTS_URL.getURL());
				// Each locale's database is written under the version-30 file name.
				FileDbHelper.NEW_GAME_DATABASE_NAME = FileDbHelper.getDbVersionFileName(30);
				try {
					if (!ServerConfig.LOAD_DB_LOCAL) {
						GenericDbHelper.dropAndCreateSchema();
					} else {
						FileDbHelper.copyDataBase(this);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				game.getDatabaseLoader().initLoading();
			} else if (!IntlFontGenerator.isLocalFont()) {
				// cleaning languages if already packed
				IntlFontGenerator.cleanIntlFonts();
				IntlFontGenerator.createIntlBitmapFonts();

			}
		}
	}

	@Override
	public void addLifecycleListener(LifecycleListener lifecycleListener) {

	}

	@Override
	public void removeLifecycleListener(LifecycleListener lifecycleListener) {

	}

	@Override
	public GameNotificationManager getDeviceNotificationManager() {
		// Created on first use with the current preferences, creating them too when they are
		// missing.
		if(androidNotificationManager == null) {
			if(preferences == null) {
				preferences = AndroidUserPreference.getInstance(true, this);
			}
			androidNotificationManager = new GameNotificationManager(this, preferences, notificationIcon);
		}
		return androidNotificationManager;
	}

	@Override
	public void onHandledException(Throwable e) {
		try {
			Crittercism.logHandledException(e);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override 
	public String getApkMd5() {
		// Computed once: debuggable builds get an empty string, others read the APK in 8 KB chunks
		// into an MD5 digest encoded as web-safe Base64; a failed read also leaves an empty
		// string.
		if(apkMD5 == null)
		{
			int flags = getApplicationInfo().flags;
			boolean isDebuggable = false;
			if ( (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 )
				isDebuggable = true;
			if(!isDebuggable)
			{
				String apkName = getPackageCodePath();
				MessageDigest msgDigest = null;
				byte[] digest = null;
				try {
					msgDigest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				byte[] bytes = new byte[8192];
				FileInputStream fis = null;
				try {
					File file = new File(apkName);
					fis = new FileInputStream(file);
					int byteCount;
					while ((byteCount = fis.read(bytes)) > 0)
					{
						msgDigest.update(bytes, 0, byteCount);
					}
					digest = msgDigest.digest();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null)
						try {fis.close();} catch (IOException e) {e.printStackTrace();}
				}
				if(digest != null) {
					apkMD5 = Base64.encodeWebSafe(digest, true);
				} else apkMD5 ="";
			} else {
				apkMD5 ="";
			}
		}
		return apkMD5;

	}

	public void getHelper(String dbtype, Class askingClass) {
		// The dbtype argument is not used; the helper is acquired for the given class.
		FileDbHelper.getHelper(this, askingClass);
	}

	public void releaseHelper(String dbtype, Class askingClass) {
		// The dbtype argument is not used; the helper is released for the given class.
		FileDbHelper.releaseHelper(askingClass);
	}

}
