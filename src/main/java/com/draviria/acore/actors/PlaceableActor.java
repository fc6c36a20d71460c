package com.draviria.acore.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.ObjectGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for all app specific placeable actor classes.
 */
public abstract class PlaceableActor extends BaseActor {
	public boolean isActorVisitedByDiamondScan = false;
	public boolean isVisitedInDependencyMap = false;
	private Array<TileActor> allBaseTiles = new Array<>(false, 4); //The tiles for which this PlaceableActor is colliding
	private float health = 0; // Health of PlaceableActor
	private Array<IDamageListener> damageListeners = new Array<>(false, 5); // Listeners for triggered events for PlaceableActor
	private Body defaultBody; // Box2d body for collision
	private SnapshotArray<PooledParticleEffect> activeEffects = new SnapshotArray<>(false, 4); // Visual Effects attached to PlaceableActor
	public boolean isImmune = false;
	private int currentZIndex = Integer.MAX_VALUE; // Current DrawOrder in which PlaceableActor is place on arena
	protected float fullHealth = -1; // Maximum health of PlaceableActor
	protected Vector2 defaultBodyTileBasedPosition = new Vector2(0, 0); // Position of Box2d body attached to PlaceableActor
	private Vector2 defaultBodyActorBasedPosition = new Vector2();
	private Vector2 tileCenter = new Vector2();
	protected boolean lastFlipStatus; // Last Status of the PlaceableActor about if it is flipped or not
	/**
	 * The first tile with which this object collides. This tile is considered as the base for the complete object
	 * and has all the base properties for this placeableactor, eg. get depth of objects etc..(especially marked).
	 */
	protected TileActor basePrimaryTile;

	/**
	 * Constructor
	 *
	 * @param id StringID of the asset
	 * @param gameAsset Primary asset which should be drawn
	 * @param fallbackAsset Secondary asset used as a fallback for the primary asset
	 * @param isFlipped If the placeable object is flipped in any direction
	 */
	public PlaceableActor(String id, TiledAsset gameAsset, TiledAsset fallbackAsset, boolean isFlipped) {
		super(id, gameAsset, fallbackAsset);
		setFlippedStatus(isFlipped);
	}

	/**
	 * Adds an effect at the center of this actor.
	 * The effect is removed when it completes.
	 * @param effect .pe file for the particle effect
	 */
	@Override
	public PooledParticleEffect addEffect(PooledParticleEffect effect) {
		return addEffect(effect, getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	/**
	 * Adds an effect to this actor at the given position.
	 * The effect is removed when it completes.
	 *
	 * @param effect .pe file for the particle effect
	 * @param originX The position x at which the particle effect shall be added
	 * @param originY The position y at which the particle effect shall be added
	 */
	@Override
	public PooledParticleEffect addEffect(PooledParticleEffect effect, float originX, float originY) {
		// Each call starts a fresh pooled copy, so the caller's effect is never started or tracked
		// itself; the returned copy is what drawEffects later completes and removes.
		final PooledParticleEffect copiedEffect = PooledParticleEffect.get(effect);
		copiedEffect.start();
		activeEffects.add(copiedEffect);
		copiedEffect.setPosition(originX, originY);
		return copiedEffect;
	}

	/** Draws any active effects on the actor. */
	protected void drawEffects(SpriteBatch batch) {
		// 2 phase iterating because of possible concurrency problems
		activeEffects.begin();
		for (int i = 0; i < activeEffects.size; i++) {
			activeEffects.get(i).draw(batch, Gdx.graphics.getDeltaTime());
			if (activeEffects.get(i).isComplete()) {
				activeEffects.get(i).onComplete();
				// Removing at i shifts the next effect into slot i and the loop then advances past
				// it, so that effect skips drawing for one frame; it is drawn again next frame.
				activeEffects.removeIndex(i);
			}
		}
		activeEffects.end();
	}

	/**
	 * Draws the actor and its active effects.
	 *
	 * @param parentAlpha
	 *            Alpha modulation multiplied into the batch's alpha, only sometimes used.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The actor is drawn first so its effects render on top of it.
		super.draw(batch, parentAlpha);
		drawEffects(batch);
	}

	/**
	 * Returns the number of tiles used along x axis
	 */
	public abstract int getTilesX();

	/**
	 * Returns the number of tiles used along y axis
	 */
	public abstract int getTilesY();

	/**
	 * Invoked before this object is placed on arena
	 */
	public abstract void beforePlace();

	/**
	 * Invoked when this object is placed on arena, the primary tile, walk tiles are marked
	 * and the z index is set according to the base primary tile
	 */
	public void afterPlace() {
		// currentZIndex must be forced to the sentinel first, otherwise setZIndex sees no change
		// and skips re-registering with the ObjectGroup after a placement.
		resetZIndex();
		checkWalkableTiles();
	}

	/**
	 * This method should be invoked on the PlaceableActor when it needs to be placed.
	 * @param tile The TileActor location where the PlaceableActor would be placed
	 */
	public void placeOn(TileActor tile) {
		tile.place(this);
	}

	/**
	 * Returns if this object is strictly a path on which enemy can walk
	 */
	public abstract boolean isPath();

	/**
	 * Damages an PlaceableActor by amount specified per second
	 * @param dps the amount of damage per second
	 * @param delta time in second over which PlaceableObject is supposed to take damage
	 */
	public void damage(float dps, float delta) {
		// Already destroyed actors receive no further damage events, so onCompleteDamage fires at
		// most once per drop to zero.
		if (isImmune || dps <= 0 || getHealth() <= 0) {
			return;
		}
		float deltaDamage = dps * delta;
		// The damage is clamped to the remaining health, e.g. health 3, dps 10 and delta 0.5
		// reports 3 and not 5, so health ends at exactly 0.
		if (getHealth() - deltaDamage < 0) {
			deltaDamage = getHealth();
		}
		setHealth(getHealth() - deltaDamage);

		onDamage(deltaDamage);
	}

	/**
	 * Rechecks the walkability of all tiles covered by this actor.
	 */
	protected void checkWalkableTiles() {
		for (int i = 0; i < allBaseTiles.size; i++) {
			allBaseTiles.get(i).checkWalkable();
		}
	}

	/**
	 * Triggers method when damage status of the PlaceableActor is 0(destroyed)
	 */
	protected void onCompleteDamage() {
		// The body is deactivated before the listeners run, so a listener sees an actor that no
		// longer collides.
		deactivateBodies();
		for (int i = 0; i < damageListeners.size; i++) {
			damageListeners.get(i).onCompleteDamage(this);
		}
		checkWalkableTiles();
	}

	/**
	 * Adds new damage listener
	 * @param listener The new damage listener
	 */
	public void addDamageListener(IDamageListener listener) {
		if (listener != null) {
			damageListeners.add(listener);
		}
	}

	/** Removes the given damage listener */
	public void removeDamageListener(IDamageListener listener) {
		damageListeners.removeValue(listener, true);
	}

	/**
	 * Triggers method when PlaceableActor is damaged
	 */
	protected void onDamage(float deltaDamage) {
		// Completion is handled before the per-hit listeners, so on the killing hit
		// onCompleteDamage listeners run before onDamage listeners.
		if (getHealth() <= 0) {
			onCompleteDamage();
		}
		if (deltaDamage > 0) {
			for (int i = 0; i < damageListeners.size; i++) {
				damageListeners.get(i).onDamage(this, deltaDamage);
			}
		}
	}

	/**
	 * Triggers method when PlaceableActor is repaired
	 */
	protected void onRepair(float deltaHealth) {
		if (deltaHealth > 0) {
			for (int i = 0; i < damageListeners.size; i++) {
				damageListeners.get(i).onRepair(this, deltaHealth);
			}
		}
	}

	/**
	 * Repairs PlaceableActor by specified amount
	 * @param deltaHealth Health to be added
	 */
	protected void repair(float deltaHealth) {
		// Repair is capped at fullHealth, e.g. fullHealth 100, health 90 and delta 25 adds only
		// 10; when health is already full nothing happens and no event fires.
		if (deltaHealth > 0 && fullHealth != health) {
			if (deltaHealth > fullHealth - health) {
				deltaHealth = fullHealth - health;
			}
			health += deltaHealth;
			onRepair(deltaHealth);
		}
	}

	/**
	 * Sets the z-index of this object according to its base primary tile
	 */
	public void setZIndex() {
		int newZIndex = getTileBasedZIndex();
		// The ObjectGroup is told both the new and the old index so it can move this actor between
		// buckets; Integer.MAX_VALUE as the old index means the actor is not registered yet.
		if (newZIndex != currentZIndex) {
			Group objectGroup = getParent();
			// Without an ObjectGroup parent currentZIndex stays unchanged, so a later call retries
			// the registration.
			if (objectGroup instanceof ObjectGroup) {
				((ObjectGroup) objectGroup).setZIndex(this, newZIndex, currentZIndex);
				currentZIndex = newZIndex;
			}
		}
	}

	/**
	 * Marks a base tile for this object to be refered.
	 * This tile is used for determining the depth of the object
	 */
	public TileActor modifyBasePrimaryTile(TileActor basePrimaryTile) {
		setBasePrimaryTile(basePrimaryTile);
		return getBasePrimaryTile();
	}

	/**
	 * Sets the base primary tile for this object
	 */
	protected void setBasePrimaryTile(TileActor basePrimaryTile) {
		this.basePrimaryTile = basePrimaryTile;
		if (this.basePrimaryTile != null) {
			setZIndex();
		}
	}

	/**
	 * Resets the depth of this PlaceableActor
	 */
	public void resetZIndex() {
		currentZIndex = Integer.MAX_VALUE;
		setZIndex();
	}

	/**
	 * This is used to determine the draw order in which placebale actor should be draw on arena
	 * @return The index according to which PlaceableActor is draw
	 */
	protected int getTileBasedZIndex() {
		TileActor tile = getBasePrimaryTile();
		// Tiles nearer the back get a more negative index, e.g. a 2x3 actor at iso (4,5) gives
		// -(4+5+3-1) = -11. An actor with no base tile gets 0.
		return tile != null ? -(tile.isoX + tile.isoY + Math.max(getTilesX(), getTilesY()) - 1) : 0;
	}

	/**
	 * Removes PlaceableActor from arena
	 */
	@Override
	public void delete() {
		Group objectGroup = getParent();
		if (objectGroup instanceof ObjectGroup) {
			((ObjectGroup) objectGroup).unsetZIndex(this, currentZIndex);
		}
		super.delete();
	}

	/**
	 * Resets in world the body of this PlaceableActor
	 */
	protected void resetInWorld() {
		// This needs an existing default body, since the World is taken from it.
		resetInWorld(getDefaultBody().getWorld());
	}

	/**
	 * Resets in world the body of this PlaceableActor
	 */
	protected void resetInWorld(World world) {
		// While the world is disabled the call does nothing, including leaving any old body in
		// place.
		if (SharedConfig.IS_WORLD_ENABLED) {
			removeBodies();
			addToWorld(world);
		}
	}

	/**
	 * Removes all bodies created for this PlaceableActor
	 */
	protected void removeBodies() {
		removeBody(getDefaultBody());
	}

	/**
	 * Removes body created for this PlaceableActor
	 * @param body The body to remove
	 */
	protected void removeBody(Body body) {
		if (body != null) {
			body.getWorld().destroyBody(body);
		}
	}

	/**
	 * Deactivates the body of this PlaceableActor.
	 * This can be used to reactivate it from that position
	 */
	public void deactivateBodies() {
		// The body stays in the world at its position; only collision is switched off, so
		// activateBodies can restore it without recreating it. An actor without a body (world
		// disabled) has nothing to switch off.
		if (getDefaultBody() != null) {
			getDefaultBody().setActive(false);
		}
	}

	/**
	 * Reactivates (activates) the body of this PlaceableActor.
	 * This method should be used to reactivate the deactivated bodies at the same position
	 */
	public void activateBodies() {
		if (getDefaultBody() != null) {
			getDefaultBody().setActive(true);
		}
	}

	/** @return Full health of PlaceableActor */
	public float getFullHealth() {
		return fullHealth;
	}

	/**
	 * Sets Health of PlaceableActor
	 * @param fullHealth The health which specified max health of the PlaceableActor
	 */
	public void setFullHealth(float fullHealth) {
		this.fullHealth = fullHealth;
	}

	/**
	 * Restores the health of PlaceableActor by max possible
	 */
	public void removeDamage() {
		setHealth(getFullHealth());
	}

	/**
	 * @return if the PlaceableActor has its health fully restored
	 */
	public boolean isCompleteHealth() {
		// This also holds while fullHealth still has its initial -1, since any health of 0 or more
		// counts as full.
		return getHealth() >= getFullHealth();
	}

	/** @return health needed to restore complete health of PlaceableActor */
	protected float getRepairHealth() {
		return getFullHealth() - health;
	}

	/**
	 * @return if the PlaceableActor is damaged
	 */
	public boolean isDamaged() {
		// Damaged means destroyed here: health at or below 0, not merely below full.
		return getHealth() <= 0;
	}

	/**
	 * Status for if PlaceableActor is flipped in any direction.
	 * @return The flip status in which PlaceableActor is flipped
	 */
	public boolean getFlippedStatus() {
		return lastFlipStatus;
	}

	/**
	 * Sets the flip status of PlaceableActor
	 * @param status Flip status to set
	 */
	private void setFlippedStatus(boolean status) {
		lastFlipStatus = status;
		super.isFlipped = status;
	}

	/**
	 * Returns the number of tiles along x-axis for which the PlaceableActor will be taken obstacle for the path finding
	 */
	public int getWalkTilesX() {
		return 0;
	}

	/**
	 * Returns the number of tiles along y-axis for which the PlaceableActor will be taken obstacle for the path finding
	 */
	public int getWalkTilesY() {
		return 0;
	}

	/**
	 * @return Returns if the PlaceableActor is walkable for some other PlaceableActor
	 */
	public boolean isWalkable() {
		// A destroyed actor no longer blocks paths.
		return isPath() || isDamaged();
	}

	/**
	 * Checks whether a placeactor can be placed on the baseTile
	 * @param baseTile The tile on which the PlaceableActor should be placed
	 * @return true if the PlaceableActor can be placed on baseTile else false
	 */
	public boolean canPlaceOn(TileActor baseTile) {
		return baseTile != null && baseTile.isAvailable(this);
	}

	/**
	 * Returns all tiles which are blocked by this object
	 */
	public Array<TileActor> getAllBaseTiles() {
		return allBaseTiles;
	}

	/**
	 * Clears all the base tiles for this object, which will remove this object from all tiles and unlocks them.
	 */
	public void clearBaseTiles() {
		// Every tile is unlocked before the list is cleared; clearing first would leave tiles
		// locked with no reference back to them.
		for (int i = 0; i < allBaseTiles.size; i++) {
			allBaseTiles.get(i).unlock();
		}
		allBaseTiles.clear();
		// Passing null skips setZIndex, so the z index registration stays until resetZIndex or
		// delete runs.
		modifyBasePrimaryTile(null);
	}

	/**
	 * Returns the tile which is marked as a base for this object.
	 */
	public TileActor getBasePrimaryTile() {
		return basePrimaryTile;
	}

	/**
	 * @return The primary tile of PlaceableActor which is considered as not walkable(obstacle)
	 */
	public TileActor getNonWalkableBasePrimaryTile() {
		// This moves from the base tile by the walkable tile counts, so the obstacle part begins
		// after the walkable margin.
		return getBasePrimaryTile() != null ? getBasePrimaryTile().getNextTile(getWalkTilesX(), getWalkTilesY()) : getBasePrimaryTile();
	}

	/**
	 * @return The body type of PlaceableActor, static by default.
	 */
	public BodyDef.BodyType getBodyType() {
		return BodyDef.BodyType.StaticBody;
	}

	/**
	 * Determines if an object should contain a body.
	 */
	public boolean isBody() {
		return SharedConfig.IS_WORLD_ENABLED;
	}

	public BodyDef getBodyDef() {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = getBodyType();
		bodyDef.position.set(getDefaultBodyTileBasedPosition());
		return bodyDef;
	}

	/**
	 * @return Default Tile based position of the plaecable actor
	 */
	protected Vector2 getDefaultBodyTileBasedPosition() {
		TileActor nonWalkableBasePrimaryTile = getNonWalkableBasePrimaryTile();
		if (nonWalkableBasePrimaryTile != null) {
			defaultBodyTileBasedPosition.set(
					ObjectGroup.getWorldCoords(nonWalkableBasePrimaryTile.getX() - (getTilesX() - getWalkTilesX() - 1) * TiledAsset.getTileWidth()/2),
					ObjectGroup.getWorldCoords(nonWalkableBasePrimaryTile.getY()));
		}
		// When there is no base tile the last computed position is returned unchanged, starting at
		// (0,0).
		return defaultBodyTileBasedPosition;
	}

	/**
	 * @return Actor based position of the plaecable actor
	 */
	protected Vector2 getDefaultBodyActorBasedPosition() {
		int alignment = getAlignment();
		// Alignment bits are tested in order: bit 1 centres both axes on the actor bounds, then
		// bits 8 and 4 override x and y using the image size.
		if ((alignment & 1) != 0) {
			defaultBodyActorBasedPosition.set(
					ObjectGroup.getWorldCoords(getX() + getWidth()/2 - getTilesX() * TiledAsset.getTileWidth()/2),
					ObjectGroup.getWorldCoords(getY() + getHeight()/2 - getTilesY() * TiledAsset.getTileHeight()/2));
		}
		if ((alignment & 8) != 0) {
			defaultBodyActorBasedPosition.x = ObjectGroup.getWorldCoords(getX() + getImageWidth()/2 - getTilesX() * TiledAsset.getTileWidth()/2);
		}
		if ((alignment & 4) != 0) {
			defaultBodyActorBasedPosition.y = ObjectGroup.getWorldCoords(getY() + getImageHeight()/2 - getTilesY() * TiledAsset.getTileHeight()/2);
		}
		// The same Vector2 is returned on every call, so callers that change it, as getCenter does
		// with add(), change this cached value too.
		return defaultBodyActorBasedPosition;
	}

	/** Resets position of the default body according to the tile it is on. */
	public void resetTileBasedBodyPosition() {
		if (getDefaultBody() != null) {
			getDefaultBody().setTransform(getDefaultBodyTileBasedPosition(), 0);
		}
	}

	/** Resets position of the default body according to the position of its image. */
	public void resetActorBasedBodyPosition() {
		if (getDefaultBody() != null) {
			getDefaultBody().setTransform(getDefaultBodyActorBasedPosition(), 0);
		}
	}

	/**
	 * @return A center Vector2 of the PlaceableActor to which it is linked.
	 */
	@Override
	public Vector2 getCenter() {
		// The actor based position is copied into center before the offset is added, so the cached
		// position is left as it was.
		return center.set(getDefaultBodyActorBasedPosition()).add(getTilesX() * TiledAsset.getTileWidth() / 2, getTilesY() * TiledAsset.getTileHeight() / 2);
	}

	/**
	 * @return A center Vector2 of the tiled PlaceableActor.
	 */
	public Vector2 getTileCenter() {
		return tileCenter.set(getX() + getTilesX() * TiledAsset.getTileWidth()/2, getY() + getTilesY() * TiledAsset.getTileHeight()/2);
	}

	/** Invoked after PlaceableActor is moved */
	protected void onMove() {}

	/**
	 * Sets x coordinate of PlaceableActor and alert of this transformation
	 * @param x The x coordiante to set PlaceableActor
	 */
	@Override
	public void setX(float x) {
		final float oldX = getX();
		super.setX(x);
		// onMove fires only when the coordinate actually changes, so repeated calls with the same
		// value do not trigger it.
		if (oldX != getX()) {
			onMove();
		}
	}

	/**
	 * Sets y coordinate of PlaceableActor and alert of this transformation
	 * @param y The y coordiante to set PlaceableActor
	 */
	@Override
	public void setY(float y) {
		final float oldY = getY();
		super.setY(y);
		if (oldY != getY()) {
			onMove();
		}
	}

	/**
	 * Removes the PlaceableActor from the arena and destroys its default body
	 */
	@Override
	public boolean remove() {
		final boolean removed = super.remove();
		// The body is destroyed and the field cleared, so a second remove() or a later
		// removeBodies() does not destroy it again.
		if (getDefaultBody() != null) {
			getDefaultBody().getWorld().destroyBody(getDefaultBody());
			defaultBody = null;
		}
		return removed;
	}

	/**
	 * @return The category bits for default body determining the type of box2d collision fixture
	 */
	protected short getDefaultFilterCategoryBits() {
		return 1;
	}

	/**
	 * @return The mask bits for default body determining which type of box2d collision fixture it can collide with
	 */
	protected short getDefaultFilterMaskBits() {
		// -1 sets every mask bit, so the default body may collide with every category.
		return -1;
	}

	/**
	 * @return true if this object takes part in collisions
	 */
	public boolean shouldCollide() {
		return !isDamaged();
	}

	/**
	 * @param pActor
	 * @return True if this PlaceableActor can collide with pActor else false
	 */
	public boolean shouldCollideWith(PlaceableActor pActor) {
		return true;
	}

	/**
	 * Adds this body to world for collision(if should collide) and bodyData attatched to it
	 * @param world The world to which it is added
	 */
	public void addToWorld(World world) {
		List<Shape> shapesToDispose = initBodies(world);
		// Box2D copies the shape into the fixture, so the shapes are freed once the bodies exist.
		for (Shape shape : shapesToDispose) {
			shape.dispose();
		}
	}

    /**
     * Add body to world
     */
    protected Body createBody(World world, BodyDef.BodyType type, Vector2 position, Shape shape, final PlaceableActorBodyData bodyData) {
        // Create a body definition
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = type;
        bodyDef.position.set(position);

        // Create the body to hold the fixture
		Body body = world.createBody(bodyDef);

        // Add fixture to the body
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 0;
        // The fixture is a sensor so Box2D reports contacts without a physical reaction; setting
        // it on both the definition and the fixture gives the same result.
        fixtureDef.isSensor = true;
		// The filter is copied from bodyData into the definition before createFixture, because the
		// fixture takes its filter from the definition when it is created.
		bodyData.setFilter(fixtureDef.filter);
		Fixture fixture = body.createFixture(fixtureDef);
        fixture.setSensor(true);
        fixture.setUserData(bodyData);

		return body;
    }

	protected List<Shape> initBodies(World world) {
        Shape shape = getDefaultBodyShape();
        List<Shape> shapes = new ArrayList<Shape>(); // disposables
        shapes.add(shape);
		// This replaces defaultBody without destroying any previous one; resetInWorld calls
		// removeBodies first for that reason.
		defaultBody = createBody(world, getBodyType(), getDefaultBodyTileBasedPosition(), shape, getDefaultBodyData());
		return shapes;
    }

	public PlaceableActorBodyData getDefaultBodyData() {
		PlaceableActorBodyData defaultBodyData = new PlaceableActorBodyData(this);
		defaultBodyData.setFilter(getDefaultFilterCategoryBits(), getDefaultFilterMaskBits());
		return defaultBodyData;
	}

	/**
	 * @return default body of PlaceableActor
	 */
	public Body getDefaultBody() {
		return defaultBody;
	}

	/**
	 * @return Rectangle shape for the number of tiles covered by this PlaceableActor on the arena
	 */
	protected static PolygonShape getTiledShape(int tilesX, int tilesY) {
		PolygonShape shape = new PolygonShape();

		// The four corners form a diamond for the isometric grid: bottomLeft sits half the span
		// along x, topLeft half the span up y.
		Vector2 bottomLeft = new Vector2(ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2), 0);
		Vector2 topLeft = new Vector2(0, ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesY / 2));
		// Both the x and y offsets here use tilesX, so the shape follows the footprint only when
		// tilesX equals tilesY.
		Vector2 topRight = new Vector2(topLeft.x + ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2), topLeft.y + ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesX / 2));
		Vector2 bottomRight = new Vector2(bottomLeft.x + ObjectGroup.getWorldCoords(TiledAsset.getTileWidth() * tilesX / 2), bottomLeft.y + ObjectGroup.getWorldCoords(TiledAsset.getTileHeight() * tilesX / 2));

		// revert y axis, keep x axis
		float boxHeight = topRight.y;
		bottomLeft.y = boxHeight - bottomLeft.y;
		topLeft.y = boxHeight - topLeft.y;
		topRight.y = boxHeight - topRight.y;
		bottomRight.y = boxHeight - bottomRight.y;

		shape.set(new Vector2[] { bottomLeft, topLeft, topRight, bottomRight });
		return shape;
	}

	/**
	 * @return The shape for the body of the plaeceable actor
	 */
	protected Shape getDefaultBodyShape() {
        // Only the blocking part of the footprint gets a shape, matching the shift applied in
        // getDefaultBodyTileBasedPosition.
        return getTiledShape(getTilesX() - getWalkTilesX(), getTilesY() - getWalkTilesY());
	}

	/**
	 * @return health of PlaceableActor
	 */
	public float getHealth() {
		return health;
	}

	/**
	 * Sets the health of PlaceableActor
	 *
	 * @param health The health to set PlaceableActor
	 */
	public void setHealth(float health) {
		// Values above fullHealth are clamped down; there is no lower bound, so negative health is
		// kept as given.
		this.health = health > getFullHealth() ? getFullHealth() : health;
	}

	/**
	 * Returns the closest tile around the target object
	 * @param target The object of interest
	 * @param searchRadius The rectangular radius which should be checked
	 * @return The closest tile around the target object
	 */
	public TileActor getClosestTile(PlaceableActor target, int searchRadius) {
		// The target must already have a base tile. Each corner falls back to the footprint edge
		// when the search radius runs off the map.
		TileActor bottom = target.getBasePrimaryTile().getNextTile(-searchRadius, -searchRadius);
		if (bottom == null) bottom = target.getBasePrimaryTile();
		float bottomDistance = squareDistanceFrom(bottom);
		TileActor top = target.getBasePrimaryTile().getNextTile(target.getTilesX() + searchRadius - 1, target.getTilesY() + searchRadius - 1);
		if (top == null) top = target.getBasePrimaryTile().getNextTile(target.getTilesX() - 1, target.getTilesY() - 1);
		float topDistance = squareDistanceFrom(top);
		// The nearer of the bottom and top corners is paired with the nearer of the left and right
		// corners, and the search runs along the edge between them.
		TileActor firstTile = topDistance < bottomDistance ? top : bottom;

		TileActor left = target.getBasePrimaryTile().getNextTile(-searchRadius, target.getTilesY() + searchRadius - 1);
		if (left == null) left = target.getBasePrimaryTile().getNextTile(0, target.getTilesY() - 1);
		float leftDistance = squareDistanceFrom(left);
		TileActor right = target.getBasePrimaryTile().getNextTile(target.getTilesX() + searchRadius - 1, -searchRadius);
		if (right == null) right = target.getBasePrimaryTile().getNextTile(target.getTilesX() - 1, 0);
		float rightDistance = squareDistanceFrom(right);
		TileActor secondTile = rightDistance < leftDistance ? right : left;

		// The boolean passed on each pairing depends on which edge of the search square the two
		// corners share.
		if (firstTile == top) {
			if (secondTile == left) return getClosestTile(left, top, true);
			else if (secondTile == right) return getClosestTile(right, top, false);
		}
		if (firstTile == bottom) {
			if (secondTile == left) return getClosestTile(bottom, left, false);
			else if (secondTile == right) return getClosestTile(bottom, right, true);
		}

		// should not reach here
		return target.getBasePrimaryTile();
	}

}
