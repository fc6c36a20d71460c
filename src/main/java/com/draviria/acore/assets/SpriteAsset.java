/*
 * Builds an animated sprite from a texture atlas. Once the atlas is ready, setTextureRegions picks
 * the frames, builds a looping animation and records the frame size and the offsets of the visible
 * pixels. getNextFrame moves region to the frame for a given time, and the offset and transparency
 * queries read that same region, so they follow the current frame. Instances are shared through
 * getExistingAsset under an image key, and getCached keeps one instance per SpriteAssetType until
 * onExit.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;

import java.util.HashMap;
import java.util.Map;

public class SpriteAsset extends PackedAsset {
    /**
     * Per-type cache filled by getCached; entries stay until onExit clears them.
     */
    private static Map<SpriteAssetType, SpriteAsset> assetMap = new HashMap<SpriteAssetType, SpriteAsset>();
    private Animation animation;
    private int fps = 0;
    private int rightOffset = 0;

    protected SpriteAsset(final String fileName, String spriteName, int fps) {
        super(fileName, spriteName);
        this.fps = fps;
    }

    protected SpriteAsset(final String fileName, final String spriteName, final int tilesX, final int tilesY, final int fps, final boolean checkTransparent) {
        super(fileName, spriteName, tilesX, tilesY, checkTransparent);
        this.fps = fps;
    }

    protected SpriteAsset(final String fileName, final int fps, boolean checkTransparent) {
        this(fileName, (String) null, 0, 0, fps, checkTransparent);
    }

    @Override
    public int getRightOffset() {
        return this.rightOffset;
    }

    public float getOffsetY(boolean isFlipped) {
        TextureAtlas.AtlasRegion aRegion = (TextureAtlas.AtlasRegion) region;
        return aRegion == null ? 0 : aRegion.offsetY;
    }

    /**
     * Offsets come from the atlas trim data. When flipped, the left gap is mirrored, so
     * originalWidth 100, offsetX 10 and packedWidth 60 give 30 instead of 10; getOffsetY ignores
     * flipping.
     */
    public float getOffsetX(boolean isFlipped) {
        TextureAtlas.AtlasRegion aRegion = (TextureAtlas.AtlasRegion) region;
        return aRegion == null ? 0 : (isFlipped ? (aRegion.originalWidth - aRegion.offsetX - aRegion.packedWidth) : aRegion.offsetX);
    }

    @Override
    protected void setTextureRegions() {
        TextureAtlas atlas = getTextureAtlas();
        // Frames named after the asset are used, and if none match, every region of the atlas
        // becomes a frame.
        Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions(assetName);
        if (regions.size == 0) {
            regions = atlas.getRegions();
        }

        if (regions.size != 0) {
            TextureAtlas.AtlasRegion aRegion = regions.get(0);
            // An existing region object is updated in place rather than replaced, so anything
            // holding that object sees the new frame.
            if (region != null) {
                region.setRegion(aRegion);
            }
            else {
                region = aRegion;
            }
            resetPatch();
            // Without a frame rate, one loop lasts one second: 8 frames give fps 8 and 0.125 s per
            // frame.
            if (fps <= 0) {
                fps = regions.size;
            }
            animation = new Animation(1 / (float) (fps), regions);
            width = aRegion.originalWidth;
            height = aRegion.originalHeight;
            // Right edge of the visible pixels within the untrimmed frame: offsetX 10 plus
            // packedWidth 60 gives 70.
            this.rightOffset = (int) (aRegion.offsetX + aRegion.packedWidth);
        }
        else {
            Gdx.app.error(getClass().getName(), "Sprite regions are empty for " + fileName);
        }
    }

    @Override
    public boolean isTransparent(int x, int y, boolean isFlipped) {
        boolean transparent;
        // Converts sprite-local coordinates to pixels on the atlas page and checks them against
        // the transparency data stored for this atlas file. Because y is measured up from the
        // region's bottom, regionY 50, height 40 and y 10 give page row 80. Without that data, or
        // before loading, every point counts as opaque.
        if (GameAssetManager.transparencyData.containsKey(fileName) && isLoaded()) {
            TextureAtlas.AtlasRegion aRegion = (TextureAtlas.AtlasRegion) region;
            float xWithinRegion = isFlipped ? aRegion.packedWidth - x : x;
            float yWithinRegion = y;
            float pointX = region.getRegionX() + xWithinRegion;
            float pointY = region.getRegionY() + region.getRegionHeight() - yWithinRegion;
            transparent = GameAssetManager.transparencyData.get(fileName).isTransparent((int) pointX, (int) pointY);
        }
        else {
            transparent = false;
        }
        return transparent;
    }

    public TextureRegion getNextFrame(float stateTime) {
        TextureRegion region = null;
        if (animation != null) {
            // Negative times are mirrored to positive and the animation loops; storing the frame
            // in region keeps the offsets and hit tests in step with the frame drawn.
            this.region = animation.getKeyFrame(Math.abs(stateTime), true);
            region = this.region;
        }
        return region;
    }


    public static SpriteAsset getCached(SpriteAssetType type) {
        if (!assetMap.containsKey(type)) {
            // The type name picks the atlas file, so GENERAL_LOADER_SPINNER loads
            // sprite_general_loader.txt from the misc folder, with no sprite name or tiling.
            String fileName = SharedConfig.ASSET_FOLDER_MISC + "/sprite_" + type.name + ".txt";
            assetMap.put(type, get(fileName, null, 0, 0, 0, type.checkTransparent));
        }
        return assetMap.get(type);
    }

    public static SpriteAsset get(final String imagePath, String spriteName, int tilesX, int tilesY, final int fps, final boolean checkTransparent) {
        // The key joins the path, the sprite name and the tile counts, so the same atlas with a
        // different sprite or tiling gets a separate instance.
        String imageKey = imagePath + spriteName + "#" + tilesX + "," + tilesY;
        SpriteAsset asset = getExistingAsset(imagePath, imageKey, SpriteAsset.class);
        if (asset == null) {
            asset = new SpriteAsset(imagePath, spriteName, tilesX, tilesY, fps, checkTransparent);
            asset.imageKey = imageKey;
        }
        return asset;
    }

    public static SpriteAsset get(final String packName, String spriteName, final int fps) {
        // Loads the pack file inside the named pack folder; the key is that path followed directly
        // by the sprite name.
        String s = Config.getAssetDirectory("packs") + "/" + packName + "/pack";
        String imageKey = s + spriteName;
        SpriteAsset asset = getExistingAsset(s, imageKey, SpriteAsset.class);
        if (asset == null) {
            asset = new SpriteAsset(s, spriteName, fps);
            asset.imageKey = imageKey;
        }

        return asset;
    }

    public static void onExit() {
        // Clears only the per-type cache; instances shared through getExistingAsset are left as
        // they are.
        assetMap.clear();
    }
}
