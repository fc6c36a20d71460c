/*
 * Heals the firing unit by a fraction of the damage each shot deals, the fraction read once from
 * the asset's misc property at its level unless set earlier through setHealingFraction.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class HealCombatBehaviour extends CombatBehaviour {

	private Float healFraction;

	protected HealCombatBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.HEAL;
	}

	@Override
	public void onFire(PlaceableActor toDamageTarget, float damage) {
		super.onFire(toDamageTarget, damage);
		// A fraction of 0.2 with 50 damage repairs 10; nothing is repaired while owner.isDamaged()
		// is true.
		if (!owner.isDamaged()) // if healer is not damaged then only it can heal
			owner.repair(getHealingFraction() * damage);
	}

	private float getHealingFraction() {
		if (healFraction == null) {
			healFraction = (owner.userAsset.getState().getFloatProperty("misc", 0f, owner.userAsset.getLevel()));
		}
		return healFraction;
	}

	public void setHealingFraction(float fraction) {
		this.healFraction = fraction;
	}

}
