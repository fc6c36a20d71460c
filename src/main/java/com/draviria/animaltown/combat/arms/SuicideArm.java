/*
 * A combat arm whose attack is self-destruction. When it fires, it draws no bullets: it damages
 * the current target from the owner's center, kills its own owner, spawns an explosion and plays
 * the arm's sound. Defensive owners stay hidden until they start walking or detonate.
 */
package com.draviria.animaltown.combat.arms;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;

public class SuicideArm extends CombatArm {

	public SuicideArm(CombatActor ownerActor, int bulletsPerFire, float dpb, float bulletSpeed, float fireInterval,
			PooledParticleEffect explosionEffect, GameAssetManager.TextureAsset bulletAsset) {
		super(ownerActor, bulletsPerFire, dpb, bulletSpeed, fireInterval, explosionEffect, bulletAsset);

		// Defensive owners begin invisible and are revealed by onStartWalk or activate.
		if (owner instanceof DefensiveCombatActor)
			owner.setVisible(false);
	}

	@Override
	public void onStartWalk() {
		super.onStartWalk();
		owner.setVisible(true);
	}

	@Override
	public boolean canRandomWalk() {
		// The unit never wanders on its own.
		return false;
	}

	public void activate(boolean playSound) {
		owner.setVisible(true);
		Vector2 center = owner.getCenter();
		damage(currentTarget, 1, center.x, center.y);
		// Immunity is cleared before self-damage; the damage is set to one more than the remaining
		// health.
		owner.isImmune = false;
		owner.damage(owner.getHealth()+1, 1);
		addExplosion(owner, owner.getX(), owner.getY());
		SharedConfig.soundManager.play(owner.getCombatArmSound());
	}

	@Override
	protected void drawBullets(SpriteBatch spriteBatch, float delta) {
		// This runs every draw while isFiring is set, so the arm detonates on the first frame
		// after firing starts.
		if (isFiring)
			activate(false);
	}
}
