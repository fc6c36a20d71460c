/*
 * Fires a weapon's bullets as pooled image actors, each carrying a Box2D sensor body, and flies
 * them along a simple ballistic arc. drawBullets paces the shots in batches and hands each one to
 * a bullet's fire. fire fixes a fake 3D path in which x is half the screen x, y is the ground y
 * and z is the height above it. Each act step maps that point back to screen x = 2x and y = y + z,
 * moves the body along and lands the bullet when z reaches zero. Contacts reported through
 * BulletData decide on landing whether the target, another touched actor, or only the ground and
 * splash area take the hit.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.actors.PlaceableActor;
import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Box2DCombatArm extends CombatArm {
    /**
     * Idle bullets ready for reuse; a bullet comes back here through free after it lands.
     */
    private Queue<Bullet> freeBullets = new LinkedList<Bullet>();
    /**
     * Bullets in flight; fire adds them and free removes them.
     */
    private List<Bullet> onTargetBullets = new ArrayList<Bullet>();
    private World world;
    /**
     * Downward acceleration per second applied to every bullet's height z.
     */
    private float gravity;
    /**
     * Launch height above the ground: above zero the bullet drops from it, and at zero it is
     * lobbed upward.
     */
    private float elevation = 0;
    private float timeSinceLastBatch = 0;
    private int batchBulletIndex = 0;
    private float gapInConsecutiveBullets = 0.3F;

    public Box2DCombatArm(CombatActor owner, int bulletsPerFire, float fireInterval, float dpb, float bulletSpeed, PooledParticleEffect explosionEffect, World world, float gravityFactor, GameAssetManager.TextureAsset pooledImage, float initialElevation) {
        super(owner, bulletsPerFire, dpb, bulletSpeed, fireInterval, explosionEffect, pooledImage);
        this.gravity = gravityFactor;
        this.elevation = initialElevation;
        this.world = world;
        // Prebuilds one bullet. The queue is still empty here, so a new one is made, and it needs
        // world set on the line above.
        freeBullets.add(getOrCreateFreeBullet());
    }

    /**
     * Reuses a pooled bullet if there is one; otherwise builds a new one and adds it to the game
     * stage so its act runs each frame.
     */
    private Bullet getOrCreateFreeBullet() {
        Bullet bullet = freeBullets.poll();
        if (bullet == null) {
            bullet = new Bullet(world);
            KiwiGame.gameStage.addActor(bullet);
        }
        return bullet;
    }

    @Override
    protected void setTargetPosition() {
        // Aims at the centre of the target's tile footprint, measured from its x and y, plus a
        // random offset of up to a quarter tile per axis; unlike the base class it adds no height
        // for raised targets.
        targetPosition.set(currentTarget.getX() + currentTarget.getTilesX() * TiledAsset.getTileWidth() / 2 + (random.nextBoolean() ? -1 : 1) * random.nextFloat() * TiledAsset.getTileWidth() / 4, currentTarget.getY() + currentTarget.getTilesY() * TiledAsset.getTileHeight() / 2 + (random.nextBoolean() ? -1 : 1) * random.nextFloat() * TiledAsset.getTileHeight() / 4);
    }

    @Override
    public boolean reset() {
        boolean successful = super.reset();
        return successful;
    }

    /**
     * Releases at most one bullet per call. With bulletsPerFire 3 and fireInterval 1, bullets
     * leave when the timer reaches 0, 0.3 and 0.6 s. The third resets the timer, and once it
     * passes 1 s the index returns to 0 and the next batch starts at once.
     */
    @Override
    protected void drawBullets(SpriteBatch spriteBatch, float deltaTime) {
        // The timer keeps running while not firing, so after a long pause the first bullet leaves
        // on the first firing frame.
        timeSinceLastBatch += deltaTime;
        if (isFiring) {
            if (timeSinceLastBatch > fireInterval) {
                timeSinceLastBatch = 0;
                batchBulletIndex = 0;
            }

            if (batchBulletIndex < bulletsPerFire && timeSinceLastBatch >= (float)batchBulletIndex * gapInConsecutiveBullets) {
                Bullet bullet = getOrCreateFreeBullet();
                bullet.fire(currentTarget);
                ++batchBulletIndex;
                if (batchBulletIndex >= bulletsPerFire) timeSinceLastBatch = 0;
            }
        }
    }

    /**
     * One projectile: an image hidden until fired, plus a sensor body kept at the image's centre,
     * with its own contact record and a flag for touching the intended target.
     */
    private class Bullet extends TextureAssetImage {
        /**
         * Actors touching this bullet, shared with its BulletData; emptied when the bullet is
         * freed.
         */
        private ObjectMap<PlaceableActor, PlaceableActorBodyData> contactMap = new ObjectMap<PlaceableActor, PlaceableActorBodyData>();
        private Vector3 velocity3d = new Vector3();
        private boolean shouldDamageTarget = false;
        private Vector3 position3d = new Vector3();
        private Vector2 currentPosition2d = new Vector2();
        private Vector2 targetPosition2d = new Vector2();
        private Vector2 impulseVector = new Vector2();
        private MyPlaceableActor target;
        private Body bulletBody;

        /**
         * Makes a dynamic body flagged as bullet for continuous collision, with a sensor circle as
         * wide as the image, so contacts are reported without any physical push. The owner's
         * filter bits limit what it can meet.
         */
        private Bullet(World world) {
            super(bulletAsset);
            BodyDef bodyDef = new BodyDef();
            bodyDef.bullet = true;
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bulletBody = world.createBody(bodyDef);

            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = new CircleShape();
            fixtureDef.shape.setRadius(getWidth() / 2);
            fixtureDef.friction = 0.0f;
            fixtureDef.filter.categoryBits = owner.getBulletFilterCategoryBits();
            fixtureDef.filter.maskBits = owner.getBulletFilterMaskBits();

            Fixture fixture = bulletBody.createFixture(fixtureDef);
            fixture.setSensor(true);
            fixture.setUserData(new BulletData(owner, this, contactMap));
            setVisible(false);
        }


        /**
         * Returns the bullet to the pool and clears its flight state; stop zeroes velocity3d,
         * which keeps act from moving it.
         */
        private void free() {
            freeBullets.add(this);
            onTargetBullets.remove(this);
            contactMap.clear();
            stop();
        }

        private void stop() {
            bulletBody.setLinearVelocity(0, 0);
            velocity3d.set(0, 0, 0);
            setVisible(false);
        }

        /**
         * Only the intended target sets the damage flag; other actors count only through the
         * contact map.
         */
        private void hit(PlaceableActor hitActor) {
            if (hitActor.equals(target)) {
                shouldDamageTarget = true;
            }
        }

        /**
         * Sets up a flight from currentPosition, as last set by reset or setTarget, to a fresh
         * random point on the target.
         */
        private void fire(MyPlaceableActor target) {
            this.target = target;
            setVisible(true);
            onTargetBullets.add(this);
            bulletBody.setTransform(currentPosition, 0);

            setX(bulletBody.getPosition().x);
            setY(bulletBody.getPosition().y);

            setTargetPosition();
            setTargetAngle();

            // Faces the image left when the target lies between 90 and 270 degrees and right
            // otherwise, flipping only when the current facing differs.
            if (targetAngleInDegrees < 90 || targetAngleInDegrees > 270) {
                if (isFlipped)
                    flip();
            } else {
                if (!isFlipped)
                    flip();
            }

            // Start point on the ground straight below the launch point; the height is carried
            // separately in z.
            currentPosition2d.set(currentPosition.x / 2, currentPosition.y - elevation);
            targetPosition2d.set(targetPosition.x / 2, targetPosition.y);

            // Flight time: from height h with no vertical speed the fall takes sqrt(2h/g), so h 50
            // and g 100 give 1 s. From the ground it is distance over speed, with distance cached
            // by reset.
            float tTime = elevation > 0 ? (float)Math.sqrt(2 * elevation / gravity) : distance / bulletSpeed;

            velocity3d.x = (targetPosition2d.x - currentPosition2d.x) / tTime;
            velocity3d.y = (targetPosition2d.y - currentPosition2d.y) / tTime;
            // A lob from the ground needs vz = g*t/2 to land back at z = 0 after t; for example t
            // 1 and g 100 give vz 50 and a peak of 12.5.
            velocity3d.z = elevation > 0 ? 0 : gravity * tTime / 2;

            position3d.set(currentPosition2d.x, currentPosition2d.y, elevation);
        }

        @Override
        public void act(float deltaTime) {
            super.act(deltaTime);
            if (velocity3d.len() > 0) {
                setX(position3d.x * 2);
                setY(position3d.y + position3d.z);

                // The body is centred on the image, since the actor position is its lower-left
                // corner.
                bulletBody.setTransform(getX() + getWidth() / 2, getY() + getHeight() / 2, 0);

                position3d.x = position3d.x + velocity3d.x * deltaTime;
                position3d.y = position3d.y + velocity3d.y * deltaTime;
                position3d.z = position3d.z + velocity3d.z * deltaTime;

                if (position3d.z <= 0) {
                    onGroundHit();
                } else {
                    velocity3d.z = velocity3d.z - gravity * deltaTime;
                    // The impulse is the gap from the body to the next path point divided by
                    // deltaTime, pushing the body across the stretch the bullet covers before the
                    // next frame.
                    impulseVector.set((position3d.x * 2 - bulletBody.getPosition().x) / deltaTime, (position3d.y + position3d.z - bulletBody.getPosition().y) / deltaTime);
                    bulletBody.applyLinearImpulse(impulseVector, bulletBody.getWorldCenter(), true);
                }
            }
        }

        /**
         * Settles a landing in order: the intended target if it was touched in flight, else the
         * first actor still in the contact map, else only the ground.
         */
        private void onGroundHit() {
            if (shouldDamageTarget) {
                damageTarget(target);
                shouldDamageTarget = false;
            } else if (contactMap.size > 0) {
                ObjectMap.Keys<PlaceableActor> iter = contactMap.keys();
                if (iter.hasNext) damageTarget((MyPlaceableActor)iter.next());
            } else {
                // Frees the bullet first, then adds the effect and splash only where a tile lies
                // under the landing point and an explosion effect is set.
                free();
                TileActor tileActor = (TileActor)KiwiGame.gameStage.baseTileGroup.hit(getX(), getY(), true);
                if (tileActor != null && explosionEffect != null) {
                    tileActor.addEffect(explosionEffect, getX(), getY());
                    doSplashDamage(getX(), getY());
                }
            }
        }

        /**
         * Deals one hit at the bullet's position, recycles the bullet and shows the explosion
         * there.
         */
        private void damageTarget(MyPlaceableActor target) {
            damage(target, 1, getX(), getY());
            free();
            addExplosion(target, getX(), getY());
        }


    }

    private class BulletData extends PlaceableActorBodyData {
        private Bullet bullet;

        public BulletData(PlaceableActor owner, Bullet bullet, ObjectMap<PlaceableActor, PlaceableActorBodyData> contactMap) {
            super(owner, contactMap);
            this.bullet = bullet;
        }

        @Override
        protected boolean shouldCollide(PlaceableActorBodyData other) {
            boolean output = shouldTargetCollide(other);
            return output;
        }

        @Override
        public String toString() {
            return "Bullet :: " + super.toString();
        }

        @Override
        public boolean beginBodyContact(PlaceableActorBodyData other) {
            boolean result = false;
            if (super.beginBodyContact(other)) {
                bullet.hit(other.getActor());
                result = true;
            }
            return result;
        }

        @Override
        public boolean endBodyContact(PlaceableActorBodyData other) {
            if (super.endBodyContact(other)) {
            }
            return false;
        }
    }
}
