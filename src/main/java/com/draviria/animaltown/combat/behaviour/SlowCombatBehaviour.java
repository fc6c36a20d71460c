/*
 * Makes each shot slow its target: a target that is a CombatActor with isDamaged() false gets a
 * SLOWED behaviour, reused or created and added, and slowness is re-applied with an amount and
 * duration the owner reads lazily and caches, after which the base fire handling runs.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

public class SlowCombatBehaviour extends CombatBehaviour {

	/**
	 * Fraction passed to SlowedCombatBehaviour; -1 marks it as not loaded, so calling
	 * setSlowAmount before the first shot replaces the asset value.
	 */
	private float slowAmount = -1; // percentage
	private long slowDuration = -1;

	protected SlowCombatBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.SLOW;
	}

	@Override
	public void onFire(PlaceableActor toDamageTarget, float damage) {
		if (!toDamageTarget.isDamaged() && toDamageTarget instanceof CombatActor) {
			SlowedCombatBehaviour newBehaviour;
			CombatActor attackedActor = (CombatActor) toDamageTarget;
			CombatBehaviour currentBehaviour = attackedActor.getCombatBehaviour(CombatBehaviourType.SLOWED);
			if (currentBehaviour != null) // already has the behaviour, lets
											// refresh the duration
				newBehaviour = (SlowedCombatBehaviour) currentBehaviour;
			else { // lets add the behaviour to this actor now
				newBehaviour = (SlowedCombatBehaviour) CombatBehaviour.getInstance(CombatBehaviourType.SLOWED, attackedActor);
				attackedActor.addCombatBehaviour(newBehaviour);
			}
			newBehaviour.applySlowness(getSlowAmount(), getSlowDuration());
		}
		super.onFire(toDamageTarget, damage);
	}

	private float getSlowAmount() {
		if (slowAmount == -1) {
			slowAmount = (owner.userAsset.getState().getFloatProperty("misc", 0f, owner.userAsset.getLevel()));
		}
		return slowAmount;
	}

	public void setSlowAmount(float amount) {
		this.slowAmount = amount;
	}

	private long getSlowDuration() {
		if (slowDuration == -1)
			slowDuration = (long) (1000 * 2f * owner.userAsset.getStateFloatProperty("fireinterval", 2f));
		return slowDuration;
	}
}
