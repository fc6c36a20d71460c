/*
 * Runs a combat unit on the tile map: it reads its weapon, range, walk speed and unit kind (air,
 * man or other ground unit) from the user asset's properties and rebuilds a CombatArm and two
 * physics bodies from them. The second, range body carries a CombatMap that isInRange consults,
 * and each act() frame drops a target that left that map, ticks the arm and, when idle, picks the
 * target with the highest damage per second. Player orders via attack() set selectedTarget and
 * walk the unit toward it until a reached tile puts it in range. An idle unit that can walk is
 * periodically sent a few tiles away and back by a reusable RandomWalkAction timer. A selection
 * circle and, for air units, a translucent shadow are repositioned whenever setX/setY move the
 * actor, and the circles live in two static groups shared by every unit.
 */
package com.draviria.animaltown.combat.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.draviria.acore.EventLogger;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.box2d.EllipseShape;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.groups.ObjectGroup;
import com.draviria.acore.sound.SoundName;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.arms.Box2DCombatArm;
import com.draviria.animaltown.combat.arms.CombatArm;
import com.draviria.animaltown.combat.arms.ParticleEffectCombatArm;
import com.draviria.animaltown.combat.arms.SuicideArm;
import com.draviria.animaltown.combat.behaviour.AttackingCollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.CollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.CombatCollisionBehaviour;
import com.draviria.animaltown.combat.behaviour.DefensiveCollisionBehaviour;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class CombatActor extends ActionActor {
	public static final float DEFAULT_FIRE_INTERVAL = 2f;
	public static final int DEFAULT_BULLETS_PER_FIRE = 1;
	/**
	 * Pixel slack added on every side of the image in hit(), so taps just outside the sprite still
	 * select the unit; while it is non-zero, per-pixel transparency checks are also skipped.
	 */
	private static final int HIT_MARGIN = 20;

	/**
	 * Air units are drawn this many tile heights above the ground: getPosition adds the elevation
	 * and getDefaultBodyActorBasedPosition subtracts it again, so the physics bodies stay at
	 * ground level.
	 */
	private static final int AIR_UNIT_ELEVATION_TILE_COUNT = 4;
	/**
	 * A ground unit's random walk scans up to the max span of tiles in one direction; an
	 * unwalkable tile within the min span cancels the walk, while one further out ends the walk on
	 * the last walkable tile.
	 */
	private static final int RANDOM_WALK_MIN_TILE_SPAN = 3;
	private static final int RANDOM_WALK_MAX_TILE_SPAN = 5;
	/**
	 * Base delays for the idle timer; startRandomWalk(delay) adds a random extra below delay/2, so
	 * 4 gives 4 or 5 seconds and 20 gives 20 to 29 seconds.
	 */
	private static final float RANDOM_WALK_PAUSE_DURATION = 4f;
	private static final float RANDOM_WALK_LONG_PAUSE_DURATION = 20f;
	
	/**
	 * Static and shared by every unit: air units' circles go in one group and all other units'
	 * circles in the other, and each group draws at most once per frame however many units call
	 * it.
	 */
	private static SelectionActorGroup airUnitsSelectionActorGroup = new SelectionActorGroup("air units");
	private static SelectionActorGroup otherUnitsSelectionActorGroup = new SelectionActorGroup("other units");
	
	protected static Random random = new Random();
	protected static List<MyTileActor> freeTiles = new ArrayList<MyTileActor>();
	
	protected CombatArm combatArm;

	private Action fadingColorAction;
    private SoundName combatArmSound;
	/**
	 * Target currently fired on; it is only changed through setCurrentTarget so every
	 * onBeginAttack on a target is paired with an onEndAttack.
	 */
	private MyPlaceableActor currentTarget;
	/**
	 * Second dynamic body: an ellipse grown by range on each side and kept offset from the default
	 * body, so its contacts describe what is within firing reach.
	 */
	protected Body rangeBody;
	/**
	 * Firing range in tiles; resetCombatArm reloads it from the RANGE property, falling back to 2.
	 */
	protected float range = 2;
	protected boolean isAirUnit = false;
	protected boolean isManUnit = false;
	protected boolean isProjectile = false;
    private float fireInterval = DEFAULT_FIRE_INTERVAL;
	private TextureAssetImage shadowActor;  
	/**
	 * Target picked by the player through attack(); it persists while the unit walks and is
	 * cleared once it is in range or destroyed, and while it is set selectNextTarget picks nothing
	 * by itself.
	 */
	protected MyPlaceableActor selectedTarget = null;
	/**
	 * Default step appended after the rotate action in setTarget, so firing starts only once the
	 * unit faces its target.
	 */
	private Action completionListener = new Action() {
	public boolean act(float delta) {
	startFiringOnCurrentTarget();
			return true;
		}
	};
	
	/**
	 * Per-angle selection-circle offsets parsed from the SELECTION_OFFSET state property; null
	 * makes setX/setY fall back to offsets computed from image sizes.
	 */
	private SelectionOffsetData[] selectionOffsetData = null;
	private int defaultSelectionOffsetX = 0;
	private int defaultSelectionOffsetY = 0;

	private RandomWalkAction randomWalkAction = new RandomWalkAction(this);
	protected boolean isRandomWalk = false;
	/**
	 * Tile the unit stood on when a random walk began; checkRandomWalk walks back to it on arrival
	 * and then clears it, so null means the return leg is done.
	 */
	private MyTileActor randomWalkReturnTile = null;
	/**
	 * Remembered so the next random walk does not pick LEFT or TOP twice in a row.
	 */
	private RelativePosition lastWalkDirection = null;
	private PooledParticleEffect explosionEffect;
	private PooledParticleEffect firingEffect;
	private GameAssetManager.TextureAsset completeDamageAsset;
	/**
	 * Cache of bonus damage per target Asset, including the boss override, so properties and game
	 * parameters are read only once per asset.
	 */
	private Map<Asset, Float> bonusDamageMap = new HashMap<Asset, Float>();
	
	private CombatMap rangeMap;
	
	protected SelectionActor selectionActor;
	
	public CombatActor(String name, AssetState state, MyTileActor baseTile, final boolean isFlipped) {
		// Both image assets start as the loading asset; the real frames replace them once they
		// load.
		super(name, state, getLoadingAsset(), getLoadingAsset(), baseTile, isFlipped);

		checkViewport = Config.isBaseMode();
		setTouchable(Touchable.enabled);

		// The trainingcenter property decides the unit kind: containing the air center marks an
		// air unit, otherwise being exactly the man center marks a man unit; only air units move
		// in straight lines.
		if (state.getAsset().hasProperty("trainingcenter")) {
			isAirUnit = state.getAsset().getProperty("trainingcenter").contains(Config.AIR_UNITS_TRAINING_CENTER);
			if (!isAirUnit) {
				isManUnit = state.getAsset().getProperty("trainingcenter").equals(Config.MAN_UNITS_TRAINING_CENTER);
			}
			moveInStraightLine = isAirUnit;
		}
		if (isAirUnit) {
			// Air units bob forever by 5 to 14 pixels, one second each way, with a random starting
			// direction so neighbouring units are out of step.
			final int hoverDistanceY = random.nextInt(10) + 5;
			if (Utility.nextRandomBoolean()) {
				addAction(Actions.forever(Actions.sequence(Actions.moveBy(0f, - hoverDistanceY, 1), Actions.moveBy(0f, hoverDistanceY, 1))));
			} else {
				addAction(Actions.forever(Actions.sequence(Actions.moveBy(0f, hoverDistanceY, 1), Actions.moveBy(0f, -hoverDistanceY, 1))));
			}
		}
		this.selectionActor = new SelectionActor(this);
		// Base mode gives the unit attacking collision rules, any other mode defensive ones; the
		// range and bullet filters below come from this object.
		collisionBehaviour = Config.isBaseMode() ? new AttackingCollisionBehaviour(this) : new DefensiveCollisionBehaviour(this);
	}
	
	@Override
	public void setHidden(boolean isHidden) {
		super.setHidden(isHidden);
		this.selectionActor.setHidden(isHidden);
		if (getShadowActor() != null) {
			getShadowActor().setHidden(isHidden);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// A unit still sitting in a training or research center stays invisible whatever is
		// requested, and its shadow gets the same visibility.
		final boolean isVisible = visible &&
				userAsset.getProperty("trainingcenter") == null
				&& userAsset.getProperty("researchcenter") == null;
		super.setVisible(isVisible);
		if (getShadowActor() != null) {
			shadowActor.setVisible(isVisible);
		}
	}

	protected Vector2 getBottomCenter() {
		return getCenter(); 
	}

	@Override
	public void add() {
		if (isAirUnit) {
			// Air units go into the stage's afterObjectGroup instead of the parent that
			// super.add() would use.
			KiwiGame.gameStage.afterObjectGroup.addActor(this); 
		} else {
			super.add();
		}
	}
	
	public static boolean onTileTap(final float x, final float y, final MyTileActor tile) {
		// In enemy mode with the SELECTION combat mode taps are ignored; otherwise the defensive
		// handler goes first and the attacking handler runs only when the defensive one returns
		// false.
		return Config.isEnemyMode() && Config.currentCombatMode == Config.CombatMode.SELECTION ? false : 
			!DefensiveCombatActor.onTileTap(x, y, tile) ? AttackingCombatActor.onTileTap(x, y, tile) : true;
	}
	
	public void afterPlace() {
		super.afterPlace();
		// Rebuilding the arm first sets range and bodies before the unit is jittered off the tile
		// centre and the idle timer starts.
		resetCombatArm();
		this.distributeActorRandomlyOnTile();
		if (Config.isEnemyMode()) {
			if (canWalk()) {
				// In enemy mode each walk-frame asset and the damage asset get an isLoaded call
				// whose result is discarded, so only the call's side effects matter here.
				for (int assetAngleIndex = 0, framAngles[] = getFrameAngles(); assetAngleIndex < framAngles.length; assetAngleIndex++) {
					final SpriteAsset asset = getAsset(framAngles[assetAngleIndex]);
					if (asset != null) {
						asset.isLoaded();
					}
				}
			}
			if (getCompleteDamageAsset() != null) {
				getCompleteDamageAsset().isLoaded();
			}
		}
		if (canRandomWalk()) {
			startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
		}
		setSelectionOffsets();
	}
	
	@Override
	protected SpriteAsset getAsset(final int assetAngleIndex) {
		final SpriteAsset asset = super.getAsset(assetAngleIndex);
		// In base mode a walking unit's real frames are marked as not disposable; resetWalkAssets
		// marks them disposable again before the walk assets are dropped.
		if (Config.isBaseMode() && asset != getDefaultLoadingAsset() && canWalk()) {
			asset.setAsInDisposableAsset();
		}
		return asset;
	}

	@Override
	protected void resetWalkAssets() {
		for (final IntMap.Values<SpriteAsset> allAssets = walkAssetMap.values(); allAssets.hasNext;) {
			allAssets.next().setAsDisposableAsset();
		}
		super.resetWalkAssets();
	}
	
	@Override
	public void completeStateTransition() {
		super.completeStateTransition();
		if (canRandomWalk()) {
			startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
		}
	}

	public void distributeActorRandomlyOnTile() {
		// Shifts the unit by up to a quarter tile on each axis, in a random direction: with a
		// 64-pixel tile, nextInt(64) * 0.25 gives 0 to 15.75 pixels, so units on one tile do not
		// overlap exactly.
		if (random.nextBoolean()) {
			setX((float) (getX() + random.nextInt(TiledAsset.getTileWidth()) * 0.25));
		} else {
			setX((float) (getX() - random.nextInt(TiledAsset.getTileWidth()) * 0.25));
		}
		if (random.nextBoolean()) {
			setY((float) (getY() + random.nextInt(TiledAsset.getTileHeight()) * 0.25));
		} else {
			setY((float) (getY() - random.nextInt(TiledAsset.getTileHeight()) * 0.25));
		}
	}

	private PooledParticleEffect getExplosionEffect() {
		if (explosionEffect == null) {
			// Created lazily from the state's explosion property and null when it has none;
			// projectile arms get no firing effect, so for them the gunfire sound plays when the
			// explosion starts.
			final String explosionType = userAsset.getStateProperty("explosion");
			if (explosionType != null) {
				explosionEffect = PooledParticleEffect.get(
						Config.ASSET_FOLDER_COMBAT_EXPLOSIONS + explosionType, 
						Config.ASSET_FOLDER_COMBAT_DEFAULT_PARTICLES, isProjectile ? new PooledParticleEffect.IPooledParticleEffectListener() {
					
							@Override
							public void onEffectStart() {
								SharedConfig.soundManager.play(getCombatArmSound());
							}
							
							@Override
							public void onEffectEnd() {
							}
						} : null);
			}
		}
		return explosionEffect;
	}

	private PooledParticleEffect getFiringEffect() {
		// Always created on first use, with the bullet type falling back to "default"; the gunfire
		// sound plays each time the effect starts.
		if (firingEffect == null) {
			String bulletType = userAsset.getStateProperty("bullet");
			if (bulletType == null) {
				bulletType = "default";
			}
			firingEffect = PooledParticleEffect.get(Config.ASSET_FOLDER_COMBAT_BULLET_EFFECT, 
					Config.ASSET_FOLDER_COMBAT_PARTICLES + bulletType, 
					new PooledParticleEffect.IPooledParticleEffectListener() {

				@Override
				public void onEffectStart() {
					SharedConfig.soundManager.play(getCombatArmSound());					
				}

				@Override
				public void onEffectEnd() {
				}
			});
		}
		return firingEffect;
	}
	
	@Override
	protected void setStateAsset(final AssetState state) {
		// A fully damaged unit shows a blood splat (man units) or a crater instead of its state
		// image.
		if (isDamaged()) {
			setAsset(getCompleteDamageAsset());
		} else {
			super.setStateAsset(state);
		}
	}
	
	private GameAssetManager.TextureAsset getCompleteDamageAsset() {
		if (this.completeDamageAsset == null) {
			if (isManUnit) {
				this.completeDamageAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/bloodsplat_small.png", false);
			} else {
				this.completeDamageAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT + "/crater_small.png", false);
			}
		}
		return completeDamageAsset;
	}

	protected void resetCombatArm() {
		// Range and walk speed are read for every unit, but the arm is only rebuilt for units that
		// are bodies, that is non-meta assets in their last state.
		range = UserAssetPropertyName.RANGE.get(userAsset, 2);
		walkSpeed = userAsset.getStateFloatProperty("walkspeed", 100);
		if (isBody()) {
			// In base mode the cached effects are finished before the new arm is built; the same
			// cached instances are then handed to that arm.
			if (Config.isBaseMode()) {
				PooledParticleEffect explosionEffect = getExplosionEffect();
				if (explosionEffect != null) {
					explosionEffect.onComplete();
				}
				PooledParticleEffect firingEffect = getFiringEffect();
				if (firingEffect != null) {
					firingEffect.onComplete();
				}
			}
			final float dpb = UserAssetPropertyName.DPB.get(userAsset, 1);
			final int bulletsPerFire = userAsset.getStateIntProperty("bulletsperfire", DEFAULT_BULLETS_PER_FIRE);
			fireInterval = userAsset.getStateFloatProperty("fireinterval", DEFAULT_FIRE_INTERVAL);
			final float bulletSpeed = userAsset.getStateFloatProperty("bulletspeed", 1000f);
			isProjectile = userAsset.getAsset().hasProperty("bulletgravity");
			
			String bulletType = userAsset.getStateProperty("bullet");
			if (bulletType == null) {
				bulletType = "default";
			}
			GameAssetManager.TextureAsset bulletAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_COMBAT_PARTICLES + bulletType + "/default.png", false);
			// The result of isLoaded is discarded; the call is made for its side effects before
			// the arm uses the texture.
			bulletAsset.isLoaded();
			
			String armTypeVal = userAsset.getAsset().getProperty("armtype");
			// A SUICIDE arm type gets a SuicideArm; otherwise a bulletgravity property means Box2D
			// projectiles that start at the unit's elevation, and its absence means a particle arm
			// that also gets the firing effect.
			CombatArm.CombatArmType armType = CombatArm.CombatArmType.getType(armTypeVal);
			switch (armType) {
			case SUICIDE:
				combatArm = new SuicideArm(this, bulletsPerFire, dpb, bulletSpeed, fireInterval, getExplosionEffect(), bulletAsset);
				break;
			default:
				if (isProjectile) {
					final int gravity = (int) userAsset.getAsset().getFloatProperty("bulletgravity", 0);
					combatArm = new Box2DCombatArm(this, bulletsPerFire, fireInterval, dpb, bulletSpeed, getExplosionEffect(), 
							KiwiGame.gameStage.objectsGroup.world, gravity, bulletAsset, getElevationFromGround());
				} else {
					combatArm = new ParticleEffectCombatArm(this, bulletsPerFire, fireInterval, dpb, bulletSpeed, getExplosionEffect(), getFiringEffect(), bulletAsset);
				}
				break;
			}
			final float splashDamageRadius = userAsset.getStateFloatProperty("sdradius", 0);
			final float splashDamageDpbReductionRate = userAsset.getStateFloatProperty("sddrpp", 0);
			final float splashDamageTotalDpb = userAsset.getStateFloatProperty("sdtotaldpb", 0);
			// Splash damage is enabled only for a positive radius, so a missing sdradius property
			// leaves it off.
			if (splashDamageRadius > 0) {
				combatArm.enableSplashDamage(splashDamageTotalDpb, splashDamageRadius, splashDamageDpbReductionRate);
			}
			combatArm.setRandomExplosion(true);
			// Rebuilding the bodies lets initBodies size the range ellipse from the range just
			// read and create a fresh range map.
			resetInWorld(KiwiGame.gameStage.objectsGroup.world);
		}
	}
	
	public CombatArm getCombatArm() {
		return combatArm;
	}
	
	@Override
	protected void afterStateTransition(final AssetState prevState, final AssetState currentState) {
		super.afterStateTransition(prevState, currentState);
		resetCombatArm();
		setSelectionOffsets();
	}
	
	@Override
	protected void afterResearchLevelUp() {
		super.afterResearchLevelUp();
		// The state's activity duration is in seconds and is stored here in milliseconds.
		setCurrentStateTransitionDuration(userAsset.getStateActivityDuration() * 1000L);
		resetCombatArm();
	}
	
	@Override
	public void pause() {
		if (!userAsset.isMetaAsset()) {
			super.pause();
			if (SharedConfig.IS_WORLD_ENABLED) {
				moveBodies();
				// When the unit is firing and shares its tile with other action actors, it is
				// nudged to spread out: a man unit on a 32-pixel tile uses i = 16, giving x in
				// [-8, 7] and y in [-4, 3] over 0.2 seconds.
				if (hasCurrentTarget() && getBasePrimaryTile().getActionActorsList().size > 1) {
					int i;
					if (isManUnit) {
						i = TiledAsset.getTileHeight() / 2;
					} else {
						i = TiledAsset.getTileHeight();
					}
					addAction(Actions.moveBy(random.nextInt(i) - i/2, random.nextInt(i/2) - i/4, 0.2f));
				}
			}
			if (shadowActor != null) {
				shadowActor.pause();
			}
		}
	}
	
	@Override
	public void onEndAttack() {
		stopFiring();
		getRangeMap().clear();
	}

	protected boolean isObstruction(MyPlaceableActor target) {
		return target.userAsset.getAsset().getAssetCategory().equals(Config.AssetCategoryName.WALL);
	}

	protected void setTargetAndStartFiring(MyPlaceableActor target) {
		// If checkObstruction reports a different actor in the way, that actor is targeted
		// instead; in this class it returns null, so the target itself is used.
		MyPlaceableActor obstruction = checkObstruction(target);
		setTarget(obstruction != null && !obstruction.equals(target) ? obstruction : target);
	}
	
	protected void setTarget(MyPlaceableActor target) {
		this.setTarget(target, null);
	}

	protected void setTarget(MyPlaceableActor target, Action completionListener) {
		EventLogger.WORLD.debug("Setting target for ", getName());
		EventLogger.WORLD.debug("Setting target as : ", target.getName());
		// setCurrentTarget returns the angle the arm needs; when no rotate action results, firing
		// starts at once, otherwise the listener (the default one unless given) fires after
		// rotating.
		final float angle = setCurrentTarget(target);
		final Action rotateAction = ActionActor.FrameRotateTo.getAction(this, angle, getFullRotationTimeInSeconds());
		if (completionListener == null) {
			completionListener = this.completionListener;
		}
		if (rotateAction != null) {
			addAction(Actions.sequence(rotateAction, completionListener));
		} else {
			startFiringOnCurrentTarget();
		}
	}
	
	protected float setCurrentTarget(MyPlaceableActor target) {
		// Ends the attack on the old target before beginning it on the new one; clearing with null
		// returns angle 0 and leaves the arm untouched.
		if (currentTarget != null) {
			currentTarget.onEndAttack(this);
		}
		currentTarget = target;
		if (currentTarget != null) {
			currentTarget.onBeginAttack(this);
			getRangeMap().setCurrentTarget(currentTarget);
			return this.combatArm.setTarget(currentTarget);
		}
		return 0;
	}

	protected MyPlaceableActor getCurrentTarget() {
		return currentTarget;
	}

	protected boolean hasCurrentTarget() {
		return getCurrentTarget() != null;
	}

	private void startFiringOnCurrentTarget() {
		if (hasCurrentTarget()) {
			EventLogger.WORLD.debug("Started firing : ", getName());
			combatArm.startFiring();
			onStartFiring(getCurrentTarget());
		}
	}

	public void onCompleteDamage(MyPlaceableActor target) {
		// Called when a target is destroyed; the target leaves the range map, and only if it was
		// the current target does the unit stop and pick another.
		getRangeMap().remove(target);
		if (getCurrentTarget() == target) {
			stopFiring();
			selectNextTarget();
		}
	}
	
	public void onTargetMove(MyPlaceableActor target) {
		if (getCurrentTarget() == target) {
			// Re-aims the arm at the moving target, turns the unit by the returned angle and
			// resets the arm's firing state.
			final float targetAngleInDegrees = combatArm.setTarget(target);
			this.rotateBy(targetAngleInDegrees);
			combatArm.reset();
		}
	}
	
	protected void selectNextTarget() {
		// The checks run in order: a damaged unit or empty range map stops early, a selected
		// target now in range is fired on instead, and a walking unit or one with a pending
		// selection picks nothing; otherwise the highest-DPS target is tried with the priority
		// check.
		if (!isDamaged() && getRangeMap().size > 0 && !checkAndStartFiringOnSelectedTarget() && !isWalking() && selectedTarget == null) {
			MyPlaceableActor nextClosestTarget = (MyPlaceableActor) getNextMaxDpsTarget(getRangeMap());
			if (nextClosestTarget != null && nextClosestTarget != selectedTarget) {
				checkAndStartFiring(nextClosestTarget, true);
			}
		}
	}

	public void stopFiring() {
		// Clearing the current target calls onEndAttack on it, so stopping also releases the
		// target's attack bookkeeping.
		if (getCurrentTarget() != null) {
			setCurrentTarget(null);
		}
		if (combatArm != null) {
			EventLogger.WORLD.debug("Stopping firing : ", getName());
			combatArm.stopFiring();
		}
	}
	
	protected MyPlaceableActor checkObstruction(MyPlaceableActor target) {
		return null;
	}
	
	@Override
	public void setDefaultLevel() {
		userAsset.setLevel(ResearchCenter.getUpdatedLevelAfterResearch(userAsset.getAsset()));
	}
	
	protected void attack(final MyPlaceableActor target) {
		// Only acts on a new target that this unit may hit; a target it already fires on is
		// ignored.
		if (target != null && canAttack(target) && canAttack()) {
			if (getCurrentTarget() != target) {
				selectedTarget = target;
				stopFiring();
				if (!checkAndStartFiringOnSelectedTarget()) {
					TileActor closestTile = target.getBasePrimaryTile();
					if (!isAirUnit) {
						// Ground units aim for a random tile near the target within range minus
						// one: with range 3, walkRange is 2, the closest tile sits 1 away and each
						// axis shifts by nextInt(4) - 2, i.e. -2 to 1, if that tile is free; with
						// range 1 there is no shift.
						final int walkRange = (int) range - 1;
						closestTile = getClosestTile(target, walkRange > 0 ? 1 : 0);
						if (closestTile != null && walkRange > 0) {
							final TileActor randomTile = closestTile.getNextTile(random.nextInt(walkRange * 2) - walkRange, random.nextInt(walkRange * 2) - walkRange);
							if (randomTile != null && randomTile.isAvailable()) {
								closestTile = randomTile;
							}
						}
					}
					// Air units keep the target's own base tile as their destination.
					walkToTarget(closestTile);
				}
			}
		}
	}
	
	@Override
	protected void startWalk(final TileActor sourceTile, final TileActor destinationTile) {
		super.startWalk(sourceTile, destinationTile);
		// The arm is told a walk started so it can react to the unit moving.
		combatArm.onStartWalk();
	}
	
	@Override
	protected int[] getFrameAngles() {
		return isManUnit ? NON_CONTINUOUS_FRAME_ANGLES : CONTINUOUS_FRAME_ANGLES;
	}
	
	protected boolean isValidNextTarget(MyPlaceableActor target) {
		// A valid automatic target is alive, a body, attackable and not a hidden static defensive
		// unit.
		return target != null && !target.isDamaged() && target.isBody() && target.canAttack() && 
				!(target instanceof DefensiveHiddenStaticCombatActor);
	}
	
	/**
	 * Scans the map in its iteration order; before any CombatActor is seen, other targets compete
	 * by DPS above 0, and the first CombatActor found replaces that pick and sets the baseline,
	 * after which only CombatActors compete. E.g. a building at DPS 5, then units at DPS 2 and 3,
	 * yields the unit at 3.
	 */
	protected PlaceableActor getNextMaxDpsTarget(CombatMap targetMap) {
		PlaceableActor nextTarget = null;
		if (combatArm == null) {
			return null;
		}
		float maxDps = 0f;
		// Once a combat actor is found in range, only combat actors are considered
		boolean isCombatActorInRange = false;
		for (ObjectMap.Keys<PlaceableActor> itr = targetMap.keys(); itr.hasNext;) {
			final PlaceableActor target = itr.next();
			if (isValidNextTarget((MyPlaceableActor) target)) {
				if (!isCombatActorInRange || (target instanceof CombatActor)) {
					if (!isCombatActorInRange) {
						isCombatActorInRange = target instanceof CombatActor;
						if (isCombatActorInRange) {
							nextTarget = target;
							if (combatArm == null) {
								System.out.println(this);
								continue;
							}
							maxDps = combatArm.getDps((MyPlaceableActor) target);
							continue;
						}
					}
					final float tmpDps = combatArm.getDps((MyPlaceableActor) target);
					if (tmpDps > maxDps) {
						nextTarget = target;
						maxDps = tmpDps;
					}
				}
			}
		}
		return nextTarget;
	}
	
	protected PlaceableActor getNextClosestTarget(CombatMap targetMap) {
		PlaceableActor nextTarget = null;
		float minDistance = 0;
		for (ObjectMap.Keys<PlaceableActor> itr = targetMap.keys(); itr.hasNext;) {
			final PlaceableActor target = itr.next();
			// Skips destroyed targets, hidden static defenders, targets that cannot be attacked
			// and any on which the arm would do no damage; the nearest remaining target wins, and
			// ties keep the first one seen.
			if (!target.isDamaged() && !(target instanceof DefensiveHiddenStaticCombatActor)  && 
					(!(target instanceof MyPlaceableActor) || ((MyPlaceableActor) target).canAttack()) &&
					!(combatArm.getDps((MyPlaceableActor) target) <= 0)) {
				if (nextTarget == null) {
					nextTarget = target;
					minDistance = combatArm.distanceFromTarget(nextTarget);
				} else {
					float currentDistance = combatArm.distanceFromTarget(target);
					if (currentDistance < minDistance) {
						nextTarget = target;
						minDistance = currentDistance;
					}
				}
			}
		}
		return nextTarget;
	}

	@Override
	protected void onNextTileReached() {
		super.onNextTileReached();
		// Each tile reached during a walk checks whether the selected target is now in range, so
		// the unit stops and fires as soon as it can.
		checkAndStartFiringOnSelectedTarget();
	}

	/**
	 * Returns true only when firing started; a destroyed selection is forgotten and removed from
	 * the map, an in-range one is fired on without the priority check, and otherwise the selection
	 * is kept for the next tile.
	 */
	private boolean checkAndStartFiringOnSelectedTarget() {
		boolean status = false;
		if (selectedTarget != null) {
			if (selectedTarget.isDamaged()) {
				stopWalking();
				getRangeMap().remove(selectedTarget);
				selectedTarget = null;
			} else if (isInRange(selectedTarget)) {
				stopWalking();
				status = checkAndStartFiring(selectedTarget, false);
				selectedTarget = null;
			}
		}
		return status;
	}

	@Override
	public boolean walkToTarget(final TileActor tileActor, final boolean isStraightLinePath) {
		// Any explicit walk clears the random-walk flag; the random-walk code sets it again after
		// a successful call, and a successful walk stops firing.
		isRandomWalk = false;
		if (super.walkToTarget(tileActor, isStraightLinePath)) {
			stopFiring();
			return true;
		} 
		return false;
	}

	@Override
	public boolean isBody() {
		return !userAsset.isMetaAsset() && userAsset.getState().isLastState();
	}

	@Override
	public BodyDef.BodyType getBodyType() {
		return BodyDef.BodyType.DynamicBody;
	}

	@Override
	public void resume() {
		// Units inside a research center stay paused.
		if (!userAsset.hasProperty("researchcenter")) {
			if (shadowActor != null) {
				shadowActor.resume();
			}
			super.resume();
		}
	}
	
	public short getBulletFilterCategoryBits() {
		// The cast requires collisionBehaviour to be a CombatCollisionBehaviour, which holds the
		// bullet filter bits.
		return ((CombatCollisionBehaviour)collisionBehaviour).getBulletFilterCategoryBits();
	}
	
	public short getBulletFilterMaskBits() {
		return ((CombatCollisionBehaviour)collisionBehaviour).getBulletFilterMaskBits();
	}
	
	public int getElevationFromGround() {
		// For example, with a 32-pixel tile height an air unit floats 128 pixels up.
		return this.isAirUnit ? TiledAsset.getTileHeight() * AIR_UNIT_ELEVATION_TILE_COUNT : 0;
	}

	@Override
	protected Vector2 getPosition(TileActor tile, Vector2 position) {
		super.getPosition(tile, position);
		position.y += getElevationFromGround();
		return position;
	}
	
	public void setX(float x) {
		super.setX(x);
		if (selectionActor != null) {
			if (selectionOffsetData != null) {
				int offsetX = defaultSelectionOffsetX;
				for (int i = 0; i < selectionOffsetData.length; i++) {
					// The first offset range whose open interval (lower, upper) contains the
					// current rotation wins; a rotation matching none uses the default offset.
					if (currentRotation < selectionOffsetData[i].upperAngle && currentRotation > selectionOffsetData[i].lowerAngle) {
						offsetX = selectionOffsetData[i].offsetX;
						break;
					}
				}
				selectionActor.setX(getX() + offsetX);
			} else if (isManUnit) {
				// Man units without offset data: facing within 5 degrees of 90 or 270 centres the
				// circle, facing between 90 and 270 puts it an eighth tile inside the image's
				// right edge, and any other facing an eighth tile inside its left edge.
				if ((85 < currentRotation && currentRotation < 95 ) || (265 < currentRotation && currentRotation < 275)) {
					selectionActor.setX(getCenter().x - selectionActor.getImageWidth() * selectionActor.getScaleX() / 2);
				} else if (currentRotation > 90 && currentRotation < 270) {
					selectionActor.setX(getX() + getImageX() + getImageWidth() - selectionActor.getImageWidth() * selectionActor.getScaleX() / 2 - TiledAsset.getTileWidth() / 8);
				} else {
					selectionActor.setX(getX() + getImageX() - selectionActor.getImageWidth() * selectionActor.getScaleX() / 2 + TiledAsset.getTileWidth() / 8);
				}
			} else {
				selectionActor.setX(getCenter().x - selectionActor.getImageWidth() * selectionActor.getScaleX() / 2);
			}
			if (shadowActor != null) {
				// The shadow is centred horizontally on the actor's centre regardless of offsets.
				shadowActor.setX(getCenter().x - shadowActor.getImageWidth() / 2);
			}
		}
	}

	// Format: "lower,upper,offsetX,offsetY:...:defaultOffsetX,defaultOffsetY"
	private void setSelectionOffsets() {
		// Any parse failure, such as a missing field or a bad number, discards all ranges so
		// setX/setY fall back to computed offsets.
		try {
			final String offset = userAsset.getStateProperty(Config.SELECTION_OFFSET);
			if (offset != null) {
				// For "10,80,5,-3:0,2" the single range (10, 80) gets offsets 5 and -3 and the
				// default is 0, 2; in high resolution every offset is multiplied by
				// UI_SCALE_FACTOR and truncated back to an int.
				final String[] offsetStrs = offset.split(":");
				selectionOffsetData = new SelectionOffsetData[offsetStrs.length - 1];
				for (int i = 0; i < offsetStrs.length - 1; i++) {
					final String[] offsetData = offsetStrs[i].split(",");
					SelectionOffsetData data = new SelectionOffsetData();
					data.lowerAngle = Integer.parseInt(offsetData[0]);
					data.upperAngle = Integer.parseInt(offsetData[1]);
					data.offsetX = Integer.parseInt(offsetData[2]);
					data.offsetY = Integer.parseInt(offsetData[3]);
					if (Config.HIGH_RESOLUTION) {
						data.offsetX *= Config.UI_SCALE_FACTOR;
						data.offsetY *= Config.UI_SCALE_FACTOR;
					}
					selectionOffsetData[i] = data;
				}
				final String[] offsetData = offsetStrs[offsetStrs.length - 1].split(",");
				defaultSelectionOffsetX = Integer.parseInt(offsetData[0]);
				defaultSelectionOffsetY = Integer.parseInt(offsetData[1]);
				if (Config.HIGH_RESOLUTION) {
					defaultSelectionOffsetX *= Config.UI_SCALE_FACTOR;
					defaultSelectionOffsetY *= Config.UI_SCALE_FACTOR;
				}
			}
		} catch (Exception e) {
			selectionOffsetData = null;
		}
	}
	
	public void setY(float y) {
		super.setY(y);
		if (selectionActor != null) {
			if (selectionOffsetData != null) {
				int offsetY = defaultSelectionOffsetY;
				for (int i = 0; i < selectionOffsetData.length; i++) {
					if (currentRotation < selectionOffsetData[i].upperAngle && currentRotation > selectionOffsetData[i].lowerAngle) {
						offsetY = selectionOffsetData[i].offsetY;
						break;
					}
				}
				selectionActor.setY(getY() + offsetY);
			} else {
				// Without offset data, a man unit's circle sits with its top at the unit's centre,
				// while other units' circles are centred on it, scaled by the circle's Y scale.
				selectionActor.setY(getCenter().y - (isManUnit ? selectionActor.getImageHeight() : selectionActor.getImageHeight()/2) * selectionActor.getScaleY());
			}
			if (shadowActor != null) {
				shadowActor.setY(getCenter().y - shadowActor.getImageHeight() / 2);
			}
		}
	}
	
	protected void moveBodies() {
		if (Config.IS_WORLD_ENABLED && isBody()) {
			// Both bodies are first synced to the actor's position, then pushed by the current
			// velocity; a zero velocity also sets their linear velocity to zero so they stop
			// instead of drifting.
			resetActorBasedBodyPosition();
			getDefaultBody().applyLinearImpulse(currentVelocity, getDefaultBody().getWorldCenter(), true);
			rangeBody.applyLinearImpulse(currentVelocity, rangeBody.getWorldCenter(), true);
			if (currentVelocity.len2() == 0) {
				getDefaultBody().setLinearVelocity(currentVelocity);
				rangeBody.setLinearVelocity(currentVelocity);
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (selectionActor != null) {
			// The shared selection group draws first so circles sit under the units; its
			// once-per-frame flag keeps later calls from drawing it again.
			selectionActor.getParent().draw(batch, parentAlpha);
		}
		super.draw(batch, parentAlpha);
		// The arm draws after the unit, so its bullets appear on top.
		if (combatArm != null) {
			combatArm.draw(batch);
		}
	}
	
	@Override
	protected boolean changeWalkFrame(final int frameIndex, final boolean shouldFlip) {
		super.changeWalkFrame(frameIndex, shouldFlip);
		if (getShadowActor() != null) {
			// The shadow copies the new walk frame and matches the unit's flip state; the method
			// always returns false.
			shadowActor.setAsset(getAsset(getFrameAngles()[frameIndex]));
			if (shouldFlip && !shadowActor.isFlipped()) {
				shadowActor.flip();
			}
			if (!shouldFlip && shadowActor.isFlipped()) {
				shadowActor.flip();
			}
		}
		return false;
	}
	
	private TextureAssetImage getShadowActor() {
		// Created lazily and only for air units: a 20% opaque black copy of frame 0, untouchable,
		// added to the stage root and not to the unit's group.
		if (isAirUnit && shadowActor == null) {
			shadowActor = new TextureAssetImage(getAsset(0));
			shadowActor.setScaling(Scaling.none);
			shadowActor.setTouchable(Touchable.disabled);
			shadowActor.setVisible(isVisible());
			shadowActor.setColor(new Color(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, 0.2f));
			KiwiGame.gameStage.addActor(shadowActor);
		}
		return shadowActor;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (selectionActor != null) {
			// Acting the selection group re-arms its once-per-frame draw flag.
			selectionActor.getParent().act(delta);
		}
		if (currentVelocity.len() > 0 && SharedConfig.IS_WORLD_ENABLED) {
			moveBodies();
		}
		// A target that has left the range map is dropped before the arm ticks, and only then is a
		// new target picked.
		if (hasCurrentTarget() && !isInRange(getCurrentTarget())) {
			stopFiring();
		}
		if (combatArm != null) {
			combatArm.act(delta);
        }
		if (!hasCurrentTarget()) {
			selectNextTarget();
		}
	}
	
	@Override
	public boolean isTransitionAbleInEditmode() {
		// In base mode, state transitions stop while edit mode is active.
		return !Config.isBaseMode() || !KiwiGame.gameStage.isEditModeActive();
	}
	
	protected void startRandomWalk(final float delay) {
		if (canRandomWalk()) {
			// The single timer is reset so it can be re-added with a fresh random duration.
			this.randomWalkAction.reset();
			this.randomWalkAction.setDuration(random.nextInt((int) delay/2) + delay);
			addAction(randomWalkAction);
		}
	}
	
	@Override
	protected void onDestinationTileReached() {
		super.onDestinationTileReached();
		// Bodies are stopped along with the actor before deciding whether a random walk continues.
		currentVelocity.set(0, 0);
		if (SharedConfig.IS_WORLD_ENABLED) {
			getDefaultBody().setLinearVelocity(currentVelocity);
			rangeBody.setLinearVelocity(currentVelocity);
		}
		checkRandomWalk();
	}

	/**
	 * On the outward leg's arrival the unit walks back to the return tile, keeping the flag on
	 * since walkToTarget clears it; on the return arrival the short idle timer starts again; a
	 * failed return ends the random walk; arrivals from other walks start the long timer when
	 * allowed.
	 */
	private void checkRandomWalk() {
		if (isRandomWalk) {
			if (this.randomWalkReturnTile == null) {
				isRandomWalk = false;
				startRandomWalk(RANDOM_WALK_PAUSE_DURATION);
			} else if (walkToTarget(randomWalkReturnTile, true)) {
				isRandomWalk = true;
				this.randomWalkReturnTile = null;
			} else {
				isRandomWalk = false;
			}
		} else if (canRandomWalk()) {
			startRandomWalk(RANDOM_WALK_LONG_PAUSE_DURATION);
		}
	}
	
	@Override
	protected void onNextTileUnavailable() {
		super.onNextTileUnavailable();
		checkRandomWalk();
	}
	
	protected boolean canRandomWalk() {
		// Random walks need a walkable unit that is idle, without a target, with no forced guided
		// task, and an arm that permits it.
		return canWalk() && !isWalking() && !hasCurrentTarget() && !KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask() && getCombatArm().canRandomWalk();
	}
	
	@Override
	protected boolean canWalk() {
		// Units that are meta assets or not yet in their last state cannot walk.
		return super.canWalk() && !userAsset.isMetaAsset() && userAsset.getState().isLastState();
	}
	
	private void startRandomWalk() {
		// When Utility.nextRandomBoolean() returns true, no walk is started; otherwise LEFT, TOP
		// or BOTTOM is chosen, skipping LEFT or TOP if it was used last time.
		RelativePosition position = RelativePosition.RIGHT;
		if (!Utility.nextRandomBoolean()) {
			RelativePosition walkDirection = null;
			if (Utility.nextRandomBoolean() && lastWalkDirection != RelativePosition.LEFT) {
				walkDirection = RelativePosition.LEFT;
			} else if (Utility.nextRandomBoolean() && lastWalkDirection != RelativePosition.TOP) {
				walkDirection = RelativePosition.TOP;
			} else {
				walkDirection = RelativePosition.BOTTOM;
			}
			lastWalkDirection = walkDirection;
			TileActor targetTile = null;
			switch (walkDirection) {
			case RIGHT:
				if (!isAirUnit) {
					// Ground units step tile by tile: a missing tile aborts, an unwalkable tile at
					// span 1 to 3 aborts, and one at span 4 or 5 ends the walk on the last
					// walkable tile (3 or 4 away).
					for (int xSpan = 1; xSpan <= RANDOM_WALK_MAX_TILE_SPAN; xSpan++) {
						final TileActor nextTile = getBasePrimaryTile().getNextTile(xSpan, 0);
						if (nextTile == null) {
							return;
						} else if (!nextTile.isWalkable()) {
							if (xSpan <= RANDOM_WALK_MIN_TILE_SPAN) {
								return;
							} else {
								break;
							}
						}
						targetTile = nextTile;
					}
				} else {
					// Air units ignore walkability and jump straight to the tile 5 away, falling
					// back to 2 away when the map ends.
					targetTile = getBasePrimaryTile().getNextTile(RANDOM_WALK_MAX_TILE_SPAN, 0);
					if (targetTile == null) {
						targetTile = getBasePrimaryTile().getNextTile(RANDOM_WALK_MAX_TILE_SPAN - 3, 0);
						if (targetTile == null) {
							return;
						}
					}
				}
				break;
			case LEFT:
				if (!isAirUnit) {
					for (int xSpan = -1; xSpan >= -RANDOM_WALK_MAX_TILE_SPAN; xSpan--) {
						final TileActor nextTile = getBasePrimaryTile().getNextTile(xSpan, 0);
						if (nextTile == null) {
							return;
						} else if (!nextTile.isWalkable()) {
							if (xSpan >= -RANDOM_WALK_MIN_TILE_SPAN) {
								return;
							} else {
								break;
							}
						}
						targetTile = nextTile;
					}
				} else {
					targetTile = getBasePrimaryTile().getNextTile(-RANDOM_WALK_MAX_TILE_SPAN, 0);
					if (targetTile == null) {
						targetTile = getBasePrimaryTile().getNextTile(-RANDOM_WALK_MAX_TILE_SPAN + 3, 0);
						if (targetTile == null) {
							return;
						}
					}
				}
				break;
			case TOP:
				if (!isAirUnit) {
					for (int ySpan = 1; ySpan <= RANDOM_WALK_MAX_TILE_SPAN; ySpan++) {
						final TileActor nextTile = getBasePrimaryTile().getNextTile(0, ySpan);
						if (nextTile == null) {
							return;
						} else if (!nextTile.isWalkable()) {
							if (ySpan <= RANDOM_WALK_MIN_TILE_SPAN) {
								return;
							} else {
								break;
							}
						}
						targetTile = nextTile;
					}
				} else {
					targetTile = getBasePrimaryTile().getNextTile(0, RANDOM_WALK_MAX_TILE_SPAN);
					if (targetTile == null) {
						targetTile = getBasePrimaryTile().getNextTile(0, RANDOM_WALK_MAX_TILE_SPAN - 3);
						if (targetTile == null) {
							return;
						}
					}
				}
				break;
			case BOTTOM:
				if (!isAirUnit) {
					for (int ySpan = -1; ySpan >= -RANDOM_WALK_MAX_TILE_SPAN; ySpan--) {
						final TileActor nextTile = getBasePrimaryTile().getNextTile(0, ySpan);
						if (nextTile == null) {
							return;
						} else if (!nextTile.isWalkable()) {
							if (ySpan >= -RANDOM_WALK_MIN_TILE_SPAN) {
								return;
							} else {
								break;
							}
						}
						targetTile = nextTile;
					}
				} else {
					targetTile = getBasePrimaryTile().getNextTile(0, -RANDOM_WALK_MAX_TILE_SPAN);
					if (targetTile == null) {
						targetTile = getBasePrimaryTile().getNextTile(0, 3 - RANDOM_WALK_MAX_TILE_SPAN);
						if (targetTile == null) {
							return;
						}
					}
				}
				break;
			default:
				break;
			}
			
			// The starting tile is recorded as the return tile before the outward walk, so
			// checkRandomWalk can bring the unit back.
			this.randomWalkReturnTile = getBasePrimaryTile();
			if (walkToTarget(targetTile, true)) {
				isRandomWalk = true;
			}
		}
	}

	@Override
	public boolean isAnimationNonPausable() {
		return true;
	}

	@Override
	protected void removeBodies() {
		// The range body is removed, deactivated and activated together with the default bodies.
		super.removeBodies();
		removeBody(rangeBody);
	}
	
	@Override
	public void deactivateBodies() {
		super.deactivateBodies();
		rangeBody.setActive(false);
	}
	
	@Override
	public void activateBodies() {
		super.activateBodies();
		rangeBody.setActive(true);
	}
	
	@Override
	protected void onCompleteDamage() {
		// A destroyed unit stops firing and walking, drops all actions and its range map, then is
		// saved as dead or deleted on the server.
		super.onCompleteDamage();
		stopFiring();
		stopWalking();
		clearActions();
		getRangeMap().clear();
		deleteUserAssetAndRestoreSupply();
	}
	
	@Override
	protected void showDamage(float deltaDamage, boolean showExplosion) {
		super.showDamage(deltaDamage, showExplosion);
		// Once fully damaged, the circle can no longer be tapped or seen and the shadow is
		// removed.
		if (isDamaged()) {
			if (selectionActor != null) {
				selectionActor.setTouchable(Touchable.disabled);
				selectionActor.setVisible(false);
			}
			if (shadowActor != null) {
				shadowActor.remove();
				shadowActor = null;
			} 
		}
	}
	
	protected void deleteUserAssetAndRestoreSupply() {
		// Only server-backed assets are handled: they need a user id, a positive id and a pending
		// server update.
		if (userAsset.userId != null && userAsset.id > 0 && userAsset.needsServerUpdate()) {
			// With no forced guided task, NEW_DEAD_UNIT_IMPLEMENTATION set to 1 and the asset not
			// a user-owned powerup, only its properties are saved; otherwise its supply is
			// returned and it is deleted on the server with source LOST.
			if (!KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask() &&
					GameParameter.GameParam.NEW_DEAD_UNIT_IMPLEMENTATION.getIntValue(0) == 1 
					&& (!userAsset.isUserAsset() || !userAsset.getAsset().isPowerup())) {
				userAsset.saveProperties();
			} else {
				Map<DbResource.Resource, Integer> resourceDifference = User.getNewResourceDifferenceMap();
				userAsset.updateSupplyCount(resourceDifference, false);
				ServerApi.deleteAsset(userAsset, this, resourceDifference, BIEvents.DeleteSource.LOST);
			}
		}
	}
	
	protected boolean checkAndStartFiring(MyPlaceableActor target, boolean doPriorityCheck) {
		boolean status = false;
		if (!target.isDamaged() && isInRange(target)) {
			if (!hasCurrentTarget()) {
				setTargetAndStartFiring(target);
				status = true;
			} else if (!doPriorityCheck || getRangeMap().get(getCurrentTarget()).isLowerTo(target)) {
				setTargetAndStartFiring(target);
				status = true;
			}
		}
		return status;
	}
	
	public SoundName getCombatArmSound() {
		// Looked up each call until a sound is found, so a unit without a gunfiresound property
		// keeps returning null.
		if (combatArmSound == null) {
			final String name = getCombatArmSoundName();
			if (name != null) {
				combatArmSound = CombatSoundName.get(name);
			}
		}
		return combatArmSound;
	}

	public String getCombatArmSoundName() {
		return userAsset.getAsset().getProperty("gunfiresound");
	}

    protected boolean canAttack(PlaceableActor pActor) {
		// A bonus damage of -1 marks the target's category as immune, so neither firing nor
		// range-body collisions happen with it.
		return !isDamaged() && !pActor.isDamaged() &&
				getBonusDamage((MyPlaceableActor) pActor) > -1f;
	}

	@Override
	public boolean shouldCollideWith(PlaceableActor pActor) {
		return super.shouldCollideWith(pActor) && 
				canAttack(pActor);
	}

	public float getBonusDamage(String category) {
		// Reads the bonus percentage for a lowercased category and converts it to a fraction: 50
		// gives 0.5, and -150 is clamped to -1.
		final String bonusDamageKey = "bdp" + Utility.toLowerCase(category);
		float bdp = userAsset.getStateFloatProperty(bonusDamageKey, 0f) / 100; 
		if (bdp < -1) {
			bdp = -1f;
		}
		return bdp;
	}

	public float getBonusDamage(final MyPlaceableActor pActor) {
		final Asset asset = pActor.userAsset.getAsset();
		float bdp;
		if (bonusDamageMap.containsKey(asset)) {
			bdp = bonusDamageMap.get(asset);
		} else {
			// Targets from a training center use that center's name as the category and all others
			// use "others"; an immune (-1) boss instead gets BOSS_BDP_OTHERS divided by 100,
			// defaulting to 0.
			String bdpKey = "others";
			if (asset.hasProperty("trainingcenter")) {
				bdpKey = Utility.toLowerCase(asset.getProperty("trainingcenter"));					
			}
			bdp = getBonusDamage(bdpKey);
			if (bdp == -1 && asset.isBoss()) {
				bdp = GameParameter.GameParam.BOSS_BDP_OTHERS.getFloatValue(0f) / 100;
			}
			bonusDamageMap.put(asset, bdp);
		}
		return bdp;
	}
	
	protected CombatMap getRangeMap() {
		// Created lazily with the behaviour's ignore bits; initBodies nulls the field, so rebuilt
		// bodies get a fresh map.
		if (rangeMap == null) {
			rangeMap = new CombatMap(((CombatCollisionBehaviour)collisionBehaviour).getRangeIgnoreBits());
		}
		return rangeMap;
	}
	
	protected void resetRangeMap() {
		// Replaces the map at once; the range body data still holds the old map until the bodies
		// are rebuilt, which resetCollisionBehaviour does next.
		rangeMap = new CombatMap(((CombatCollisionBehaviour)collisionBehaviour).getRangeIgnoreBits());
	}
	
	protected boolean isInRange(PlaceableActor target) {
		return getRangeMap().containsKey(target);
	}
	
	/**
	 * Map of actors currently within range, keyed by actor and holding the contact's body data.
	 */
	protected static class CombatMap extends ObjectMap<PlaceableActor, PlaceableActorBodyData> {

		private PlaceableActor currentTarget;
		private short ignoreBits = 0;

		protected CombatMap() {}
		
		protected CombatMap(short ignoreTargets) {
			this.ignoreBits = ignoreTargets;
		}
		
		protected void setCurrentTarget(PlaceableActor currentTarget) {
			this.currentTarget = currentTarget;
		}
		
		@Override
		public PlaceableActorBodyData put(PlaceableActor actor, PlaceableActorBodyData data) {
			// Entries whose category bits overlap ignoreBits are dropped, and zero or negative
			// ignore bits drop nothing: with ignore bits 0x4, data with bits 0x6 is dropped; the
			// data is returned either way.
			if (ignoreBits <= 0 || (data.categoryBits & ignoreBits) == 0) {
				super.put(actor, data);
			}
			return data;
		}

		@Override
		public PlaceableActorBodyData remove(PlaceableActor actor) {
			PlaceableActorBodyData data = super.remove(actor);
			return data;
		}
		
	}
	
	/**
	 * Pure timer: update does nothing, and on end it tries a random walk if still allowed,
	 * restarting with the same duration when no walk began.
	 */
	private static class RandomWalkAction extends TemporalAction {
		
		private CombatActor parent;

		private RandomWalkAction(final CombatActor parent) {
			this.parent = parent;
		}

		@Override
		protected void update(float percentComplete) {
		}
		
		@Override
		protected void end() {
			super.end();
			if (parent.canRandomWalk()) {
				parent.startRandomWalk();
				if (!parent.isRandomWalk) {
					restart();
				}
			}
		}
	}
	
	/**
	 * The range ellipse spans the unit's tile width plus range tiles on each side, so a one-tile
	 * unit with range 2 covers 5 tiles, and it is shifted range tiles left and down so it
	 * surrounds the unit.
	 */
	@Override 
	protected List<Shape> initBodies(World world) {
		List<Shape> shapes =super.initBodies(world);
		this.rangeMap = null;
		final Shape shape = new EllipseShape(getTilesX() + 2f * range);
		shapes.add(shape);
		Vector2 tileBasedPosition = getDefaultBodyTileBasedPosition();
		tileBasedPosition.sub(range * TiledAsset.getTileWidth(), range * TiledAsset.getTileHeight());
		this.rangeBody = createBody(world, getBodyType(), tileBasedPosition, shape, getRangeBodyData());
		return shapes;
	}
	
	@Override
	  public Actor hit (float x, float y, boolean touchable) {
		// With touch disabled or a margin of 0 or less, the normal hit test is used; otherwise the
		// image box grows by the margins, e.g. image x 100 and width 40 accept x from 80 up to
		// 160.
		if (getTouchable() == Touchable.disabled || getHitMarginX() <= 0 || getHitMarginY() <= 0) {
			return super.hit(x, y, touchable);
		}
		return x >= getImageX() - getHitMarginX() && x < getImageX() + getImageWidth() + getHitMarginX()
					 && y >= getImageY() - getHitMarginY() && y < getImageY() + getImageHeight() + getHitMarginY() ? this : null;
	  }
	
	@Override
	protected boolean doTransparencyCheck() {
		return getHitMarginX() == 0 || getHitMarginY() == 0;
	}
	
	@Override
	protected boolean isTransparent (int x, int y) {
		return doTransparencyCheck() ? super.isTransparent(x, y) : false;
	}
	
	@Override
	public boolean remove() {
		// The shadow lives on the stage root, so it must be removed with the unit explicitly.
		if (shadowActor != null) {
			shadowActor.remove();
			shadowActor = null;
		}
		return super.remove();
	}
	
	public int getHitMarginX() {
		return HIT_MARGIN;
	}
	
	public int getHitMarginY() {
		return HIT_MARGIN;
	}
	
	/**
	 * Ties the range body to the current range map and applies the behaviour's range filter.
	 */
	protected PlaceableActorBodyData getRangeBodyData() {
		PlaceableActorBodyData data = new PlaceableActorBodyData(this, getRangeMap());
		setRangeBodyFilter(data);
		return data;
	}

	protected void setRangeBodyFilter(PlaceableActorBodyData data) {
		((CombatCollisionBehaviour) collisionBehaviour).setRangeBodyFilter(data);
	}
	
	@Override
	protected Vector2 getDefaultBodyActorBasedPosition() {
		return super.getDefaultBodyActorBasedPosition().sub(0, getElevationFromGround());
	}
	
	@Override
	public void resetActorBasedBodyPosition() {
		// The range body keeps the same offset used in initBodies, range tiles left and below the
		// default body, converted to world units.
		super.resetActorBasedBodyPosition();
		if (rangeBody != null) {
			rangeBody.setTransform(ObjectGroup.getWorldCoords(getDefaultBodyActorBasedPosition().x - range * TiledAsset.getTileWidth()), 
					ObjectGroup.getWorldCoords(getDefaultBodyActorBasedPosition().y - range * TiledAsset.getTileHeight()), 
					0f);
		}
	}
	
	@Override
	public void delete() {
		// stopFiring runs first so the target gets onEndAttack before the unit's bodies, circle,
		// shadow and effects are torn down.
		stopFiring();
        if (this.rangeBody != null) {
            this.rangeBody.getWorld().destroyBody(this.rangeBody);
        }
		if (this.selectionActor != null) {
			this.selectionActor.remove();
			this.selectionActor = null;
		}
		if (shadowActor != null) {
			shadowActor.remove();
			shadowActor = null;
		}
		if (this.firingEffect != null) {
			this.firingEffect.onComplete();
		}
		if (this.explosionEffect != null) {
			this.explosionEffect.onComplete();
		}
        super.delete();
    }
	
	/**
	 * Clears the static state shared by all units: free tiles and both selection groups.
	 */
	public static void disposeOnFinish() {
		freeTiles.clear();
		otherUnitsSelectionActorGroup.clear();
		airUnitsSelectionActorGroup.clear();
	}
	
	/**
	 * Selection circle drawn under a unit: untouchable for air units, scaled 0.8 for man units,
	 * 1.2 for other ground units and 1 for air units, and placed in the matching static group.
	 */
	protected static class SelectionActor extends BaseActor {
		
		private CombatActor parentCombatActor;

		public SelectionActor(CombatActor parent) {
			super("selection indicator", TiledAsset.get(Config.ASSET_FOLDER_COMBAT + "/circlegreen.png", 1, 1), null);
			checkViewport = false;
			this.parentCombatActor = parent;
			setVisible(false);
			setTouchable(this.parentCombatActor.isAirUnit ? Touchable.disabled : Touchable.enabled);
			if (parent.isManUnit) {
				setScale(0.8f, 0.8f);
			} else if (!parent.isManUnit && !parent.isAirUnit) {
				setScale(1.2f, 1.2f);
			}
			setAlign(Align.center);
			if (parent.isAirUnit) {
				airUnitsSelectionActorGroup.addActor(this);
			} else {
				otherUnitsSelectionActorGroup.addActor(this);
			}
		}
		
		@Override
	    public void loadAsset() {
			super.loadAsset();
			if (parentCombatActor != null) {
				// Once the circle's image is loaded, the parent's position is reapplied so the
				// circle uses its real image size.
				parentCombatActor.setX(parentCombatActor.getX());
				parentCombatActor.setY(parentCombatActor.getY());
			}
		}

		@Override
		protected boolean isTransparent(int x, int y) {
			return false;
		}
		
		@Override
		public void tap(float x, float y, int count) {
			// Taps on the circle are treated as taps on the unit.
			this.parentCombatActor.tap(x, y, count);
		}

		/**
		 * The circle never shows effects; both overloads ignore the effect and return null.
		 */
		@Override
		public PooledParticleEffect addEffect(final PooledParticleEffect effect) {
			return null;
		}
		
		@Override
		public PooledParticleEffect addEffect(PooledParticleEffect effect, float x, float y) {
			return null;
		}
	}
	
	// Shared by all units; draws its selection circles only once per frame, however many units ask it to
	private static class SelectionActorGroup extends BaseGroup {
		
		/**
		 * act() arms the flag and the first draw() afterwards clears it, so further draws until
		 * the next act() are skipped; before any act() nothing is drawn, since the flag starts
		 * false.
		 */
		private boolean isFirstDraw = false;
		
		public SelectionActorGroup(String name) {
			super(name);
		}
		
		@Override
		public void act(float delta) {
			isFirstDraw = true;
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			if (isFirstDraw) {
				super.draw(batch, parentAlpha);
				isFirstDraw = false;
			}
		}
	}
	
	private static class SelectionOffsetData {
		/**
		 * Angles are exclusive bounds in degrees, and offsets are in pixels after any resolution
		 * scaling.
		 */
		private int lowerAngle = 0;
		private int upperAngle = 0;
		private int offsetX = 0;
		private int offsetY = 0;
	}
	
	public float getFireInterval() {
		return getFireInterval(this.fireInterval);
	}
	
	public void resetCollisionBehaviour() {
		// Order matters: firing stops, the range map is replaced, bodies are rebuilt with the new
		// filters, and only then is a new target sought.
		stopFiring();
		resetRangeMap();
		resetInWorld(KiwiGame.gameStage.objectsGroup.world);
        selectNextTarget();
	}
	
	public void changeCollisionBehaviour(final CollisionBehaviour newBehaviour) {
		// Does nothing for the same behaviour instance; otherwise every actor attacking this one
		// is reset too, so their range maps follow the new filters.
		if (getCollisionBehaviour() != newBehaviour) {
			setCollisionBehaviour(newBehaviour);
			resetCollisionBehaviour();
			if (this.attackingActors.size > 0) {
				for (final ObjectMap.Keys<CombatActor> attackingActorIterator = this.attackingActors.keys(); attackingActorIterator.hasNext;) {
					attackingActorIterator.next().resetCollisionBehaviour();
				}
			}
		}
	}
	
	@Override
	public MyTileActor getCurrentScreenTile() {
		if (this.selectionActor != null) {
			// Looks up the tile under the circle's horizontal centre, half a tile above its bottom
			// minus its bottom displacement, and falls back to the default lookup when none is
			// found.
			final MyTileActor tileActorAt = MyTileActor.getTileActorAt(
					this.selectionActor.getX() + this.selectionActor.getWidth() / 2, 
					this.selectionActor.getY() + TiledAsset.getTileHeight() / 2 - this.selectionActor.getBottomDisplacement());
			if (tileActorAt != null) {
				return tileActorAt;
			}
		}
		return super.getCurrentScreenTile();
	}
	
	public void addGlowingAction(Action fadingColorAction) {
		// Only one glow runs at a time; a previous glow is removed, which also restores white
		// colour, before the new one is added.
		if (this.fadingColorAction != null) {
			removeGlowingAction();
		}
		this.fadingColorAction = fadingColorAction;
		addAction(fadingColorAction);
	}

	public void removeGlowingAction() {
		if (fadingColorAction != null) {
			removeAction(this.fadingColorAction);
		}
		setColor(Color.WHITE);
		fadeIn();
	}
}
