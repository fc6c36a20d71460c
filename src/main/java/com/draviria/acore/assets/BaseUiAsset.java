/*
 * Wraps a texture asset for UI use: every constructor obtains the underlying asset (a loose image
 * region or a packed atlas region) and applies the shared UI texture filters to it. Size,
 * nine-patch and region lookups delegate to that asset, which is loaded lazily the first time a
 * region is requested, and a single drawable is created on demand and reused.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.ui.CustomTextureRegionDrawable;
import com.draviria.animaltown.Config;

public class BaseUiAsset {
    protected GameAssetManager.TextureAsset asset;
    private Drawable drawable;

    public BaseUiAsset(GameAssetManager.TextureAsset asset) {
        this.asset = asset;
        this.asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
    }

    protected BaseUiAsset(String fileName, int originX, int originY, int width, int height) {
        this(fileName, originX, originY, width, height, false);
    }

    /**
     * When high resolution is on and a high-res version of this file exists, the pixel rectangle
     * is scaled and the path switched, so the coordinates passed in are in base-resolution units;
     * e.g. with a factor of 1.5, a width of 25 becomes Math.round(37.5) = 38.
     */
    public BaseUiAsset(String fileName, int originX, int originY, int width, int height, boolean checkTransparent) {
        if(Config.HIGH_RESOLUTION && Config.isHighResAvailable(fileName)) {
            originX = Math.round(Config.UI_SCALE_FACTOR * originX);
            originY = Math.round(Config.UI_SCALE_FACTOR * originY);
            width = Math.round(Config.UI_SCALE_FACTOR * width);
            height = Math.round(Config.UI_SCALE_FACTOR * height);
            fileName = Config.changePathToHighRes(fileName);
        }
        this.asset = GameAssetManager.TextureAsset.get(fileName, originX, originY, width, height, checkTransparent);
        this.asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
    }

    public BaseUiAsset(String packName, String assetName) {
        this.asset = PackedAsset.get(packName, assetName);
        this.asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
    }

    /**
     * Only the size is scaled here; the pack name is passed unchanged and no high-res availability
     * check is made.
     */
    public BaseUiAsset(String packName, String assetName, int width, int height) {
        if (Config.HIGH_RESOLUTION) {
            width = Math.round(Config.UI_SCALE_FACTOR * width);
            height = Math.round(Config.UI_SCALE_FACTOR * height);
        }
        this.asset = PackedAsset.get(packName, assetName, width, height);
        this.asset.setFilters(SharedConfig.DEFAULT_UI_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
    }

    public GameAssetManager.TextureAsset getAsset() {
        return asset;
    }

    public NinePatchDrawable getPatch() {
        return asset.getPatch();
    }

    public boolean isLoaded() {
        return asset != null && asset.isLoaded();
    }

    public int getWidth() {
        return asset.getWidth();
    }

    public int getHeight() {
        return asset.getHeight();
    }

    /**
     * Loads the asset only while it has no texture region yet, so calls after a successful load do
     * nothing.
     */
    protected void load() {
        if(asset.getTextureRegion() == null) {
            asset.load();
        }
    }

    public TextureRegion getTextureRegion() {
        load();
        return asset.getTextureRegion();
    }

    /**
     * Built once and cached, so every caller shares one drawable tied to this object.
     */
    public Drawable getDrawable() {
        if(drawable == null) {
            drawable = new CustomTextureRegionDrawable(this);
        }
        return drawable;
    }

    public static void bootInitialize() {
    }

    public NinePatch getNinePatch(int left, int right, int top, int bottom) {
        return getAsset().getNinePatch(left, right, top, bottom);
    }
}
