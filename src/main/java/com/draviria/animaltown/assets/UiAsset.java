/*
 * Holds the game's UI images as UiAsset objects. It keeps a long list of public static fields,
 * filled in by bootInitialize and initialize, plus factory methods that build images from loose
 * files or from named entries in texture packs. Three static maps cache what the get methods
 * build: single-file images, nine-tile panels (CustomNinePatch) and pack entries, each under its
 * own key format. bootInitialize sets up the loading-screen images and marks the two HUD packs as
 * blocking, and initialize then fills most of the remaining fields. getResourceAsset and
 * getAssetByName return null until the field they read has been assigned. onExit empties the three
 * caches but leaves the static fields pointing at the images already made.
 */
package com.draviria.animaltown.assets;

import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.combat.behaviour.CombatBehaviour;
import com.draviria.animaltown.db.DbResource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseUiAsset, which supplies the texture handle used here through getAsset() and the
 * inherited field asset. This class declares no instance fields of its own; everything it adds is
 * static fields, caches and builders.
 */
public class UiAsset extends BaseUiAsset {

    /**
     * Cache shared by both file-based get overloads. Keys are either the plain file name or the
     * file name followed by "-originX-originY-width-height", so the same file read with a
     * different region gets its own entry.
     */
    private static Map<String, UiAsset> uiAssetMap = new HashMap<String, UiAsset>();
    /**
     * Cache for nine-tile panels, keyed only by the path prefix. Every nine-patch builder below
     * reads and writes this one map, so the first builder to run for a prefix decides the tiles,
     * extensions, sizes and padding that later callers receive.
     */
    private static Map<String, CustomNinePatch> ninePackAssetMap = new HashMap<String, CustomNinePatch>();
    /**
     * Cache for texture-pack entries built by get(packFileName, assetName, width, height), keyed
     * as "pack:asset:width:height".
     */
    private static Map<String, UiAsset> uiPackedAssetMap = new HashMap<String, UiAsset>();

    /**
     * Each of these fields is null until something assigns it. bootInitialize and initialize
     * assign many of them, and getAssetByName reads them by their exact Java name.
     */
    public static UiAsset HYBREA_BD_14;
    public static UiAsset HYBREA_BD_11;
    public static UiAsset FADED_BG;

    //HUD
    public static UiAsset POPUP_TIME_ICON;
    public static UiAsset POPUP_STEEL_ICON;
    public static UiAsset POPUP_FUEL_ICON;
    public static UiAsset POPUP_STORAGE_ICON;
    public static UiAsset POPUP_GOLD_ICON;
    public static UiAsset POPUP_TIME_SMALL_ICON;
    public static UiAsset POPUP_STEEL_SMALL_ICON;
    public static UiAsset POPUP_FUEL_SMALL_ICON;
    public static UiAsset POPUP_MEDAL_SMALL_ICON;
    public static UiAsset POPUP_STORAGE_SMALL_ICON;
    public static UiAsset POPUP_GOLD_SMALL_ICON;
    public static UiAsset POPUP_TIME_GLOW_ICON;
    public static UiAsset POPUP_STEEL_GLOW_ICON;
    public static UiAsset POPUP_FUEL_GLOW_ICON;
    public static UiAsset POPUP_STORAGE_GLOW_ICON;
    public static UiAsset POPUP_GOLD_GLOW_ICON;
    public static UiAsset POPUP_TIME_GLOW_SMALL_ICON;
    public static UiAsset POPUP_STEEL_GLOW_SMALL_ICON;
    public static UiAsset POPUP_FUEL_GLOW_SMALL_ICON;
    public static UiAsset POPUP_STORAGE_GLOW_SMALL_ICON;
    public static UiAsset POPUP_CRYSTAL_GLOW_ICON;
    public static UiAsset POPUP_CRYSTAL_GLOW_SMALL_ICON;
    public static UiAsset POPUP_GOLD_GLOW_SMALL_ICON;
    public static UiAsset PANDA;
    /**
     * Images with _D and _H suffixes are variants of a base image. In initialize each such group
     * shares one size; for example, the three BUTTON_RED_SMALL images are all 100x47.
     */
    public static UiAsset BUTTON_RED_SMALL;
    public static UiAsset BUTTON_RED_SMALL_D;
    public static UiAsset BUTTON_RED_SMALL_H;
    public static UiAsset BUTTON_GREEN_ACCEPT;
    public static UiAsset BUTTON_GREEN_ACCEPT_D;
    public static UiAsset BUTTON_GREEN_ACCEPT_H;
    public static UiAsset BUTTON_RED_REJECT;
    public static UiAsset BUTTON_RED_REJECT_D;
    public static UiAsset BUTTON_RED_REJECT_H;

    //Gift HUD
    public static UiAsset HUD_HAPPINESS_N;
    public static UiAsset HUD_HAPPINESS_H;
    public static UiAsset HUD_HAPPINESS_S;
    public static UiAsset GOLD_BUTTON;
    public static UiAsset GOLD_BUTTON_D;
    public static UiAsset GOLD_BUTTON_H;
    public static UiAsset FUEL_BUTTON;
    public static UiAsset FUEL_BUTTON_H;
    public static UiAsset FUEL_ICON_SINGLE_BAR;

    //Bottom hud
    public static UiAsset ICON_PROJECT;
    public static UiAsset ICON_CHAT_HUD;
    public static UiAsset ICON_ATTACK;
    public static UiAsset ICON_ATTACK_H;
    public static UiAsset ICON_ATTACK_D;
    public static UiAsset ICON_SHOP;
    public static UiAsset ICON_SHOP_H;
    public static UiAsset ICON_SHOP_D;
    public static UiAsset ICON_QUEST;
    public static UiAsset ICON_SETTINGS;
    public static UiAsset ICON_ALLIANCE;
    public static UiAsset ICON_ALLIANCE_H;
    public static UiAsset ICON_ALLIANCE_D;
    public static UiAsset ICON_LEADERBOARD;
    public static UiAsset ICON_ALLIANCEWARS;
    public static UiAsset ICON_ATTACKLOGS;
    public static UiAsset ICON_ATTACKLOGS_H;
    public static UiAsset ICON_ATTACKLOGS_D;
    public static UiAsset ICON_TOURNAMENT;
    public static UiAsset ICON_BUNDLE_PACK;

    //HUD build x
    public static UiAsset HUD_MENU_OPEN_BUTTON;
    public static UiAsset HUD_MENU_OPEN_BUTTON_H;
    public static UiAsset HUD_MENU_CLOSE_BUTTON;
    public static UiAsset HUD_MENU_CLOSE_BUTTON_H;
    public static UiAsset HUD_SHOP_BUTTON;
    public static UiAsset HUD_SHOP_BUTTON_H;

    public static UiAsset BOOSTS_ICON;

    //Misc
    public static UiAsset CLOSE_BUTTON_D;
    public static UiAsset CLOSE_BUTTON_H;
    public static UiAsset CLOSE_BUTTON_SMALL;
    public static UiAsset CLOSE_BUTTON_SMALL_D;
    public static UiAsset CLOSE_BUTTON_SMALL_H;
    public static UiAsset CLOSE_BUTTON_BLUE;
    public static UiAsset CLOSE_BUTTON_BLUE_D;
    public static UiAsset CLOSE_BUTTON_BLUE_H;
    public static UiAsset BACK_BUTTON_BLUE;
    public static UiAsset COST_DISPLAY_FUEL;
    public static UiAsset COST_DISPLAY_STEEL;
    public static UiAsset COST_DISPLAY_FUEL_H;
    public static UiAsset COST_DISPLAY_STEEL_H;
    public static UiAsset FUEL_LARGE;
    public static UiAsset FUEL_SMALL;
    //Shop
    public static UiAsset SHOP_FUEL_COST;
    public static UiAsset SHOP_COIN_COST;
    public static UiAsset SHOP_GREAT_VALUE_ICON;
    public static UiAsset SHOP_TAB_RESOURES;
    public static UiAsset SHOP_TAB_RESOURES_H;
    public static UiAsset SHOP_TAB_RESOURES_D;
    public static UiAsset RESOURCE_BUY_BUTTON;
    public static UiAsset SUPPLY_IMAGE;
    public static UiAsset SHOP_ITEM_TILE;
    public static UiAsset SHOP_ITEM_TILE_LOCKED;
    public static UiAsset SPECIAL_ITEM_BG;
    public static UiAsset SPECIAL_ITEM_TILE;
    public static UiAsset SALE_ITEM_TILE;
    public static UiAsset SALE_BANNER;
    public static UiAsset SALE_ICON;
    public static UiAsset LIMITED_TIME_ICON;
    public static UiAsset SALE_COIN_BUY_BUTTON;
    public static UiAsset SALE_FUEL_BUY_BUTTON;
    public static UiAsset NOT_ENOUGH_RESOURCE_ROW_BG;
    public static UiAsset SOCIAL_LOGIN_BG;
    public static UiAsset SOCIAL_LOGIN_ANNOUNCER;
    public static UiAsset SOCIAL_SELECT_BUTTON;
    public static UiAsset SOCIAL_SELECT_BUTTON_H;
    public static UiAsset SOCIAL_SELECT_BUTTON_D;
    public static UiAsset SOCIAL_INVITE_TILE;
    public static UiAsset SOCIAL_INVITE_TILE_H;
    public static UiAsset SOCIAL_INVITE_TILE_SELECTED;
    public static UiAsset RESEARCH_DETAIL_POPUP_BG;
    public static UiAsset POPUP_BATTLEPOWER_GLOW_ICON;
    public static UiAsset POPUP_VICTORYPOINTS_GLOW_ICON;
    public static UiAsset AMOUNT_DISPLAY_BOX;

    public static UiAsset CONTEXT_MENU_BG_2;
    public static UiAsset CONTEXT_MENU_BG_3;
    public static UiAsset EDIT_FLIP_BUTTON;
    public static UiAsset EDIT_FLIP_BUTTON_H;
    public static UiAsset EDIT_FLIP_BUTTON_D;
    public static UiAsset EDIT_DONE_BUTTON;
    public static UiAsset EDIT_DONE_BUTTON_H;
    public static UiAsset EDIT_DONE_BUTTON_BG;
    public static UiAsset EDIT_SELL_BUTTON;
    public static UiAsset EDIT_SELL_BUTTON_H;
    public static UiAsset EDIT_SELL_BUTTON_D;
    public static UiAsset EDIT_CONFIRM_BUTTON;
    public static UiAsset EDIT_CONFIRM_BUTTON_D;
    public static UiAsset EDIT_CONFIRM_BUTTON_H;
    public static UiAsset EDIT_CANCEL_BUTTON;
    public static UiAsset EDIT_CANCEL_BUTTON_D;
    public static UiAsset EDIT_CANCEL_BUTTON_H;
    public static UiAsset BACKGROUND_LARGE;
    public static UiAsset BACKGROUND_MEDIUM;
    public static UiAsset BACKGROUND_REWARD;
    public static UiAsset BACKGROUND_FULLSCREEN;
    public static UiAsset BACKGROUND_FULLSCREEN_WINDOW;
    public static UiAsset SOCIAL_ICON_INBOX;
    public static UiAsset SOCIAL_ICON_INBOX_H;
    public static UiAsset SOCIAL_ICON_INBOX_D;
    public static UiAsset SOCIAL_ICON_FRIENDS;
    public static UiAsset SOCIAL_ICON_FRIENDS_H;
    public static UiAsset SOCIAL_ICON_FRIENDS_D;
    public static UiAsset SOCIAL_ICON_INVITE;
    public static UiAsset SOCIAL_ICON_INVITE_H;
    public static UiAsset SOCIAL_ICON_INVITE_D;
    public static UiAsset SOCIAL_ICON_GIFTS;
    public static UiAsset SOCIAL_ICON_GIFTS_H;
    public static UiAsset SOCIAL_ICON_GIFTS_D;
    public static UiAsset SOCIAL_TILE_BUTTON;
    public static UiAsset SOCIAL_TILE_BUTTON_H;
    public static UiAsset SOCIAL_TILE_BUTTON_LONG;
    public static UiAsset SOCIAL_TILE_BUTTON_LONG_H;
    public static UiAsset SOCIAL_NEIGHBOR_DEFAULT_IMAGE;
    public static UiAsset BACKGROUND_TILE_ITEM;
    public static UiAsset BACKGROUND_TILE_ITEM_SMALL;
    public static UiAsset FLARE;

    public static UiAsset LOADING_PROGRESSBAR_BG_VALUE;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT;
    public static UiAsset LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT;
    public static UiAsset LOADING_PROGRESS_SCREEN;
    public static UiAsset SHOP_RETURN_BUTTON;
    public static UiAsset SHOP_RETURN_BUTTON_H;
    public static UiAsset GUIDED_TASK_DIRECTED_POINTER_RIGHT;
    public static UiAsset GUIDED_TASK_DIRECTED_POINTER_DOWN;
    public static UiAsset GUIDED_TASK_NARRATIVE_POPUP_BG;
    public static UiAsset COLLECT_ITEM_TILE;
    public static UiAsset COLLECT_ITEM_TILE_RED;
    public static UiAsset COLLECT_STEEL_TILE;
    public static UiAsset COLLECT_FUEL_TILE;
    public static UiAsset COLLECT_REWARD_TILE;
    public static UiAsset COLLECT_RECEIVED_UNITS_TILE;
    public static UiAsset SHOP_SCROLL_WINDOW;
    public static UiAsset RESOURCE_SCROLL_WINDOW;
    public static UiAsset SHOP_HAPPINESS_SMALL;
    public static UiAsset BACKGROUND_WINDOW_BROWN_MEDIUM;
    public static UiAsset BACKGROUND_WINDOW_BROWN_MEDIUM_2;
    public static UiAsset BACKGROUND_WINDOW_BROWN_MEDIUM_3;
    public static UiAsset BACKGROUND_TILE_BROWN;
    public static UiAsset BUTTON_BLUE;
    public static UiAsset BUTTON_BLUE_D;
    public static UiAsset BUTTON_BLUE_H;
    public static UiAsset BUTTON_NO_SHADOW_RED;
    public static UiAsset BUTTON_BLUE_LEFT;
    public static UiAsset BUTTON_BLUE_LEFT_H;
    public static UiAsset BUTTON_BLUE_MIDDLE;
    public static UiAsset BUTTON_BLUE_MIDDLE_D;
    public static UiAsset BUTTON_BLUE_MIDDLE_H;
    public static UiAsset BUTTON_BLUE_RIGHT;
    public static UiAsset BUTTON_BLUE_RIGHT_H;
    public static UiAsset BUTTON_BLUE_LONG;
    public static UiAsset BUTTON_BLUE_LONG_H;
    public static UiAsset BUTTON_BLUE_LONG_D;
    public static UiAsset BUTTON_BLUE_SHORT;
    public static UiAsset BUTTON_BLUE_SHORT_H;
    public static UiAsset BUTTON_BLUE_SHORT_D;
    public static UiAsset BUTTON_BLUE_MEDIUM;
    public static UiAsset BUTTON_BLUE_MEDIUM_H;
    public static UiAsset BUTTON_BLUE_MEDIUM_D;
    public static UiAsset BUTTON_BLUE_SMALL;
    public static UiAsset BUTTON_BLUE_SMALL_H;
    public static UiAsset BUTTON_BLUE_SMALL_D;
    public static UiAsset BACKGROUND_WINDOW_BROWN;
    public static UiAsset BACKGROUND_WINDOW_BROWN_SMALL;
    public static UiAsset CLOSE_BUTTON;
    public static UiAsset XP_PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset XP_PROGRESSBAR_HUD_VALUE;
    public static UiAsset XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;
    public static UiAsset PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset PROGRESSBAR_HUD_VALUE;
    public static UiAsset PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;
    public static UiAsset STEEL_PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;
    public static UiAsset FUEL_PROGRESSBAR_HUD_BACKGROUND;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT;
    public static UiAsset FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT;
    public static UiAsset BUTTON_ADD_GOLD_HUD;
    public static UiAsset BUTTON_ADD_STEEL_HUD;
    public static UiAsset BUTTON_ADD_FUEL_HUD;
    public static UiAsset ICON_GOLD_HUD;
    public static UiAsset FONT_GOLD_HUD;
    public static UiAsset FONT_LEVEL_HUD;
    public static UiAsset FONT_MEDAL_HUD;
    public static UiAsset FONT_STEEL_NONPROGRESS_HUD;
    public static UiAsset FONT_STEEL_PROGRESS_HUD;
    public static UiAsset FONT_FUEL_NONPROGRESS_HUD;
    public static UiAsset FONT_FUEL_PROGRESS_HUD;
    public static UiAsset ICON_LEVEL_OVERLAY_HUD;
    public static UiAsset ICON_STEEL_OVERLAY_HUD;
    public static UiAsset ICON_OIL_OVERLAY_HUD;
    public static UiAsset HUD_XPLEVEL_BG;
    public static UiAsset HUD_NAME_PLATE;
    public static UiAsset RED_NOTIFICATION_ON_BUTTON;
    public static UiAsset RED_NOTIFICATION_PLAIN_ON_BUTTON;

    public static UiAsset ICON_COLLECT_STEEL;
    public static UiAsset ICON_COLLECT_FUEL;
    public static UiAsset ICON_SPEEDUP;
    public static UiAsset ICON_SPEEDUP_H;
    public static UiAsset ICON_SPEEDUP_D;
    public static UiAsset SPEEDUP_POPUP_TIMER_ICON;
    public static UiAsset ICON_CANCEL_UPGRADE;
    public static UiAsset ICON_COLLECT_STEEL_H;
    public static UiAsset ICON_COLLECT_STEEL_D;
    public static UiAsset ICON_COLLECT_FUEL_H;
    public static UiAsset ICON_COLLECT_FUEL_D;
    public static UiAsset ICON_EDIT;
    public static UiAsset ICON_EDIT_H;
    public static UiAsset ICON_EDIT_D;
    public static UiAsset ICON_SELL;
    public static UiAsset ICON_SELL_H;
    public static UiAsset ICON_SELL_D;
    public static UiAsset ICON_UPGRADE;
    public static UiAsset ICON_UPGRADE_H;
    public static UiAsset ICON_UPGRADE_D;
    public static UiAsset ICON_RESEARCH;
    public static UiAsset ICON_RESEARCH_H;
    public static UiAsset ICON_RESEARCH_D;
    public static UiAsset ICON_REMOVE;
    public static UiAsset ICON_REMOVE_H;
    public static UiAsset ICON_REMOVE_D;
    public static UiAsset ICON_TRAIN_BARRACK;
    public static UiAsset ICON_TRAIN_BARRACK_H;
    public static UiAsset ICON_TRAIN_BARRACK_D;
    public static UiAsset ICON_TRAIN_AIRFIELD_H;
    public static UiAsset ICON_TRAIN_AIRFIELD;
    public static UiAsset ICON_TRAIN_AIRFIELD_D;
    public static UiAsset ICON_TRAIN_FACTORY;
    public static UiAsset ICON_TRAIN_FACTORY_H;
    public static UiAsset ICON_TRAIN_FACTORY_D;
    public static UiAsset ICON_TRAIN_POWERUP;
    public static UiAsset ICON_TRAIN_POWERUP_H;
    public static UiAsset ICON_TRAIN_POWERUP_D;
    public static UiAsset ICON_INFO;
    public static UiAsset ICON_INFO_D;
    public static UiAsset ICON_INFO_H;
    public static UiAsset ICON_REWARD_INVENTORY;
    public static UiAsset RESTART_BUTTON;
    public static UiAsset LANGUAGE_ROW_IMAGE;
    public static UiAsset LANGUAGE_ROW_CHECK_IMAGE;

    /**
     * Wraps a texture asset that has already been obtained. The private file-name constructor
     * delegates here after looking the texture up through GameAssetManager.TextureAsset.get.
     */
    public UiAsset(GameAssetManager.TextureAsset asset) {
        super(asset);
    }

    /**
     * Used only by the cached get(fileName, checkTransparent), which stores the result in
     * uiAssetMap under the file name.
     */
    private UiAsset(String fileName, boolean checkTransparent) {
        this(GameAssetManager.TextureAsset.get(fileName, checkTransparent));
    }

    /**
     * Builds a region of a loose image file without passing the checkTransparent flag. It is
     * private, so only this class uses it, mainly bootInitialize and initialize.
     */
    private UiAsset(String fileName, int originX, int originY, int width, int height){
        super(fileName, originX, originY, width, height);
    }

    /**
     * Public variant that also passes checkTransparent. Every nine-patch builder uses it for each
     * tile, and the cached region get calls it on a cache miss.
     */
    public UiAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent){
        super(fileName, originX, originY, width, height, checkTransparent);
    }

    /**
     * Builds a handle to a pack entry. bootInitialize calls it with a null asset name for the two
     * HUD packs so it can reach their asset and mark it as blocking.
     */
    private UiAsset(String packName,String assetName) {
        super(packName, assetName);
    }

    /**
     * Builds a named entry inside a texture pack at the given width and height. initialize uses it
     * directly for icons and HUD parts, and the cached pack get wraps it.
     */
    public UiAsset(String packName, String assetName, int width, int height) {
        super(packName, assetName, width, height);
    }

    // Looks up one of the static asset fields by its name; null if there is none.
    public static UiAsset getAssetByName(String assetName){
        UiAsset returnAsset = null;
        try {
            // getDeclaredField matches the exact Java field name, case included. "CLOSE_BUTTON"
            // resolves, but "close_button" throws NoSuchFieldException and the method returns
            // null.
            Field f = UiAsset.class.getDeclaredField(assetName);
            // get(null) reads the static value, so a field that has not been assigned yet yields
            // null without any exception. Naming one of the private map fields makes this cast
            // throw ClassCastException, which the catch below also turns into null.
            returnAsset = (UiAsset)f.get(null);
        } catch (Exception e) {
            // Every failure is only printed to standard error, so callers have to check the result
            // for null themselves.
            e.printStackTrace();
        }
        return returnAsset;
    }
    /**
     * Maps a resource type to one of the glow icons that initialize creates, so it returns null if
     * called before initialize.
     */
    public static UiAsset getResourceAsset(DbResource.Resource resource){
        // The variable starts at the crystal icon, so any Resource constant not listed in the
        // switch gets that icon; the CRYSTAL case sets the same value. FUEL, STEEL and GOLD get
        // 40x40 icons, while the crystal icon was built at 20x20. A null resource makes the switch
        // throw NullPointerException before any case runs.
        UiAsset resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
        switch (resource){
            case FUEL:
                resourceAsset = UiAsset.POPUP_FUEL_GLOW_ICON;
                break;
            case STEEL:
                resourceAsset = UiAsset.POPUP_STEEL_GLOW_ICON;
                break;
            case GOLD:
                resourceAsset = UiAsset.POPUP_GOLD_GLOW_ICON;
                break;
            case CRYSTAL:
                resourceAsset = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
                break;
        }
        return resourceAsset;
    }

    /**
     * Builds a new pack entry from the "callout" pack on every call, named after type.toString()
     * lower-cased with the default locale, at 37x52. It uses new rather than the cached get, so
     * repeated calls create separate objects and nothing is added to uiPackedAssetMap.
     */
    public static UiAsset getCombatBehaviourIcon(CombatBehaviour.CombatBehaviourType type) {
        return new UiAsset("callout", type.toString().toLowerCase(), 37, 52);
    }

    /**
     * Empties all three caches, so the next get calls build new objects. The public static fields
     * still reference the images created earlier; clearing a map only drops its references and
     * releases no textures here.
     */
    public static void onExit(){
        uiPackedAssetMap.clear();
        ninePackAssetMap.clear();
        uiAssetMap.clear();
    }

    /**
     * Returns the cached image for this file, or builds and caches one on the first request. The
     * key is the file name alone, so checkTransparent matters only on that first call; a later
     * call with the other flag value gets the first object back.
     */
    public static UiAsset get(String fileName, boolean checkTransparent){
        // Values are never null because only newly built objects are stored, so a containsKey hit
        // always leads to a real object.
        if(uiAssetMap.containsKey(fileName))
            return uiAssetMap.get(fileName);
        else{
            UiAsset targetAsset = new UiAsset(fileName, checkTransparent);
            uiAssetMap.put(fileName, targetAsset);
            return targetAsset;
        }
    }

    /**
     * Builds what is needed before the rest of the UI: the faded backdrop, the loading-bar pieces
     * and the loading-screen image, then marks the two HUD packs as blocking assets. It bypasses
     * the caches, so none of these objects are returned by the get methods.
     */
    public static void bootInitialize() {
        FADED_BG = new UiAsset("ui/bgFaded.png", 0, 0, 16, 16);
        // The same SharedConfig filter value is passed for both filter arguments of the underlying
        // texture asset.
        FADED_BG.getAsset().setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);

        LOADING_PROGRESSBAR_BG_VALUE = new UiAsset("misc/loadingbar_bg.png", 0, 0, 800, 10);
        // The activity value and its CURVED_LEFT piece read the same file and the same 29x10
        // region as two separate objects. The right piece is a different file, 360x10 wide.
        LOADING_PROGRESSBAR_ACTIVITY_VALUE = new UiAsset("misc/loadingbar_left.png", 0, 0, 29, 10);
        LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_LEFT = new UiAsset("misc/loadingbar_left.png", 0, 0, 29, 10);
        LOADING_PROGRESSBAR_ACTIVITY_VALUE_CURVED_RIGHT = new UiAsset("misc/loadingbar_right.png", 0, 0, 360, 10);

        // The path is "misc" followed directly by what Config.getLoadingScreenImagePath returns,
        // with no separator added here. The 800x480 region matches the full-screen background
        // sizes used in initialize.
        LOADING_PROGRESS_SCREEN = new UiAsset("misc" + Config.getLoadingScreenImagePath(), 0, 0, 800, 480);

        // This handle is local and never stored. It exists only to reach the pack's asset through
        // the inherited asset field and call setAsBlockingAsset on it; the enemy HUD pack below is
        // handled the same way.
        UiAsset userHud = new UiAsset("au-hud", null);
        userHud.asset.setAsBlockingAsset();

        UiAsset enemyHud = new UiAsset("enemyhud", null);
        enemyHud.asset.setAsBlockingAsset();
    }

    /**
     * Assigns the bulk of the static fields. Every assignment except LANGUAGE_ROW_IMAGE calls a
     * constructor directly instead of a cached get, so running this again creates new objects and
     * rebinds those fields. LANGUAGE_ROW_IMAGE goes through the cache and keeps its first
     * instance.
     */
    static public void initialize() {
        // Loose-file buttons read from 0,0. The standard blue button and its _H and _D variants
        // are 192x57; the long, short, medium and small versions below each have their own size.
        BUTTON_BLUE = new UiAsset("ui/buttons/button_blue.png", 0, 0, 192, 57);
        BUTTON_BLUE_H = new UiAsset("ui/buttons/button_blue_h.png", 0, 0, 192, 57);
        BUTTON_BLUE_D = new UiAsset("ui/buttons/button_blue_d.png", 0, 0, 192, 57);
        BUTTON_NO_SHADOW_RED = new UiAsset("ui/buttons/btnattacknoshadowred.png", 0, 0, 207, 56);

        // Building-action icons come from the "icons" pack at 87x87. ICON_CHAT_HUD is the one
        // entry in this block taken from the "au-hud" pack, at the same size.
        ICON_COLLECT_STEEL = new UiAsset("icons", "iconcollectsteel", 87, 87);
        ICON_COLLECT_FUEL = new UiAsset("icons", "iconcollectfuel", 87, 87);
        ICON_EDIT = new UiAsset("icons", "iconedit", 87, 87);
        ICON_INFO = new UiAsset("icons", "iconinfo", 87, 87);
        BOOSTS_ICON = new UiAsset("icons", "iconboost", 87, 87);
        ICON_REWARD_INVENTORY = new UiAsset("icons", "icondelivery", 87, 87);
        ICON_REMOVE = new UiAsset("icons", "iconremove", 87, 87);
        ICON_RESEARCH = new UiAsset("icons", "iconresearch", 87, 87);
        ICON_SELL = new UiAsset("icons", "iconsell", 87, 87);
        ICON_CHAT_HUD = new UiAsset("au-hud", "iconchat", 87, 87);
        ICON_SPEEDUP = new UiAsset("icons", "iconspeedup", 87, 87);

        ICON_TRAIN_BARRACK = new UiAsset("icons", "icontraininfantry", 87, 87);
        ICON_TRAIN_FACTORY = new UiAsset("icons", "icontraintank", 87, 87);
        ICON_TRAIN_AIRFIELD = new UiAsset("icons", "icontrainplane", 87, 87);
        ICON_TRAIN_POWERUP = new UiAsset("icons", "iconpowerups", 87, 87);


        ICON_UPGRADE = new UiAsset("icons", "iconupgrade", 87, 87);
        ICON_ALLIANCE = new UiAsset("icons", "iconalliance", 87, 87);
        ICON_CANCEL_UPGRADE = new UiAsset("icons", "iconcancel", 87, 87);

        ICON_PROJECT = new UiAsset("icons", "iconproject", 87, 87);

        // Bottom HUD buttons from the "au-hud" pack come in two sizes: 116x116 for attack and
        // shop, and 58x58 for the smaller icons that follow.
        ICON_ATTACK = new UiAsset("au-hud", "iconattack", 116, 116);
        ICON_SHOP = new UiAsset("au-hud", "iconshop", 116, 116);

        ICON_QUEST = new UiAsset("au-hud", "iconquest", 58, 58);
        ICON_SETTINGS = new UiAsset("au-hud", "iconsettings", 58, 58);
        ICON_LEADERBOARD = new UiAsset("au-hud", "iconleaderboard", 58, 58);
        ICON_BUNDLE_PACK = new UiAsset("au-hud", "iconstarterpack", 58, 58);
        ICON_ALLIANCEWARS = new UiAsset("au-hud", "iconalliancewars", 58, 58);
        ICON_ATTACKLOGS = new UiAsset("au-hud", "iconattacklog", 58, 58);
        ICON_TOURNAMENT = new UiAsset("au-hud", "icontournament", 58, 58);

        CLOSE_BUTTON_D = new UiAsset("ui/buttons/closeButton_d.png", 0, 0, 68, 63);
        // These two come from the "buttons" pack with width and height 0, unlike the sized pack
        // entries elsewhere in this method.
        CLOSE_BUTTON_H = new UiAsset("buttons", "btncloseh", 0, 0);
        CLOSE_BUTTON = new UiAsset("buttons", "btnclose", 0, 0);
        CLOSE_BUTTON_BLUE = new UiAsset("ui/buttons/blue.png", 0, 0, 61, 61);
        CLOSE_BUTTON_BLUE_D = new UiAsset("ui/buttons/blue_d.png", 0, 0, 61, 61);
        CLOSE_BUTTON_BLUE_H = new UiAsset("ui/buttons/blue_h.png", 0, 0, 61, 61);
        BACK_BUTTON_BLUE =  new UiAsset("ui/buttons/btnback.png", 0, 0, 48, 71);
        CLOSE_BUTTON_SMALL = new UiAsset("ui/buttons/closeButton_small.png", 0, 0, 50, 50);
        CLOSE_BUTTON_SMALL_H = new UiAsset("ui/buttons/closeButton_small_h.png", 0, 0, 50, 50);

        BUTTON_BLUE_LONG = new UiAsset("ui/buttons/button_blue_long.png", 0, 0, 394, 57);
        BUTTON_BLUE_LONG_H = new UiAsset("ui/buttons/button_blue_long_h.png", 0, 0, 394, 57);
        BUTTON_BLUE_LONG_D = new UiAsset("ui/buttons/button_blue_long_d.png", 0, 0, 394, 57);

        BUTTON_BLUE_SHORT = new UiAsset("ui/buttons/button_blue_short.png", 0, 0, 114, 45);
        BUTTON_BLUE_SHORT_H = new UiAsset("ui/buttons/button_blue_short_h.png", 0, 0, 114, 45);
        BUTTON_BLUE_SHORT_D = new UiAsset("ui/buttons/button_blue_short_d.png", 0, 0, 114, 45);

        // BUTTON_BLUE_MEDIUM and its _H and _D variants are assigned here at 114x45, then again
        // further down from the same files at 208x48. The later assignments are what the fields
        // hold when initialize returns.
        BUTTON_BLUE_MEDIUM = new UiAsset("ui/buttons/button_blue_medium.png", 0, 0, 114, 45);
        BUTTON_BLUE_MEDIUM_H = new UiAsset("ui/buttons/button_blue_medium_h.png", 0, 0, 114, 45);
        BUTTON_BLUE_MEDIUM_D = new UiAsset("ui/buttons/button_blue_medium_d.png", 0, 0, 114, 45);

        BUTTON_BLUE_SMALL = new UiAsset("ui/buttons/button_blue_small.png", 0, 0, 74, 31);
        BUTTON_BLUE_SMALL_H = new UiAsset("ui/buttons/button_blue_small_h.png", 0, 0, 74, 31);
        BUTTON_BLUE_SMALL_D = new UiAsset("ui/buttons/button_blue_small_d.png", 0, 0, 74, 31);

        BUTTON_RED_SMALL = new UiAsset("ui/buttons/button_red_small.png", 0, 0, 100, 47);
        BUTTON_RED_SMALL_H = new UiAsset("ui/buttons/button_red_small_h.png", 0, 0, 100, 47);
        BUTTON_RED_SMALL_D = new UiAsset("ui/buttons/button_red_small_d.png", 0, 0, 100, 47);

        BUTTON_GREEN_ACCEPT = new UiAsset("ui/buttons/button_green_accept.png", 0, 0, 49, 49);
        BUTTON_GREEN_ACCEPT_H = new UiAsset("ui/buttons/button_green_accept_h.png", 0, 0, 49, 49);
        BUTTON_GREEN_ACCEPT_D = new UiAsset("ui/buttons/button_green_accept_d.png", 0, 0, 49, 49);

        BUTTON_RED_REJECT = new UiAsset("ui/buttons/button_red_reject.png", 0, 0, 49, 49);
        BUTTON_RED_REJECT_H = new UiAsset("ui/buttons/button_red_reject_h.png", 0, 0, 49, 49);
        BUTTON_RED_REJECT_D = new UiAsset("ui/buttons/button_red_reject.png", 0, 0, 49, 49);

        BUTTON_BLUE_LEFT = new UiAsset("ui/buttons/button_blue_left.png", 0, 0, 165, 48);
        BUTTON_BLUE_LEFT_H = new UiAsset("ui/buttons/button_blue_left_h.png", 0, 0, 165, 48);
        BUTTON_BLUE_MIDDLE = new UiAsset("ui/buttons/button_blue_middle.png", 0, 0, 165, 48);
        BUTTON_BLUE_MIDDLE_H = new UiAsset("ui/buttons/button_blue_middle_h.png", 0, 0, 165, 48);
        BUTTON_BLUE_MIDDLE_D = new UiAsset("ui/buttons/button_blue_middle_d.png", 0, 0, 165, 48);
        BUTTON_BLUE_RIGHT = new UiAsset("ui/buttons/button_blue_right.png", 0, 0, 165, 48);
        BUTTON_BLUE_RIGHT_H = new UiAsset("ui/buttons/button_blue_right_h.png", 0, 0, 165, 48);
        // Rebinds the three medium blue buttons set above, so after initialize they are 208x48
        // objects.
        BUTTON_BLUE_MEDIUM = new UiAsset("ui/buttons/button_blue_medium.png", 0, 0, 208, 48);
        BUTTON_BLUE_MEDIUM_H = new UiAsset("ui/buttons/button_blue_medium_h.png", 0, 0, 208, 48);
        BUTTON_BLUE_MEDIUM_D = new UiAsset("ui/buttons/button_blue_medium_d.png", 0, 0, 208, 48);

        FLARE = new UiAsset("ui/animation/flare.png", 0, 0, 512, 512);

        // Context-menu and edit-mode parts come from the "callout" pack, each sized to its own art
        // rather than to a shared size.
        CONTEXT_MENU_BG_2 = new UiAsset("callout", "bg2buttonsbase", 165, 120);
        CONTEXT_MENU_BG_3 = new UiAsset("callout", "bg3iconbase", 233, 121);
        EDIT_CONFIRM_BUTTON = new UiAsset("callout", "btnblueconfirm", 59, 59);
        EDIT_CONFIRM_BUTTON_H = new UiAsset("callout", "btnblueconfirmh", 59, 59);
        EDIT_FLIP_BUTTON = new UiAsset("callout", "btnblueflip", 59, 59);
        EDIT_FLIP_BUTTON_H = new UiAsset("callout", "btnbluefliph", 59, 59);
        EDIT_DONE_BUTTON_BG = new UiAsset("callout", "bgcornerbasebottomright", 147, 143);
        EDIT_DONE_BUTTON = new UiAsset("callout", "btnconfirmgreen", 60, 60);
        // Only EDIT_DONE_BUTTON's asset gets setAsInDisposableAsset in this method; the other
        // callout entries keep whatever handling their asset has by default.
        EDIT_DONE_BUTTON.getAsset().setAsInDisposableAsset();

        //Popup
        POPUP_TIME_ICON = new UiAsset("icons", "icontimer", 40, 40);
        POPUP_STEEL_ICON = new UiAsset("icons", "iconsteel", 40, 40);
        POPUP_FUEL_ICON = new UiAsset("icons", "iconfuel", 40, 40);
        POPUP_STORAGE_ICON = new UiAsset("icons", "iconsupplies", 40, 40);
        POPUP_GOLD_ICON = new UiAsset("icons", "icongold", 40, 40);
        POPUP_TIME_SMALL_ICON = new UiAsset("icons", "icontimersm", 20, 20);
        POPUP_STEEL_SMALL_ICON = new UiAsset("icons", "iconsteelsm", 20, 20);
        POPUP_FUEL_SMALL_ICON = new UiAsset("icons", "iconfuelsm", 20, 20);
        POPUP_MEDAL_SMALL_ICON = new UiAsset("icons", "iconmedal", 20, 20);
        POPUP_STORAGE_SMALL_ICON = new UiAsset("icons", "iconsuppliessm", 20, 20);
        POPUP_GOLD_SMALL_ICON = new UiAsset("icons", "icongoldsm", 20, 20);
        POPUP_TIME_GLOW_ICON = new UiAsset("icons", "icontimerh", 40, 40);
        POPUP_STEEL_GLOW_ICON = new UiAsset("icons", "iconsteelh", 40, 40);
        POPUP_FUEL_GLOW_ICON = new UiAsset("icons", "iconfuelh", 40, 40);
        POPUP_STORAGE_GLOW_ICON = new UiAsset("icons", "iconsuppliesh", 40, 40);
        POPUP_GOLD_GLOW_ICON = new UiAsset("icons", "icongoldh", 40, 40);
        POPUP_TIME_GLOW_SMALL_ICON = new UiAsset("icons", "icontimerhsm", 20, 20);
        POPUP_STEEL_GLOW_SMALL_ICON = new UiAsset("icons", "iconsteelhsm", 20, 20);
        POPUP_FUEL_GLOW_SMALL_ICON = new UiAsset("icons", "iconfuelhsm", 20, 20);
        POPUP_STORAGE_GLOW_SMALL_ICON = new UiAsset("icons", "iconsupplieshsm", 20, 20);
        POPUP_GOLD_GLOW_SMALL_ICON = new UiAsset("icons", "icongoldhsm", 20, 20);
        // Unlike the other glow icons, the crystal icon is built at 20x20 even though it is not
        // the small variant. getResourceAsset returns it both for CRYSTAL and as its fallback.
        POPUP_CRYSTAL_GLOW_ICON = new UiAsset("icons", "iconcrystal", 20, 20);
        POPUP_CRYSTAL_GLOW_SMALL_ICON = new UiAsset("icons", "iconcrystalsm", 20, 20);
        // These two are separate objects for the same pack entries and size as POPUP_FUEL_ICON and
        // POPUP_TIME_ICON, so changing one object does not affect the other.
        FUEL_ICON_SINGLE_BAR = new UiAsset("icons", "iconfuel", 40, 40);
        SPEEDUP_POPUP_TIMER_ICON = new UiAsset("icons", "icontimer", 40, 40);

        //Shop
        SHOP_ITEM_TILE = new UiAsset("shop_category", "bgshopitem", 270, 324);
        SALE_ITEM_TILE = new UiAsset("shop_category", "bgpremiumshopitem", 270, 324);
        SALE_ICON = new UiAsset("ui/plans/iconsale.png", 0, 0, 90, 90);
        SUPPLY_IMAGE = new UiAsset("ui/plans/supply_1_market.png", 0, 0, 200, 150);
        LIMITED_TIME_ICON = new UiAsset("ui/quest/special_quests/iconlimitedtime.png", 0, 0, 48, 48);

        NOT_ENOUGH_RESOURCE_ROW_BG = new UiAsset("ui/notenoughresource/bgnotenoughrow.png", 0, 0, 528, 101);
        RESEARCH_DETAIL_POPUP_BG = new UiAsset("ui/backgrounds/bgpromptpopup.png", 0, 0, 719, 421);
        // Background panels are loose files, each read as a single region starting at 0,0, ranging
        // up to the 800x480 full-screen image.
        BACKGROUND_FULLSCREEN = new UiAsset("ui/backgrounds/bgfullscreen.png", 0, 0, 800, 480);
        BACKGROUND_FULLSCREEN_WINDOW = new UiAsset("ui/backgrounds/bgfullscreenwindow.png", 0, 0, 520, 180);
        BACKGROUND_LARGE = new UiAsset("ui/backgrounds/bglarge.png", 0, 0, 740, 440);
        BACKGROUND_MEDIUM = new UiAsset("ui/backgrounds/bgmedium.png", 0, 0, 640, 400);
        BACKGROUND_WINDOW_BROWN_MEDIUM = new UiAsset("ui/backgrounds/bgwindowbrownmedium.png", 0, 0, 600, 230);
        BACKGROUND_WINDOW_BROWN_MEDIUM_2 = new UiAsset("ui/backgrounds/bgwindowbrownmedium2.png", 0, 0, 520, 200);
        BACKGROUND_WINDOW_BROWN_SMALL = new UiAsset("ui/backgrounds/bgwindowbrownsmall.png", 0, 0, 500, 160);
        SHOP_SCROLL_WINDOW = new UiAsset("ui/backgrounds/bgshopscrollwindow.png", 0, 0, 760, 330);
        POPUP_BATTLEPOWER_GLOW_ICON = new UiAsset("ui/alliancewars/icons/icon_crossswords.png", 0, 0, 40, 40);
        POPUP_VICTORYPOINTS_GLOW_ICON = new UiAsset("ui/alliancewars/icons/icon_cup.png", 0, 0, 40, 40);

        //Hud
        XP_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconlevel", 168, 18);
        XP_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconlevelfill101", 148, 15);
        XP_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconlevelfill100", 8, 15);
        XP_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconlevelfill102", 11, 16);
        STEEL_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconmetal", 115, 37);
        STEEL_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconmetalfill01", 85, 35);
        STEEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconmetalfill00", 15, 35);
        STEEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconmetalfill02", 15, 35);
        FUEL_PROGRESSBAR_HUD_BACKGROUND = new UiAsset("au-hud", "iconoil", 116, 41);
        FUEL_PROGRESSBAR_HUD_VALUE = new UiAsset("au-hud", "iconfuelfill01", 85, 35);
        FUEL_PROGRESSBAR_HUD_VALUE_CURVED_LEFT = new UiAsset("au-hud", "iconfuelfill00", 15, 35);
        FUEL_PROGRESSBAR_HUD_VALUE_CURVED_RIGHT = new UiAsset("au-hud", "iconfuelfill02", 15, 35);
        BUTTON_ADD_GOLD_HUD = new UiAsset("au-hud", "btnaddgold", 35, 62);
        BUTTON_ADD_STEEL_HUD = new UiAsset("au-hud", "btnaddmetal", 35, 62);
        BUTTON_ADD_FUEL_HUD = new UiAsset("au-hud", "btnaddoil", 35, 62);
        ICON_GOLD_HUD = new UiAsset("au-hud", "icongold", 135, 63);
        // The HUD counter font sheets are pack entries too, for example 64x128 for gold and
        // 128x128 for level.
        FONT_GOLD_HUD = new UiAsset("au-hud", "fontgold", 64, 128);
        FONT_LEVEL_HUD = new UiAsset("au-hud", "fontlevel", 128, 128);
        FONT_MEDAL_HUD = new UiAsset("au-hud", "fontmedal", 64, 32);
        FONT_STEEL_NONPROGRESS_HUD = new UiAsset("au-hud", "fontsteel1", 64, 64);
        FONT_STEEL_PROGRESS_HUD = new UiAsset("au-hud", "fontsteel2", 64, 64);
        FONT_FUEL_NONPROGRESS_HUD = new UiAsset("au-hud", "fontfuel1", 64, 64);
        FONT_FUEL_PROGRESS_HUD = new UiAsset("au-hud", "fontfuel2", 64, 64);
        ICON_LEVEL_OVERLAY_HUD = new UiAsset("au-hud", "iconleveloverlay", 227, 78);
        ICON_STEEL_OVERLAY_HUD = new UiAsset("au-hud", "iconmetaloverlay", 161, 72);
        ICON_OIL_OVERLAY_HUD = new UiAsset("au-hud", "iconoiloverlay", 163, 71);
    //Red notification
        RED_NOTIFICATION_ON_BUTTON = new UiAsset("misc/red_notification.png",0,0,25,25);
        RED_NOTIFICATION_PLAIN_ON_BUTTON = new UiAsset("misc/red_notification_plain.png",0,0,25,25);

        // Replaces the FADED_BG instance that bootInitialize created with a new object for the
        // same file and 16x16 region.
        FADED_BG = new UiAsset("ui/bgFaded.png", 0, 0, 16, 16);
        GUIDED_TASK_DIRECTED_POINTER_RIGHT = new UiAsset("ui/guidedtasks/bgbluearrowhorz.png", 0, 0, 117, 117);
        GUIDED_TASK_DIRECTED_POINTER_DOWN = new UiAsset("ui/guidedtasks/bgbluearrowvert.png", 0, 0, 117, 117);
        // One of only two calls in this method that pass checkTransparent as true; the other is
        // LANGUAGE_ROW_CHECK_IMAGE below.
        GUIDED_TASK_NARRATIVE_POPUP_BG = new UiAsset("ui/guidedtasks/narrative_popup_bg.png", 0, 0, 339, 136,true);
        // Callout tiles are 97x121 bases, in a normal and a red version, plus 59x59 icons from the
        // same pack.
        COLLECT_ITEM_TILE = new UiAsset("callout", "bgcalloutbase", 97, 121);
        COLLECT_ITEM_TILE_RED = new UiAsset("callout", "bgcalloutbasered", 97, 121);
        COLLECT_STEEL_TILE = new UiAsset("callout", "iconcalloutsteel", 59, 59);
        COLLECT_FUEL_TILE = new UiAsset("callout", "iconcalloutfuel", 59, 59);
        COLLECT_REWARD_TILE = new UiAsset("callout", "btnccinbox", 59, 59);
        COLLECT_RECEIVED_UNITS_TILE = new UiAsset("callout", "iconcalloutalliance", 59, 59);

        // The only field in this method built through the cache. It is stored in uiAssetMap under
        // the key "ui/settings/languagebar.png-0-0-644-77", so any later get call with the same
        // file and region returns this same object.
        LANGUAGE_ROW_IMAGE = get("ui/settings/languagebar.png",0,0,644,77,false);
        LANGUAGE_ROW_CHECK_IMAGE = new UiAsset("ui/settings/languagecheck.png", 0, 0, 64, 64, true);
    }

    /**
     * Cached version of the region constructor. The key joins file and region with dashes, so
     * ("a.png", 0, 0, 50, 50) and ("a.png", 0, 0, 60, 50) become two entries, "a.png-0-0-50-50"
     * and "a.png-0-0-60-50". checkTransparent is not part of the key and only affects the first
     * build.
     */
    public static UiAsset get(String fileName, int originX, int originY, int width, int height, boolean checkTransparent){
        if(uiAssetMap.containsKey(fileName + "-" + originX + "-" + originY + "-" + width + "-" + height))
            return uiAssetMap.get(fileName + "-" + originX + "-" + originY + "-" + width + "-" + height);
        else{
            UiAsset targetAsset = new UiAsset(fileName, originX, originY, width, height, checkTransparent);
            uiAssetMap.put(fileName + "-" + originX + "-" + originY + "-" + width + "-" + height, targetAsset);
            return targetAsset;
        }
    }

    /**
     * Builds a nine-tile panel from files named prefix_01 to prefix_09, laid out row by row. Tiles
     * 01-03 are leftTopHeight tall, 04-06 are centerHeight and 07-09 are rightBottomHeight, while
     * the left, middle and right columns take leftTopWidth, centerWidth and rightBottomWidth. For
     * prefix "p" with widths 20/100/30 and heights 10/50/15, p_05 is a 100x50 region and p_09 a
     * 30x15 one.
     */
    public static CustomNinePatch get(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        // The key is the prefix alone and is shared with every other nine-patch builder here. A
        // hit returns the first panel built for this prefix, even if the sizes, extensions or
        // builder differ on this call.
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            // In this variant the whole top row and the two bottom corners are .png files, while
            // the middle row and the bottom-middle tile are .etc1; no padding is set. Each tile is
            // a new UiAsset and is not stored in uiAssetMap.
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.png",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.etc1",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.etc1",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.etc1",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            );
            // The panel is stored only after all nine tiles are built, so if a tile constructor
            // throws, nothing is cached and the next call tries again.
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }

    /**
     * Same tile layout and shared cache as the nine-patch get above, but every tile is .png except
     * the center tile, which is .jpg; no padding is set.
     */
    public static CustomNinePatch getAllPng(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.png",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.png",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.jpg",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.png",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.png",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            );
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }

    /**
     * Same layout and shared cache. The top-middle, left and center tiles are .etc1 and the rest
     * .png, and padding is set to 1 through setPading, whose returned panel is what gets cached.
     */
    public static CustomNinePatch getQuestCompleteBg(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.etc1",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.etc1",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.png",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.png",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            ).setPading(1);
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }
    /**
     * Same layout and shared cache. Only the left and center tiles (04 and 05) are .etc1, all
     * others .png, with padding 1.
     */
    public static CustomNinePatch getNonFullScreenBg(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.png",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.etc1",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.png",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.png",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            ).setPading(1);
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }

    /**
     * Same layout and shared cache. The four corners are .png while the four edges and the center
     * are .etc1, with padding 1.
     */
    public static CustomNinePatch getPlayerProfileBg(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.etc1",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.etc1",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.etc1",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.etc1",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            ).setPading(1);
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }

    /**
     * Uses the same extensions and padding as getQuestCompleteBg. Because both share
     * ninePackAssetMap, calling the two with the same prefix returns whichever panel was built
     * first.
     */
    public static CustomNinePatch getTournamentWinBg(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.etc1",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.etc1",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.png",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.png",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            ).setPading(1);
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }

    /**
     * Same layout and shared cache. Every tile is .png except the .etc1 center, and padding is set
     * explicitly to 0.
     */
    public static CustomNinePatch getGenericCharacterMessageBg(String filePathAndPrefix,int leftTopWidth,int leftTopHeight,int centerWidth,int centerHeight,int rightBottomWidth,int rightBottomHeight,boolean checkTransparent){
        if(ninePackAssetMap.containsKey(filePathAndPrefix))
            return ninePackAssetMap.get(filePathAndPrefix);
        else{
            CustomNinePatch targetPatchAsset = new CustomNinePatch(
                    new UiAsset(filePathAndPrefix + "_01.png",0,0,leftTopWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_02.png",0,0,centerWidth,leftTopHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_03.png",0,0,rightBottomWidth,leftTopHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_04.png",0,0,leftTopWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_05.etc1",0,0,centerWidth,centerHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_06.png",0,0,rightBottomWidth,centerHeight,checkTransparent),

                    new UiAsset(filePathAndPrefix + "_07.png",0,0,leftTopWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_08.png",0,0,centerWidth,rightBottomHeight,checkTransparent),
                    new UiAsset(filePathAndPrefix + "_09.png",0,0,rightBottomWidth,rightBottomHeight,checkTransparent)

            ).setPading(0);
            ninePackAssetMap.put(filePathAndPrefix,targetPatchAsset);
            return targetPatchAsset;
        }
    }
    /**
     * Cached version of the pack constructor, keyed as "pack:asset:width:height"; for example,
     * ("icons", "iconedit", 87, 87) maps to "icons:iconedit:87:87". initialize builds its pack
     * entries with new, so a get call matching ICON_EDIT's arguments still creates its own object
     * the first time.
     */
    static public UiAsset get(String packFileName, String assetName,int width, int height) {
        if(uiPackedAssetMap.containsKey(packFileName+":"+assetName+":"+width+":"+height))
            return uiPackedAssetMap.get(packFileName+":"+assetName+":"+width+":"+height);
        else{
            UiAsset targetAsset = new UiAsset(packFileName, assetName,width,height);
            uiPackedAssetMap.put(packFileName+":"+assetName+":"+width+":"+height, targetAsset);
            return targetAsset;
        }
    }
    /**
     * Picks the name suffix for a state variant of an image file.
     */
    public enum UiAssetType {
        HIGHLIGHTED,
        DEACTIVATED,
        ACTIVATED;
        /**
         * Appends "-d" for DEACTIVATED and "-h" for HIGHLIGHTED, and returns ACTIVATED names
         * unchanged, so "btn" becomes "btn-d", "btn-h" or "btn". The suffix goes at the very end
         * of the string, after any extension the caller already included.
         */
        public String getFileName(String fileName){
            switch (this){
                case DEACTIVATED:
                    fileName += "-d";
                    break;
                case HIGHLIGHTED:
                    fileName += "-h";
                    break;
            }
            return fileName;
        }
    }
}
