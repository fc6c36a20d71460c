/*
 * Lets a unit put the units it fires at under control: after the base fire handling, a target that
 * is a CombatActor, reports isDamaged() false and has no CONTROL behaviour of its own gets a
 * CONTROLLED behaviour, reused if present or created and added, whose control timer is then
 * restarted.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.CombatActor;

public class ControlUnitBehaviour extends CombatBehaviour {
	/**
	 * Control time in milliseconds, cached after the first read; -1 means it has not been read
	 * yet.
	 */
	private long unitControlDuration = -1;

	protected ControlUnitBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.CONTROL;
	}

	@Override
	public void onFire(PlaceableActor toDamageTarget, float damage) {
		super.onFire(toDamageTarget, damage);
		if (!toDamageTarget.isDamaged() && toDamageTarget instanceof CombatActor) {
			CombatActor attackedActor = (CombatActor) toDamageTarget;
			CombatBehaviour currentBehaviour = attackedActor.getCombatBehaviour(CombatBehaviourType.CONTROL);
			if (currentBehaviour == null) {
				ControlledUnitBehaviour newBehaviour;

				// check if unit is already under the influence
				currentBehaviour = attackedActor.getCombatBehaviour(CombatBehaviourType.CONTROLLED);
				if (currentBehaviour != null) // already controlled
					newBehaviour = (ControlledUnitBehaviour) currentBehaviour;
				else {
					// lets put him under control now
					newBehaviour = (ControlledUnitBehaviour) CombatBehaviour.getInstance(CombatBehaviourType.CONTROLLED, attackedActor);
					attackedActor.addCombatBehaviour(newBehaviour);
				}

				newBehaviour.startControl(getUnitControlDuration());
			}
		}
	}

	private long getUnitControlDuration() {
		if (unitControlDuration == -1)
			unitControlDuration = (long) (1000 * owner.userAsset.getState().getFloatProperty("misc", 0f, owner.userAsset.getLevel()));
		return unitControlDuration;
	}

}
