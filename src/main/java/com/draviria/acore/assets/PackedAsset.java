/*
 * Describes one named region inside a packed texture atlas. The static get methods build a pack
 * path under the packs directory, form a cache key from the pack, region name and any default name
 * or size, and reuse an existing asset for that key or create a new one. Loading queues the whole
 * atlas with the asset manager; once it is loaded, setTextureRegions looks up the named region,
 * falling back to a default name, and copies its position and size into the inherited fields,
 * while reset reapplies the filters to every atlas page texture.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;

import java.util.Iterator;
import java.util.Set;

/**
 * A texture asset backed by a region of a packed texture atlas.
 */
public class PackedAsset extends TiledAsset {

    protected String assetName;
    private String defaultAssetName;

    protected PackedAsset(String pack, String assetName) {
        this(pack, assetName, 0, 0, false);
    }

    protected PackedAsset(String pack, String assetName, int tx, int ty, boolean checkTransparent) {
        super(pack, tx, ty, checkTransparent);
        this.assetName = assetName;
    }

    public static void invalidateAllPackedAssets(){
    }

    @Override
    protected void addToAssetManager() {
        // The parameter's status stays null, so the loader parses the atlas itself instead of
        // waiting on a background parse; the filters travel with it and override each page's own.
        PackedAssetLoader.PackedAssetParameter params = new PackedAssetLoader.PackedAssetParameter();
        params.minFilter = minFilter;
        params.magFilter = magFilter;
        assetManager.load(fileName, TextureAtlas.class, params);
        EventLogger.ASSETS.debug("Loading File to Asset Manager : ", this);
    }

    @Override
    protected Class getAssetType() {
        return TextureAtlas.class;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to another PackedAsset whose inherited fields match and whose region name
        // matches, with two null names counting as equal.
        boolean result = false;
        if(obj != null && obj instanceof PackedAsset) {
            PackedAsset target = (PackedAsset)obj;
            result = super.equals(obj) && (target.assetName == assetName || (target.assetName != null && target.assetName.equals(assetName)));
        }
        return result;
    }

    @Override
    public String toString() {
        return assetName + " > " + super.toString();
    }


    public TextureAtlas getTextureAtlas() {
        return assetManager.get(fileName, TextureAtlas.class);
    }

    protected void setTextureFilters() {
        TextureAtlas atlas = getTextureAtlas();
        Set<Texture> textures = atlas.getTextures();
        for(Texture texture : textures) {
            texture.setFilter(minFilter, magFilter);
        }
    }

    @Override
    public Texture getTexture() {
        TextureAtlas atlas = getTextureAtlas();
        Set<Texture> textures = atlas.getTextures();
        if (textures != null && !textures.isEmpty()) {
            // only the first page's texture is returned, even if the atlas has multiple pages
            Iterator<Texture> iterator = textures.iterator();
            if(iterator.hasNext()) {
                return iterator.next();
            }
        }
        return null;
    }

    @Override
    protected void setTextureRegions() {
        TextureAtlas atlas = getTextureAtlas();
        TextureAtlas.AtlasRegion tmpRegion = atlas.findRegion(assetName);
        if(tmpRegion == null) {
            // fall back to the default asset when the requested one is not in the pack
            tmpRegion = atlas.findRegion(defaultAssetName);
        }
        // An existing region object is updated in place and its nine-patch rebuilt, so holders of
        // that object see the new region; otherwise the found region, which may be null, is
        // installed.
        if(region != null && tmpRegion != null) {
            region.setRegion(tmpRegion);
            resetPatch();
        }
        else {
            setTextureRegion(tmpRegion);
        }
        if(region == null) {
            EventLogger.ASSETS.error("Region null for : " + fileName + " , " + assetName, null);
        }
        // The region's own position and size replace the inherited fields, including any width and
        // height a get method set.
        if(region != null) {
            originX = region.getRegionX();
            originY = region.getRegionY();
            width = region.getRegionWidth();
            height = region.getRegionHeight();
        }
    }

    @Override
    protected void reset() {
        super.reset();
        setTextureFilters();
    }

    /**
     * For example, pack "ui" with name "ok" gives the key <packs dir>/ui/packok, with the packs
     * directory taken from Config.
     */
    public static PackedAsset get(String pack, String assetName) {
        pack = Config.getAssetDirectory("packs") + "/" + pack + "/pack";

        String imageKey = pack + assetName;
        PackedAsset asset = getExistingAsset(pack, imageKey, PackedAsset.class);
        if(asset == null) {
            asset = new PackedAsset(pack, assetName);
            asset.imageKey = imageKey;
        }
        return asset;
    }

    // the pack path is used as given, without resolving it into the packs directory
    public static PackedAsset getTiledAsset(String pack, String assetName, int tx, int ty) {
        // The key separates the name, tx and ty, so tile 1,23 and tile 12,3 get different keys.
        String imageKey = pack + assetName + "#" + tx + "," + ty;
        PackedAsset asset = getExistingAsset(pack, imageKey, PackedAsset.class);
        if(asset == null) {
            asset = new PackedAsset(pack, assetName, tx, ty, true);
            asset.imageKey = imageKey;
        }
        return asset;
    }

    public static PackedAsset get(String pack, String assetName, int width, int height) {
        pack = Config.getAssetDirectory("packs") + "/" + pack + "/pack";
        // The size is appended directly to the key, so width 12 and height 3 add "123".
        String imageKey = pack + assetName + width + height;
        PackedAsset asset = getExistingAsset(pack, imageKey, PackedAsset.class);
        if(asset == null) {
            asset = new PackedAsset(pack, assetName);
            asset.width = width;
            asset.height = height;
            asset.imageKey = imageKey;
        }
        return asset;
    }

    /**
     * defaultAsset names the region used when assetName is not found in the atlas.
     */
    public static PackedAsset get(String pack, String assetName, String defaultAsset) {
        pack = Config.getAssetDirectory("packs") + "/" + pack + "/pack";
        String imageKey = pack + assetName + defaultAsset;
        PackedAsset asset = getExistingAsset(pack, imageKey, PackedAsset.class);
        if(asset == null) {
            asset = new PackedAsset(pack, assetName);
            asset.defaultAssetName = defaultAsset;
            asset.imageKey = imageKey;
        }
        return asset;
    }

    public static PackedAsset get(String pack, String assetName, String defaultAsset, int width, int height) {
        pack = Config.getAssetDirectory("packs") + "/" + pack + "/pack";
        String imageKey = pack + assetName + defaultAsset + width + height;
        PackedAsset asset = getExistingAsset(pack, imageKey, PackedAsset.class);
        if(asset == null) {
            asset = new PackedAsset(pack, assetName);
            asset.defaultAssetName = defaultAsset;
            asset.width = width;
            asset.height = height;
            asset.imageKey = imageKey;
        }
        return asset;
    }
}
