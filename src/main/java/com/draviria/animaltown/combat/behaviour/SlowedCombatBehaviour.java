/*
 * Slows a hit unit for a time: applySlowness stores a fraction, a duration and a start time,
 * re-sets the combat arm's fire interval from the actor and tints it blue, then getFireInterval
 * lengthens and getSpeed shortens values by that fraction until act finds the time used up and
 * removeSlowness clears the fraction, re-sets the interval and restores white.
 */
package com.draviria.animaltown.combat.behaviour;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.combat.arms.CombatArm;
import com.draviria.animaltown.util.Utility;

public class SlowedCombatBehaviour extends CombatBehaviour {

	private float slownessPercent = 0;
	private long slownessDurationInMillis = 0;
	private long slownessAppliedtimeInMillis = 0;

	protected SlowedCombatBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.SLOWED;
	}

	public void applySlowness(float slownessPercent, long slownessDurationInMillis) {
		if (owner instanceof CombatActor) {
			CombatActor actor = (CombatActor) owner;
			this.slownessPercent = slownessPercent;
			this.slownessDurationInMillis = slownessDurationInMillis;
			this.slownessAppliedtimeInMillis = Utility.getCurrentEpochTimeMillis();
			CombatArm arm = actor.getCombatArm();
			// A repeated hit overwrites the fraction and duration and restarts the timer, and the
			// arm is re-set each time.
			if (arm != null)
				actor.getCombatArm().setFireInterval(actor.getFireInterval());
			owner.getColor().set(new Color(0.08f, 0.412f, 0.78f, 1f));
		}
	}

	@Override
	public float getFireInterval(float finalFireInterval) {
		float returnFireInterval = super.getFireInterval(finalFireInterval);
		// Lengthens the interval by the fraction: 0.5 turns an interval of 2 into 3, and a
		// fraction of 0 leaves it unchanged.
		returnFireInterval += slownessPercent * returnFireInterval;
		return returnFireInterval;
	}


	private void removeSlowness() {
		if (owner instanceof CombatActor) {
			CombatActor actor = (CombatActor) owner;
			slownessPercent = 0;
			this.slownessDurationInMillis = 0;
			CombatArm arm = actor.getCombatArm();
			if (arm != null)
				arm.setFireInterval(actor.getFireInterval());
			owner.getColor().set(Color.WHITE);
		}
	}


	@Override
	public void act(float delta) {
		super.act(delta);
		if (slownessPercent > 0) {
			float leftTimeInMillis = (slownessAppliedtimeInMillis + slownessDurationInMillis - Utility.getCurrentEpochTimeMillis());
			if (leftTimeInMillis <= 0) { // time to remove slowness
				removeSlowness();
			}
		}
	}

	@Override
	public float getSpeed(float moveSpeed) {
		float returnSpeed = super.getSpeed(moveSpeed);
		if (slownessPercent > 0) {
			// A fraction of 0.3 turns speed 10 into 7; a fraction above 1 would go negative, so
			// the result is clamped to 0.
			returnSpeed -= slownessPercent * returnSpeed;
			if (returnSpeed < 0)
				returnSpeed = 0;
		}
		return returnSpeed;
	}

}
