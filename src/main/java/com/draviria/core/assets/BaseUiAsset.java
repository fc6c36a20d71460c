/*
 * Wraps one GameAssetManager.TextureAsset for UI use, taken directly, from a region of an image,
 * or from a packed atlas region, and applies the AssetConfig UI min/mag filters at construction.
 * Size, patch and nine-patch queries pass straight to the wrapped asset. getTextureRegion loads
 * the asset first if needed, and getDrawable builds one CustomTextureRegionDrawable on first use
 * and reuses it.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class BaseUiAsset {

    protected GameAssetManager.TextureAsset asset;
    /**
     * Built on the first getDrawable call and kept afterwards.
     */
    private Drawable drawable;

	/**
	 * A null asset throws here because the filters are set at once.
	 */
	public BaseUiAsset(GameAssetManager.TextureAsset asset) {
        this.asset = asset;
        this.asset.setFilters(AssetConfig.defaultUIMinTextureFilter, AssetConfig.defaultUIMagTextureFilter);
    }
	
    public BaseUiAsset(String assetPath, int originX, int originY, int width, int height, boolean checkTransparent) {
        asset = GameAssetManager.TextureAsset.get(assetPath, originX, originY, width, height, checkTransparent);
        asset.setFilters(AssetConfig.defaultUIMinTextureFilter, AssetConfig.defaultUIMagTextureFilter);
    }
    
    public BaseUiAsset(String packName, String regionName) {
    	asset = PackedAsset.get(packName, regionName);
    	asset.setFilters(AssetConfig.defaultUIMinTextureFilter, AssetConfig.defaultUIMagTextureFilter);
    }
    
    public BaseUiAsset(String packName, String regionName, int width, int height) {
    	asset = PackedAsset.get(packName, regionName, width, height);
    	asset.setFilters(AssetConfig.defaultUIMinTextureFilter, AssetConfig.defaultUIMagTextureFilter);
    }

    public static void bootInitialize() {
    }
    
    public GameAssetManager.TextureAsset getAsset() {
		return asset;
	}

    public NinePatchDrawable getPatch() {
        return asset.getPatch();
    }

    public NinePatch getNinePatch(int left, int right, int top, int bottom) {
        return getAsset().getNinePatch(left, right, top, bottom);
    }

    /**
     * Returns false for a null asset instead of throwing, unlike the getters below.
     */
    public boolean isLoaded() {
        return asset != null && asset.isLoaded();
    }

    /**
     * Raw asset width, without the UI scale factor that CustomFourPatch applies.
     */
    public int getWidth() {
        return asset.getWidth();
    }

    public int getHeight() {
        return asset.getHeight();
    }
    
    /**
     * Loads only while the asset has no texture region, so repeated calls don't load it again.
     */
    protected void load() {
        if (asset.getTextureRegion() == null) {
        	asset.load();
        }
    }

    public TextureRegion getTextureRegion() {
        load();
        return asset.getTextureRegion();
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = new CustomTextureRegionDrawable(this);
        }
        return drawable;
    }
}
