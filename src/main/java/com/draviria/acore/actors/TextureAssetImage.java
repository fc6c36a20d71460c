/*
 * Draws a scene2d image whose texture comes from a game asset that may still be loading or may
 * have failed. Until the wanted asset is loaded it shows a fallback texture, and if asked it
 * retries a failed load every few seconds. The wanted asset is kept in asset and the texture
 * actually shown is kept in backedAsset. Each draw call compares the two, swaps them when it can
 * and then draws, stepping sprite frames, flipping the region or handing polygon regions to the
 * game stage. Hit tests drop touches on transparent pixels, and touch callbacks from a default
 * click listener are routed to overridable hooks.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.EventLogger;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;

public class TextureAssetImage extends Image implements TouchListener {
    protected boolean isFlipped = false;
    public EventListener eventListener;
    /**
     * Texture currently drawn: the wanted asset once it has loaded, otherwise the fallback, or
     * null before either has loaded.
     */
    private GameAssetManager.TextureAsset backedAsset;
    private boolean tryLoadingActualAsset = false;
    /**
     * Scratch vector reused by isWithin so that hit checks do not allocate.
     */
    private Vector2 tmp = new Vector2();
    private boolean isHidden = false;
    /**
     * True only when backedAsset is a SpriteAsset; isAnimating additionally gates frame stepping.
     */
    protected boolean isAnimation = false;
    public boolean isAnimating = true;
    private boolean tileable = false;
    private boolean pausable = true;

    public PolygonRegion polygonRegion = null;

    protected float timeSinceLastRefreshTry = 6;    //we want to try to reload on first I see it
    /**
     * Seconds, compared with the delta time summed in checkBackedAsset between reload attempts of
     * a failed asset.
     */
    final protected long ASSET_REFRESH_INTERVAL = 5;

    public TextureAssetImage(GameAssetManager.TextureAsset asset) {
        this(asset, null, false);
        setWidth(asset.getWidth());
        setHeight(asset.getHeight());
        // The chained constructor already attached a default listener; setInputListener removes it
        // before adding this new one, so only one stays attached.
        setInputListener(getDefaultEventListener());
    }

    public TextureAssetImage(GameAssetManager.TextureAsset actualAsset, GameAssetManager.TextureAsset fallbackAsset, boolean tryLoadingActualAsset) {
        this(actualAsset, fallbackAsset, tryLoadingActualAsset, Scaling.stretch, -1, null);
    }

    public TextureAssetImage(GameAssetManager.TextureAsset actualAsset, GameAssetManager.TextureAsset fallbackAsset, boolean tryLoadingActualAsset, Scaling scaling, String name) {
        this(actualAsset, fallbackAsset, tryLoadingActualAsset, scaling, -1, name);
    }

    public TextureAssetImage(GameAssetManager.TextureAsset actualAsset, GameAssetManager.TextureAsset fallbackAsset, boolean tryLoadingActualAsset, Scaling scaling, int align, String name) {
        this.asset = actualAsset;
        setName(name);
        setScaling(scaling);

        // A negative align means none was given, so getAlignment() supplies the default, which
        // subclasses can override.
        if (align < 0) {
            this.setAlign(getAlignment());
        } else {
            this.setAlign(align);
        }

        // The initial size comes from the wanted asset, or from the fallback when that is null, so
        // layout has a size before any texture has loaded.
        if (actualAsset != null) {
            setWidth(actualAsset.getWidth());
            setHeight(actualAsset.getHeight());
        } else {
            if (fallbackAsset != null) {
                setWidth(fallbackAsset.getWidth());
                setHeight(fallbackAsset.getHeight());
            }
        }

        this.fallbackAsset = fallbackAsset;
        this.tryLoadingActualAsset = tryLoadingActualAsset;
        setInputListener(getDefaultEventListener());
    }

    public TextureAssetImage(BaseUiAsset buttonAsset) {
        this(buttonAsset.getAsset());
        setWidth(buttonAsset.getWidth());
        setHeight(buttonAsset.getHeight());
        setInputListener(getDefaultEventListener());
    }

    /**
     * Takes coordinates in the parent's space, converts them to local space and hit-tests while
     * ignoring touchability, so it still answers for a disabled actor but rejects transparent
     * pixels.
     */
    public boolean isWithin(float x, float y) {
        tmp.set(x, y);
        this.parentToLocalCoordinates(tmp);
        return this.hit(tmp.x, tmp.y, false) != null;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * The flag is set before the calls below because the overridden setVisible and setTouchable
     * read it; unhiding clears it first so that they let the new values through.
     */
    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
        setVisible(!this.isHidden);
        setTouchable(this.isHidden? Touchable.disabled : Touchable.enabled);
    }

    @Override
    public void setTouchable(Touchable touchable) {
        // While hidden, any requested touchability is turned into disabled, and setVisible below
        // likewise forces false.
        super.setTouchable(isHidden ? Touchable.disabled : touchable);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible && !isHidden);
    }

    public void debug(Color color) {
        KiwiGame.gameStage.debug(this, color);
    }

    public int getAlignment() {
        return 5;
    }

    public float getBottomDisplacement() {
        return null != backedAsset ? backedAsset.getBottomDisplacement() : 0;
    }

    public void flip() {
        isFlipped = !isFlipped;
    }

    protected boolean isTransparent(int x, int y) {
        return null != backedAsset ? backedAsset.isTransparent(x, y, isFlipped) : false;
    }

    /**
     * Stops frame stepping only for pausable images, except in edit mode, where every image stops.
     */
    public void pause() {
        if (pausable || SharedConfig.isEditMode) {
            this.isAnimating = false;
        }
    }

    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    /**
     * Turns animation back on for any image, pausable or not, unless edit mode is on.
     */
    public void resume() {
        this.isAnimating = !SharedConfig.isEditMode;
    }

    /**
     * Swaps the drawn texture only for a non-null, different and loaded asset, then rebuilds
     * region, size and offsets; returns false when nothing was swapped.
     */
    private boolean setBackedAsset(GameAssetManager.TextureAsset asset) {
        boolean success = true;

        if (asset != null && (backedAsset != asset) && asset.isLoaded()) {
            backedAsset = asset;
            isAnimation = (backedAsset instanceof SpriteAsset);
            // Animation stays on only if it was already on and the new asset is a sprite; a static
            // texture always clears it.
            isAnimating = isAnimating && isAnimation ? true : false;
            loadAsset();
        } else {
            success = false;
        }

        return success;
    }

    public void delete() {
        remove();
    }

    private GameAssetManager.TextureAsset asset;
    private GameAssetManager.TextureAsset fallbackAsset;

    /**
     * Ignores null and an equal asset. The new asset is shown at once only if it is already
     * loaded; otherwise draw keeps retrying through checkBackedAsset because backedAsset differs
     * from asset.
     */
    public void setAsset(GameAssetManager.TextureAsset asset) {
        if (asset != null && (this.asset == null || !this.asset.equals(asset))) {
            this.asset = asset;
            setBackedAsset(this.asset);
        }
    }

    public void setAsset(GameAssetManager.TextureAsset asset, GameAssetManager.TextureAsset fallbackAsset) {
        setAsset(asset);
        if (this.fallbackAsset != null && !this.fallbackAsset.equals(fallbackAsset)) {
            this.fallbackAsset = fallbackAsset;
        }
    }

    public GameAssetManager.TextureAsset getAsset() {
        return this.asset;
    }

    public GameAssetManager.TextureAsset getFallbackAsset() {
        return fallbackAsset;
    }

    public boolean isActualAsset() {
        return backedAsset != null && backedAsset == getAsset();
    }

    /**
     * Reuses the current drawable and only changes its region; a drawable is created, tiled when
     * tileable is set, only when none exists. The cast requires any existing drawable to be a
     * TextureRegionDrawable, and a null region removes the drawable.
     */
    public void setRegion(TextureRegion region) {
        Drawable drawable = getDrawable();
        if (region != null) {
            if (drawable == null) {
                if (tileable) {
                    drawable = new CustomTiledDrawable(region, asset.isLowResAsset());
                } else {
                    drawable = new TextureRegionDrawable(region);
                }
            }
            ((TextureRegionDrawable) drawable).setRegion(region);
            invalidateHierarchy();
        } else {
            drawable = null;
        }
        setDrawable(drawable);
    }

    public void loadAsset() {
        // Requires backedAsset to be set; when tileable, the current size is kept instead of
        // taking the asset's size.
        setRegion(backedAsset.getTextureRegion());
        if (!tileable) {
            setWidth(backedAsset.getWidth());
            setHeight(backedAsset.getHeight());
        }
        super.validate();
        // Setting the offsets to -1 makes setAnimationRegion apply the first sprite frame on the
        // next draw even while animation is paused.
        offsetX = -1;
        offsetY = -1;
        afterLoadAsset();
        polygonRegion = backedAsset.getPolygonRegion();
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    protected void afterLoadAsset() {
    }

    private float offsetY = 0;

    public float getOffsetX() {
        return offsetX;
    }

    private float offsetX = 0;

    public float getOffsetY() {
        return offsetY;
    }

    private TextureAtlas.AtlasRegion lastFrame = null;
    protected boolean lastFrameFlippedStatus = false;
    private float stateTime = 0;

    /**
     * Advances stateTime by this frame's delta and asks the sprite for the frame at that time. The
     * drawable is updated, and true is returned, only when the frame or the flip state differs
     * from the last one applied.
     */
    protected boolean setAnimationRegion() {
        float delta = Gdx.graphics.getDeltaTime();
        if (isAnimation && (isAnimating || offsetX < 0)) {
            stateTime += delta;
            TextureAtlas.AtlasRegion aRegion = (TextureAtlas.AtlasRegion) ((SpriteAsset) backedAsset).getNextFrame(stateTime);
            if (aRegion != null && (aRegion != lastFrame || isFlipped != lastFrameFlippedStatus)) {
                offsetX = ((SpriteAsset) backedAsset).getOffsetX(isFlipped);
                offsetY = ((SpriteAsset) backedAsset).getOffsetY(isFlipped);
                setRegion(aRegion);
                lastFrame = aRegion;
                lastFrameFlippedStatus = isFlipped;
                return true;
            }
        }
        return false;
    }


    /**
     * Runs while the shown texture is not the wanted one, and asset must be non-null. If the
     * wanted asset failed and the fallback is showing, a reload is retried once more than
     * ASSET_REFRESH_INTERVAL seconds have built up, which is about 300 frames at 60 fps. If it
     * failed and something else is showing, the fallback is taken instead. If it has not failed,
     * setBackedAsset takes it once it is loaded.
     */
    public void checkBackedAsset() {
        if (asset.hasFailed()) {
            if (backedAsset == fallbackAsset) {
                if (tryLoadingActualAsset) {
                    if (timeSinceLastRefreshTry > ASSET_REFRESH_INTERVAL) {
                        asset.reload();
                        timeSinceLastRefreshTry = 0;
                    }
                    else
                        timeSinceLastRefreshTry += Gdx.graphics.getDeltaTime();
                }
            } else if (fallbackAsset != null) {
                setBackedAsset(fallbackAsset);
            }
        } else {
            setBackedAsset(asset);
        }
    }

    public void draw(PolygonSpriteBatch batch, float parentAlpha) {
        Color color = getColor();
        // Multiplies alpha into the batch color only, so the actor's stored alpha is left as is.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(polygonRegion, getX(), getY());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The reference comparison skips the fallback and reload logic once the wanted asset is
        // the one shown.
        if (backedAsset != asset)
            checkBackedAsset();
        if (null != backedAsset && backedAsset.isLoaded()) {
            setAnimationRegion();
            TextureRegion region = getRegion();
            Color color = getColor();
            // clamp limits the components to 0..1 and changes the actor's own color object.
            color.clamp();

            // Images that have a polygon region are handed to the game stage instead of being
            // drawn into this batch.
            if (polygonRegion != null) {
                KiwiGame.gameStage.addPolygon(this, parentAlpha);
            } else if (region != null) {
                // TextureRegion.flip toggles the UVs in place and the region may be shared, so it
                // is flipped for this draw and flipped back right after.
                if (isFlipped) {
                    validate();
                    region.flip(isFlipped, false);
                    super.draw(batch, parentAlpha);
                    region.flip(isFlipped, false);
                } else {
                    super.draw(batch, parentAlpha);
                }
            } else {
                // A loaded asset with no region means the drawable was never set up, so it is
                // built now and drawn from the next frame on.
                loadAsset();
            }

        }
    }

    @Override
    public void layout() {
        // Applies only to low-res assets with zero width and either zero height or a sprite asset.
        // The size becomes the region size times UI_SCALE_FACTOR, e.g. a 40x20 region with a
        // factor of 2 gives 80x40; a nonzero height is kept.
        if (asset != null && asset.isLowResAsset() && (getHeight() == 0 || asset instanceof SpriteAsset) && getWidth() == 0) {
            // With no region there is nothing to measure, so the size stays zero and super.layout
            // is not called.
            if (getRegion() == null) {
                return;
            }

            float regionWidth = getRegion().getRegionWidth();
            float regionHeight = getRegion().getRegionHeight();
            this.setScaling(Scaling.stretch);
            if (getHeight() == 0) {
                this.setHeight(Config.UI_SCALE_FACTOR * regionHeight);
            }
            this.setWidth(Config.UI_SCALE_FACTOR * regionWidth);
        }
        super.layout();
    }

    public TextureRegion getRegion() {
        // Returns null when no drawable is set; it assumes the drawable is a
        // TextureRegionDrawable.
        TextureRegionDrawable drawable = (TextureRegionDrawable) this.getDrawable();
        return drawable != null ? drawable.getRegion() : null;
    }

    public void fade() {
        getColor().a = .5f;
    }

    public void fade(float alpha) {
        getColor().a = alpha;
    }

    public void fadeIn() {
        getColor().a = 1;
    }

    public boolean isFallBackAssetActive() {
        // Also true when both are null, before anything has loaded.
        return backedAsset == fallbackAsset;
    }

    public void setInputListener(EventListener listener) {
        // The old listener is removed before the new one is added; passing the listener already
        // attached does nothing.
        if (eventListener != listener) {
            if (eventListener != null) {
                removeListener(eventListener);
            }
            eventListener = listener;
            if (eventListener != null) {
                addListener(eventListener);
            }
        }
    }

    public EventListener getEventListener() {
        if (eventListener == null) {
            eventListener = getDefaultEventListener();
        }
        return eventListener;
    }

    /**
     * Each call builds a new listener, so setInputListener always treats it as a change from the
     * attached one.
     */
    public EventListener getDefaultEventListener() {
        return new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean touchDown = TextureAssetImage.this.onTouchDown(event, x, y, pointer);
                // super.touchDown runs only when the hook accepts, so a rejected press is not
                // tracked and never becomes a click.
                return touchDown && super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                TextureAssetImage.this.onTouchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The hook runs before super.touchUp, which is where ClickListener may fire
                // clicked, so onTouchUp comes before onTap.
                TextureAssetImage.this.onTouchUp(event, x, y, pointer, button);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                TextureAssetImage.this.onTap(event, x, y, getTapCount());
            }
        };
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Bounds are checked in actor space. For low-res assets the point is then divided by
        // UI_SCALE_FACTOR to reach texture pixels, e.g. x 30 with a factor of 2 tests pixel 15,
        // and a hit on a transparent pixel is discarded.
        Actor hitActor = super.hit(x, y, touchable);

        if (backedAsset != null && backedAsset.isLowResAsset()) {
            x = x / Config.UI_SCALE_FACTOR;
            y = y / Config.UI_SCALE_FACTOR;
        }

        if (hitActor != null && isTransparent((int) x, (int) y)) {
            hitActor = null;
        }

        return hitActor;
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
        // Accepting by default lets the click listener track every press.
        return true;
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
        //TODO: implement in children to support dragging
    }

    @Override
    public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
        //TODO: implement in children
    }

    @Override
    public void onTap(InputEvent event, float x, float y, int count) {
        // Logs the clicked actor through the breadcrumb logger.
        EventLogger.EXCEPTION_HANDLER_BREADCRUMB.info("Actor clicked : " + this);
    }

    public void setTileable(boolean tileable) {
        // Takes effect on the drawable type only before the first region is set, because setRegion
        // creates a drawable only when none exists.
        this.tileable = tileable;
    }
}
