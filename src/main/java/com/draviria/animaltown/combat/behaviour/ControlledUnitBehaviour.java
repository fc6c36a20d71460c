package com.draviria.animaltown.combat.behaviour;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.util.Utility;

/**
 * Swaps the owner's collision behaviour between attacking and defending for a set time, then
 * restores the saved one.
 */
public class ControlledUnitBehaviour extends CombatBehaviour {
	// this behaviour is applied if the unit is hit by control unit
	private long contolDurationInMillis = 0;
	private long appliedTimeInMillis = 0;

	private CollisionBehaviour oldBehaviour = null;

	protected ControlledUnitBehaviour(MyPlaceableActor actor) {
		super(actor);
		behaviourType = CombatBehaviourType.CONTROLLED;
	}

	public void startControl(long durationInMillis) {
		if (owner instanceof CombatActor) {
			CombatActor attackedActor = (CombatActor) owner;
			CollisionBehaviour currentBehaviour = attackedActor.getCollisionBehaviour();
			// Outside base mode a defender is switched to attacking, and an attacker that is
			// already attacking is switched to defending.
			if (contolDurationInMillis > 0 && this.oldBehaviour != null) {
				// already controlled: keep the current swap and the saved oldBehaviour
			} else if (!Config.isBaseMode() && !(currentBehaviour instanceof AttackingCollisionBehaviour)) {
				// this unit is now attacking instead of defending for this state
				this.oldBehaviour = currentBehaviour;
				CollisionBehaviour newBehaviour = new AttackingCollisionBehaviour(attackedActor);
				attackedActor.changeCollisionBehaviour(newBehaviour);

			} else if (!Config.isBaseMode() && (owner instanceof AttackingCombatActor) && !(currentBehaviour instanceof DefensiveCollisionBehaviour)) {
				// this unit is now defending instead of attacking for this state
				this.oldBehaviour = currentBehaviour;
				CollisionBehaviour newBehaviour = new DefensiveCollisionBehaviour(attackedActor);
				attackedActor.changeCollisionBehaviour(newBehaviour);
			} else if (Config.isBaseMode() && !(currentBehaviour instanceof DefensiveCollisionBehaviour)) {
				// this unit is now defending instead of attacking for this state
				this.oldBehaviour = currentBehaviour;
				CollisionBehaviour newBehaviour = new DefensiveCollisionBehaviour(attackedActor);
				attackedActor.changeCollisionBehaviour(newBehaviour);
			} else if (Config.isBaseMode() && (owner instanceof AttackingCombatActor) && !(currentBehaviour instanceof AttackingCollisionBehaviour)) {
				// this unit is now attacking instead of defending for this state
				this.oldBehaviour = currentBehaviour;
				CollisionBehaviour newBehaviour = new AttackingCollisionBehaviour(attackedActor);
				attackedActor.changeCollisionBehaviour(newBehaviour);

			}
			// The timer restarts even when no branch changed behaviour, so a repeated hit extends
			// control without overwriting the saved oldBehaviour.
			contolDurationInMillis = durationInMillis;
			appliedTimeInMillis = Utility.getCurrentEpochTimeMillis();
		}
	}

	/**
	 * Only restores when a behaviour was saved; oldBehaviour is kept, so a later startControl can
	 * overwrite it.
	 */
	public void removeControl() {
		if (owner instanceof CombatActor && this.oldBehaviour != null) {
			contolDurationInMillis = 0;
			CombatActor attackedActor = (CombatActor) owner;
			attackedActor.changeCollisionBehaviour(this.oldBehaviour);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// A duration of 0 means no control is active, which stops removeControl from running on
		// every frame.
		if (contolDurationInMillis > 0) {
			float remaining = (contolDurationInMillis + (appliedTimeInMillis) - (Utility.getCurrentEpochTimeMillis()));
			if (remaining <= 0) {
				removeControl();
			}
		}


	}
}
