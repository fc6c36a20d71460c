/*
 * Makes each shot mark its target for extra damage: before the base fire handling, a target that
 * is a MyPlaceableActor with isDamaged() false gets an EXTRADAMAGED behaviour, reused or created
 * and added, and its bonus fraction and duration are reset from values the firing owner reads once
 * and caches.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class ExtraDamageBehaviour extends CombatBehaviour {

	private float extraDamageAmount = -1;
	private long extraDamageDuration = -1;

	protected ExtraDamageBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.EXTRADAMAGE;
	}

	@Override
	public void onFire(PlaceableActor toDamageTarget, float damage) {
		if (!toDamageTarget.isDamaged() && toDamageTarget instanceof MyPlaceableActor) {
			MyPlaceableActor attackedActor = (MyPlaceableActor) toDamageTarget;
			ExtraDamagedBehaviour newBehaviour;
			CombatBehaviour currentBehaviour = attackedActor.getCombatBehaviour(CombatBehaviourType.EXTRADAMAGED);
			// Reusing the existing behaviour keeps one per target, and applyExtraDamage overwrites
			// its values, so repeated hits restart the window instead of stacking the bonus.
			if (currentBehaviour != null) // already has the behaviour, lets
											// refresh the duration
				newBehaviour = (ExtraDamagedBehaviour) currentBehaviour;
			else { // lets add the behaviour to this actor now
				newBehaviour = (ExtraDamagedBehaviour) CombatBehaviour.getInstance(CombatBehaviourType.EXTRADAMAGED, attackedActor);

				attackedActor.addCombatBehaviour(newBehaviour);
			}
			newBehaviour.applyExtraDamage(getExtraDamageAmount(), getExtraDamageDuration());
		}
		super.onFire(toDamageTarget, damage);
	}


	private float getExtraDamageAmount() {
		if (extraDamageAmount == -1)
			extraDamageAmount = owner.userAsset.getState().getFloatProperty("misc", 0.0f, owner.userAsset.getLevel());
		return extraDamageAmount;
	}

	private long getExtraDamageDuration() {
		if (extraDamageDuration == -1)
			extraDamageDuration = (long) (1000 * 0.5f * owner.userAsset.getStateFloatProperty("fireinterval", 2f));
		return extraDamageDuration;
	}
}
