/*
 * Shows each volley as one burst of a particle effect and deals all its damage when the burst
 * ends. reset points the effect's first emitter from the launch point at the target. It also sets
 * particle count, speed and lifetime so the particles arrive as the effect finishes. drawBullets
 * advances the effect, act watches for completion, and fire starts the next burst once
 * fireInterval has passed.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.combat.actors.CombatActor;

public class ParticleEffectCombatArm extends CombatArm {
    private ParticleEmitter emitter;
    /**
     * Starts below zero so the first shot fires without waiting.
     */
    private float timeElapsedSinceLastFire = -1;
    private ParticleEffect firingEffect;
    private ParticleEffect currentFiringEffect = null;
    /**
     * False while a burst started before the latest startFiring is still running; that burst deals
     * no damage when it ends.
     */
    private boolean isLastFiringEffectCompleted = false;

    public ParticleEffectCombatArm(CombatActor owner, int bulletsPerFire, float fireInterval, float dpb, float bulletSpeed, PooledParticleEffect explosionEffect, PooledParticleEffect firingEffect, GameAssetManager.TextureAsset bulletImage) {
        super(owner, bulletsPerFire, dpb, bulletSpeed, fireInterval, explosionEffect, bulletImage);
        this.firingEffect = firingEffect;
    }

    @Override
    public boolean reset() {
        if (!super.reset()) return false;
        emitter = firingEffect.getEmitters().get(0);

        firingEffect.setPosition(currentPosition.x, currentPosition.y);
        // atan of the slope gives -90 to 90, so 180 is added for targets to the left; dx -100 and
        // dy 100 give -45, then 135.
        float angle = (float)Math.toDegrees(Math.atan((targetPosition.y - currentPosition.y) / (targetPosition.x - currentPosition.x)));
        if (targetPosition.x < currentPosition.x) { // add 180 degrees for left direction
            angle += 180;
        }
        emitter.getAngle().setLow(angle);
        emitter.getAngle().setHigh(angle);

        // Rotation matches the travel angle so each particle points where it flies.
        emitter.getRotation().setLow(angle);
        emitter.getRotation().setHigh(angle);
        emitter.getRotation().setActive(true);

        emitter.getScale().setHigh(bulletAsset.getWidth());

        float distanceFromCurrentTarget = (float)Math.sqrt((targetPosition.x - currentPosition.x) * (targetPosition.x - currentPosition.x) + (targetPosition.y - currentPosition.y) * (targetPosition.y - currentPosition.y));

        emitter.getVelocity().setHigh(bulletSpeed);
        emitter.getVelocity().setLow(bulletSpeed);

        int bulletCount = (int)Math.ceil(bulletsPerFire);
        if (emitter.getMaxParticleCount() != bulletCount) emitter.setMaxParticleCount((int)Math.ceil(bulletsPerFire));
        emitter.setMinParticleCount(0);

        emitter.getEmission().setHigh(bulletCount);
        emitter.getEmission().setLow(bulletCount);

        // Travel time in seconds, given to the emitter in milliseconds; 300 units at 200 per
        // second give 1500 ms.
        float life = distanceFromCurrentTarget / bulletSpeed;
        emitter.getLife().setHigh(life * 1000);
        emitter.getLife().setLow(life * 1000);
        emitter.getDelay().setLow(0);
        emitter.getDuration().setLow(life * 1000);
        // Not continuous, so the effect completes after one burst and act can apply the damage.
        emitter.setContinuous(false);
        emitter.setAttached(false);
        return true;
    }

    @Override
    public void startFiring() {
        super.startFiring();
        isLastFiringEffectCompleted = currentFiringEffect == null;
        fire();
    }

    private void fire() {
        // Starts a burst only while firing with no burst running, and either on the first shot or
        // once fireInterval has passed.
        if (isFiring && currentFiringEffect == null && (timeElapsedSinceLastFire < 0 || timeElapsedSinceLastFire > fireInterval)) {
            currentFiringEffect = firingEffect;
            currentFiringEffect.start();
            timeElapsedSinceLastFire = 0;
        }
    }

    @Override
    public void act(float deltaTime) {
        timeElapsedSinceLastFire += deltaTime;
        // Keeps working after stopFiring while a burst is still running, so that burst can still
        // deal its damage.
        if (isFiring || currentFiringEffect != null) {
            super.act(deltaTime);
            if (currentFiringEffect != null && currentFiringEffect.isComplete()) {
                if (isLastFiringEffectCompleted) {
                    if (explosionEffect != null) addExplosion(currentTarget);
                    damage(currentTarget, bulletsPerFire, targetPosition.x, targetPosition.y);
                }
                currentFiringEffect = null;
                isLastFiringEffectCompleted = true;
                // The next burst waits fireInterval from this completion.
                timeElapsedSinceLastFire = 0;
            }
            fire();
        }
    }

    @Override
    public void drawBullets(SpriteBatch spriteBatch, float deltaTime) {
        // Drawing with a delta also updates the effect, which is what lets it complete.
        if (currentFiringEffect != null) currentFiringEffect.draw(spriteBatch, deltaTime);
    }
}
