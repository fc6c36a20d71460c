/*
 * Keeps a unit hidden until it first starts firing: outside base mode, placement makes it
 * invisible unless it is a user asset, which is drawn at 20% alpha instead, and canAttack stays
 * false until onExpose shows it fully.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class StealthCombatBehaviour extends CombatBehaviour {
	private boolean isExposed = false;

	protected StealthCombatBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.STEALTH;
	}

	@Override
	public void afterPlace() {
		super.afterPlace();
		if (!Config.isBaseMode())
			if (!owner.userAsset.isUserAsset())
				owner.setVisible(false);
			else
				owner.getColor().a = 0.2f;
	}

	@Override
	public void onStartFiring(MyPlaceableActor targetActor) {
		super.onStartFiring(targetActor);
		if (!isExposed)
			onExpose();
	}

	@Override
	public boolean canAttack() {
		return isExposed;
	}

	public void onExpose() {
		isExposed = true;
		owner.setVisible(true);
		owner.getColor().a = 1f;
	}
}
