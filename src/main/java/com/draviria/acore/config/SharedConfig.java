/*
 * Holds engine-wide static settings: debug and edit flags, frame-rate control, physics scaling and
 * step iterations, viewport sizes and scale, texture filters, asset folder names, zoom limits, map
 * bounds and shared service references. Most fields are mutable statics, so a value assigned at
 * startup is seen by every later reader. The final fields are constants fixed when the class
 * loads.
 */
package com.draviria.acore.config;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.draviria.acore.AssetStorage;
import com.draviria.acore.BaseDevice;
import com.draviria.acore.sound.SoundManager;

public class SharedConfig
{
    public static boolean isEditMode = false;
    public static boolean enforcePotImages = false;
    /**
     * Turns global debug on
     */
    public static boolean debug = true;

    /**
     * This final constant is separate from the mutable debug flag above, and the two can differ,
     * as they do by default.
     */
    public final static boolean DEBUG = false;
    /**
     * Should control FPS
     */
    public static boolean shouldControlFPS = false;

    public static int CONTROLLED_FPS = 40;

    /**
     * The namespace for this package ID
     */
    public static String appPackageName = "com.draviria.core";

    /**
     * Should draw base tiles
     */
    public static boolean shouldDrawBaseTiles = false;

    /**
     * Should take action on base tiles (Touching)
     */
    public static boolean shouldActBaseTiles = false;

    public static boolean enableCim = false;

    /**
     * Whether or not to delete transparency data
     */
    public static boolean deleteTransparencyData = false;

    /**
     * If the world is enabled, object groups step and render the physics world
     */
    public static boolean IS_WORLD_ENABLED = true;

    /**
     * Describes the ratio between the world and pixel
     */
    public static float WORLD_TO_PIXEL_RATIO = 1f;

    /**
     * Defines the velocity iterations per world step
     */
    public static int WORLD_VELOCITY_ITERATIONS = 0;

    /**
     * Defines the position iterations per world step
     */
    public static int WORLD_POSITION_ITERATIONS = 0;

    public final static int DESKTOP_VIEWPORT_WIDTH = 800;
    public final static int DESKTOP_VIEWPORT_HEIGHT = 480;
    /**
     * The default viewport is the desktop size, 800 by 480.
     */
    public final static int VIEWPORT_DEFAULT_WIDTH = DESKTOP_VIEWPORT_WIDTH;
    public final static int VIEWPORT_DEFAULT_HEIGHT = DESKTOP_VIEWPORT_HEIGHT;
    /**
     * The UI viewport sizes start as copies of the defaults but can be reassigned at runtime.
     */
    public static int UI_VIEWPORT_WIDTH = VIEWPORT_DEFAULT_WIDTH;
    public static int UI_VIEWPORT_HEIGHT = VIEWPORT_DEFAULT_HEIGHT;
    public static boolean HIGH_RESOLUTION = false;

    public static int viewportWidth = -1;
    public static int viewportHeight = -1;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    public static boolean upScaled = false;
    public static Rectangle stageViewport = new Rectangle();

    public static final int SOUND_CONCURRENCY_CHECK_INTERVAL = 1000;

    /**
     * Both default filters are Linear, while the optimized filter below uses Nearest.
     */
    public static final Texture.TextureFilter DEFAULT_MIN_TEXTURE_FILTER = Texture.TextureFilter.Linear;
    public static final Texture.TextureFilter DEFAULT_MAG_TEXTURE_FILTER = Texture.TextureFilter.Linear;

    /**
     * Unlike the final pair above, these UI filters can be reassigned at runtime.
     */
    public static Texture.TextureFilter DEFAULT_UI_MIN_TEXTURE_FILTER = Texture.TextureFilter.Linear;
    public static Texture.TextureFilter DEFAULT_UI_MAG_TEXTURE_FILTER = Texture.TextureFilter.Linear;
    public static Texture.TextureFilter DEFAULT_UI_BG_MIN_TEXTURE_FILTER = Texture.TextureFilter.Linear;
    public static Texture.TextureFilter DEFAULT_UI_BG_MAX_TEXTURE_FILTER = Texture.TextureFilter.Linear;

    public static final Texture.TextureFilter DEFAULT_OPTIMIZATED_FILTER = Texture.TextureFilter.Nearest;

    /**
     * ObjectGroup.unsetZIndex skips Integer.MAX_VALUE, so an actor at this z order is never
     * counted in its z-index tally.
     */
    public static final int MAX_Z_ORDER = Integer.MAX_VALUE;

    public static String ASSET_FOLDER_BGS = "bgs";

    public static String ASSET_FOLDER_MISC = "misc";

    public static String SOUND_TYPE = "mp3";

    public static final String ASSET_FOLDER_SOUND = "sounds";

    public static String GROUP_OBJECTS_NAME = "objects";

    public static String GROUP_TILES_NAME = "tiles";

    /**
     * MAX_ZOOM is numerically smaller than MIN_ZOOM, with DEFAULT_ZOOM 2 between them, so clamping
     * code must use these values as they stand and not assume max is greater than min.
     */
    public static float MAX_ZOOM = 1.f;

    public static float MIN_ZOOM = 6.f;

    public static float ZOOM_DELTA = 0.02f;

    /**
     * This is the default camera zoom
     */
    public static float DEFAULT_ZOOM = 2.f;

    /**
     * This field and the sound and asset references below have no initializer, so they stay null
     * until assigned.
     */
    public static BaseDevice device;

    public static int mapStartX = -2;

    public static int mapStartY = -2;

    public static int mapEndX = 13;

    public static int mapEndY = 13;

    /**
     * This is computed once when the class loads, as 13 - (-2) + 1 = 16, and unlike getMapSizeX it
     * does not follow later changes to mapStartX or mapEndX.
     */
    public static final int MAP_INITIAL_DEFAULT_SIZE_X = mapEndX - mapStartX + 1;

    public static final int MAP_INITIAL_DEFAULT_SIZE_Y = mapEndY - mapStartY + 1;

    public static float tileOffsetX = 0f;

    public static float tileOffsetY = 0f;

    public static SoundManager soundManager;

    public static AssetStorage assetStorage;

    /**
     * The size is inclusive because both the start and end tiles count, hence the +1, which gives
     * 16 with the default bounds of -2 to 13.
     */
    public static int getMapSizeX()
    {
        return mapEndX - mapStartX + 1;
    }

    public static int getMapSizeY()
    {
        return mapEndY - mapStartY + 1;
    }

    /**
     * Extensions are listed without a leading dot: jpg is treated as non-transparent, and only png
     * appears in the cim list.
     */
    public static final String[] IMAGE_EXTS = {
            "png", "jpg"
    };

    public static final String[] CIM_IMAGE_EXTS = {
            "png"
    };

    public static final String[] NON_TRANSPARENT_IMAGE_EXTS = {
            "jpg"
    };

    /**
     * This is the same object as libGDX's Color.GRAY, and since Color is mutable, changing it
     * changes Color.GRAY as well.
     */
    public static final Color DEACTIVATED_COLOR = Color.GRAY;

}
