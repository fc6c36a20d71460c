/*
 * Runs the whole game as the libGDX application object: create shows a loading screen, then render
 * drives a staged start-up spread over many frames. That start-up covers game init, a database
 * load on a background thread, asset and sound loading, and stage initialization, after which each
 * frame acts and draws the game stage and then the UI stage. A set of static flags (dataLoaded,
 * assetsLoaded, soundInitialized, stagesInitialized) decides through isLoaded which branch render
 * takes and whether input reaches the stages. pause, resume, dispose and create clear or restore
 * these flags, and reload and location switches rebuild the game by calling pause, dispose and
 * create in sequence. Alongside this it checks the app version against minimum versions, shows a
 * reload popup after long pauses or idle time, and fires session and app-start analytics events.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.Log.Log;
import com.draviria.acore.CustomSpriteBatch;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundManager;
import com.draviria.acore.ui.IClickListener;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.animaltown.Config.SwitchMode;
import com.draviria.animaltown.assets.MissingAssetHandler;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.NetworkMonitorImpl;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.VerifiableDaoEnabled;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.DatabaseLoader;
import com.draviria.animaltown.db.support.Verifiable;
import com.draviria.animaltown.gms.IGoogleServiceListener;
import com.draviria.animaltown.notifications.CustomNotificationManager;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.tapjoy.ITapjoyTasks;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GameReloadPopUp;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.GenericJamPopup;
import com.draviria.animaltown.ui.xpromo.LaunchXpromoPopUp;
import com.draviria.animaltown.user.IDeviceApplication;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.animaltown.util.IntentSender;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.events.EventManager;
import com.draviria.notifications.GameNotificationManager;
import com.draviria.util.Constants;
import com.draviria.util.GameActions;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.Map;
import java.util.Random;
import java.util.Timer;

/**
 * Each constructor stores itself as the instance returned by getInstance, and exit or restart
 * clears it; most lifecycle state is static, so it outlives the dispose and create cycles used by
 * reload and location switches.
 */
@SuppressWarnings("deprecation")
public class KiwiGame extends Game implements InputProcessor, IClickListener
{
	public static String BUILD_ID = "";
	/**
	 * dataLoaded, assetsLoaded, soundInitialized and stagesInitialized together make up isLoaded,
	 * and resetAllFlags clears all four at the start of every create.
	 */
	public static boolean dataLoaded = false;
	private static boolean stagesInitialized = false;
	/**
	 * Set to false on pause so that the loading branch of render reloads assets that were not
	 * finished before the pause.
	 */
	private static boolean assetsLoaded = false;
	public static boolean isPaused = false;
	private static KiwiGame gameInstance;
	/**
	 * Counts loading-branch frames after a resume: frames 0 and 1 return early, and frame 2 calls
	 * resumeProcessing.
	 */
	private static int afterResumeRenderIndex = 0;
	/**
	 * Stamped at the top of every render call; doPeriodicMaintanence reads it as the current time.
	 */
	public static long renderStartTimeInMillis = System.currentTimeMillis();

	public static IDeviceApplication deviceApp = null;
	public static BaseAppBillingManager appBillingManager = null;
	public static IAnalyticsTracker analyticsTracker = null;
	private static CustomNotificationManager customNotificationManager = null;
	public static ServerSyncManager serverSyncManager = null;
	public static IGoogleServiceListener googleServiceListener = null;
	public static ITapjoyTasks tapjoyInstance = null;
	public static IntentSender intentSender = null;

	/**
	 * Holds seconds since the epoch at create; resume pushes it forward by the paused span, and
	 * logAppStartEvents turns it into the elapsed load time.
	 */
	public static long loadTime;
	public static long pauseTime;

	public static long sessionStartTime = 0;
	public static long sessionPauseTime = 0;
	public static long sessionLengthCumulative = 0;
	/**
	 * Stamped by resumeProcessing; while it is 0 the ten-second test in render is true at once,
	 * because the current time minus 0 far exceeds 10000 ms.
	 */
	private static long timeLoadReqAssets = 0;

	/**
	 * Server-side epoch seconds recorded at pause and at resume; resume compares their difference
	 * with GameParameter.reloadTimerInSecs.
	 */
	public static long pauseTimeInSecs = 0;
	public static long resumedTimeInSecs = 0;
	/**
	 * reload sets this to false before calling dispose, and dispose always sets it back to true on
	 * the way out.
	 */
	public static boolean isFontDisposable = true;
	private static boolean soundInitialized = false;
	/**
	 * reload and switchLocation set this to false; exit and restart set it back to true.
	 */
	private static boolean freshLaunch = true;

	/**
	 * A null value means the update check has not run in this load cycle; pause, dispose and
	 * resetAllFlags null it so the check runs again.
	 */
	private static String versionName = null;

	private SpriteBatch spriteBatch;
	public static CustomSkin skin;
	public static FixedStage uiStage;
	private static NetworkMonitor networkMonitor = null;
	public static ConnectionErrorType connectionErrorType = ConnectionErrorType.NO_ERROR;

	public static long createStartTime = 0;
	private static long methodTraceStartTime = 0;
	private static long methodTraceCompleteTime = 10*1000;
	private static boolean isMethodTracingStarted = false;

	public static boolean isFocused = true;

	public static ATFluidStage gameStage;
	private static boolean isUiStageInitialized = false;
	private static boolean isGameStageInitialized = false;
	/**
	 * Counts the calls to initializeStages, is passed to each stage's afterInitialize, and feeds
	 * getProgress as a fraction of 5.
	 */
	private static int initializationIndex = 0;
	/**
	 * resume sets this to 0, which doPeriodicMaintanence treats as a signal to restart its
	 * one-minute window from the current frame.
	 */
	private static long lastMaintanenceTime = renderStartTimeInMillis;
	/**
	 * Refreshed on every touchDown and on the third stage render; isUserActive measures idle time
	 * from it.
	 */
	private static long lastTapActionTime;

	/**App Start Events are to be fired only once unless app is completely closed **/
	public boolean appStartFired = false;
	public boolean sessionStartFired = false;
	public boolean appLoadCompleteFired = false;

	private String TAG = KiwiGame.class.getName();
	private DatabaseLoader databaseLoader = null;
	private LoadingScreen loadingScreen = null;
	FPSLogger fpsLog;
	public boolean isGameInitialized = false;
	/**
	 * While true, a loading-branch frame only draws the current screen and returns; create sets
	 * it, and so does the frame on which the logo state ends, so each gets one frame drawn before
	 * heavy work.
	 */
	private boolean shallowRender = true;
	public boolean isGameReloadPopUpShown = false;
	/**
	 * Milliseconds after resumeProcessing after which render clears wasPaused even if assets have
	 * not finished reloading.
	 */
	private static final int MAX_TIME_LOADING_REQ_ASSETS = 10 * 1000;
	/**
	 * Per-load render step: 0 runs firstRender, 1 runs secondRender, 2 stamps the tap time, and
	 * above 2 enables the idle check; pause resets it to 0.
	 */
	private int stageRenderIndex = 0;
	
	/**
	 * Averages three percentages: database progress, assets (either 0 or 100), and
	 * initializationIndex out of 5. It reports 100 only once data, assets and stages are all done.
	 */
	public static int getProgress() {
	
		int db = 0;
		if (dataLoaded) {
			db = 100;
		} else {
			db = DatabaseLoader.getProgress();
		}

		int assets = 0;
		if (assetsLoaded) {
			assets = 100;
		}
		
		// For example, with data loaded, assets not loaded and initializationIndex 2, the stage
		// part is 2*100/5 = 40, and the average is (100 + 0 + 40)/3 = 46 after integer division.
		int progress = (int)(initializationIndex * 100 / 5.0f);
		if(dataLoaded && assetsLoaded && stagesInitialized)
			progress = 100;
		else
		 	progress = (db + assets + progress)/3;
		
		return progress;
	}
	
	public LoadingScreen getLoadingScreen() {
		return loadingScreen;
	}
	
	/**
	 * Stores only the device and the instance; the timer, services and network monitor stay unset
	 * until initialize is called.
	 */
	public KiwiGame(IDeviceApplication _deviceApp)
	{
		deviceApp = _deviceApp;
		SharedConfig.device = deviceApp;
		gameInstance = this;
	}

	private void initializeSecurityUrl()
	{
		Utilities.initializeSecurityUrl(ServerConfig.ServerUrl.SECURITY_KEY_VERIFY_URL.getURL());
	}

	/**
	 * Stores the platform services, then hands the sync manager to ServerApi before creating the
	 * network monitor, security URL, notification manager and download settings that depend on
	 * that setup.
	 */
	private KiwiGame(IDeviceApplication _deviceApp, BaseAppBillingManager _appBillingManager,
					 GameNotificationManager _gameNotificationManager, int notificationIcon,
					 ServerSyncManager _serverSyncManager, ITapjoyTasks _tapjoyInstance, IntentSender _intentSender,
					 IGoogleServiceListener _googleServiceListener)
	{
		deviceApp = _deviceApp;
		SharedConfig.device = deviceApp;
		gameGenericTimer = new Timer();
		appBillingManager = _appBillingManager;
		tapjoyInstance = _tapjoyInstance;
		serverSyncManager = _serverSyncManager;
		intentSender = _intentSender;
		googleServiceListener = _googleServiceListener;
		ServerApi.setSyncManager(serverSyncManager);
		createNetworkMonitor();
		initializeSecurityUrl();
		initNotificationManager();
		initDownloadManagerConfig();

		GameActions.initialize(deviceApp.getContextObject(), Config.assetStorage.assetsRootPath,
				ServerConfig.isProduction(), Config.HIGH_RESOLUTION, LaunchXpromoPopUp.class.getName());
		gameInstance = this;
	}

	/**
	 * Runs the full wiring constructor first, then installs the user preferences used later by
	 * logAppStartEvents and clearDataAction.
	 */
	public KiwiGame(UserPreference _preferences, IDeviceApplication _deviceApp, BaseAppBillingManager _appBillingManager,
					GameNotificationManager _gameNotificationManager, int notificationIcon, ServerSyncManager _serverSyncManager,
					ITapjoyTasks _tapjoyInstance, IntentSender _intentSender, IGoogleServiceListener _googleServiceListener)
	{
		this(_deviceApp, _appBillingManager, _gameNotificationManager, notificationIcon, _serverSyncManager, _tapjoyInstance,
				_intentSender, _googleServiceListener);
		User.userPreferences = _preferences;
		gameInstance = this;
	}

	/**
	 * Does the same wiring as the private constructor and also stores the analytics tracker; it
	 * leaves the notification manager to be created lazily by getCustomNotificationManager.
	 */
	public void initialize(BaseAppBillingManager _appBillingManager, ServerSyncManager _serverSyncManager,
						   ITapjoyTasks _tapjoyInstance, IntentSender _intentSender, IAnalyticsTracker _analyticsTracker,
						   IGoogleServiceListener _googleServiceListener)
	{

		gameGenericTimer = new Timer();
		appBillingManager = _appBillingManager;
		tapjoyInstance = _tapjoyInstance;
		serverSyncManager = _serverSyncManager;
		intentSender = _intentSender;
		analyticsTracker = _analyticsTracker;
		googleServiceListener = _googleServiceListener;
		ServerApi.setSyncManager(serverSyncManager);
		createNetworkMonitor();
		initializeSecurityUrl();
		initDownloadManagerConfig();
		GameActions.initialize(deviceApp.getContextObject(), Config.assetStorage.assetsRootPath,
                ServerConfig.isProduction(), Config.HIGH_RESOLUTION, LaunchXpromoPopUp.class.getName());
	}

	/**
	 * Replaces the shared monitor and registers it with the network settings, so calling it again
	 * discards the previous monitor.
	 */
	private static void createNetworkMonitor()
	{
		networkMonitor = new NetworkMonitorImpl();
		Utilities.initNetworkConfig(networkMonitor,3000, 9, ServerConfig.BATCHING_ENABLED, ServerConfig.ServerUrl.BATCH_REQUESTS_URL.getURL());
	}

	public static KiwiGame getInstance() {
		return gameInstance;
	}

	/**
	 * Creates the monitor on first use, so the input handlers and pause can call this before any
	 * constructor has wired it.
	 */
	public static NetworkMonitor getNetworkMonitor()
	{
		if(networkMonitor == null)
		{
			createNetworkMonitor();
		}
		return networkMonitor;
	}

	private void initDownloadManagerConfig(){
		Utilities.initDownloadManagerConfig(3000, 9);
	}

	@Override
	public void create()
	{
		createStartTime = System.currentTimeMillis();
		EventLogger.LIFECYCLE.debug("Create at time " , System.currentTimeMillis());
		// During a location switch, Config, the boot assets and the sound manager are kept from
		// the previous create; they are rebuilt only on a normal create.
		if(!isLocationSwitch)
		{
			Config.initialize();
		}
		Gdx.app.setLogLevel(Config.LOG_LEVEL_2);
		updateGameState(Config.StateAction.CREATE);
		// Clearing every load flag sends render back through the whole staged start-up, starting
		// with the loading screen.
		resetAllFlags();

		loadTime = System.currentTimeMillis() / 1000;
		pauseTimeInSecs = 0;
		resumedTimeInSecs = 0;
		isGameReloadPopUpShown = false;
		if(!isLocationSwitch)
		{
			GameAssetManager.TextureAsset.initialize(new MissingAssetHandler());
			UiAsset.bootInitialize();
			SharedConfig.soundManager = new SoundManager();
		}
		initializeFixedStage();
		// The loading screen draws with the UI stage's sprite batch, so initializeFixedStage must
		// run before this line.
		loadingScreen = new LoadingScreen(uiStage.getSpriteBatch());
		setScreen(loadingScreen);
		shallowRender = true;
		if(isLocationSwitch)
		{
			// A location switch shows the loading screen without its progress bar.
			loadingScreen.hasProgressBar = false;
		}
		// This object receives all input and forwards it to the UI stage first, then to the game
		// stage.
		Gdx.input.setInputProcessor(this);
		// perspective correction hint, fastest
		Gdx.gl.glHint(3152, 4353);
		Gdx.app.debug("TIMESTAMP (CREATE END) : ", "" + System.currentTimeMillis());
	}

	/**
	 * Works only outside production. It synchronizes on deviceApp, so deviceApp must already be
	 * set, and a second call while tracing has started does nothing.
	 */
	public static void startMethodTracing()
	{
		if(!ServerConfig.isProduction())
		{
			synchronized(deviceApp)
			{
				if(!isMethodTracingStarted) {
					EventLogger.GAME.info("Starting method tracing....");
					methodTraceStartTime = System.currentTimeMillis();
					methodTraceCompleteTime = 0;
					deviceApp.startMethodTracing();
					isMethodTracingStarted = true;
				}
			}
		}
	}

	/**
	 * The device's tracing is stopped at once only when timeInSecs is 0 or less; otherwise the
	 * value is stored in milliseconds, so 5 becomes 5000.
	 */
	public static void stopMethodTracing(long timeInSecs)
	{
		if(!ServerConfig.isProduction())
		{
			synchronized(deviceApp)
			{
				if(isMethodTracingStarted) {
					isMethodTracingStarted = false;
					if (timeInSecs <= 0) {
						deviceApp.stopMethodTracing();
					}
					methodTraceCompleteTime = timeInSecs * 1000;
					EventLogger.GAME.info("Method tracing stopped....time taken(in secs) : " + ((System.currentTimeMillis() - methodTraceStartTime) / 1000));
				}
			}
		}
		methodTraceCompleteTime = timeInSecs * 1000;
	}

	/**
	 * This helper and the next two change the rendering mode only during a location switch;
	 * otherwise rendering stays continuous.
	 */
	private void stopContinuousRendering()
	{
		if(isLocationSwitch)
			Gdx.graphics.setContinuousRendering(false);
	}

	public void requestRender()
	{
		if(isLocationSwitch)
			Gdx.graphics.requestRendering();
	}

	public void startContinousRendering()
	{
		if(isLocationSwitch)
			Gdx.graphics.setContinuousRendering(true);
	}

	@Override
	public void render()
	{
		renderStartTimeInMillis = System.currentTimeMillis();
		// While paused, the frame only clears the screen, and performs a location switch if one is
		// pending.
		if(checkPause()) {
			return;
		}

		if(isLoaded())
		{
			// Once loaded, the loading screen keeps drawing while it is LOADING or SWITCHING and
			// its progress bar has not finished; after that it is hidden.
			if(loadingScreen.currentState != LoadingScreen.ScreenState.INACTIVE)
			{
				if(((loadingScreen.currentState == LoadingScreen.ScreenState.LOADING || loadingScreen.currentState == LoadingScreen.ScreenState.SWITCHING) &&
						!loadingScreen.isProgressComplete()))
				{
					super.render();
					return;
				}
				else
				{
					loadingScreen.hide();
				}
			}
			// Logs the total start-up time once, then zeroes createStartTime so later frames skip
			// this.
			if (createStartTime > 0) {
				EventLogger.LIFECYCLE.debug("Loading time : " , (System.currentTimeMillis() - createStartTime));
				createStartTime = 0;
			}
			renderGameStage();
			renderUiStage();
			//Fps controller
			if(SharedConfig.shouldControlFPS)
			{
				uiStage.fpsLogger.controlFPS();
			}
			//Assets related jobs
			if(assetsLoaded || System.currentTimeMillis() - timeLoadReqAssets > MAX_TIME_LOADING_REQ_ASSETS)
			{
				wasPaused = false;
				afterResumeRenderIndex = 0;
				timeLoadReqAssets = 0L;
			}
			// The idle check and GameActions run only after the three start-up render steps in
			// renderGameStage have finished.
			if(stageRenderIndex > 2)
			{
				if(!isUserActive())
				{
					showReloadPopup();
				}
				GameActions.render();
			}
		}
		else
		{

			// While the reload popup is up and the game is not loaded, the frame only clears the
			// screen and draws the current screen.
			if(isGameReloadPopUpShown) //  in case of state reload we only render super
			{
				clearScreen();
				super.render();
				return;
			}
			else
			{
				if(!isLoaded())
				{
					// The logo state is read before super.render because rendering the screen can
					// move it on from LOGO.
					boolean isLogo = false;
					if(loadingScreen.currentState == LoadingScreen.ScreenState.LOGO)
					{
						isLogo = true;
					}
					super.render();
					if(shallowRender)
					{
						shallowRender = false;
						return;
					}

					// Game initialization runs once per load cycle; during a location switch,
					// continuous rendering is turned off first.
					if(!isGameInitialized)
					{
						stopContinuousRendering();
						initializeGame();
						GameAssetManager.TextureAsset.onGameInitialized();
					}

					// The first pass creates the DatabaseLoader and starts it; later frames poll
					// isDone and drop the loader once it finishes.
					if(isGameInitialized && !dataLoaded)
					{
						if(databaseLoader == null)
						{
							initdb();
						}
						else
						{
							dataLoaded = databaseLoader.isDone();
							if(dataLoaded)
							{
								databaseLoader  = null;
							}
						}
					}

					// After a resume, two frames return early and the third runs resumeProcessing;
					// asset loading is then forced to finish in one blocking call.
					if(areStagesInitialized() && wasPaused)
					{
						if(afterResumeRenderIndex < 2) {
							EventLogger.LIFECYCLE.debug("First Render time : " + (System.currentTimeMillis() - createStartTime));
							afterResumeRenderIndex++;
							return;
						} else if(afterResumeRenderIndex == 2) {
							EventLogger.LIFECYCLE.debug("Second Render time : " + (System.currentTimeMillis() - createStartTime));
							afterResumeRenderIndex++;
							resumeProcessing();
						}

						if (afterResumeRenderIndex >= 2 && !assetsLoaded)
						{
							GameAssetManager.TextureAsset.getAssetManager().finishLoading();
							assetsLoaded = GameAssetManager.TextureAsset.getAssetManager().update();
							EventLogger.LIFECYCLE.debug("Asset Manager load time : " + (System.currentTimeMillis() - createStartTime));
						}
					}
					// While the logo shows, nothing further runs; on the frame it ends,
					// shallowRender makes the next frame draw only.
					if(loadingScreen.currentState == LoadingScreen.ScreenState.LOGO)
					{
						return;
					}
					if(isLogo)
					{
						shallowRender = true;
						return;
					}
				}
				if(dataLoaded)
				{
					// A locked base raises a launch popup through the UI stage and holds back the
					// rest of the start-up on this frame.
					boolean isbaseLocked = User.isBaseLocked();
					if(isbaseLocked)
					{
						showPopupDuringLaunch = true;
						uiStage.onBaseLocked();
						return;
					}
				}
				//Update check
				if(dataLoaded && versionName == null  && (loadingScreen.currentState != LoadingScreen.ScreenState.INACTIVE) && ServerConfig.UPDATE_MARKET)
				{
					checkAndShowUpdatePopUp();
				}
				// The first pass only marks assets as loaded; sound setup starts on the next
				// frame.
				if(!assetsLoaded)
				{
					assetsLoaded = true;
				}
				else
				{
					// Settings and sound registration run once per cycle; after that every loading
					// frame blocks until the sound manager has finished loading.
					if(!soundInitialized)
					{
						initializeSettings();
						SharedConfig.soundManager.initialize(SoundList.getAllSoundNames());
						soundInitialized = true;
					}
					if(soundInitialized)
					{
						SharedConfig.soundManager.finishLoading();
						assetsLoaded = true;
					}

					// Stage initialization waits for data, assets and sound, and is held back
					// while a launch popup is up.
					if(assetsLoaded && dataLoaded && soundInitialized && !stagesInitialized && !showPopupDuringLaunch)
					{
						EventLogger.LIFECYCLE.debug("Stages init time : " + (System.currentTimeMillis() - createStartTime));
						try
						{
							GameAssetManager.TextureAsset.getAssetManager().finishLoading();
						}
						catch (GdxRuntimeException ex)
						{
							EventLogger.GAME.error("Unable to finish asset manager loading",ex);
						}

						// During a location switch, asset manager updates are turned off while the
						// stages initialize, then turned back on afterwards.
						if(isLocationSwitch)
						{
							GameAssetManager.TextureAsset.getAssetManager().isUpdateEnabled = false;
						}

						// Calls initializeStages until both stages report done; each pass raises
						// initializationIndex, which getProgress reads.
						while(!stagesInitialized)
						{
							initializeStages();
						}

						GameAssetManager.TextureAsset.getAssetManager().isUpdateEnabled = true;
						try
						{
							GameAssetManager.TextureAsset.getAssetManager().finishLoading();
						}
						catch (GdxRuntimeException ex)
						{
							EventLogger.GAME.error("Unable to finish asset manager loading", ex);
						}
						EventLogger.LIFECYCLE.debug("Asset Manager finish loading time : " , (System.currentTimeMillis() - createStartTime));
						startContinousRendering();
						return;
					}
				}
			}
		}
	}

	/**
	 * Saves state, stops sound, schedules reminders and flushes server data, so that resume or a
	 * later create can rebuild whatever was dropped.
	 */
	@Override
	public void pause()
	{
		EventLogger.LIFECYCLE.debug("Pause at time " , System.currentTimeMillis());
        Gdx.input.setOnscreenKeyboardVisible(false);
		updateGameState(Config.StateAction.PAUSE);
		GameAssetManager.TextureAsset.onPause();
		assetsLoaded = false; //Setting the flag to false to dispose and reload any unfinished assets.
		// Resetting the step counter makes firstRender and secondRender run again after the game
		// is loaded again.
		stageRenderIndex = 0;
		pauseTime = Utility.getCurrentEpochTime();
		versionName = null;
		showPopupDuringLaunch = false;
		if (stagesInitialized)
		{
			gameStage.pause();
			uiStage.pause();
		}
		SharedConfig.soundManager.pauseAll();
		// Reminder alarms are scheduled only on a real pause once data is loaded, not during the
		// pause that a location switch performs.
		if(!isLocationSwitch && dataLoaded)
		{
			getCustomNotificationManager().scheduleGameReminderAlarm(-1);
			getCustomNotificationManager().scheduleLimitedReminderAlarm();
		}
		isPaused = true;
		wasPaused = true;
		//Sending the requests on the Server
		if(getNetworkMonitor().isConnectionError() && isLoaded())
		{
			ServerApi.takeAction(ServerAction.SEND_RESOURCES_TO_SERVER, true, User.getUserId());
		}
		if(serverSyncManager != null)
		{
			serverSyncManager.forceSync();
		}
		// Recorded in server time so that resume can measure the length of the pause for the
		// reload check.
		pauseTimeInSecs = Utility.getCurrentEpochTimeOnServer();
		super.pause();
	}

	/**
	 * Pauses or resumes every sound as window focus changes, if the sound manager exists yet.
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		EventLogger.LIFECYCLE.debug("Window Focus changed to " , hasFocus);
		isFocused = hasFocus;
		if(SharedConfig.soundManager != null)
		{
			if(hasFocus)
			{
				SharedConfig.soundManager.resumeAll();
			}
			else
			{
				SharedConfig.soundManager.pauseAll();
			}
		}
	}

	@Override
	public void resume()
	{
		resumedTimeInSecs = Utility.getCurrentEpochTimeOnServer();
		EventLogger.LIFECYCLE.debug("Resume at time " , System.currentTimeMillis());
		updateGameState(Config.StateAction.RESUME);
		isPaused = false;
		// Shifts loadTime forward by the paused span, so the time spent paused is left out of the
		// load time logged later.
		if(pauseTime > 0)
			loadTime += (Utility.getCurrentEpochTime() - pauseTime);
		pauseTime = 0;
		super.resume(); //Calling the super class resume
		GameAssetManager.TextureAsset.onResume();
		// After a connection error, resuming hides the error popup and restarts syncing.
		if(!ConnectionErrorType.NO_ERROR.equals(connectionErrorType))
		{
			getNetworkMonitor().hideConnectionErrorPopup();
			serverSyncManager.resume(true);
		}

		// Evaluates as "popup already shown" OR "not an enemy user AND paused longer than
		// reloadTimerInSecs"; for instance, with a limit of 300, a 400-second pause shows the
		// popup.
		if (isGameReloadPopUpShown || !User.isEnemyUser() && (
				resumedTimeInSecs - pauseTimeInSecs) > (GameParameter.reloadTimerInSecs))
		{
			showReloadPopup();
			showPopupDuringLaunch = true;
		}
		// A zero value makes doPeriodicMaintanence restart its one-minute window on the next
		// loaded frame.
		lastMaintanenceTime = 0;
	}

	/**
	 * Stashes every visible popup unless the reload popup is already on top, then reuses the
	 * existing reload popup or creates one. The flag it sets changes what render draws before the
	 * game is loaded.
	 */
	public void showReloadPopup()
	{

		PopUp topPopUp = PopupGroup.getInstance().getCurrentPopUp();
		if(topPopUp != null && !topPopUp.getName().equalsIgnoreCase(WidgetId.GAME_RELOAD_POPUP.getName()))
		{
			PopupGroup.getInstance().stashAllVisiblePopUps();
		}

		PopUp gameReloadPopup = PopupGroup.findPopUp(WidgetId.GAME_RELOAD_POPUP);
		if(gameReloadPopup == null)
		{
			PopupGroup.addPopUp(new GameReloadPopUp(this));
		}
		else
		{
			gameReloadPopup.activate();
		}

		isGameReloadPopUpShown = true;
	}
	/**
	 * render calls this on the third frame after a resume. It resumes both stages only if they and
	 * the data are ready, and starts the ten-second asset window.
	 */
	private void resumeProcessing()
	{
		Gdx.app.debug("Resume Processing", "Time "+ System.currentTimeMillis());
		getCustomNotificationManager().cancelAllNotifications();
		if (stagesInitialized && dataLoaded)
		{
			gameStage.resume();
			uiStage.resume();
		}
		isPaused = false;

		long currentTime = System.currentTimeMillis()/1000;

		// A gap since the last session pause larger than GameParameter.sessionResumeThreshold
		// starts a new session: the cumulative length is cleared and events are reset.
		if (currentTime - sessionPauseTime > GameParameter.sessionResumeThreshold)
		{
			sessionLengthCumulative = 0;
			EventManager.reset();
		}

		PopUp exitGamePopup = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
		if(exitGamePopup != null) {
			exitGamePopup.stash();
		}
		// Starts the window that render uses to clear wasPaused after MAX_TIME_LOADING_REQ_ASSETS.
		timeLoadReqAssets = System.currentTimeMillis();
		Gdx.app.debug("Resume Processing", "END Time "+ System.currentTimeMillis());
	}

	//---------------------------------------Create Methods-----------------------------------------
	private SpriteBatch getSpriteBatch()
	{
		// Created once and shared by the loading screen and both stages; dispose releases it only
		// on exit.
		if(spriteBatch == null)
		{
			spriteBatch = new CustomSpriteBatch();
		}
		return spriteBatch;
	}

	/**
	 * A location switch outside base mode keeps the UI stage and tells it about the switch;
	 * otherwise any old stage is disposed and cleared, and a new one is built.
	 */
	private void initializeFixedStage()
	{
		if(isLocationSwitch && !Config.isBaseMode()) {
			uiStage.afterLocationSwitch();
		}
		else
		{
			EventLogger.GAME.debug("Initializing the Fixed Stage");
			if(uiStage != null)
			{
				EventLogger.GAME.debug("Cleaning the old Fixed Stage");
				uiStage.dispose();
				uiStage.clear();
			}
			uiStage = new FixedStage(getSpriteBatch());
		}
	}

	/**
	 * Built on the shared batch at the configured viewport size; doStuffWithDbInit calls this
	 * during database start-up, not on every location switch.
	 */
	private void initializeGameStage()
	{
		//Creating the new fluid stage
		gameStage = new ATFluidStage(Config.viewportWidth, Config.viewportHeight, true, getSpriteBatch());
	}

	/**
	 * The UI stage must finish before the game stage begins. Clearing soundInitialized at the end
	 * makes the next loading frame register sounds again before isLoaded becomes true.
	 */
	private void initializeStages()
	{
		afterInitializeUiStage();
		afterInitializeGameStage();
		initializationIndex++;
		stagesInitialized = isUiStageInitialized && isGameStageInitialized;
		if(stagesInitialized)
		{
			soundInitialized = false;
		}
	}

	/**
	 * afterInitialize is given the pass count and returns true once the stage is done, so several
	 * passes may be needed.
	 */
	private void afterInitializeUiStage()
	{
		if(!isUiStageInitialized) {
			isUiStageInitialized = uiStage.afterInitialize(initializationIndex);
			EventLogger.LIFECYCLE.debug("Ui Stage after initialize time : ", (System.currentTimeMillis() - createStartTime));
			EventLogger.LIFECYCLE.debug("Render index : ", initializationIndex);
			if(initializationIndex == 0) {
			}
		}
	}

	private void afterInitializeGameStage()
	{
		if(isUiStageInitialized && !isGameStageInitialized) {
			isGameStageInitialized = gameStage.afterInitialize(initializationIndex);
			EventLogger.LIFECYCLE.debug("Game Stage after initialize time : ", (System.currentTimeMillis() - createStartTime));
			EventLogger.LIFECYCLE.debug("Render index : ", initializationIndex);
			if(initializationIndex == 1) {
			}
			if(isGameStageInitialized)
			{
				// The UI stage gets the game stage only after the game stage has finished
				// initializing.
				uiStage.onStageInit(gameStage);
			}

		}
	}

	/**
	 * Runs at most once per minute of render time. For example, with the last run at 10000 ms, a
	 * frame at 70000 ms runs it, while one at 69999 ms does not; in base mode it also frees unused
	 * textures.
	 */
	private void doPeriodicMaintanence(){
		long currentRenderStartTime = renderStartTimeInMillis;
		if(lastMaintanenceTime == 0)
		{
			lastMaintanenceTime = currentRenderStartTime;
		}

		// runs at most once a minute
		if(currentRenderStartTime - lastMaintanenceTime >= 60000L) {
			lastMaintanenceTime = renderStartTimeInMillis;
			if(Config.isBaseMode()) {
				GameAssetManager.TextureAsset.disposeUnusedTextures();

			}
			EventLogger.GENERAL.debug("FPS",Gdx.graphics.getFramesPerSecond()+"");

		}
	}

	/**----------------------------------------Render Calls--------------------------------------------**/

	public void renderGameStage()
	{
		// The index-1 check comes before the index-0 check, so firstRender and secondRender land
		// on separate frames, and the index-2 step shares a frame with secondRender.
		if(stageRenderIndex == 1) {
			gameStage.secondRender();
			uiStage.secondRender();
			SharedConfig.soundManager.resumeAll();
			stageRenderIndex++;
		}
		if(stageRenderIndex == 0) {
			gameStage.firstRender();
			uiStage.firstRender();
			stageRenderIndex++;
			logAppStartEvents();
		}
		if(stageRenderIndex == 2) {
			lastTapActionTime = Utility.getCurrentEpochTime();
			stageRenderIndex++;
		}
		// Sound updates stay off until render clears wasPaused after a resume.
		if(!wasPaused)
			SharedConfig.soundManager.updateAll();
		doPeriodicMaintanence();
		// Only one queued Runnable runs per frame, oldest first, so a burst of queued tasks is
		// spread over several frames.
		if(runnableQ.size > 0){
			Runnable runnable = runnableQ.removeIndex(0);
			if(runnable != null)
				runnable.run();
		}
		// Batching is forced on during act. Once commonLibInitialized is true, nextInt(10) > 8
		// holds only for 9, so about one frame in ten turns it off before draw.
		serverSyncManager.setForcedBatchMode(true);
		gameStage.act(Gdx.graphics.getDeltaTime());
		if(gameStage.commonLibInitialized && rand.nextInt(10) > 8)
			serverSyncManager.setForcedBatchMode(false);
		gameStage.draw();
	}

	/**
	 * Mirrors the batch-mode handling of the game stage around the UI stage's act.
	 */
	private void renderUiStage()
	{
		serverSyncManager.setForcedBatchMode(true);
		uiStage.act(Gdx.graphics.getDeltaTime());
		if(gameStage.commonLibInitialized && rand.nextInt(10) > 8)
		{
			serverSyncManager.setForcedBatchMode(false);
		}
		uiStage.draw();
	}
	private void clearScreen()
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	/**-----------------------------------------------------------------------------------------------**/

	/**-----------------------------------------------------------------------------------------------**/
	private void initializeGame()
	{
		deviceApp.initializeGame();
		UiAsset.initialize();
		Config.disableSoundPoolForUnsupportedDevices();
		DatabaseLoader.populateProfaneWordsList();
		getCustomNotificationManager().cancelAllNotifications();
		isGameInitialized = true;
	}

	private void initializeSettings()
	{
		UserGameSettings.initialize();
	}

	public boolean isLoaded()
	{
		return (stagesInitialized && assetsLoaded && dataLoaded && soundInitialized );
	}

	public static boolean areStagesInitialized()
	{
		return stagesInitialized;
	}
	/**
	 * Held left Control enables the debug shortcuts in keyDown; keyUp clears it.
	 */
	boolean controlKeyIsPressed = false;
	/**
	 * Returns false for every key, so the event is never marked as consumed.
	 */
	public boolean keyDown( int keycode ) {
		switch (keycode) {
		case Keys.HOME:
			deviceApp.onHomePressed();
			break;
		case Keys.BACK:
		case Keys.DPAD_LEFT:
			// The exit popup opens only once the stages exist, because it lives on the UI stage.
			if (stagesInitialized)
			{
				uiStage.showExitPopUp(this);
			}
			break;
		case Keys.DPAD_UP:
			if (controlKeyIsPressed)
			{
				gameStage.deltaZoomIn();
			}
			break;
		case Keys.DPAD_DOWN:
			if (controlKeyIsPressed)
			{
				gameStage.deltaZoomOut();
			}
			break;
		case Keys.R:
			if (controlKeyIsPressed)
			{
				reload();
			}
			break;
		case Keys.S:
			if (controlKeyIsPressed)
			{
				deviceApp.onPowerButtonPressed();
			}
			break;
		case Keys.CONTROL_LEFT:
			controlKeyIsPressed = true;
			break;
		case Keys.F1:
			if(controlKeyIsPressed)
				User.switchToCurrentBase();
			break;
		case Keys.F2:
			if(controlKeyIsPressed)
				User.navigateToEnemyBase("faction_4_", SwitchMode.ENEMY_KNOWN, false);
		default:
			break;
		}
		return false;
	}
	private GameLocation newLocation = GameLocation.DEFAULT;

	/**
	 * Set by the public switchLocation; checkPause carries out the switch on the next render.
	 */
	private boolean isLocationSwitchPending = false;

	/**
	 * Returns true while paused so that render skips the frame; a pending location switch runs
	 * here, inside that paused frame.
	 */
	private boolean checkPause()
	{
		if(isPaused)
		{
			clearScreen();
			if(isLocationSwitchPending)
			{
				switchLocation();
			}
		}
		return isPaused;
	}
	public void onLowMemory()
	{
		EventLogger.GAME.error("System low on memory..");
	}

	/**
	 * Rebuilds the game for a new location: pause, let both stages prepare, dispose, then create.
	 * It then sets the new location and puts the fresh loading screen in SWITCHING, which render
	 * handles like LOADING.
	 */
	private void switchLocation()
	{
		isLocationSwitchPending = false;
		loadTime = System.currentTimeMillis() / 1000;
		isLocationSwitch = true;
		GameAssetManager.TextureAsset.onLocationSwitch();
		pause();
		gameStage.beforeLocationSwitch();
		uiStage.beforeLocationSwitch();
		freshLaunch = false;
		dispose();
		create();
		Config.CURRENT_LOCATION = newLocation;
		loadingScreen.currentState = LoadingScreen.ScreenState.SWITCHING;
	}

	/**
	 * Only records the request and pauses; the switch itself happens on the next render through
	 * checkPause.
	 */
	public void switchLocation(GameLocation newLocation)
	{
		isLocationSwitch = true;
		this.newLocation = newLocation;
		isPaused = true;
		isLocationSwitchPending = true;
	}

	/**
	 * Rebuilds the game at the default location in user mode. Fonts are kept during this dispose
	 * because isFontDisposable is false, and app-load-complete may fire again.
	 */
	public void reload()
	{
		pause();
		isExit = false;
		isFontDisposable = false;
		dispose();
		Config.CURRENT_LOCATION = GameLocation.DEFAULT;
		freshLaunch = false;
		appLoadCompleteFired = false;
        Config.setCurrentSwitchMode(SwitchMode.USER);
		create();
	}

	public boolean keyUp (int keycode) {
		switch (keycode) {
		case Keys.CONTROL_LEFT:
			controlKeyIsPressed = false;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Typed keys are ignored until loaded; the UI stage gets the first chance, and the game stage
	 * gets the key only if the UI stage does not handle it.
	 */
	public boolean keyTyped( char character )
	{
		boolean val = false;
		if(!isLoaded())
		{
			return val;
		}
		val =  uiStage.keyTyped(character);
		if(!val)
		{
			val = gameStage.keyTyped(character);
		}
		return val;
	}

	public boolean touchMoved( int x, int y ) {
		return false;
	}

	public boolean scrolled( int amount ) {
		return false;
	}

	public void resize(int width, int height)
	{
	}
	/**
	 * A full exit also registers the game as closed, unless the database was deleted, and releases
	 * the shared sprite batch and loader. A dispose for a location switch keeps the pause
	 * timestamps.
	 */
	@Override
	public void dispose()
	{
		EventLogger.LIFECYCLE.debug("Dispose at time " , System.currentTimeMillis());
		updateGameState(Config.StateAction.DISPOSE);
		super.dispose();
		versionName = null;

		if(isExit)
		{
			if(!Config.DB_DELETED)
			{
				getCustomNotificationManager().registerGameClosed(Constants.GAME_CLOSE_MODE.EXIT);
			}
			else
			{
				Log.e(TAG, "Unable to set session length notification. ATNotificationManager was NULL");
			}
		}

		//Clearing the handlers from the important screens
		DisposeHandler.disposeOnFinish();
		if(isExit)
		{
			updateGameState(Config.StateAction.EXIT);
			isExit = false;
			isLocationSwitch = false;
			DisposeHandler.onExit();
			getSpriteBatch().dispose();
			spriteBatch = null;
			databaseLoader = null;
		}
		if(!isLocationSwitch)
		{
			pauseTime = 0;
			sessionPauseTime = 0;
		}
		isFontDisposable = true;
		System.gc();
	}

	/**
	 * Clears every load flag, the stage initialization counters and any launch popup, so the next
	 * render starts loading from the beginning.
	 */
	private void resetAllFlags()
	{
		assetsLoaded = false;
		soundInitialized = false;
		dataLoaded = false;
		isPaused = false;
		wasPaused = false;
		stagesInitialized = false;
		isUiStageInitialized = false;
		isGameStageInitialized = false;
		initializationIndex = 0;
		isGameInitialized = false;
		versionName = null;
		showPopupDuringLaunch = false;
	}
	/**------------------------------Input Processor---------------------------------------**/
	//Input Processor Code--------------------------------------------
	public boolean touchDown(int x, int y, int pointer, int button) {
		lastTapActionTime = Utility.getCurrentEpochTime();
        boolean val = false;
		if((getNetworkMonitor().isConnectionError() || showPopupDuringLaunch) && uiStage != null) {
			return uiStage.touchDown(x,y,pointer,button);
		}
		if(!isLoaded())
		{
			return val;
		}
		val = uiStage.touchDown(x, y, pointer, button);
		if(!val)
		{
			val = gameStage.touchDown(x, y, pointer, button);
		}
		return val;
	}

	/**
	 * Follows the same routing as touchDown, so popup buttons receive both halves of a tap.
	 */
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean val = false;
		if((getNetworkMonitor().isConnectionError() || showPopupDuringLaunch) && uiStage != null) {
			return uiStage.touchUp(x,y,pointer,button);
		}
		if(!isLoaded())
		{
			return val;
		}
		val = uiStage.touchUp(x, y,pointer, button);
		if(!val)
		{
			val = gameStage.touchUp(x, y, pointer, button);
		}
		return val;
	}

	/**
	 * Drags have no popup shortcut and are ignored entirely until the game is loaded.
	 */
	public boolean touchDragged( int x, int y, int pointer ) {
		boolean val = false;
		if(!isLoaded())
		{
			return val;
		}
		val = uiStage.touchDragged(x, y, pointer);
		if(!val)
		{
			val = gameStage.touchDragged(x, y, pointer);
		}
		return val;
	}

	/**
	 * Set by pause and cleared by render after assets reload or ten seconds pass; while set, the
	 * loading branch runs the resume sequence and sound updates are skipped.
	 */
	private boolean wasPaused = false;
	//-----------------------------------------------------------------------------------
	private void checkAndShowUpdatePopUp()
	{

		String appStore = Utility.toLowerCase(com.draviria.util.Config.APPSTORE_BUILDTYPE.name());
		appStore+="_";
		String forced = appStore + "game_update_force_min_version";
		String optional = appStore + "game_update_optional_min_version";
		String minForceUpdateVersion = null;
		String minOptionalUpdateVersion = null;
		try {
			minForceUpdateVersion = AssetHelper.getGameParameter(forced).value;
			minOptionalUpdateVersion = AssetHelper.getGameParameter(optional).value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(minForceUpdateVersion == null )
		{
			minForceUpdateVersion = GameParameter.minForceUpdateVersion;
			minOptionalUpdateVersion = GameParameter.minOptionalUpdateVersion;
		}
		versionName = deviceApp.getAppVersionName();
		Gdx.app.debug(this.getClass().getName(), "version of the app is : " +versionName);
		try {
			if(!isUpdateNotRequired(versionName, minForceUpdateVersion))
			{
				PopUp forceUpdatePopUp = PopupGroup.findPopUp(WidgetId.GAME_UPDATE_POPUP_FORCED);
				if(forceUpdatePopUp == null)
				{
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.GAME_UPDATE_FORCED_TITLE.getText(), UiText.GAME_UPDATE_FORCED_DESC.getText(),
							WidgetId.FORCE_UPDATE_BUTTON, UiText.UPGRADE.getText(), null, WidgetId.GAME_UPDATE_POPUP_FORCED, false));
				}
				// Holding showPopupDuringLaunch true keeps render from initializing the stages and
				// sends touches only to the UI stage.
				showPopupDuringLaunch = true;
			}
			else if(!isUpdateNotRequired(versionName, minOptionalUpdateVersion) && !isLocationSwitch)
			{
				PopUp optionalPopUp = PopupGroup.findPopUp(WidgetId.GAME_UPDATE_POPUP_OPTIONAL);
				if(optionalPopUp == null)
				{
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.GAME_UPDATE_OPTONAL_TITLE.getText(), UiText.GAME_UPDATE_OPTIONAL_DESC.getText(),
							WidgetId.OPTIONAL_UPDATE_BUTTON, UiText.UPGRADE.getText(), null, WidgetId.GAME_UPDATE_POPUP_OPTIONAL, true));
				}

				showPopupDuringLaunch = true;
			}
			else
			{
				showPopupDuringLaunch = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//-----------------------------------------------------------------------------------
	public static boolean isUpdateNotRequired(String versionName, String value)
	{
		boolean require = true;
		String[] tokens = versionName.split("\\.");
		String[] minVersionTokens = value.split("\\.");
		for(int i=0;i<tokens.length;i++)
		{
			if(Integer.parseInt(tokens[i]) < Integer.parseInt(minVersionTokens[i]))
			{
				require = false;
				break;
			}
			else if(Integer.parseInt(tokens[i]) > Integer.parseInt(minVersionTokens[i]))
			{
				require = true;
				break;
			}
		}

		return require;
	}
	//---------------------------------DB Initializer call------------------------------
	private void initdb() {
		deviceApp.getConnectionSource();
		databaseLoader = new DatabaseLoader();
		new Thread()
		{
			public void run()
			{
				databaseLoader.initLoading();
			};
		}.start();
		doStuffWithDbInit();
		deviceApp.releaseConnectionSource();
	}
	//------------------------------Load things depending on database------------------------

	private void doStuffWithDbInit()
	{
		if( !isLocationSwitch )
			initializeGameStage();
		else
			gameStage.afterLocationSwitch();

		GameAssetManager.GameFileHandleResolver.updateFileMapForNewFiles();
        GameAssetManager.TextureAsset.getAssetManager().finishLoading();
		gameStage.beforeDiff();
		uiStage.beforeDiff();
	}

	//--------------------------------------------------------------------------------------
	private static Timer gameGenericTimer;

	public static  Timer getTimerObject()
	{
		return gameGenericTimer;
	}
	//--------------------------------------------------------------------------------------

	public BaseAppBillingManager getAppBillingManager()
	{
		return appBillingManager;
	}

	/**
	 * Set by exit and restart; dispose reads it to do the full teardown, then clears it.
	 */
	private static boolean isExit = false;

	@Override
	public void click(WidgetId widgetId)
	{
		switch(widgetId)
		{
			// Restart sets the same exit flags as a full exit, then asks the device to restart the
			// app.
			case RELOAD_BUTTON:
				restart();
				break;
			case EXIT_GAME_BUTTON:
				uiStage.hideExitPopUp();
				exit();
				break;
			// Outside production, the close button also opens the debug popup before hiding the
			// exit popup.
			case CLOSE_BUTTON:
				if(!ServerConfig.isProduction())
				{
					uiStage.showDebugPopup();
				}
				uiStage.hideExitPopUp();
				break;
		}
	}

	@Override
	public void unfocus() {
		//Nothing needs to be done here
	}

	@Override
	public void focus() {
		//Nothing needs to be done here
	}

	/**
	 * Marks the process for full teardown in dispose, asks the device to exit, and drops the
	 * static instance.
	 */
	public static void exit()
	{
		isExit = true;
		freshLaunch = true;
		deviceApp.exit();
		gameInstance = null;
	}
	public static void restart()
	{
		isExit = true;
		freshLaunch = true;
		deviceApp.restart();
		gameInstance = null;
	}

	public static void downloadGameAssets(String subFolderName, String homeSubPath, String fileName, int urlType, int fileType, boolean forceDownload)
	{
		deviceApp.downloadAssets(fileType, subFolderName, homeSubPath, fileName, urlType, forceDownload);
	}
	//------------------------------------------------------------------------------------------
	public static CustomSkin getSkin()
	{
		if(skin == null)
		{
			skin = new CustomSkin(Gdx.files.internal(Config.SKIN_FILE));
		}
		return skin;
	}
	//------------------------------------------------------------------------------------------
	private static void updateGameState(Config.StateAction action)
	{
		EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info(action.toString());
	}
	//------------------------------------------------------------------------------------------
	public void onDbUpgrade() {
		loadingScreen.showLoadingDesc(UiText.LOADING_SCREEN_MESSAGE.getText());
	}
	//------------------------------------------------------------------------------------------
	public static boolean isFreshLaunch()
	{
		return freshLaunch;
	}

	public DatabaseLoader getDatabaseLoader()
	{
		return databaseLoader;
	}


	//------------------------------------------------------------------------------------------

	public static CustomNotificationManager getCustomNotificationManager()
	{
		if(customNotificationManager == null)
		{
			//When ATNotificationManager isn't initialised
			initNotificationManager();
		}
		return customNotificationManager;
	}

	/**
	 * If the device notification manager throws, the wrapper is built with null instead, so this
	 * method never leaves the field null.
	 */
	public static void initNotificationManager()
	{
		if(customNotificationManager == null)
		{
			try
			{
				customNotificationManager = new CustomNotificationManager(deviceApp.getDeviceNotificationManager());
			} catch (Exception e) {
				customNotificationManager = new CustomNotificationManager(null);
			}
		}
	}

	public static void setUserPreferences(UserPreference userPreferences) {
		User.userPreferences = userPreferences;
	}

	/**
	 * Wipes the stored preferences, the local asset file info and the muted chat users, then
	 * restarts the app.
	 */
	public void clearDataAction()
	{
		UserPreference pref = User.userPreferences;
		if (pref != null)
		{
			pref.removeAll();
		}

		if (GameAssetManager.assetResolver != null)
		{
			GameAssetManager.assetResolver.deleteLocalFileInfoFile();
		}

		ChatBox.deleteMutedUsers();
		restart();
	}

	public static boolean isLocationSwitch = false;
	public static boolean showPopupDuringLaunch = false;
	/**
	 * FIFO queue drained one entry per frame by renderGameStage; being static, it survives reload
	 * and location switches.
	 */
	private static Array<Runnable> runnableQ = new Array<Runnable>(2);
	private Random rand = new Random();
	/**
	 * Null tasks are dropped, so the queue holds only non-null entries.
	 */
	public static void setRunnable(Runnable runnable)
	{
		if (null != runnable)
			runnableQ.add(runnable);
	}

	@Override
	public void doubleClick(WidgetId id)
	{

	}

	/**
	 * Logs the failing record's hash and class, shows a popup whose button exits the game, and
	 * asks the device to delete the database.
	 */
	public static void onSecurityError(Verifiable o)
	{
		String md5Hash = "Verification failed " + ((VerifiableDaoEnabled) o).getMD5HashString()  + "\n -----" +
				VerifiableDaoEnabled.md5(((VerifiableDaoEnabled)o).getMD5HashString() + "###kiwigame") + "\n-----" + o.getClass();
		EventLogger.DATABASE.debug("Got security error with errorString as" + md5Hash);
		EventLogger.DATABASE.error("Got security error with for class " + o.getClass().getName());
		IClickListener quitGameOnUiActionListener =  new IClickListener() {
			
			@Override
			public void unfocus() {
				
			}
			
			@Override
			public void focus() {
				
			}
			
			@Override
			public void doubleClick(WidgetId widgetId) {
				
			}
			
			@Override
			public void click(WidgetId widgetId) {
				exit();
			}
		};
		GenericJamPopup popup = new GenericJamPopup(UiText.DB_SECURITY_ERROR.getText(), UiText.DB_SECURITY_ERROR_MESSAGE.getText(), UiText.OKAY.getText(), WidgetId.SECURITY_POPUP, quitGameOnUiActionListener);
		PopupGroup.addPopUp(popup);
		deviceApp.deleteDatabaseOnSeurityError();

	}
	@Override
	public boolean mouseMoved(int screenX, int screenY)
	{
		return false;
	}

	/**
	 * A timeout of -1 turns the idle check off; otherwise the player counts as active while the
	 * time since the last tap is below the timeout, with 1200 as the fallback given to
	 * getIntValue. At 1200, a gap of 1300 is idle, and render then shows the reload popup.
	 */
	public static boolean isUserActive()
	{
		return GameParameter.GameParam.IN_GAME_RELOAD_POPUP_TIMEOUT.getIntValue(1200) == -1 || Utility.getCurrentEpochTime() - lastTapActionTime < GameParameter.GameParam.IN_GAME_RELOAD_POPUP_TIMEOUT.getIntValue(1200);
	}

	public static boolean isExit() {
		return isExit;
	}
	
	/**
	 * Runs once per game object, on the first loaded frame. It turns loadTime into the elapsed
	 * load time and opens a new session if the last pause is older than the resume threshold. It
	 * logs the start and balance events, and logs load-complete only when loading took no longer
	 * than the allowed maximum.
	 */
	public void logAppStartEvents() {
		if (!appStartFired) {
			sessionStartTime = Utility.getCurrentEpochTimeOnServer();
			loadTime = Utility.getCurrentEpochTime() - loadTime;
			
			long currentTime = sessionStartTime;
			if (currentTime - sessionPauseTime > AssetHelper.getResumeSessionThreshold())
			{
				sessionLengthCumulative = 0;
			}

			if (0 == KiwiGame.sessionPauseTime || (currentTime - KiwiGame.sessionPauseTime) > AssetHelper.getResumeSessionThreshold()) {
				logSessionStartEvents();
			}
			KiwiGame.sessionPauseTime = 0;
			
			User.userPreferences.put("level", "" + User.getLevel(Resource.XP));
			
			if (!appLoadCompleteFired)
			{
				EventManager.logAppStartEvent(User.userPreferences, (int) loadTime, User.getLevel(Resource.XP), (int) sessionStartTime);
				EventManager.logBalanceSheetEvent(User.getLevel(Resource.XP), User.getResourceCount(Resource.GOLD).intValue(), User.getResourceCount(Resource.FUEL).intValue(), User.getResourceCount(Resource.STEEL).intValue(), User.getResourceCount(Resource.MEDAL).intValue(), User.getResourceCount(Resource.XP).intValue(), User.getResourceCount(Resource.CRYSTAL).intValue(), "");
			
				if (loadTime <= Config.MAXIMUM_ACCETABLE_LOADING_TIME) {
					logAppLoadCompleteEvent(User.userPreferences, (int) loadTime,  User.getLevel(Resource.XP), (int) sessionStartTime, null);
				}
			}
			
			// A launch from a notification is logged once, and the flag is cleared so a later
			// start does not log it again.
			if(Config.GCM_ENABLED && Config.fromNotification)
			{
				EventManager.logNotificationLaunchEvent(Config.notificationType, Config.notificationTitle, Config.notificationString, Config.notificationId, User.getResourceCount(Resource.XP).intValue());
				Config.fromNotification = false;
			}
			EventManager.reset();
			appStartFired = true;
		}
	}
	
	/**
	 * Reports installed-app data along with the event, and sets the flag that stops app-start
	 * events from being logged twice.
	 */
	private void logAppLoadCompleteEvent(UserPreference userPreferences, int loadTime, int level, int sessionStartTime, Map<String, String> extraParams) {
		deviceApp.sendInstalledAppData();
		EventManager.logAppLoadCompleteEvent(User.userPreferences, loadTime, level, sessionStartTime, extraParams);
		appLoadCompleteFired = true;
	}
	
	/**
	 * Fires at most once per game object, guarded by sessionStartFired.
	 */
	private void logSessionStartEvents() {
		if (!sessionStartFired) {
			EventManager.logSessionStartEvent(User.userPreferences, null);
			sessionStartFired = true;			
		}
	}

}
