/*
 * Texture assets for grid tiles, named by a tile type and a width-by-height tile count. getCached
 * builds the file name from these and keeps one instance per name. The base 1x1 tile also sets the
 * global tile size, which getTileWidth and getTileHeight read once, loading the tile first if it
 * is not yet loaded.
 */
package com.draviria.acore.assets;

import com.draviria.acore.config.SharedConfig;

import java.util.HashMap;
import java.util.Map;

public class TiledAsset extends GameAssetManager.TextureAsset {
    /**
     * A value of 0 means not yet measured; getTileWidth and getTileHeight fill these on first
     * call.
     */
    private static int tileWidth = 0;
    private static int tileHeight = 0;
    private static Map<String, TiledAsset> assetMap = new HashMap<String, TiledAsset>();
    public int tilesX;
    public int tilesY;

    protected TiledAsset(final String fileName, final int tilesX, final int tilesY, final int originX, final int originY, final int width, final int height, final boolean checkTransparent) {
        super(fileName, originX, originY, width, height, checkTransparent);
        this.tilesX = tilesX;
        this.tilesY = tilesY;
    }

    protected TiledAsset(final String fileName, final int tilesX, final int tilesY, final int originX, final int originY, final int width, final int height) {
        this(fileName, tilesX, tilesY, originX, originY, width, height, true);
    }

    protected TiledAsset(final String fileName, final int tilesX, final int tilesY, final boolean checkTransparent) {
        super(fileName, checkTransparent);
        this.tilesX = tilesX;
        this.tilesY = tilesY;
    }

    protected TiledAsset(final String fileName, final int tilesX, final int tilesY) {
        this(fileName, tilesX, tilesY, true);
    }

    public static TiledAsset getCached(TiledAssetType type, int tilesX, int tilesY) {
        // For example, BASE with a 1 by 1 count becomes bgTile_base1x1.png in the backgrounds
        // folder.
        String fileName = SharedConfig.ASSET_FOLDER_BGS + "/bgTile_" + type.name + tilesX + "x" + tilesY + ".png";
        if(!assetMap.containsKey(fileName)) {
            assetMap.put(fileName, get(fileName, tilesX, tilesY));
        }
        return assetMap.get(fileName);
    }

    public static TiledAsset getBaseOutlineTile() {
        return getCached(TiledAssetType.BASE, 1, 1);
    }

    public static int getTileWidth() {
        // The base tile is loaded on demand so the size is known on the first call; a measured
        // width of 0 is read again on every call.
        if(tileWidth == 0) {
            if(!getBaseOutlineTile().isLoaded()) {
                getBaseOutlineTile().load();
            }
            tileWidth = getBaseOutlineTile().getWidth();
        }
        return tileWidth;
    }

    public static int getTileHeight() {
        if(tileHeight == 0) {
            if(!getBaseOutlineTile().isLoaded()) {
                getBaseOutlineTile().load();
            }
            tileHeight = getBaseOutlineTile().getHeight();
        }
        return tileHeight;
    }

    public static void staticInit() {
        getBaseOutlineTile().setAsBlockingAsset();
    }

    public static void staticDispose() {
        // Only the name cache is emptied; the measured tile width and height keep their values.
        assetMap.clear();
    }

    public static TiledAsset get(final String imagePath, final int tilesX, final int tilesY) {
        // Path and tile counts are separated, so 1 and 12 do not collide with 11 and 2.
        String imageKey = imagePath + "#" + tilesX + "," + tilesY;
        // An existing asset under this key is reused; otherwise a new one is created with
        // transparency checking on.
        TiledAsset asset = getExistingAsset(imagePath, imageKey, TiledAsset.class);
        if(asset == null) {
            asset = new TiledAsset(imagePath, tilesX, tilesY);
            asset.imageKey = imageKey;
        }
        return asset;
    }
}
