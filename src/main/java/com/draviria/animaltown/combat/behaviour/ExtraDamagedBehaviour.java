/*
 * Holds a timed damage bonus on a marked actor: applyExtraDamage sets a fraction, a duration and a
 * start time and tints the owner red, getDamage raises damage by that fraction while it is
 * positive, and act clears the bonus and restores white once the duration has run out.
 */
package com.draviria.animaltown.combat.behaviour;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.util.Utility;

public class ExtraDamagedBehaviour extends CombatBehaviour {

	private float extraDamagePercent = 0;
	private long extraDamageAppliedTimeInMillis = 0;
	private long extraDamageDurationInMillis = 0;

	public ExtraDamagedBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.EXTRADAMAGED;
	}

	@Override
	public float getDamage(float initialDamage) {
		float returnFinalDamage = super.getDamage(initialDamage);

		// lets consider the extra damage from current attack
		if (extraDamagePercent > 0) {
			// The percent is a fraction of the base result, so 0.25 turns 100 damage into 125.
			returnFinalDamage += (extraDamagePercent * returnFinalDamage);
		}

		return returnFinalDamage;
	}

	public void applyExtraDamage(float extraDamagePercent, long extraDamageDurationInMillis) {
		this.extraDamagePercent = extraDamagePercent;
		this.extraDamageDurationInMillis = extraDamageDurationInMillis;
		this.extraDamageAppliedTimeInMillis = Utility.getCurrentEpochTimeMillis();
		owner.getColor().set(Color.RED);
	}

	public void removeExtraDamage() {
		extraDamagePercent = 0;
		this.extraDamageDurationInMillis = 0;
		owner.getColor().set(Color.WHITE);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (extraDamagePercent > 0) {
			// A zero or negative duration makes this at most zero, so the bonus ends on the next
			// act call.
			float leftTimeInMillis = (extraDamageAppliedTimeInMillis + extraDamageDurationInMillis - Utility.getCurrentEpochTimeMillis());
			if (leftTimeInMillis <= 0) { // time to remove extra damage
				removeExtraDamage();
			}
		}
	}
}
