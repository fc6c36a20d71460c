/*
 * Base for a combat actor's weapon, holding the current target, the firing flag and the aim
 * geometry that subclasses turn into shots. startFiring(target) sets the target and then calls
 * reset. While firing, reset recomputes the launch point, a randomised aim point, the angle and
 * the distance, and subclasses read these fields when they fire. draw passes the frame's graphics
 * delta to the subclass's drawBullets. damage applies a hit either as splash through the handler
 * or directly to the target, scaled by damage bonuses.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

import java.util.Random;

public abstract class CombatArm {
    private static final float DEFAULT_SPEED = 200.0F;
    public MyPlaceableActor currentTarget;
    public boolean isFiring = false;
    private float bonusDamage = 0;
    public float extraBonusDamage = 0;
    protected Vector2 currentPosition = new Vector2();
    protected Vector2 targetPosition = new Vector2();
    protected float bulletSpeed = DEFAULT_SPEED;
    protected float fireInterval = 1;
    protected PooledParticleEffect explosionEffect;
    public int bulletsPerFire;
    public float dpb;
    protected float distance = 0;
    protected float targetAngleInDegrees = 0;
    protected Random random = new Random();
    protected CombatActor owner;
    protected GameAssetManager.TextureAsset bulletAsset;
    private ISplashDamageHandler splashDamageHandler;
    private boolean isExplosionRandom = false;

    
    public static enum CombatArmType{
    	SUICIDE, NONE;
    	/**
    	 * Returns the constant whose name matches type exactly, or NONE when type is null or
    	 * matches none, since valueOf's IllegalArgumentException is swallowed.
    	 */
    	public static CombatArmType getType (String type){
    		CombatArmType combatArmType = NONE;
    		if (type != null && type.trim() != ""){
    			try {
        			combatArmType = valueOf(type);	
        		}catch (IllegalArgumentException e){
        		}
    		}
    		return combatArmType;
    	}
    	
    }

    public boolean canRandomWalk() {
        return true;
    }

    public void onStartWalk() {

    }

    public CombatArm(CombatActor owner, int bulletsPerFire, float dpb, float bulletSpeed, float fireInterval, PooledParticleEffect explosionEffect, GameAssetManager.TextureAsset bulletAsset) {
        this.owner = owner;
        this.bulletsPerFire = bulletsPerFire;
        this.dpb = dpb;
        this.bulletSpeed = bulletSpeed;
        this.fireInterval = fireInterval;
        this.explosionEffect = explosionEffect;
        this.bulletAsset = bulletAsset;
    }

    public void enableSplashDamage(float totalSplashDamageDPB, float range, float minDamageDistribution) {
        // A range of zero or less leaves splash off; once a handler exists, damage sends every hit
        // to it instead of straight to the target.
        if (range > 0) {
            this.splashDamageHandler = new SplashDamageHandler(totalSplashDamageDPB, range, minDamageDistribution, this);
        }
    }

    protected void addExplosion(BaseActor targetTile) {
        addExplosion(targetTile, targetPosition.x, targetPosition.y);
    }

    public void addExplosion(BaseActor targetTile, float x, float y) {
        // With random explosions on, each call shows the effect about half the time.
        if (explosionEffect != null && (!isExplosionRandom || random.nextBoolean())) targetTile.addEffect(explosionEffect, x, y);
    }

    public void setRandomExplosion(boolean enabled) {
        isExplosionRandom = enabled;
    }

    public void stopFiring() {
    	isFiring = false;
    }
    
    public void stopFiring(PlaceableActor targetActor) {
        // Stops only if this actor is the current target, compared by reference.
        if (currentTarget == targetActor) stopFiring();
    }
    
    public void startFiring(MyPlaceableActor target) {
    	setTarget(target);
    	startFiring();
    }
    
    public void startFiring() {
    	isFiring = true;
    	reset();
    }

    /**
     * Example without splash: dpb 10 with a cached bonus of 0.5 gives 15 per hit, so 3 hits give
     * 45 before the target's own getDamage adjusts it.
     */
    public void damage(PlaceableActor toDamageTarget, int numberOfHits, float contactX, float contactY) {
        if (splashDamageHandler != null) {
            doSplashDamage(contactX, contactY);
        } else if (toDamageTarget != null) {
            float adjustedDamage = getDpb() * numberOfHits;
            if (toDamageTarget instanceof MyPlaceableActor) {
                adjustedDamage = ((MyPlaceableActor) toDamageTarget).getDamage(adjustedDamage);
            }
            toDamageTarget.damage(adjustedDamage, 1);
            // The owner is told of the hit only when the target is a MyPlaceableActor.
            if (toDamageTarget instanceof MyPlaceableActor) owner.onFire((MyPlaceableActor) toDamageTarget, adjustedDamage);
        }
    }

    protected void doSplashDamage(float originX, float originY) {
        // The origin is moved down by a raised target's elevation before the handler spreads
        // damage from it.
        if (splashDamageHandler != null) splashDamageHandler.doDamage(originX, originY - (currentTarget instanceof CombatActor ? ((CombatActor) currentTarget).getElevationFromGround() : 0));
    }

    public float getDpb() {
        // Uses the bonus cached by the last setTarget, while getDpb(target) asks the owner again.
        return dpb * (1 + bonusDamage + extraBonusDamage);
    }

    public void setDpb(float dpb){
    	this.dpb = dpb;
    }
    
    protected float getDpb(MyPlaceableActor target) {
        return dpb * (1 + owner.getBonusDamage(target) + extraBonusDamage);
    }

    public float getDps(MyPlaceableActor target) {
        // Example: 15 per bullet, 3 bullets and an interval of 1.5 s give 30 per second.
        return getDpb(target) * bulletsPerFire / fireInterval;
    }

    public void setCurrentPosition() {
        // Launch point is the owner's centre raised by its elevation above the ground.
        currentPosition.set(owner.getCenter()).add(0, owner.getElevationFromGround());
    }

    /**
     * A null target only clears currentTarget and returns 0, leaving positions and the cached
     * bonus as they were; otherwise it returns the aim angle in degrees from 0 up to 360.
     */
    public float setTarget(MyPlaceableActor target) {
        currentTarget = target;
        float angleInDegrees = 0;
        if (target != null) {
            this.bonusDamage = owner.getBonusDamage(target);
            setCurrentPosition();
            setTargetPosition();
            setTargetAngle();
            angleInDegrees = this.targetAngleInDegrees;
        }
        return angleInDegrees;
    }

    protected void setTargetPosition() {
        targetPosition.set(currentTarget.getCenter());
        // Only targets larger than one tile in both directions get a random spread of up to half a
        // tile per axis.
        if (currentTarget.getTilesX() > 1 && currentTarget.getTilesY() > 1) {
            targetPosition.add((random.nextBoolean() ? 1 : -1) * random.nextFloat() * TiledAsset.getTileWidth() / 2, (random.nextBoolean() ? 1 : -1) * random.nextFloat() * TiledAsset.getTileHeight() / 2);
        }
        if (currentTarget instanceof CombatActor) targetPosition.y += ((CombatActor) currentTarget).getElevationFromGround();
    }

    protected void setTargetAngle() {
        // radians to degrees
        targetAngleInDegrees = (float)Math.atan2(targetPosition.y - currentPosition.y, targetPosition.x - currentPosition.x) * 57.295776F;
        // atan2 gives -180 to 180, so negatives wrap into 0 to 360; a target straight below gives
        // -90, stored as 270.
        if (targetAngleInDegrees < 0) targetAngleInDegrees += 360;
    }

    public boolean reset() {
    	// Does nothing and returns false when not firing, so subclasses can skip their own setup.
    	if (!isFiring) return false;
        setTarget(currentTarget);
        distance = targetPosition.dst(currentPosition);
        return true;
    }

    public float distanceFromTarget(PlaceableActor target) {
        setCurrentPosition();
        // Overwrites the shared targetPosition with the target's box centre; the next reset or
        // setTarget recomputes the aim.
        targetPosition.set(target.getX() + target.getWidth() / 2, target.getY() + target.getHeight() / 2);
        return targetPosition.dst(currentPosition);
    }

    public void act(float deltaTime) {
    }

    public void draw(SpriteBatch spriteBatch) {
        // Bullets advance by the frame's graphics delta, not by the delta given to act.
        drawBullets(spriteBatch, Gdx.graphics.getDeltaTime());
    }

    public void setFireInterval(float fireInterval) {
        this.fireInterval = fireInterval;
    }

    public float getFireInterval() {
        return fireInterval;
    }

    protected abstract void drawBullets(SpriteBatch spriteBatch, float deltaTime);
}
