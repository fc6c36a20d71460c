/*
 * Drives a scene2d actor that walks between map tiles, showing movement by swapping directional
 * walk sprites instead of rotating the image. A walk request goes through walkToTarget, which
 * either starts a straight walk or launches a PathFinder; act polls the pending path and then
 * startWalk begins the walk. Each hop queues an optional FrameRotateTo, then a moveTo, then a
 * per-hop listener that advances to the next tile or finishes. currentState, nextTileOnPath,
 * destinationTile and currentWalkAction are shared by all these steps, and act runs its
 * timed-state, async-state, cleanup and path checks before super.act runs the queued actions.
 * Sprite assets are resolved per angle or per action type, with level and angle fallbacks, and
 * cached until the level or state changes.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.IntMap;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.PathFinder;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.SpriteAnimation;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class ActionActor extends UpgradableActor implements PathFinder.PathFinderListener {

	/**
     * Minimum angle in degrees for rotation by which actor starts rotation / changes direction
     */
    protected static final int MIN_ROTATION_ANGLE = 5;
    private static ActionActorState[] requireIsometricReordering = new ActionActorState[]{ActionActorState.IDLE};
    /**
     * Number of growing rings scanned around the base tile for a free spot before falling back to
     * a random free tile.
     */
    private static int SCAN_RADIUS = 6;
    /**
     * Asset type of the shared placeholder sprite returned by getLoadingAsset.
     */
    private static SpriteAssetType defaultActionActorAssetType = new SpriteAssetType("helper_default", false);
    /**
     * The two walk angles that every other angle falls back to when no sprite exists for it; these
     * two fall back to the placeholder asset instead.
     */
    private static int TOP_LEFT_WALK_ANGLE = 150;
    private static int BOTTOM_LEFT_WALK_ANGLE = 210;
    /**
     * Candidate frame angles, each between 90 and 270; angles outside that range are mirrored into
     * it and shown with a horizontal flip.
     */
    protected static final int[] CONTINUOUS_FRAME_ANGLES = {90, 105, 120, 150, 160, 170, 180, 190, 200, 210, 240, 255, 270};
    protected static final int[] NON_CONTINUOUS_FRAME_ANGLES = {90, 120, 150, 180, 210, 240, 270};
    /**
     * Rotation action last queued by rotateBy; it is removed before a new one is added so that
     * only one runs.
     */
    private FrameRotateTo currentRotateAction;
    /**
     * Sequence for the current hop (rotate then move, or move then per-hop listener); act removes
     * it once the actor is no longer walking.
     */
    private Action currentWalkAction;
    /**
     * Reused for every hop and rewound with reset(duration) before each use.
     */
    private AfterRotateAction afterRotateAction;
    /**
     * Created once by getPerHopWalkListener and appended after every move action.
     */
    private Action perHopWalkListener;
    public int tilesX = 1;
    public int tilesY = 1;
    protected MyTileActor lastBasePrimaryTile = null;
    /**
     * The value -1 in both offsets marks that no animation frame has been applied yet;
     * setAnimationRegion then places the actor from scratch instead of shifting it.
     */
    private float lastOffsetX = -1;
    private float lastOffsetY = -1;
    /**
     * Target state stored by asyncSetState and applied on the next act call.
     */
    private ActionActorState asyncState;
    /**
     * Position on the map to move to
     */
    protected Vector2 nextPosition = new Vector2();
    /**
     * Cache of walk sprites keyed by frame angle; cleared by resetWalkAssets.
     */
    protected IntMap<SpriteAsset> walkAssetMap = new IntMap<SpriteAsset>();
    /**
     * Cache of action sprites keyed by the ActionType name at the time of lookup, including any
     * suffix.
     */
    private Map<String, SpriteAsset> actionAssetMap = new HashMap<String, SpriteAsset>();
    /**
     * Index into getFrameAngles of the frame shown now; -1 forces the next changeWalkFrame call to
     * load an asset.
     */
    private int currentFrameIndex = -1;
    private SpriteAnimation walkSpriteAnimation;

    /**
     * Current velocity of the actor
     */
    protected Vector2 currentVelocity = new Vector2();
    /**
     * Both values must be positive for act to end the timed state; setState sets both to zero, so
     * the timer only runs if setActionTime is called after setState.
     */
    private long currentActionStartEpochTime = 0;
    private long currentActionTime = 0;
    /**
     * When true, each walk is one hop straight to destinationTile, no PathFinder is used, and
     * isWalkable accepts every tile.
     */
    protected boolean moveInStraightLine = false;
    private Random random = new Random();
    /**
     * Set while a PathFinder is working; act checks it every frame until the path succeeds or
     * fails.
     */
    private boolean newPathPending = false;
    /**
     * Passed to PathFinder.findPath; walkToTarget sets it from its argument and dragToTile sets it
     * to true.
     */
    private boolean isStraightLinePath = false;
    /**
     * Current state of actor
     */
    protected ActionActorState currentState;
    /**
     * Final tile of the current walk
     */
    protected TileActor destinationTile;
    /**
     * Next tile to reach for the current movement
     */
    protected TileActor nextTileOnPath;
    /**
     * Depicts direction of the actor in degrees. The default  is taken as 0 and then calculated anticlockwise
     */
    protected int currentRotation = 0;
    /**
     * Only the finder stored here can stop walking on failure; results of earlier finders are
     * ignored.
     */
    protected PathFinder pathFinder;
    /**
     * Base speed passed to getSpeed(float); hop durations are distance divided by that speed.
     */
    protected float walkSpeed = 150;

    /**
     * The superclass gets a null base tile; the given tile is attached afterward through
     * initializeBasePrimaryTile, which registers the actor in that tile's action-actor list and
     * positions it. Touches are disabled so the actor does not receive touch input.
     */
    public ActionActor(String prefix, AssetState assetState, SpriteAsset loadedAsset, SpriteAsset loadedShadowAsset, MyTileActor baseTile, boolean isBaseFlipped) {
        super(prefix, assetState, loadedAsset, loadedShadowAsset, null, isBaseFlipped);
        setTouchable(Touchable.disabled);
        initializeBasePrimaryTile(baseTile);
    }

    /**
     * The state argument is not used; the visible sprite always comes from the walk frame for
     * currentRotation.
     */
    @Override
    protected void setStateAsset(AssetState state) {
        setWalkDirectionAsset(currentRotation);
    }

    public int getCurrentWalkRotation() {
        return currentRotation;
    }

    /**
     * A freshly placed actor starts in PAUSED with zero velocity.
     */
    @Override
    public void afterPlace() {
        super.afterPlace();
        pause();
    }

    /**
     * The cached walk sprites belong to the old level, so they are cleared before the state asset
     * is applied again.
     */
    @Override
    protected void afterResearchLevelUp() {
        super.afterResearchLevelUp();
        resetWalkAssets();
        setStateAsset();
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        super.afterStateTransition(prevState, currentState);
        resetWalkAssets();
        setStateAsset();
    }

    /**
     * Clears every walk cache so the next getAsset(int) and getWalkSpriteAnimation calls reload
     * from the sprite data.
     */
    protected void resetWalkAssets() {
        walkAssetMap.clear();
        walkSpriteAnimation = null;
        currentFrameIndex = -1;
    }

    @Override
    public void delete() {
        super.delete();
        resetWalkAssets();
    }

    @Override
    public int getAlignment() {
        return 12;
    }

    /**
     * Returns false and changes nothing for a null tile; otherwise registers the tile and moves
     * the actor onto it, or onto a nearby free tile if it is not walkable.
     */
    @Override
    public boolean initializeBasePrimaryTile(MyTileActor baseTile) {
        boolean result = false;
        if (baseTile != null) {
            modifyBasePrimaryTile(baseTile);
            placeAroundBasePrimaryTile();
            result = true;
        }
        return result;
    }

    @Override
    protected void afterLoadAsset() {
    }

    @Override
    protected boolean setAnimationRegion() {
        boolean frameChanged = super.setAnimationRegion();
        if (frameChanged) {
            // First frame: no earlier offsets exist, so the actor is placed on its tile from
            // scratch.
            if (lastOffsetX == -1 && lastOffsetY == -1) {
                placeAroundBasePrimaryTile();
            } else {
                // Later frames shift the actor by the change in offset, so a frame whose offsetX
                // goes from 4 to 10 moves the actor 6 units right and keeps its anchor on the
                // tile.
                setX(getX() + getOffsetX() - lastOffsetX);
                setY(getY() + getOffsetY() - lastOffsetY);
            }
            lastOffsetX = getOffsetX();
            lastOffsetY = getOffsetY();
        }
        return frameChanged;
    }

    /**
     * Does nothing for a null tile; otherwise registers the tile, remembers it in
     * lastBasePrimaryTile and snaps the actor to the position getPosition gives for it.
     */
    @Override
    public void placeOn(TileActor tile) {
        if (tile != null) {
            lastBasePrimaryTile = (MyTileActor) modifyBasePrimaryTile(tile);
            getPosition(getBasePrimaryTile(), nextPosition);
            setX(nextPosition.x);
            setY(nextPosition.y);
        }
    }

    /**
     * Centres the actor horizontally on the tile and adds the sprite offsets; for a tile at x=100,
     * 64 wide, and an actor 32 wide, x is 100 + 32 - 16 + offsetX = 116 + offsetX. The result is
     * written into resultPosition, which is also returned.
     */
    protected Vector2 getPosition(TileActor tile, Vector2 resultPosition) {
        resultPosition.x = tile.getX() + (tile.getWidth() / 2f - getWidth() / 2f) + getOffsetX();
        resultPosition.y = tile.getY() + getOffsetY();
        return resultPosition;
    }

    /**
     * Velocity is cleared before the state changes so nothing reads a leftover velocity while
     * paused.
     */
    @Override
    public void pause() {
        currentVelocity.set(0, 0);
        setState(ActionActorState.PAUSED);
        super.pause();
    }

    @Override
    public void resume() {
        // Resume this actor if it was paused previously
        setState(ActionActorState.RESUMED);
        super.resume();
    }

    /**
     * Skipped while walking, so a moving actor is never teleported; otherwise it ensures a base
     * tile exists and is walkable before snapping onto it.
     */
    @Override
    protected void placeAroundBasePrimaryTile() {
        if (!isWalking()) {
            MyTileActor newBasePrimaryTile = null;
            // An actor with no tile yet gets a random free tile before the walkability check.
            if (getBasePrimaryTile() == null) {
                modifyBasePrimaryTile(MyTileActor.getRandomFreeTile(true));
            }
            if (!canPlaceOn(getBasePrimaryTile())) {
                // Ring r covers iso columns isoX-1-r to isoX+tilesX+r and the matching rows; for a
                // 1x1 actor at (10,10), r=0 scans 9 to 11 and r=5 scans 4 to 16.
                for (int r = 0; r < SCAN_RADIUS; r++) {
                    newBasePrimaryTile = Utility.ActorUtils.scanForAvailableTile(getTilesX(), getTilesY(),
                            getBasePrimaryTile().isoX - 1 - r,
                            getBasePrimaryTile().isoX + getTilesX() + r,
                            getBasePrimaryTile().isoY - 1 - r,
                            getBasePrimaryTile().isoY + getTilesY() + r,
                            true);
                    if (newBasePrimaryTile != null) {
                        modifyBasePrimaryTile(newBasePrimaryTile);
                        break;
                    }
                }
                // If every ring was full, a random free tile is used; if that is also null the
                // actor keeps its old tile and is still placed on it when one exists.
                if (newBasePrimaryTile != null) {
                    modifyBasePrimaryTile(newBasePrimaryTile);
                } else {
                    modifyBasePrimaryTile(MyTileActor.getRandomFreeTile(true));
                }
            }
            if (getBasePrimaryTile() != null) {
                placeOn(getBasePrimaryTile());
            }
        }
    }

    /**
     * A tile is usable only when it exists and is walkable.
     */
    public static boolean isAvailable(TileActor baseTile) {
        return baseTile != null && baseTile.isWalkable();
    }

    @Override
    public boolean canPlaceOn(TileActor baseTile) {
        return isAvailable(baseTile);
    }

    /**
     * Returns the cached placeholder and sets its footprint to 1x1 on every call, so a change made
     * elsewhere to that shared object is undone here.
     */
    public static SpriteAsset getLoadingAsset() {
        SpriteAsset loadingAsset = SpriteAsset.getCached(defaultActionActorAssetType);
        loadingAsset.tilesX = 1;
        loadingAsset.tilesY = 1;

        return loadingAsset;
    }

    /**
     * isWalking treats WALKING_READY and WALKING as moving; TRANSITIONING lasts only until the
     * next act call applies asyncState.
     */
    public enum ActionActorState {
        TRANSITIONING, // For async tasks
        WALKING_READY,
        WALKING,
        PAUSED,
        RESUMED, // Resume was called
        CELEBRATE,
        WAVING, // Waving to someone or something
        IDLE, // default state
        REACHED, // Destination reached, no walking
        BUSY // Welding, carrying weights, building etc.
    }

    /**
     * Each constant stores a lowercase name that setSuffix and removeSuffix change in place;
     * because enum constants are shared, getName returns whatever suffix the most recent caller
     * set.
     */
    public enum ActionType {
        WALK, // walk
        ACTIVITY, // activity_<lowercase_state_name>
        ACTIVITY_MISC, // in_air, down_low, charging etc
        SHADOW;

        // keep name in lowercase
        private String name = Utility.toLowerCase(name());

        /**
         * Sets the ACTIVITY suffix to the lowercased state name, so BUSY gives "activity_busy".
         */
        public static <ActionActorState> ActionType valueOf(ActionActorState state) {
            return ACTIVITY.setSuffix(Utility.toLowerCase(state.toString()));
        }

        /**
         * Gives the angle-specific walk name, so WALK with 150 gives "walk_150".
         */
        public ActionType valueOf(int angle) {
            return setSuffix("" + angle);
        }

        public String getName() {
            return name;
        }

        /**
         * Restores the plain lowercase name, for example "walk", before a lookup that must not
         * carry an earlier suffix.
         */
        public ActionType removeSuffix() {
            name = Utility.toLowerCase(name());
            return this;
        }

        public ActionType setSuffix(String suffix) {
            name = Utility.toLowerCase(name() + "_" + suffix);
            return this;
        }
    }

    /**
     * Loaded lazily with the plain WALK name and kept until resetWalkAssets; it may stay null when
     * no combined walk animation exists, in which case it is looked up again on each call.
     */
    public SpriteAnimation getWalkSpriteAnimation() {
        if (walkSpriteAnimation == null) {
            walkSpriteAnimation = getSpriteAnimation(ActionType.WALK.removeSuffix());
        }
        return walkSpriteAnimation;
    }

    /**
     * Resolves the sprite for one frame angle in this order: the cache, the combined walk
     * animation by its "walk-angle-<angle>" prefix, a separate "walk_<angle>" animation, and
     * finally a fallback angle. Only the first two lookups store their result under the requested
     * angle.
     */
    protected SpriteAsset getAsset(int rotation) {
        SpriteAsset loadingAsset;
        if (!walkAssetMap.containsKey(rotation)) {
            String walkActionPrefix = "walk-angle-" + rotation;

            // check if walk animation is present
            SpriteAnimation walkSpriteAnimation = getWalkSpriteAnimation();
            // The combined walk animation holds every angle, so a missing angle is not checked
            // here; its asset is cached.
            if (walkSpriteAnimation != null) {
                loadingAsset = walkSpriteAnimation.getAsset(walkActionPrefix, doTransparencyCheck());
                loadingAsset.setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
                walkAssetMap.put(rotation, loadingAsset);
            } else {
                // get a specific animation for particular angle
                SpriteAnimation angleSpriteAnimation = getSpriteAnimation(ActionType.WALK.valueOf(rotation));
                // Without a combined animation, each angle may have its own animation; that asset
                // is cached too.
                if (angleSpriteAnimation != null) {
                    loadingAsset = angleSpriteAnimation.getAsset(doTransparencyCheck());
                    loadingAsset.setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
                    walkAssetMap.put(rotation, loadingAsset);
                } else if (rotation == TOP_LEFT_WALK_ANGLE || rotation == BOTTOM_LEFT_WALK_ANGLE) {
                    loadingAsset = getDefaultLoadingAsset();
                } else {
                    // The two fallback angles go to the placeholder above; any other angle borrows
                    // one of them, so 240 or 270 uses 210, and 90 or 120 uses 150. The recursion
                    // ends because both fallback angles are handled by the branch above.
                    int defaultAngle;
                    if (rotation > 180 && rotation <= 270) {
                        defaultAngle = BOTTOM_LEFT_WALK_ANGLE;
                    } else {
                        defaultAngle = TOP_LEFT_WALK_ANGLE;
                    }
                    loadingAsset = getAsset(defaultAngle);
                }
            }
        } else {
            loadingAsset = walkAssetMap.get(rotation);
        }
        return loadingAsset;
    }

    protected SpriteAsset getDefaultLoadingAsset() {
        return getLoadingAsset();
    }

    protected boolean doTransparencyCheck() {
        return false;
    }

    /**
     * Returns the sprite for an action type, cached under its current name; the name is read
     * before the lookup, so a later suffix change does not affect this entry.
     */
    protected SpriteAsset getAsset(ActionType actionType) {
        String assetName = actionType.getName();
        SpriteAsset spriteAsset = null;
        if (!actionAssetMap.containsKey(assetName)) {
            SpriteAnimation spriteAnimation = getSpriteAnimation(actionType);
            // A missing animation falls back to ACTIVITY_MISC, and a missing ACTIVITY_MISC falls
            // back to the shared placeholder, so a non-null asset is always cached.
            if (spriteAnimation == null) {
                if (actionType != ActionType.ACTIVITY_MISC) {
                    spriteAsset = getAsset(ActionType.ACTIVITY_MISC);
                } else {
                    spriteAsset = getLoadingAsset();
                }
            }
            if (spriteAsset == null) {
                spriteAsset = spriteAnimation.getAsset(false);
            }
            actionAssetMap.put(assetName, spriteAsset);
            // WALK sprites are marked as disposable assets; other action types are left unchanged.
            switch (actionType) {
                case WALK:
                    spriteAsset.setAsInDisposableAsset();
                    break;
                default:
                    break;
            }
        }
        return actionAssetMap.get(assetName);
    }

    /**
     * Looks up the animation for the asset's current level and may fall back to level 1 when the
     * level is above 1.
     */
    protected SpriteAnimation getSpriteAnimation(ActionType actionType) {
        SpriteAnimation spriteAnimation = SpriteAnimation.getAnimation(userAsset.getAsset(), actionType,
                userAsset.getLevel());
        // If the user asset is not found beyond level 1, we need to show level 1 asset.
        boolean getFirstLevelAsset = false;
        // For units and bosses the fallback also applies when no animation row exists; for other
        // assets only a row whose texture file is missing triggers it, so a missing row stays
        // null.
        if (userAsset.getLevel() > 1) {
            if (userAsset.getAsset().isUnit() || userAsset.getAsset().isBoss()) {
                if (spriteAnimation == null || !GameAssetManager.TextureAsset.exists(spriteAnimation.getSpritePath(), true)) {
                    getFirstLevelAsset = true;
                }
            } else if (spriteAnimation != null && !GameAssetManager.TextureAsset.exists(spriteAnimation.getSpritePath(), true)) {
                getFirstLevelAsset = true;
            }
        }
        if (getFirstLevelAsset) {
            spriteAnimation = SpriteAnimation.getAnimation(userAsset.getAsset(), actionType, 1);
        }
        return spriteAnimation;
    }

    /**
     * Every state change cancels any running action timer.
     */
    protected void setState(ActionActorState newState) {
        currentActionStartEpochTime = 0;
        currentActionTime = 0;
        currentState = newState;
    }

    /**
     * Defers a state change to the next act call; TRANSITIONING itself is ignored so the stored
     * target is never that state.
     */
    public void asyncSetState(ActionActorState newState) {
        if (newState != ActionActorState.TRANSITIONING) {
            asyncState = newState;
            setState(ActionActorState.TRANSITIONING);
        }
    }

    private boolean isTransitioning() {
        return currentState == ActionActorState.TRANSITIONING;
    }

    /**
     * Uses 13 angles when the combined walk animation is continuous, and 7 otherwise, including
     * when no combined animation exists.
     */
    protected int[] getFrameAngles() {
        return getWalkSpriteAnimation() != null ? (getWalkSpriteAnimation().continuous ? CONTINUOUS_FRAME_ANGLES
                                                                                       : NON_CONTINUOUS_FRAME_ANGLES)
                                                : NON_CONTINUOUS_FRAME_ANGLES;
    }

    /**
     * The sprite is chosen before currentRotation is stored.
     */
    public void setCurrentRotation(int rotation) {
        setWalkDirectionAsset(rotation);
        currentRotation = rotation;
    }

    /**
     * Set loaded walking asset according to the given actor rotation angle.
     * @param rotation specifies angle in degrees.
     */
    public void setWalkDirectionAsset(int rotation) {
        // 360 is treated as 0; angles are expected in 0 to 360.
        if (rotation == 360) rotation = 0;
        boolean flipX;
        // Angles from 90 to 270 face left and map directly to a frame; the others are mirrored
        // into that range and drawn flipped.
        if (rotation >= 90 && rotation <= 270) {
            flipX = false;
        } else {
            flipX = true;
        }
        // Mirroring: 30 becomes 180-30=150 and 300 becomes 540-300=240, so right-facing angles
        // reuse left-facing frames.
        if (flipX) {
            if (rotation <= 90 && rotation >= 0) {
                rotation = 180 - rotation;
            } else {
                rotation = 540 - rotation;
            }
        }
        // With the 7-angle table the last index is 6 (angle 270); 270 itself falls through the
        // loop and lands there.
        int frameIndex = -1;
        int defaultFrameIndex = getFrameAngles().length - 1;
        //Find appropriate frame index according to angle
        for (int i = 0; i < getFrameAngles().length - 1; i++) {
            int firstIndex = i;
            int secondIndex = i + 1;
            int value = rotation - getFrameAngles()[firstIndex];
            if (getFrameAngles()[firstIndex] == 0) continue;
            if (getFrameAngles()[secondIndex] == 0) {
                secondIndex++;
            }
            int diff = getFrameAngles()[secondIndex] - rotation;
            // The rotation lies in the half-open gap from one frame angle to the next and takes
            // the nearer end, with ties going to the lower one: 100 gives index 0 (90, value 10
            // against diff 20), 110 gives index 1 (120), and 150 gives index 2.
            if (value >= 0 && diff > 0) {
                // we have found the correct index
                if (value > diff) {
                    frameIndex = secondIndex;
                } else {
                    frameIndex = firstIndex;
                }
                break;
            }
        }
        // If frameIndex is not found, set it to previously set default angle
        if (frameIndex == -1) {
            // No gap matched, which with these tables happens only for 270.
            frameIndex = defaultFrameIndex;
        }
        // The first and last frames are never flipped
        if (frameIndex == 0 || frameIndex == getFrameAngles().length - 1) {
            // Frames 90 and 270 face straight up or down, so a mirrored angle such as 0 → 180
            // keeps its flip, but 90 or 270 never flip.
            flipX = false;
        }
        // The flip step below runs whenever changeWalkFrame returns false, which this class's
        // version always does.
        boolean hasPrevAngleSprite = changeWalkFrame(frameIndex, flipX);
        // flip() is called only when the current flip state differs, so the two calls never cancel
        // each other.
        if (!hasPrevAngleSprite) {
            if (flipX && !isFlipped) {
                flip();
            }
            if (!flipX && isFlipped) {
                flip();
            }
        }
    }

    /**
     * Loads a new asset only when the frame index changes or none is set yet. As written it always
     * returns false, so the caller always applies the flip itself.
     */
    protected boolean changeWalkFrame(int frameIndex, boolean flipX) {
        boolean hasPrevAngleSprite = false;
        if (currentFrameIndex < 0 || currentFrameIndex != frameIndex) {
            // Maps the frame index to its angle before calling getAsset(int), so the walkAssetMap
            // cache and the "walk-angle-" prefix are keyed by that angle.
            setAsset(getAsset(getFrameAngles()[frameIndex]));
            currentFrameIndex = frameIndex;
        }
        return hasPrevAngleSprite;
    }

    /**
     * The order matters: an expired timer and a pending async state are applied first, so the walk
     * cleanup and path checks see the final state before super.act runs the queued actions.
     */
    @Override
    public void act(float delta) {
        // Example: after setActionTime(3000), the first act more than 3 seconds later switches to
        // getDefaultState, which is IDLE here.
        if (currentActionStartEpochTime > 0 && currentActionTime > 0) {
            if (System.currentTimeMillis() - currentActionStartEpochTime > currentActionTime) {
                // Time up on an action; fall back to the default state.
                setState(getDefaultState());
            }
        }
        // if is transitioning - set next state and then do movement checks
        if (isTransitioning()) {
            // Applies the state stored by asyncSetState; setState also cancels any timer.
            setState(asyncState);
        }

        // Any state change away from walking, such as stopWalking setting REACHED, ends up here:
        // the queued hop is dropped and the actor paused.
        if (currentWalkAction != null && !isWalking()) {
            removeAction(currentWalkAction);
            currentWalkAction = null;
            pause();
        }

        // Polls the PathFinder each frame; while it is neither found nor failed, newPathPending
        // stays set and nothing else happens.
        if (newPathPending) {
            if (pathFinder.isPathFound()) {
                if (onPathFound()) {
                    // The walk starts from the tile after the source, since the actor already
                    // stands on the source; startWalk clears newPathPending.
                    startWalk(pathFinder.getNextTile(pathFinder.getSourceTile()), pathFinder.getDestinationTile());
                } else {
                    onPathFailed();
                }
            } else if (pathFinder.isPathFailed()){
                onPathFailed();
            }
        }

        super.act(delta);
    }

    /**
     * Hook run when a path is found; returning false turns the result into a failure.
     */
    protected boolean onPathFound() {
        return true;
    }

    /**
     * Clears the pending flag so act stops polling, leaves the walking states and calls only the
     * superclass pause, so the state stays as stopWalking left it.
     */
    protected void onPathFailed() {
        newPathPending = false;
        stopWalking();
        super.pause();
    }

    /**
     * Starts a timed state; call it after setState, which resets the timer.
     */
    protected void setActionTime(long actionTime) {
        currentActionStartEpochTime = System.currentTimeMillis();
        currentActionTime = actionTime;
    }

    protected ActionActorState getDefaultState() {
        return ActionActorState.IDLE;
    }

    public boolean isWalking() {
        return (currentState == ActionActorState.WALKING_READY || currentState == ActionActorState.WALKING);
    }

    /**
     * Plans one hop to nextTileOnPath and returns its target position, or returns null and stops
     * the walk when there is no next tile.
     */
    protected Vector2 walkToNextTileInPath() {
        // check if moving in a straight line is necessary
        if (moveInStraightLine) {
            // In straight-line mode the hop skips any intermediate tiles and goes to
            // destinationTile directly.
            nextTileOnPath = destinationTile;
        }
        if (nextTileOnPath == null) {
            onNextTileUnavailable();
            return null;
        }

        getPosition(nextTileOnPath, nextPosition);
        // The atan2 result in radians is converted to degrees and moved into 0 to 360, so a target
        // up and to the left (dx=-100, dy=100) gives 135.
        float destinationAngle = (float) Math.atan2(nextPosition.y - getY(), nextPosition.x - getX()) * 57.295776f;
        if (destinationAngle < 0) {
            destinationAngle = 360 + destinationAngle;
        }
        float moveDistance = nextPosition.dst(getX(), getY());
        // Duration is distance divided by getSpeed(); that hop's distance is about 141.4.
        rotateByAndMoveTo(moveDistance / getSpeed(), destinationAngle);
        return nextPosition;
    }

    protected float getFullRotationTimeInSeconds() {
        return 0.5f;
    }

    /**
     * Stores the remaining displacement to nextPosition multiplied by the hop duration, so dx=30
     * with a duration of 0.2 stores 6.
     */
    private void setVelocity(float duration) {
        currentVelocity.set((nextPosition.x - getX()) * duration, (nextPosition.y - getY()) * duration);
    }

    /**
     * Queues a rotation to the given angle, replacing any earlier one, and returns null without
     * queuing when the turn is under MIN_ROTATION_ANGLE.
     */
    protected FrameRotateTo rotateBy(float angle) {
        FrameRotateTo action = FrameRotateTo.getAction(this, angle, getFullRotationTimeInSeconds());
        if (action != null) {
            if (currentRotateAction != null) {
                removeAction(currentRotateAction);
            }
            addAction(action);
            this.currentRotateAction = action;
        }
        return action;
    }

    /**
     * Builds the hop sequence. With a turn, the rotation runs first and AfterRotateAction queues
     * the move when it finishes. Without a turn, the move and the per-hop listener are queued at
     * once.
     */
    protected void rotateByAndMoveTo(float duration, float destinationAngle) {
        if (afterRotateAction == null) {
            afterRotateAction = new AfterRotateAction();
        }
        // If no rotation is required, pass direct to moving
        Action rotateAction = FrameRotateTo.getAction(this, destinationAngle, getFullRotationTimeInSeconds());
        if (rotateAction != null) {
            afterRotateAction.reset(duration);
            currentWalkAction = Actions.sequence(rotateAction, afterRotateAction);
        } else {
            // With no turn needed, the velocity and move use nextPosition as computed by
            // walkToNextTileInPath.
            setVelocity(duration);
            currentWalkAction = Actions.sequence(getWalkAction(duration), getPerHopWalkListener());
        }
        addAction(currentWalkAction);
    }

    protected Action getWalkAction(float duration) {
        return Actions.moveTo(nextPosition.x, nextPosition.y, duration);
    }

    protected float getSpeed() {
        return getSpeed(walkSpeed);
    }

    protected void onNextTileUnavailable() {
        EventLogger.GENERAL.debug("Next tile unavailable for : ", this);
        stopWalking();
    }

    /**
     * Arrival sets REACHED and then pause sets PAUSED, so the final state is PAUSED.
     */
    protected void onDestinationTileReached() {
        setState(ActionActorState.REACHED);
        pause();
    }

    /**
     * Straight-line movement ignores walkability.
     */
    protected boolean isWalkable(TileActor tile) {
        return moveInStraightLine || tile.isWalkable();
    }

    /**
     * Keeps each tile's action-actor list in step with the base tile: the actor is removed from
     * the old list by identity and added to the new one. The new tile must be a MyTileActor.
     */
    @Override
    public TileActor modifyBasePrimaryTile(TileActor baseTile) {
        MyTileActor oldBaseTile = getBasePrimaryTile();
        if (oldBaseTile != null) {
            oldBaseTile.getActionActorsList().removeValue(this, true);
        }
        if (baseTile != null) {
            ((MyTileActor) baseTile).getActionActorsList().add(this);
        }
        return super.modifyBasePrimaryTile(baseTile);
    }

    /**
     * Runs after each completed move; it either stops the walk, finishes it or plans the next hop.
     */
    protected void onNextTileReached() {
        // Stop if the next tile is missing or blocked
        if (nextTileOnPath == null || !isWalkable(nextTileOnPath)) {
            onNextTileUnavailable();
            return;
        }

        // The base tile is updated to the tile just reached before the destination check.
        modifyBasePrimaryTile(nextTileOnPath);
        if (nextTileOnPath == destinationTile) {
            onDestinationTileReached();
        } else {
            // The next tile comes from the current PathFinder; if it returns null,
            // walkToNextTileInPath stops the walk.
            nextTileOnPath = pathFinder.getNextTile(getBasePrimaryTile());
            walkToNextTileInPath();
        }
    }

    /**
     * Does nothing unless walking; the queued hop is removed later by act once the state is no
     * longer a walking one.
     */
    public void stopWalking() {
        if (isWalking()) {
            // Only a walk in progress re-reads the base tile from the screen position;
            // WALKING_READY is still on its original tile.
            if (currentState == ActionActorState.WALKING){
                setBasePrimaryTile();
            }
            setState(ActionActorState.REACHED);
        }
    }

    @Override
    public void onEditModeStart() {
        setVisible(false);
    }

    /**
     * The map may have changed during editing, so the actor is re-placed on a walkable tile when
     * it reappears.
     */
    @Override
    public void onEditModeEnd() {
        setVisible(true);
        placeAroundBasePrimaryTile();
    }

    /**
     * resume sets RESUMED, which is immediately replaced by WALKING; the hop to sourceTile is
     * planned at once.
     */
    protected void startWalk(TileActor sourceTile, TileActor destinationTile) {
        resume();
        setState(ActionActorState.WALKING);
        newPathPending = false;
        nextTileOnPath = sourceTile;
        this.destinationTile = destinationTile;
        walkToNextTileInPath();
    }

    /**
     * Ignored if either tile is null. Otherwise the current hop is reset and forgotten, and either
     * a straight walk starts now or a new PathFinder is launched and polled by act.
     */
    protected void resetPath(TileActor sourceTile, TileActor destinationTile) {
        if (sourceTile == null || destinationTile == null) {
            return;
        }
        // cancel any previous walk actions if exists
        if (currentWalkAction != null) {
            currentWalkAction.reset();
            currentWalkAction = null;
        }
        // Straight-line mode never creates a PathFinder.
        if (moveInStraightLine) {
            startWalk(sourceTile, destinationTile);
        } else {
            // The previous finder is freed before being replaced, so only the newest one is
            // referenced.
            if (pathFinder != null) {
                pathFinder.free();
            }
            pathFinder = PathFinder.findPath(sourceTile, destinationTile, this, isStraightLinePath);
            EventLogger.PATH_FINDER.debug("Setting path finder : ", pathFinder);
            newPathPending = true;
        }
    }

    /**
     * destinationTile must be non-null here. The state becomes WALKING_READY until act sees the
     * path; if the actor already stands on the destination, it is marked reached and false is
     * returned.
     */
    private boolean walkToDestinationTile() {
        // Returns false when the helper is already at the destination
        boolean result = false;
        if (!destinationTile.equals(getBasePrimaryTile())) {
            resetPath(getBasePrimaryTile(), destinationTile);
            setState(ActionActorState.WALKING_READY);
            result = true;
        } else {
            // if destinationTile has already been reached, just update the state
            onDestinationTileReached();
        }
        return result;
    }

    @Override
    public void onPathFinderSuccess(PathFinder pathFinder) {
    }

    @Override
    public void onPathFinderFailure(PathFinder pathFinder) {
        // Locked on this actor because failures can be reported from elsewhere; a failure from an
        // older, replaced finder is only logged.
        synchronized (this) {
            EventLogger.PATH_FINDER.debug("Failed to find path by : ", pathFinder);
            EventLogger.PATH_FINDER.debug("Current path finder : ", this.pathFinder);
            // if this pathFinder failed then stop the walking
            if (this.pathFinder == pathFinder) {
                stopWalking();
            }
        }
    }

    /**
     * Damaged actors refuse every walk request.
     */
    protected boolean canWalk() {
        return !isDamaged();
    }

    public boolean walkToTarget(TileActor target) {
        return walkToTarget(target, false);
    }

    /**
     * Re-derives the base tile from the tile group under getBottomCenter(); since that returns
     * null in this class, nothing changes unless a subclass supplies a position.
     */
    private void setBasePrimaryTile() {
        Vector2 position = getBottomCenter();
        if (position != null) {
            TileActor baseTile = (TileActor) KiwiGame.gameStage.baseTileGroup.hit(position.x, position.y, true);
            if (baseTile != null) {
                modifyBasePrimaryTile(baseTile);
            }
        }
    }

    protected Vector2 getBottomCenter() {
        return null;
    }

    /**
     * Second step of a rotated hop: once the turn finishes it queues the move and the per-hop
     * listener, then ends by returning true.
     */
    private class AfterRotateAction extends Action {

        private float duration = 0;

        public void reset(float duration) {
            super.reset();
            this.duration = duration;
        }

        @Override
        public boolean act(float delta) {
            // get Position here since tile might have modified while rotation
            if (nextTileOnPath != null) {
                // The target is recomputed after the turn because the tile position may have
                // changed during the rotation.
                getPosition(nextTileOnPath, nextPosition);
            }
            setVelocity(duration);
            currentWalkAction = Actions.sequence(getWalkAction(duration), getPerHopWalkListener());
            addAction(currentWalkAction);
            return true;
        }
    }

    /**
     * Moves the actor one tile directly away from the given tile over the given duration. If both
     * are the same tile, it only calls onDragComplete.
     */
    public void dragAwayFromTile(TileActor tile, float duration) {
        int touchX = tile.isoX;
        int touchY = tile.isoY;
        MyTileActor current = getCurrentScreenTile();
        int currentX = current.isoX;
        int currentY = current.isoY;
        if (touchX == currentX && touchY == currentY) {
            onDragComplete();
            return;
        }
        // Pick three neighbouring tiles on the side facing away from the given tile
        Vector2 possibleDestinations[] = new Vector2[3];
        for (int i = 0; i < possibleDestinations.length; i++)
            possibleDestinations[i] = new Vector2(0,0);
        // Picks three tiles next to the current one on the side away from the given tile, diagonal
        // first. When both tiles are the same, the method returns before this point.
        if (touchX < currentX && touchY > currentY) {
            // Example: touch (4,6) and current (5,5) give candidates (6,4), (5,4) and (6,5).
            possibleDestinations[0].x = currentX + 1;
            possibleDestinations[0].y = currentY - 1;
            possibleDestinations[1].x = currentX;
            possibleDestinations[1].y = currentY - 1;
            possibleDestinations[2].x = currentX + 1;
            possibleDestinations[2].y = currentY;
        } else if (touchX < currentX && touchY < currentY) {
            possibleDestinations[0].x = currentX + 1;
            possibleDestinations[0].y = currentY + 1;
            possibleDestinations[1].x = currentX;
            possibleDestinations[1].y = currentY + 1;
            possibleDestinations[2].x = currentX + 1;
            possibleDestinations[2].y = currentY;
        } else if (touchX > currentX && touchY > currentY) {
            possibleDestinations[0].x = currentX - 1;
            possibleDestinations[0].y = currentY - 1;
            possibleDestinations[1].x = currentX;
            possibleDestinations[1].y = currentY -1;
            possibleDestinations[2].x = currentX - 1;
            possibleDestinations[2].y = currentY;
        } else if (touchX > currentX && touchY < currentY) {
            possibleDestinations[0].x = currentX - 1;
            possibleDestinations[0].y = currentY + 1;
            possibleDestinations[1].x = currentX;
            possibleDestinations[1].y = currentY + 1;
            possibleDestinations[2].x = currentX - 1;
            possibleDestinations[2].y = currentY;
        } else if (touchX == currentX && touchY > currentY) {
            possibleDestinations[0].x = currentX - 1;
            possibleDestinations[0].y = currentY - 1;
            possibleDestinations[1].x = currentX + 1;
            possibleDestinations[1].y = currentY - 1;
            possibleDestinations[2].x = currentX;
            possibleDestinations[2].y = currentY - 1;
        } else if (touchX == currentX && touchY < currentY) {
            possibleDestinations[0].x = currentX + 1;
            possibleDestinations[0].y = currentY + 1;
            possibleDestinations[1].x = currentX;
            possibleDestinations[1].y = currentY + 1;
            possibleDestinations[2].x = currentX - 1;
            possibleDestinations[2].y = currentY + 1;
        } else if (touchX < currentX && touchY == currentY) {
            possibleDestinations[0].x = currentX + 1;
            possibleDestinations[0].y = currentY + 1;
            possibleDestinations[1].x = currentX + 1;
            possibleDestinations[1].y = currentY;
            possibleDestinations[2].x = currentX + 1;
            possibleDestinations[2].y = currentY - 1;
        } else if (touchX > currentX && touchY == currentY) {
            possibleDestinations[0].x = currentX - 1;
            possibleDestinations[0].y = currentY - 1;
            possibleDestinations[1].x = currentX - 1;
            possibleDestinations[1].y = currentY;
            possibleDestinations[2].x = currentX - 1;
            possibleDestinations[2].y = currentY + 1;
        }

        // Each candidate is walkable only if a tile exists there and isWalkable accepts it.
        boolean walkable[] = new boolean[3];
        MyTileActor destinations[] = new MyTileActor[3];
        for (int i = 0; i < possibleDestinations.length; i++) {
            destinations[i] = (MyTileActor.getTileActorAt((int)possibleDestinations[i].x, (int)possibleDestinations[i].y));
            if (destinations[i] != null)
                if (isWalkable(destinations[i]))
                    walkable[i] = true;
        }

        // The diagonal is chosen only when one of the two side tiles is also walkable; otherwise
        // the first walkable side tile is used. If none is walkable, nothing happens and
        // onDragComplete is not called.
        if (walkable[0] == true && (walkable[1] == true || walkable[2] == true))
            dragToTile(destinations[0], duration);
        else if (walkable[1] == true)
            dragToTile(destinations[1], duration);
        else if (walkable[2] == true)
            dragToTile(destinations[2], duration);
    }

    /**
     * Cancels any walk and performs a single timed move to the tile, bypassing path finding.
     */
    private void dragToTile(TileActor tile, float duration) {
        stopWalking(); // cancel any walking tasks before going away
        if (currentWalkAction != null) {
            removeAction(currentWalkAction);
            currentWalkAction = null;
        }
        nextTileOnPath = tile;
        // Marks later path searches as straight-line until walkToTarget sets the flag again.
        isStraightLinePath = true;
        newPathPending = false;
        destinationTile = tile;
        setState(ActionActorState.WALKING);
        getPosition(nextTileOnPath, nextPosition);
        setVelocity(duration);
        onDragStart();
        // The per-hop listener runs first, so the tile is reached and REACHED then PAUSED are set,
        // or the walk is stopped if the tile is now blocked; onDragComplete runs after that.
        Action action = Actions.sequence(getWalkAction(duration), getPerHopWalkListener(), new AfterDragAction());
        addAction(action);
    }

    /**
     * A single listener shared by every hop and drag sequence.
     */
    private Action getPerHopWalkListener() {
        if (perHopWalkListener == null) {
            perHopWalkListener = new Action() {
                @Override
                public boolean act(float delta) {
                    onNextTileReached();
                    return true;
                }
            };
        }
        return perHopWalkListener;
    }

    /**
     * Returns true when a walk is started, redirected or already heading to the target; false when
     * the actor cannot walk, the target is null, or it already stands there.
     */
    public boolean walkToTarget(TileActor target, boolean straightLine) {
        boolean result = false;
        isStraightLinePath = straightLine;
        if (canWalk() && target != null) {
            // While walking, the same target keeps the current walk untouched; a new target first
            // re-reads the base tile so the new path starts from where the actor really is.
            if (isWalking()) {
                if (destinationTile.equals(target)) {
                    // if same destination
                    result = true;
                } else {
                    setBasePrimaryTile();
                    if (target.equals(getBasePrimaryTile())) {
                        // if destination tile is base tile
                        stopWalking();
                    } else {
                        resetPath(getBasePrimaryTile(), target);
                        result = true;
                    }
                }
            } else {
                //Pass current / last tile to check if the helper is already there
                destinationTile = target;
                // When idle, the target becomes the destination before walkToDestinationTile
                // compares it with the base tile.
                result = walkToDestinationTile();
            }
        }
        return result;
    }

    @Override
    public BodyDef.BodyType getBodyType() {
        return BodyDef.BodyType.DynamicBody;
    }

    /**
     * Last step of a drag sequence; it calls onDragComplete on the actor the action is attached
     * to.
     */
    private class AfterDragAction extends Action {

        @Override
        public boolean act(float delta) {
            ((ActionActor) getActor()).onDragComplete();
            return true;
        }
    }

    public void onDragStart() { }

    public void onDragComplete() { }

    /**
     * Finds the tile under the actor's horizontal centre, half a tile height above its bottom edge
     * minus getBottomDisplacement; if no tile is there, the base tile is used.
     */
    public MyTileActor getCurrentScreenTile() {
        MyTileActor tile = MyTileActor.getTileActorAt(getX() + getWidth()/2, getY() + TiledAsset.getTileHeight()/2 - getBottomDisplacement());
        if (tile == null)
            tile = getBasePrimaryTile();
        return tile;
    }

    public static void disposeOnFinish() {
    }

    /**
     * Turns the actor by changing its walk sprite frame, not the drawn image; the scene2d rotation
     * is used only as a scratch value while interpolating.
     */
    public static class FrameRotateTo extends TemporalAction {
        private float endRotation;
        private ActionActor targetActionActor;
        private float startRotation;

        /**
         * Picks the shorter turning direction and returns a pooled action, or null when the turn
         * is below MIN_ROTATION_ANGLE.
         */
        public static FrameRotateTo getAction(final ActionActor actor, float destinationAngle, float fullRotationTimeInSeconds) {
            float startAngle = actor.currentRotation;
            float endAngle = destinationAngle;
            boolean clockwise = false;
            // Example: from 350 to 10 the direct difference 340 is 180 or more, so the turn goes
            // counterclockwise.
            if (startAngle > endAngle) {
                if (startAngle - endAngle < 180) {
                    clockwise = true;
                } else {
                    clockwise = false;
                }
            } else {
                if (endAngle - startAngle > 180) {
                    clockwise = true;
                } else {
                    clockwise = false;
                }
            }
            // The range is unwrapped so interpolation goes the short way: 350 to 10 becomes 350 to
            // 370, and 10 to 350 becomes 370 to 350, each a 20-degree turn.
            if (!clockwise && endAngle < startAngle) {
                endAngle = 360 + endAngle;
            } else if (clockwise && startAngle < endAngle) {
                startAngle = 360 + startAngle;
            }
            float movementAngle = Math.abs(endAngle - startAngle);
            FrameRotateTo action;
            if (movementAngle < MIN_ROTATION_ANGLE) {
                action = null;
            } else {
                action = Actions.action(FrameRotateTo.class);
                // Duration scales the full-turn time by the angle, so 20 degrees at 0.5 s per full
                // turn takes about 0.028 s.
                float duration = (movementAngle * fullRotationTimeInSeconds) / 360f;
                action.setDuration(duration);
                action.setRotation(endAngle);
                action.targetActionActor = actor;
                action.startRotation = startAngle;
            }
            return action;
        }

        /**
         * Writes the interpolated angle into the actor's rotation, which act reads back right
         * away.
         */
        @Override
        protected void update(float percent) {
            actor.setRotation(startRotation + (endRotation - startRotation) * percent);
        }

        public float getRotation() {
            return endRotation;
        }

        public void setRotation(float rotation) {
            this.endRotation = rotation;
        }

        /**
         * After each step the interpolated angle is wrapped back into range, for example 365
         * becomes 5, and stored as an int in currentRotation; the sprite frame is updated to
         * match.
         */
        @Override
        public boolean act(float delta) {
            boolean result = super.act(delta);
            Actor actor = getActor();
            targetActionActor.currentRotation = (int)(actor.getRotation() > 360 ? actor.getRotation() - 360 : actor.getRotation());
            targetActionActor.setWalkDirectionAsset(targetActionActor.currentRotation);
            // The actor's own rotation is set back to 0 so the sprite is never drawn rotated and
            // the next update starts clean.
            actor.setRotation(0);
            return result;
        }
    }
}
