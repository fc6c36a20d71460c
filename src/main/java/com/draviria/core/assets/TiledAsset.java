/*
 * Loads background tile textures that are split into a grid of tilesX by tilesY tiles, and reuses
 * them. The static get methods build a key from the path and grid values and return an asset the
 * manager already holds under that key, or create a new one carrying it. getCached adds a second
 * map keyed by the built file path on top of get. Tile width and height are measured once from the
 * 1x1 base tile, which is loaded on demand, and kept in static fields. staticDispose empties the
 * path map, but the measured sizes keep their values.
 */
package com.draviria.core.assets;

import java.util.HashMap;
import java.util.Map;

/**
 * Tiled asset
 * 
 * 
 */
public class TiledAsset extends GameAssetManager.TextureAsset {

	/**
	 * Zero means the size has not been measured yet; the first getTileWidth call fills it in.
	 */
	private static int tileWidth = 0;

	private static int tileHeight = 0;

	protected TiledAsset(String assetPath, int tilesX, int tilesY, int startX, int startY,
			int width, int height, boolean isLoadTransparencyData) {
		super(assetPath, startX, startY, width, height, isLoadTransparencyData);
		this.tilesX = tilesX;
		this.tilesY = tilesY;

	}

	protected TiledAsset(String assetPath, int tilesX, int tilesY, int startX, int startY,
			int width, int height) {
		this(assetPath, tilesX, tilesY, startX, startY, width, height, true);
	}

	protected TiledAsset(String assetPath, int tilesX, int tilesY, boolean isLoadTransparencyData) {
		super(assetPath, isLoadTransparencyData);
		this.tilesX = tilesX;
		this.tilesY = tilesY;
	}

	protected TiledAsset(String assetPath, int tilesX, int tilesY) {
		this(assetPath, tilesX, tilesY, true);
	}

	public int tilesX;

	public int tilesY;

	private static Map<String, TiledAsset> assetMap = new HashMap<String, TiledAsset>();

	/**
	 * With a type named "free" and a 3 by 2 grid, the path ends in "/bgTile_free3x2.png". The grid
	 * counts are also passed to get as the tile counts. The first call for a path stores the
	 * asset, and later calls return that same instance.
	 */
	public static TiledAsset getCached(TiledAssetType type, int terrainMapX, int terrainMapY) {
		String path = AssetConfig.assetFolderBgs + "/bgTile_" + type.name + terrainMapX + "x"
				+ terrainMapY + ".png";
		if (!assetMap.containsKey(path)) {
			assetMap.put(path, TiledAsset.get(path, terrainMapX, terrainMapY));
		}
		return assetMap.get(path);
	}

	public static TiledAsset getBaseOutlineTile() {
		return TiledAsset.getCached(TiledAssetType.BASE, 1, 1);
	}

	/**
	 * Loads the base tile synchronously if needed, then keeps its pixel width, so later calls skip
	 * the lookup.
	 */
	public static int getTileWidth() {
		if (TiledAsset.tileWidth == 0) {
			if (!getBaseOutlineTile().isLoaded()) {
				getBaseOutlineTile().load();
			}

			TiledAsset.tileWidth = getBaseOutlineTile().getWidth();
		}
		return TiledAsset.tileWidth;
	}

	public static int getTileHeight() {
		if (TiledAsset.tileHeight == 0) {
			if (!getBaseOutlineTile().isLoaded()) {
				getBaseOutlineTile().load();
			}
			TiledAsset.tileHeight = getBaseOutlineTile().getHeight();
		}
		return TiledAsset.tileHeight;
	}

	public static void staticInit() {
		getBaseOutlineTile().setAsBlockingAsset();

	}

	/**
	 * Only the path cache is cleared; tileWidth and tileHeight are left as they are.
	 */
	public static void staticDispose() {
		assetMap.clear();
	}

	public static TiledAsset get(String assetPath, int tilesX, int tilesY) {
		// Counts are separated, so (1, 12) and (11, 2) give different keys.
		String assetKey = assetPath + "#" + tilesX + "," + tilesY;

		TiledAsset asset = getExistingAsset(assetPath, assetKey, TiledAsset.class);

		if (asset == null) {
			asset = new TiledAsset(assetPath, tilesX, tilesY);
			asset.imageKey = assetKey;
		}
		return asset;

	}

	public static TiledAsset get(String assetPath, int tilesX, int tilesY, int startX, int startY,
			int width, int height) {
		// The key also includes the sub-region, so two regions of one file with the same grid
		// become separate assets, for example "a.png#2,2,0,0,64,64".
		String assetKey = assetPath + "#" + tilesX + "," + tilesY + "," + startX + "," + startY + "," + width + "," + height;

		TiledAsset asset = getExistingAsset(assetPath, assetKey, TiledAsset.class);

		if (asset == null) {
			asset = new TiledAsset(assetPath, tilesX, tilesY, startX, startY, width, height);
			asset.imageKey = assetKey;
		}
		return asset;
	}
}
