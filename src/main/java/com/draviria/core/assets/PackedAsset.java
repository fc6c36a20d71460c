/*
 * Represents one named region inside a texture atlas stored at packs/<pack>/pack. The static
 * getters build the atlas path and a cache key, return an existing instance for that key, or
 * create and register a new one. Loading queues the atlas with this asset's filters.
 * setTextureRegions then finds the region by name, falling back to an alternate name, and copies
 * its position and size into the inherited fields. reset reapplies the filters to every atlas
 * texture.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Iterator;
import java.util.Set;

/**
 * Access a packed texture asset that looks like -: packname / pack
 */
public class PackedAsset extends TiledAsset {

	/**
	 * Region name inside the atlas; equals treats two null names as equal.
	 */
	protected String assetName; 
	
	protected PackedAsset(String p, String asset) {
		this(p, asset, 0,0,false);

	}

	protected PackedAsset(String p, String asset, int tilesX, int tilesY, boolean hTran) {
		super(p, tilesX, tilesY, hTran);		
		assetName = asset;
	}
	
	public static void invalidateAllPackedAssets() {
	}

	/**
	 * Queues the whole atlas file, carrying the min and mag filters in the loader parameters.
	 */
	protected void addToAssetManager() {
		 assetManager.load(fileName, TextureAtlas.class, getAssetManagerParameter());
		 AssetLogger.debug("Loading File to Asset Manager : ",this);
	}
	
	protected PackedAssetLoader.PackedAssetParameter getAssetManagerParameter() {
		PackedAssetLoader.PackedAssetParameter params = new PackedAssetLoader.PackedAssetParameter();
		params.minFilter = minFilter;
		params.magFilter = magFilter;
		return params;
	}
	
	protected Class getAssetType() {
		return TextureAtlas.class;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if(obj!=null && obj instanceof PackedAsset) {
			PackedAsset pA = (PackedAsset) obj;
			// Equal only if the parent fields match and the region names match, including both
			// being null.
			ret = super.equals(obj) && (pA.assetName == assetName || (pA.assetName!=null && pA.assetName.equals(assetName)));
		}
		return ret;
	}
	
	public String toString() {
		return assetName + " > " + super.toString();
	}
	
	public TextureAtlas getTextureAtlas() {
		return assetManager.get(fileName, TextureAtlas.class);
	}
		
	
	protected void setTextureFilters() {
		TextureAtlas t = getTextureAtlas();
		Set<Texture> textures = t.getTextures();
		for(Texture tx : textures) {
			tx.setFilter(minFilter, magFilter);
		}
	}
	
	/**
	 * Returns the first texture in the atlas's texture set, or null when the atlas has none.
	 */
	protected Texture getTexture() {
		TextureAtlas t = getTextureAtlas();
		Texture txture =  null;
		Set<Texture> textures = t.getTextures();
		if(textures!=null && !textures.isEmpty()) {
			Iterator<Texture> it = textures.iterator();
			if(it.hasNext()) {
				txture = it.next();
			}
		}
		return txture;
	}

	/**
	 * Fallback region name, set only by the getters that take an alternate asset.
	 */
	private String defaultAssetName;
	protected void setTextureRegions() {
		TextureAtlas t = getTextureAtlas();
		TextureAtlas.AtlasRegion tmp = t.findRegion(assetName);
		if(tmp==null)
			tmp = t.findRegion(defaultAssetName);
		// An existing region object is updated in place and its patch rebuilt; otherwise the
		// lookup result, possibly null, is stored.
		if(region != null && tmp != null) {
			region.setRegion(tmp);	
			resetPatch();
		}else {
			setTextureRegion(tmp);
		}
		
		// Copies the region's pixel position and size into the inherited fields; with no region,
		// only an error is logged.
		if(region != null) { 
			originX = region.getRegionX();
			originY = region.getRegionY();
			width = region.getRegionWidth();
			height = region.getRegionHeight();
		} else if(assetName!=null){
			AssetLogger.error("Region null for : " +fileName + " , " + assetName);			
		}else {
			AssetLogger.error("Region null for : " +fileName);
		}
	}
	
	@Override
	protected void reset() {
		super.reset();
		setTextureFilters();
	}

	/**
	 * For pack "ui" and asset "ok", the path is the packs directory + "/ui/pack", and the key is
	 * that path + "ok".
	 */
	public static PackedAsset get(String packName, String assetName) {
		packName = GameAssetManager.GameFileHandleResolver.getAssetDirectory("packs")+"/"+packName+"/pack";
		String key = packName + assetName;
		PackedAsset tmp = getExistingAsset(packName, key, PackedAsset.class);
		if(tmp == null) {
			tmp = new PackedAsset(packName, assetName);
			tmp.imageKey = key;
		}
		return tmp;
	}
	
	/**
	 * packName is used as given, without the directory prefix. The key for "ui", "icons", 4, 2 is
	 * "uiicons#4,2", and the asset is created with the transparency flag set.
	 */
	public static PackedAsset getTiledAsset(String packName, String assetName,int cellsX, int cellsY) {
		String key = packName + assetName + "#" + cellsX + "," + cellsY;
		PackedAsset tmp = getExistingAsset(packName, key, PackedAsset.class);
		if(tmp == null) {
			tmp = new PackedAsset(packName, assetName,cellsX,cellsY,true);
			tmp.imageKey = key;
		}
		return tmp;
	}
	
	
	/**
	 * Width and height are appended to the key as digits, so 32 and 16 add "3216".
	 */
	public static PackedAsset get(String packName, String assetName,int width, int height) {
		packName = GameAssetManager.GameFileHandleResolver.getAssetDirectory("packs")+"/"+packName+"/pack";
		String key = packName + assetName + width +height;
		PackedAsset tmp = getExistingAsset(packName, key, PackedAsset.class);
		if(tmp == null) {
			tmp = new PackedAsset(packName, assetName);
			tmp.width = width;
			tmp.height=height;
			tmp.imageKey = key;
		}
		return tmp;
	}
	
	/**
	 * The alternate name is used only when the atlas has no region named assetName.
	 */
	public static PackedAsset get(String packName, String assetName, String alternateAsset) {
		packName = GameAssetManager.GameFileHandleResolver.getAssetDirectory("packs")+"/"+packName+"/pack";
		String key = packName + assetName + alternateAsset;
		PackedAsset tmp = getExistingAsset(packName, key, PackedAsset.class);
		if(tmp == null) {
			tmp = new PackedAsset(packName, assetName);
			tmp.defaultAssetName = alternateAsset;
			tmp.imageKey = key;
		}
		return tmp;
	}
	
	/**
	 * Combines the alternate-name and size variants; the key appends the alternate name, then the
	 * width, then the height.
	 */
	public static PackedAsset get(String packName, String assetName, String alternateAsset,int width, int height) {
		packName = GameAssetManager.GameFileHandleResolver.getAssetDirectory("packs")+"/"+packName+"/pack";
		String key = packName + assetName + alternateAsset + width + height;
		PackedAsset tmp = getExistingAsset(packName, key, PackedAsset.class);
		if(tmp == null) {
			tmp = new PackedAsset(packName, assetName);
			tmp.defaultAssetName = alternateAsset;
			tmp.width = width;
			tmp.height = height;
			tmp.imageKey = key;
		}
		return tmp;
	}
	
}
