/*
 * Static configuration of the town game: enums shared across the game, tuning constants, asset
 * folders, preference keys, and mutable state such as the current switch and combat mode. Values
 * fall into three groups: constants fixed at class load, fields filled by static blocks (map
 * bounds, health bar sizes, icon sizes, the asset folder map), and fields recomputed by
 * initialize() from the screen size and the resolution. initialize() must run before the UI sizes,
 * viewport scales and ASSET_DIRECTORIES values are read, since until then they hold the
 * low-resolution defaults.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.Log.LOG_LEVEL;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.config.SoundConfig;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.AssetDimensions;
import com.draviria.animaltown.user.User;
import com.draviria.util.Constants;
import com.draviria.util.Utilities;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Game-wide settings and state of the town, on top of the engine's SharedConfig: the static fields
 * of SharedConfig (viewport, scale, map bounds, asset storage, debug flags, ...) are read and
 * written through this class as well, so both name the same value.
 * Must not touch ServerConfig while it is being initialised: ServerConfig's own static block reads
 * getLocaleExt() and writes DISABLE_DM and common_app_code_log_lvl.
 */
public class Config extends SharedConfig
{
	// ---------------------------------------------------------------------------------------
	//															Enums
	//----------------------------------------------------------------------------------------

	/**
	 * Category ids of the asset_categories table, upper-cased (an id is the lower-cased name).
	 */
	public static enum AssetCategoryName
	{
		AUTODEBRIS,
		BOUNDHELPERS,
		COMBAT,
		DEBRIS,
		DEFENSE,
		FEATUREDS,
		HELPER,
		HOUSES,
		PORTALS,
		POWERUPGENERATOR,
		RESEARCHCENTER,
		RESOURCEGENERATOR,
		RESOURCES,
		SKINS,
		STORAGE,
		UNITGENERATOR,
		WALL
	}

	/**
	 * Categories whose assets units may walk over (matched against the category id, ignoring case).
	 */
	public static enum WalkableAssetCategories
	{
		BGS,
		DECORATIONS
	}

	/**
	 * Standard activities; the activity id is the lower-cased name.
	 */
	public static enum ActivityName
	{
		/**
		 * BUILD and COLLECT also serve as the citizen trigger and waving activities further down,
		 * so renaming them changes those activity ids as well.
		 */
		AUTO,
		MOVE,
		SELL,
		BUILD,
		COLLECT
	}

	/**
	 * Which base is shown and how a visit to another base behaves. The name, lower-cased, is the
	 * switch_mode sent to the server.
	 */
	public static enum SwitchMode
	{
		//			updateEnemy	lootResources	showNextEnemy	removeProtection
		USER		(false,		false,			false,			false),
		/**
		 * USER, the row above, is the player's own base with all four flags off; isBaseMode()
		 * tests for USER alone, and every other constant counts as enemy mode.
		 */
		ENEMY_FACTION	(false,		true,			false,			false),
		ENEMY_KNOWN	(true,		true,			false,			true),
		ENEMY_MATCHMAKING(true,		true,			true,			true),
		ENEMY_ENF	(false,		true,			true,			true),
		ENEMY_AW	(true,		false,			false,			false),
		/**
		 * ENEMY_VISIT has every flag off like USER but still counts as enemy mode, since
		 * isEnemyMode() only checks for USER.
		 */
		ENEMY_VISIT	(false,		false,			false,			false);

		/**
		 * The four flags follow the column order of the table above the constants; swapping
		 * constructor arguments changes behaviour without any error.
		 */
		private final boolean updateEnemy;
		private final boolean lootResources;
		private final boolean showNextEnemy;
		private final boolean removeProtection;

		private SwitchMode(boolean updateEnemy, boolean lootResources, boolean showNextEnemy, boolean removeProtection)
		{
			this.updateEnemy = updateEnemy;
			this.lootResources = lootResources;
			this.showNextEnemy = showNextEnemy;
			this.removeProtection = removeProtection;
		}

		public String getName()
		{
			// ENEMY_MATCHMAKING gives "enemy_matchmaking"; the underscore is kept.
			return name().toLowerCase();
		}

		/**
		 * Whether what happens in the visited base (damage, protection, units) is saved for that
		 * user on the server.
		 */
		public boolean isUpdateEnemy()
		{
			return updateEnemy;
		}

		public boolean canLootResources()
		{
			return lootResources;
		}

		public boolean isShowNextEnemy()
		{
			return showNextEnemy;
		}

		/**
		 * Starting an attack in this mode ends the attacker's own protection.
		 */
		public boolean isRemoveProtection()
		{
			return removeProtection;
		}
	}

	/**
	 * Kind of faction base being loaded (see getFactionMode).
	 */
	public static enum FactionMode
	{
		BOSS,
		LE,
		CAMPAIGN
	}

	/**
	 * Status of a user; the server sends and receives it as the ordinal.
	 */
	public static enum UserStatus
	{
		/**
		 * Ordinals are the values sent and received, OFFLINE 0 up to BLOCKED 4, so the order must
		 * stay and new constants can only go at the end.
		 */
		OFFLINE,
		ONLINE,
		UNDERATTACK,
		UNDERPROTECTION,
		BLOCKED
	}

	public static enum CombatMode
	{
		/**
		 * Only ATTACK makes isCombatOn() true; SELECTION counts as no combat there.
		 */
		NONE,
		SELECTION,
		ATTACK
	}

	/**
	 * Chat channels. The channel id of the alliance channel carries the player's alliance id.
	 */
	public static enum Channels
	{
		GLOBAL,
		ALLIANCE;

		public String getChannelId()
		{
			// Falls back to the bare "ALLIANCE" when the player has no alliance or its id is null;
			// an alliance id of 42 gives "ALLIANCE_42".
			if (this == ALLIANCE && User.hasAlliance() && User.getUserAlliance().getAllianceId() != null)
			{
				return name() + "_" + User.getUserAlliance().getAllianceId();
			}
			return name();
		}
	}

	/**
	 * Stored in the preferences as the ordinal: 0 is off, 1 is on.
	 */
	public static enum BOSS_WARSTATUS
	{
		/**
		 * getBossWarStatus compares the stored text with the ordinal, so ACTIVATED must keep
		 * ordinal 1.
		 */
		DEACTIVATED,
		ACTIVATED
	}

	public static enum BOSS_CHICKLET
	{
		DEACTIVATED,
		ACTIVATED
	}

	/**
	 * Where a unit came from, kept in the user asset property "unit_source".
	 */
	public static enum UNIT_SOURCE
	{
		GENERATOR,
		ALLIANCE
	}

	/**
	 * Life-cycle steps of the game, recorded as crash-report breadcrumbs.
	 */
	public static enum StateAction
	{
		CREATE,
		PAUSE,
		RESUME,
		DISPOSE,
		EXIT
	}

	/**
	 * What an upgrade is waiting for.
	 */
	public static enum DependencyContext
	{
		RESOURCE,
		STATE
	}

	public static enum GoogleServiceTarget
	{
		ACHIEVEMENTS,
		LEADERBOARD
	}

	public static enum GoogleServiceAction
	{
		UNLOCK,
		INCREMENT
	}

	// ---------------------------------------------------------------------------------------
	//															Settings
	//----------------------------------------------------------------------------------------

	/**
	 * Gdx log level of the game (Application.LOG_INFO is 2).
	 */
	public static final int LOG_LEVEL_2 = Application.LOG_INFO;

	/**
	 * Log level handed to the common library; ServerConfig lowers it for the test servers.
	 */
	public static LOG_LEVEL common_app_code_log_lvl = LOG_LEVEL.LOG_LVL2;

	/**
	 * Disables the download manager; ServerConfig sets it per server.
	 */
	public static boolean DISABLE_DM = false;

	public static boolean GCM_ENABLED = true;
	public static String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	/**
	 * Taken from the common library's class of the same simple name, which the fully qualified
	 * name tells apart from this Config.
	 */
	public static final String GCM_ID = com.draviria.util.Config.GCM_ID;

	/**
	 * Cross-promotion game id: the number in the server version ("g10", "g100010" on Amazon).
	 * Set again from ServerConfig in initialize().
	 */
	public static String GAME_ID = "10";

	/**
	 * Purchases go through the store. Turning this off would hand out plans without payment.
	 */
	public static boolean MARKET_PURCHASE_ENABLED = true;
	public static boolean TEST_IN_APP_ENABLED = false;
	/**
	 * Google Play's static test product.
	 */
	public static final String TEST_IN_APP_PRODUCT_ID = "android.test.purchased";

	public static boolean SEND_ABS_RESOURCES_TO_SERVER = true;
	public static boolean SHOW_STATS = false;
	public static boolean SIMULATION = false;
	public static boolean SNOW_ANIMATION = false;
	public static boolean TEST_MODE_ATTACK = false;

	/**
	 * Redis password of the chat server; null connects without AUTH.
	 */
	public static String JEDIS_AUTH = null;

	/**
	 * Class name of the receiver that shows scheduled notifications; set by the Android start.
	 */
	public static String ALARM_RECEIVER_CLASS;

	/**
	 * Free space (MB) needed before downloads are started.
	 */
	public static int MIN_SIZE_FOR_DOWNLOADS = 20;

	/**
	 * Copied once at class load from the common library's setting; later changes to that field are
	 * not seen here.
	 */
	public static int REQUEST_COUNT_TO_SEND_CDN_METRIC = com.draviria.util.Config.requestCountToSendCDNBiEvent;

	/**
	 * Row id of the market version table.
	 */
	public static final String VERSION_STRING = "market_version";

	/**
	 * Loading slower than this (seconds) is not reported as a completed load.
	 */
	public static final long MAXIMUM_ACCETABLE_LOADING_TIME = 300;

	/**
	 * Event names of the generic popup events.
	 */
	public static final String GENERIC_POPUP_SHOWN_EVENT = "generic_popup_shown";
	public static final String GENERIC_POPUP_CLOSE_EVENT = "generic_popup_close";

	// Defaults used when the game parameter is missing
	public static final int ATTACK_TIMEOUT_DEFAULT = 180;
	public static final int RAID_TIMEOUT_DEFAULT = 180;
	public static final int PROTECTION_TIMEOUT_DEFAULT = 12 * 60 * 60;
	public static final double MIN_FRACTION_HEALTH_PROTECTION = 0.5;
	public static final int MIN_LEVEL_FOR_ATTACK = 3;
	public static final int EXPANSION_ACTOR_DEFAULT_MIN_LIMIT = 1;
	public static final int EXPANSION_ACTOR_DEFAULT_MAX_LIMIT = 3;
	public static int MARKET_ASSET_VISIBILITY_LEVEL = 1;

	public static final int MAX_LEVEL_INCREMENT = 10;
	public static final int MAX_MUTED_USERS = 50;
	public static final long MESSAGE_POLL_TIMEOUT = 30000;
	public static final int MAX_UI_NUMBER = 999999;
	public static final int TRAIN_MAX_CHECKIN_USERS = 20;
	public static final int SECTOR_NUM_SLOTS = 6;
	public static final int TEXTFIELD_TITLE_LENGTH = 20;
	public static final int TEXTFIELD_DESCRIPTION_LENGTH = 100;
	public static final int TEXTFIELD_INT_LENGTH = 6;
	/**
	 * Health repair takes at most this many seconds.
	 */
	public static final int HEALTH_REPAIR_TIME_MAX_THRESHOLD = 60 * 60;

	/**
	 * Faction assets that share a faction base's stored resources when it is looted
	 * (comma-separated asset ids).
	 */
	public static final String LOOTABLE_ASSETS_FUEL = "commandcenter,fuelwarehouse,refinery";
	/**
	 * Each list is a single comma-separated string; the crystal list holds one id and so no comma.
	 */
	public static final String LOOTABLE_ASSETS_STEEL = "commandcenter,steelwarehouse,steelplant";
	public static final String LOOTABLE_ASSETS_CRYSTAL = "commandcenter";

	/**
	 * Values of the "trainingcenter" property of units.
	 */
	public static final String AIR_UNITS_TRAINING_CENTER = "airbase";
	public static final String MAN_UNITS_TRAINING_CENTER = "barracks";

	/**
	 * Health bar size (percent) of units by training center; others are 100.
	 */
	public static final ObjectIntMap<String> HEALTHBAR_SCALED_VALUES = new ObjectIntMap<String>();
	static
	{
		// Keys are training center names: "barracks" gets 60, "factory" and "airbase" 80;
		// ObjectIntMap.get(key, default) returns the default for any other name.
		HEALTHBAR_SCALED_VALUES.put(MAN_UNITS_TRAINING_CENTER, 60);
		HEALTHBAR_SCALED_VALUES.put("factory", 80);
		HEALTHBAR_SCALED_VALUES.put(AIR_UNITS_TRAINING_CENTER, 80);
	}

	/**
	 * Houses produce citizens once their trigger activity is done; the waving activity makes them
	 * wave.
	 */
	public static final AssetCategoryName[] CITIZEN_PRODUCER_CATEGORY = { AssetCategoryName.HOUSES };
	public static final ActivityName CITIZEN_TRIGGER_ACTIVITY = ActivityName.BUILD;
	public static final ActivityName CITIZEN_WAVING_ACTIVITY = ActivityName.COLLECT;
	/**
	 * In ms.
	 */
	public static final long CITIZEN_WAVING_TIME = 5000;

	public static final Activity.HelperPosition DEFAULT_HELPER_POSITION = Activity.HelperPosition.FRONT;

	// Asset ids and names
	public static final String FIRST_BORDER_NAME = "firstborder";
	public static final String SECOND_BORDER_NAME = "secondborder";
	public static final int SECOND_BORDER_IMAGE_COUNT = 4;
	/**
	 * Base tile images and the share (percent) of tiles drawn with each.
	 */
	public static final Integer[] BASETILE_INDEX_LIST = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * The two arrays are parallel, so image i is drawn for the share at index i; the shares add up
	 * to 4 * 20 + 4 * 5 = 100.
	 */
	public static final Integer[] BASETILE_INDEX_PERCENTAGE_LIST = { 20, 20, 20, 20, 5, 5, 5, 5 };
	public static final String MINE_ASSET_PREFIX = "mine";
	public static final String RELATIVE_ASSET_PREFIX = "relative";
	public static final String SINKERS_SUFFIX = "sinkers";
	public static final String FACTION_ENEMY_NAME = "Enemy";
	/**
	 * Enemy id used to ask the server for a matchmaking enemy.
	 */
	public static final String RANDOM_ENEMY = "random";

	// Property keys of assets, states and skins
	public static final String SELECTION_OFFSET = "selectionoffset";
	public static final String SELECT_SOUND_PROPERTY = "selectsound";
	public static final String SKIN_DEFENSE_UNITS = "defenseunits";
	/**
	 * Added to a skin id's hash so skinned images are cached apart from the level images.
	 */
	public static final int SKIN_IDENTIFIER_OFFSET = 10000;

	/**
	 * Separators of a special quest's cost string: "key:value,key:value".
	 */
	public static final String P_SEPERATOR = ",";
	/**
	 * P_SEPERATOR and P_DELIMITER are the same comma; C_SEPERATOR splits each pair, so "a:1,b:2"
	 * yields a with 1 and b with 2.
	 */
	public static final String P_DELIMITER = ",";
	public static final String C_SEPERATOR = ":";

	// Preference keys
	public static final String LOCALE_CODE = Constants.LOCALE_CODE;
	public static final String LANG_SWITCH = "lang_switch";
	public static final String APP_CREATION_TIME = "appCreationTime";
	public static final String MUSIC_SETTING = "isMusicOn";
	public static final String SOUND_SETTING = "isSoundOn";
	public static final String NOTIFICATION_WINDOW_START = Constants.NOTIFICATION_WINDOW_START;
	public static final String NOTIFICATION_WINDOW_CLOSE = Constants.NOTIFICATION_WINDOW_CLOSE;
	public static final String MAX_USER_ASSET_ID = "maxuserassetid";
	public static final String QUESTS_SEEN = "questsseen";
	public static final String AUTO_DEBRIS_ACTOR = "autodebrisactor";
	public static final String IS_ALLIANCE_WAR_ACTIVE = "isalliancewaractive";
	public static final String BOSS_HEALTH = "bosshealth";
	public static final String BOSS_WAR_START_TIME = "bosswarstarttime";
	public static final String BOSS_WAR_BUTTON_STATUS = "bosswarbuttonstatus";
	public static final String BOSS_IS_BOSS_RAID_SHOW = "bossisbossraidshow";
	public static final String BOSS_WAR_IS_BOSS_ALREADY_SHOWN = "bosswarisbossalreadyshown";
	public static final String BOSS_LAST_BOSS_WAR_COMPLETED_TIME = "bosslastbosswarcompletedtime";
	public static final String BOSS_LAST_WAR_VICTORY_STATUS = "bosslastwarvictorystatus";
	public static final String BOSS_DAILY_PVP_ATTACKS = "bossdailypvpattacks";
	public static final String BOSS_PREVIOUS_PVP_ATTACK_TIME = "bosspreviouspvpattacktime";
	public static final String BOSS_ATTEMPT_NUMBER = "bossattemptnumber";
	public static final String BOSS_APPEAR_NUMBER = "bossappearnumber";

	// Skin style names
	public static final String SETTINGS_TEXTFIELD = "settings_textfield";
	public static final String SKIN_POPUP_TITLE = "popup_title";
	public static final String SKIN_POPUP_DESCRIPTION = "popup_description";
	public static final String SKIN_POPUP_SELL_BUTTON = "popup_sell_button";
	public static final String SKIN_MARKET_ITEM_LOCKED_LEVEL_NAME = "market_item_locked_level_name";

	// Group names of the stages
	public static final String BOUNDARY_GROUP_NAME = "boundaries";
	public static final String UI_GROUP_NAME = "activemode";

	// ---------------------------------------------------------------------------------------
	//															Locale
	//----------------------------------------------------------------------------------------

	public static String LOCALE = "en";
	/**
	 * Copied from LOCALE at class load, so both start as "en"; they differ only once LOCALE is
	 * changed and OLD_LOCALE is not.
	 */
	public static String OLD_LOCALE = LOCALE;

	/**
	 * Locale parameter appended to server urls ("&locale_code=en&"): the request parameters that
	 * callers append after it (e.g. "user_id=...") follow without a separator of their own.
	 */
	public static String getLocaleExt()
	{
		// Built anew on each call, so a change of LOCALE shows up in the next url.
		return "&" + Constants.LOCALE_CODE + "=" + LOCALE + "&";
	}

	// ---------------------------------------------------------------------------------------
	//															Map and tiles
	//----------------------------------------------------------------------------------------

	/**
	 * The base is the square of iso tiles -BASE_AREA..BASE_AREA; the map reaches
	 * MAP_BORDER_DISTANCE tiles further on every side.
	 */
	public static final int BASE_AREA_isoX = 12;
	public static final int BASE_AREA_isoY = 12;
	/**
	 * With 12 and 10 the map spans -22..22 on both axes, 45 tiles a side, while the base spans
	 * -12..12, 25 tiles.
	 */
	private static final int MAP_BORDER_DISTANCE = 10;
	public static final int baseStartX = -BASE_AREA_isoX;
	public static final int baseStartY = -BASE_AREA_isoY;
	public static final int baseEndX = BASE_AREA_isoX;
	public static final int baseEndY = BASE_AREA_isoY;
	/**
	 * These fields are declared in SharedConfig, and reading Config.mapStartX does not by itself
	 * load Config; the values below are in place only once something has triggered Config's
	 * initialisation.
	 */
	static
	{
		mapStartX = baseStartX - MAP_BORDER_DISTANCE;
		mapStartY = baseStartY - MAP_BORDER_DISTANCE;
		mapEndX = baseEndX + MAP_BORDER_DISTANCE;
		mapEndY = baseEndY + MAP_BORDER_DISTANCE;
	}

	/**
	 * Must be larger than the isoY span of the map, so that isoX * NUMBER_OF_TILES + isoY is unique.
	 */
	public static final int NUMBER_OF_TILES = 100;

	/**
	 * Tiles of the alliance train lie at or below both coordinates.
	 */
	public static final int TRAIN_TILES_START_ISOX = -14;
	public static final int TRAIN_TILES_START_ISOY = -14;
	/**
	 * At 16,16 the boss lies inside the map (-22..22) but outside the base (-12..12).
	 */
	public static final int BOSS_ISO_X = 16;
	public static final int BOSS_ISO_Y = 16;

	/**
	 * Background tile size of the low and high resolution builds.
	 */
	public static final int sdTileWidth = 64;
	public static final int sdTileHeight = 32;
	/**
	 * Double the low resolution sizes: 128x64.
	 */
	public static final int hdTileWidth = 2 * sdTileWidth;
	public static final int hdTileHeight = 2 * sdTileHeight;

	/**
	 * Size of the full background, set by CacheManager when it is built.
	 */
	public static int fullBgTileWidth = 0;
	public static int fullBgTileHeight = 0;
	public static int fullBgNumTilesX = 0;
	public static int fullBgNumTilesY = 0;

	public static int getGameWidth()
	{
		// Both factors stay 0 until the background is built, so this returns 0 before then; 10
		// tiles of 256 pixels give 2560.
		return fullBgNumTilesX * fullBgTileWidth;
	}

	public static int getGameHeight()
	{
		return fullBgNumTilesY * fullBgTileHeight;
	}

	public static int getBaseTileWidth()
	{
		// Delegates to TiledAsset, so the result depends on what TiledAsset reports rather than on
		// the sd and hd sizes above.
		return TiledAsset.getTileWidth();
	}

	public static int getBaseTileHeight()
	{
		return TiledAsset.getTileHeight();
	}

	/**
	 * The centre tile of the base.
	 */
	public static int[] getDefaultGameCenterCoords()
	{
		// (-12 + 12) / 2 gives tile 0 on both axes; integer division rounds toward zero if the sum
		// is odd.
		return new int[] { (baseStartX + baseEndX) / 2, (baseStartY + baseEndY) / 2 };
	}

	/**
	 * Zoom that shows the whole base, kept within MAX_ZOOM..MIN_ZOOM.
	 */
	public static float getEnemyZoom()
	{
		// Counts both axes, 25 + 25 = 50 half-tiles across the diamond; with 128x64 tiles the base
		// is 3200 by 1600 pixels, and on a 1280x720 screen the zoom before clamping is max(2.5,
		// 2.22) = 2.5.
		float tiles = (baseEndX - baseStartX + 1) + (baseEndY - baseStartY + 1);
		float baseWidth = tiles * getBaseTileWidth() / 2f;
		float baseHeight = tiles * getBaseTileHeight() / 2f;
		float zoom = Math.max(baseWidth / viewportWidth, baseHeight / viewportHeight);
		// MAX_ZOOM is the floor and MIN_ZOOM the ceiling of the clamp, which assumes MAX_ZOOM is
		// not larger than MIN_ZOOM.
		return Math.max(MAX_ZOOM, Math.min(MIN_ZOOM, zoom));
	}

	/**
	 * Scales a game-world pixel value of the low resolution build to the current build.
	 */
	public static int scaleFS(int value)
	{
		// hdTileWidth / sdTileWidth is 2, so 30 becomes 60; multiplying before dividing keeps the
		// integer result exact (15 gives 1920 / 64 = 30).
		return HIGH_RESOLUTION ? value * hdTileWidth / sdTileWidth : value;
	}

	public static final Color[] enemyColors = {
		new Color(1f, 0.85f, 0.85f, 1f),
		new Color(1f, 0.9f, 0.8f, 1f),
		new Color(0.9f, 0.85f, 1f, 1f)
	};

	// ---------------------------------------------------------------------------------------
	//															Viewport and UI
	//----------------------------------------------------------------------------------------

	/**
	 * The UI is laid out on the 800x480 viewport times UI_SCALE_FACTOR (2 in the high resolution
	 * build, whose UI images are twice the size).
	 */
	private static final float HD_UI_SCALE_FACTOR = 2f;
	/**
	 * Stays 1 until initialize() runs; CustomTiledDrawable reads it for every low-res tile.
	 */
	public static float UI_SCALE_FACTOR = 1f;

	/**
	 * These start from the default viewport sizes and are overwritten by initialize() with the
	 * scaled ones.
	 */
	public static int HUD_BOTTOM_WIDTH = VIEWPORT_DEFAULT_WIDTH;
	public static int HUD_BOTTOM_HEIGHT = 80;
	public static int EDIT_HUD_HEIGHT = 80;
	public static int HUD_LEFT_HEIGHT = VIEWPORT_DEFAULT_HEIGHT - 60;
	public static float HUD_BASE_X = 0;
	public static float HUD_BASE_Y = 0;
	/**
	 * Copies HUD_BOTTOM_HEIGHT once at class load (-80); initialize() recomputes it after changing
	 * the height.
	 */
	public static float HUD_BASE_MINUSY = -HUD_BOTTOM_HEIGHT;
	public static final float HUD_HIDE_DURATION = 0.3f;
	public static final float CONTEXT_MENU_TOP_PADDING = 10;
	public static final float CONTEXT_MENU_SIDE_PADDING = 15;
	public static final float CONTAINER_ATTACH_MAX_HEIGHT = 100;
	public static final float STEP_SCROLL_TIMER = 0.5f;
	public static final float FUE_PAN_TIME = 1f;

	// Doobers: scales, and times in seconds
	public static final int DOOBER_WIDTH = 40;
	public static final float DOOBER_SCALE = 1f;
	public static final float DOOBER_SCALE_TIME = 0.2f;
	public static final float DOOBER_VELOCITY = 1f;
	public static final long DOOBER_DISAPPEAR_TIMEOUT = 10;
	public static final float DOOBER_FALL_SCALE_X = 1.2f;
	public static final float DOOBER_FALL_SCALE_Y = 0.8f;
	public static final float IDLE_DOOBER_SCALEX = 1.1f;
	public static final float IDLE_DOOBER_SCALEY = 1.1f;
	public static final float IDLE_DOOBER_SCALE_TIME = 0.2f;
	public static final float IDLE_DOOBER_WAIT_TIME = 1f;

	// Image sizes
	public static final int ACTIVITY_ICON_WIDTH = 64;
	public static final int ACTIVITY_ICON_HEIGHT = 64;
	public static final int MARKET_ITEM_IMAGE_WIDTH = 200;
	public static final int MARKET_ITEM_IMAGE_HEIGHT = 150;
	public static final int INSPECTABLE_ASSET_IMAGE_WIDTH = 256;
	public static final int INSPECTABLE_ASSET_IMAGE_HEIGHT = 256;
	public static final int INSPECTABLE_ASSET_NARRATOR_WIDTH = 256;
	public static final int INSPECTABLE_ASSET_NARRATOR_HEIGHT = 512;
	public static final int INSPECTABLE_ASSET_NARRATOR_IMAGE_WIDTH = 200;
	public static final int INSPECTABLE_ASSET_NARRATOR_IMAGE_HEIGHT = 400;
	public static final String INSPECTABLE_ASSET_POPUP_DEFAULT_NARRATOR_NAME = "panda";

	/**
	 * Size of the large resource icons (the packed "-button-large" icons are 64x64).
	 */
	public static final Map<DbResource.Resource, AssetDimensions> RESOURCE_ICON_DIMENSIONS = new HashMap<DbResource.Resource, AssetDimensions>();
	static
	{
		for (DbResource.Resource resource : DbResource.Resource.values())
		{
			// Each resource gets its own AssetDimensions object, so changing one entry leaves the
			// others alone.
			RESOURCE_ICON_DIMENSIONS.put(resource, new AssetDimensions(64, 64));
		}
	}

	public static final Color LOADING_BACKGROUND_COLOR = Color.WHITE;

	/**
	 * Format of textures made from images and pixmaps; null keeps the format of the source.
	 */
	public static Pixmap.Format TEXTURE_FORMAT = null;

	/**
	 * Converts a length of the 800x480 UI layout to the UI stage.
	 */
	public static int convertWidthToUiStageDimension(int width)
	{
		// Math.round rounds halves up: 60 with factor 2 gives 120, and 5 with a factor of 1.5
		// gives 8.
		return Math.round(width * UI_SCALE_FACTOR);
	}

	// ---------------------------------------------------------------------------------------
	//															Assets and downloads
	//----------------------------------------------------------------------------------------

	/**
	 * Folders of the high resolution build carry this suffix ("combat" and "combat_highres").
	 */
	private static final String HIGH_RES_SUFFIX = "_highres";

	public static final String DATA_PATH = "data/";
	public static final String LOCAL_ASSET_LIST = "info/assetList_v3";

	public static final String ASSET_FOLDER_UI = "ui";
	/**
	 * ASSET_FOLDER_BGS and ASSET_FOLDER_MISC are SharedConfig's names, reused here.
	 */
	public static final String ASSET_FOLDER_BG = ASSET_FOLDER_BGS;
	public static final String ASSET_FOLDER_CHARACTERS = "characters";
	public static final String ANNOUNCERS_PATH = ASSET_FOLDER_CHARACTERS + "/";
	public static final String ASSET_FOLDER_COMBAT = "combat";
	public static final String ASSET_FOLDER_COMBAT_PARTICLES = ASSET_FOLDER_COMBAT + "/particles/";
	public static final String ASSET_FOLDER_COMBAT_DEFAULT_PARTICLES = ASSET_FOLDER_COMBAT_PARTICLES + "default";
	public static final String ASSET_FOLDER_COMBAT_EXPLOSIONS = ASSET_FOLDER_COMBAT + "/explosions/";
	public static final String ASSET_FOLDER_COMBAT_BULLET_EFFECT = ASSET_FOLDER_COMBAT + "/effects/bullet.p";
	public static final String ASSET_FOLDER_ACTIVITIES = "activities";
	public static final String ASSET_FOLDER_DEFAULTS = "defaults";
	public static final String ASSET_FOLDER_DOOBERS = "doobers";
	public static final String ASSET_FOLDER_RESOURCES = "resources";
	public static final String ASSET_FOLDER_SPECIAL_ITEMS = "specialitems";
	public static final String ASSET_FOLDER_INSPECTABLE_ASSET_POPUP = ASSET_FOLDER_UI + "/inspectableasset";
	public static final String SPEEDUP_POPUP_FOLDER = ASSET_FOLDER_UI + "/speedup";
	public static final String QUEST_ICON_FOLDER = ASSET_FOLDER_UI + "/quest/icons";
	public static final String RESEARCH_ASSETS_DIR = ASSET_FOLDER_UI + "/research";
	public static final String HELPER_FOLDER = "helper";
	public static final String DEFAULT_MARKET_ITEM_IMAGE_PATH = ASSET_FOLDER_DEFAULTS + "/placeholder_market.png";
	public static final String BORDER_SPRITE_ASSET_NAME = "borders";

	public static final String ASSET_SKIN_DIR = "skin";
	public static final String SKIN_FILE = ASSET_SKIN_DIR + "/uiskin.json";

	// Images of the loading screens
	public static final String LOGO_IMAGE = ASSET_FOLDER_MISC + "/logo.etc1";
	public static final String LOADING_TEXT_IMAGE = ASSET_FOLDER_MISC + "/loading_text.png";
	public static final String TRANSITION_SCREEN_IMAGE = ASSET_FOLDER_MISC + "/transition_screen.etc1";
	public static final String TRANSITION_BASE_IMAGE = ASSET_FOLDER_MISC + "/transition_base.png";
	public static final String TRANSITION_ENEMY_IMAGE = ASSET_FOLDER_MISC + "/transition_enemy.png";

	/**
	 * Top asset folders, each mapped to the folder of the current resolution. The asset copy and
	 * download code walks the values.
	 */
	public static final Map<String, String> ASSET_DIRECTORIES = new LinkedHashMap<String, String>();
	static
	{
		// The LinkedHashMap keeps this insertion order, so code walking the values sees the
		// folders in this order.
		String[] folders = { "packs", ASSET_FOLDER_UI, ASSET_FOLDER_MISC, ASSET_FOLDER_BGS, ASSET_FOLDER_CHARACTERS,
				ASSET_FOLDER_COMBAT, ASSET_FOLDER_ACTIVITIES, ASSET_FOLDER_DEFAULTS, ASSET_FOLDER_DOOBERS,
				ASSET_FOLDER_RESOURCES, ASSET_FOLDER_SPECIAL_ITEMS, HELPER_FOLDER, ASSET_SKIN_DIR };
		for (String folder : folders)
		{
			// Starts as an identity map; initialize() rewrites the values for the current
			// resolution, while the keys keep the low resolution names that isHighResAvailable
			// looks up.
			ASSET_DIRECTORIES.put(folder, folder);
		}
	}

	/**
	 * Number of pending downloads started at a time.
	 */
	public static final long DOWNLOAD_BATCH_SIZE = 20;

	/**
	 * The folder of the current resolution for an asset folder (or asset category id).
	 */
	public static String getAssetDirectory(String directory)
	{
		// Example: "combat" becomes "combat_highres" in the high resolution build; a path already
		// holding the suffix is returned as is, so repeated calls add it only once.
		return (HIGH_RESOLUTION && !isHighResPath(directory)) ? directory + HIGH_RES_SUFFIX : directory;
	}

	public static boolean isHighResPath(String path)
	{
		// Matches the suffix anywhere in the string, not only in the top folder.
		return path != null && path.contains(HIGH_RES_SUFFIX);
	}

	/**
	 * Whether a high resolution version exists for an image of the low resolution folders.
	 */
	public static boolean isHighResAvailable(String path)
	{
		// True only for low resolution paths whose top folder is a key: "ui/a.png" passes,
		// "ui_highres/a.png" fails the suffix test and "other/a.png" the key test.
		return path != null && !isHighResPath(path) && ASSET_DIRECTORIES.containsKey(getTopFolder(path));
	}

	/**
	 * "ui/buttons/a.png" becomes "ui_highres/buttons/a.png".
	 */
	public static String changePathToHighRes(String path)
	{
		if (isHighResPath(path))
		{
			return path;
		}
		String folder = getTopFolder(path);
		// A path without a slash is a folder alone, so "ui" becomes "ui_highres". No check against
		// ASSET_DIRECTORIES is made here; isHighResAvailable does that.
		return folder + HIGH_RES_SUFFIX + path.substring(folder.length());
	}

	public static String changePathToNormalRes(String path)
	{
		// Removes every occurrence of the suffix, turning "ui_highres/buttons/a.png" back into
		// "ui/buttons/a.png".
		return path.replace(HIGH_RES_SUFFIX, "");
	}

	private static String getTopFolder(String path)
	{
		int index = path.indexOf('/');
		return index < 0 ? path : path.substring(0, index);
	}

	/**
	 * Loading screen image (ETC1) of the current resolution, as its path in the asset storage: LoadingScreen
	 * cuts it to the part below the assets folder (AssetStorage.getRelativeAssetPath), and so does the asset
	 * manager for UiAsset's "misc" + this path.
	 */
	public static String getLoadingScreenImagePath()
	{
		// assetStorage is SharedConfig's storage and must be set before this is called; the folder
		// part follows the current resolution through getAssetDirectory.
		return assetStorage.getAbsoluteAssetPath(getAssetDirectory(ASSET_FOLDER_MISC) + "/loadingscreen.etc1");
	}

	/**
	 * Game logo of the current language.
	 */
	public static String getGameLogoPath()
	{
		// With LOCALE "de" this gives "ui/welcome/gamelogo_de.png"; getAssetDirectory is not
		// applied, so the path always points into the low resolution folder.
		return ASSET_FOLDER_UI + "/welcome/gamelogo_" + LOCALE + ".png";
	}

	/**
	 * Name of the game database shipped in the assets (DATA_PATH), one per language.
	 */
	public static String getAPKDBName()
	{
		// With LOCALE "en" this is "mw_en.sqlite".
		return "mw_" + LOCALE + ".sqlite";
	}

	// ---------------------------------------------------------------------------------------
	//															State
	//----------------------------------------------------------------------------------------

	/**
	 * Set when the game database was deleted, so that nothing is written to it on exit.
	 */
	public static boolean DB_DELETED = false;

	public static GameLocation CURRENT_LOCATION = GameLocation.DEFAULT;
	public static CombatMode currentCombatMode = CombatMode.NONE;
	public static boolean enableStateTransitions = true;

	// Launch from a notification
	public static boolean fromNotification = false;
	public static int notificationId = -1;
	public static String notificationType;
	public static String notificationTitle;
	public static String notificationString;

	/**
	 * Every mode check below reads this field, so it must be set whenever a base is entered or
	 * left.
	 */
	private static SwitchMode currentSwitchMode = SwitchMode.USER;

	public static SwitchMode getCurrentSwitchMode()
	{
		return currentSwitchMode;
	}

	public static void setCurrentSwitchMode(SwitchMode switchMode)
	{
		currentSwitchMode = switchMode;
	}

	public static boolean isBaseMode()
	{
		return currentSwitchMode == SwitchMode.USER;
	}

	public static boolean isEnemyMode()
	{
		// Any mode but USER, ENEMY_VISIT included.
		return !isBaseMode();
	}

	public static boolean isVisitMode()
	{
		return currentSwitchMode == SwitchMode.ENEMY_VISIT;
	}

	public static boolean isMatchMakingMode()
	{
		return currentSwitchMode == SwitchMode.ENEMY_MATCHMAKING;
	}

	public static boolean isENFMode()
	{
		return currentSwitchMode == SwitchMode.ENEMY_ENF;
	}

	public static boolean isAWMode()
	{
		return currentSwitchMode == SwitchMode.ENEMY_AW;
	}

	public static boolean isEnemyBoss()
	{
		// The mode is checked first, so the boss flag on User does not count while the own base is
		// shown.
		return isEnemyMode() && User.isEnemyBoss();
	}

	public static boolean isCombatOn()
	{
		return currentCombatMode == CombatMode.ATTACK;
	}

	/**
	 * Boss base, limited-event mission or campaign mission.
	 */
	public static FactionMode getFactionMode()
	{
		// Unlike isEnemyBoss this ignores the switch mode, and the boss test comes first, so a
		// boss base is BOSS even while an LE mission is set.
		if (User.isEnemyBoss())
		{
			return FactionMode.BOSS;
		}
		if (User.getCurrentMission() != null && User.getCurrentMission().isLE())
		{
			return FactionMode.LE;
		}
		return FactionMode.CAMPAIGN;
	}

	public static BOSS_WARSTATUS getBossWarStatus()
	{
		String status = User.getPreference(BOSS_IS_BOSS_RAID_SHOW);
		// The preference holds the ordinal as text: "1", surrounding spaces trimmed, counts as
		// active; a missing value or any other text gives DEACTIVATED.
		if (status != null && status.trim().equals("" + BOSS_WARSTATUS.ACTIVATED.ordinal()))
		{
			return BOSS_WARSTATUS.ACTIVATED;
		}
		return BOSS_WARSTATUS.DEACTIVATED;
	}

	public static boolean isAmazon()
	{
		return com.draviria.util.Config.APPSTORE_BUILDTYPE == com.draviria.util.Config.EAPPSTORE_BUILD.AMAZON;
	}

	/**
	 * SoundPool misbehaves on Amazon's Kindle devices: their sounds are played as Music.
	 */
	public static void disableSoundPoolForUnsupportedDevices()
	{
		String manufacturer = Utilities.getDeviceManufacturerDetails();
		String model = Utilities.getDeviceModel();
		// Either test suffices: the manufacturer compared in any case, or the model name checked
		// after lower-casing. The flag is only ever turned off here; on other devices it keeps its
		// previous value.
		if ((manufacturer != null && manufacturer.equalsIgnoreCase("amazon"))
				|| (model != null && model.toLowerCase().startsWith("kindle")))
		{
			SoundConfig.CAN_USE_SOUNDPOOL = false;
		}
	}

	// ---------------------------------------------------------------------------------------
	//															Initialization
	//----------------------------------------------------------------------------------------

	/**
	 * Called by KiwiGame.create before the stages are built: fixes the UI scale and viewport from
	 * the screen and the build (HIGH_RESOLUTION is set from the build settings before), and the
	 * folders of the current resolution.
	 */
	public static void initialize()
	{
		// The version must have one leading character before the number: "g10" gives "10"; an
		// empty version makes substring throw.
		GAME_ID = ServerConfig.getVersion().substring(1);

		// Must come before the loop and the sizes below, which all read HIGH_RESOLUTION or
		// UI_SCALE_FACTOR.
		UI_SCALE_FACTOR = HIGH_RESOLUTION ? HD_UI_SCALE_FACTOR : 1f;
		for (Map.Entry<String, String> entry : ASSET_DIRECTORIES.entrySet())
		{
			// setValue through the entry set replaces the values in place and leaves the keys
			// untouched.
			entry.setValue(getAssetDirectory(entry.getKey()));
		}

		// Screen size in pixels from Gdx, so initialize must run once the graphics are up.
		viewportWidth = Gdx.graphics.getWidth();
		viewportHeight = Gdx.graphics.getHeight();
		// With the 800x480 layout and factor 2 the UI viewport becomes 1600x960.
		UI_VIEWPORT_WIDTH = Math.round(VIEWPORT_DEFAULT_WIDTH * UI_SCALE_FACTOR);
		UI_VIEWPORT_HEIGHT = Math.round(VIEWPORT_DEFAULT_HEIGHT * UI_SCALE_FACTOR);
		// Example: a 1280x720 screen with the 800x480 UI gives scaleX 1.6 and scaleY 1.5 and
		// counts as upscaled; with the 1600x960 UI both fall below 1. Both axes must exceed 1, so
		// 1.6 with 0.9 does not count.
		scaleX = viewportWidth / (float) UI_VIEWPORT_WIDTH;
		scaleY = viewportHeight / (float) UI_VIEWPORT_HEIGHT;
		// A screen larger than the UI shows it scaled up with its aspect ratio kept; a smaller one
		// gets it stretched to fit.
		upScaled = scaleX > 1f && scaleY > 1f;

		HUD_BOTTOM_WIDTH = UI_VIEWPORT_WIDTH;
		// 80 and 60 are lengths of the 800x480 layout; with factor 2 the bottom HUD becomes 160
		// high and the left HUD 960 - 120 = 840.
		HUD_BOTTOM_HEIGHT = convertWidthToUiStageDimension(80);
		EDIT_HUD_HEIGHT = convertWidthToUiStageDimension(80);
		HUD_LEFT_HEIGHT = UI_VIEWPORT_HEIGHT - convertWidthToUiStageDimension(60);
		// Recomputed after HUD_BOTTOM_HEIGHT because the class-load value copied the old height.
		HUD_BASE_MINUSY = -HUD_BOTTOM_HEIGHT;
	}
}
