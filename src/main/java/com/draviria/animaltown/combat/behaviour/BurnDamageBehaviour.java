/*
 * Behaviour for an attacker that sets its targets on fire. Each onFire call on a MyPlaceableActor
 * that is not yet damaged finds or creates a BURNED behaviour on that target and restarts its burn
 * with this attacker's percent and duration. Both values are read lazily from the owner's asset
 * state on first use, with -1 meaning not loaded yet, unless the percent was already set through
 * setBurnDamagePercent.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class BurnDamageBehaviour extends CombatBehaviour
{
  private float burnDamagePercent;
  private long burnDamageDuration;

  protected BurnDamageBehaviour(MyPlaceableActor actor)
  {
    super(actor);
    this.burnDamagePercent = -1.0F;
    this.burnDamageDuration = -1L;
    this.behaviourType = CombatBehaviourType.BURN;
  }

  private long getBurnDamageDuration()
  {
    if (this.burnDamageDuration == -1L)
      this.burnDamageDuration = ((long)(500.0F * this.owner.userAsset.getStateFloatProperty("fireinterval", 2.0F)));
    return this.burnDamageDuration;
  }

  private float getBurnDamagePercent()
  {
    // The "misc" property is read at the owner's level and defaults to 0; a percent of 0 makes
    // applyBurnDamage do nothing.
    if (this.burnDamagePercent == -1.0F)
      this.burnDamagePercent = this.owner.userAsset.getState().getFloatProperty("misc", 0.0F, this.owner.userAsset.getLevel());
    return this.burnDamagePercent;
  }

  public void onFire(PlaceableActor toDamageTarget, float damage)
  {
    if (!toDamageTarget.isDamaged()) {
      if ((toDamageTarget instanceof MyPlaceableActor)) {
        MyPlaceableActor attackedActor = (MyPlaceableActor)toDamageTarget;
        BurnedUnitBehaviour newBehaviour = null;
        // An existing burn is reused, so a target carries one burn, and a new hit restarts it
        // instead of stacking.
        CombatBehaviour currentBehaviour = attackedActor.getCombatBehaviour(CombatBehaviour.CombatBehaviourType.BURNED);
        if (currentBehaviour != null) {
          newBehaviour = (BurnedUnitBehaviour)currentBehaviour;
        } else {
          newBehaviour = (BurnedUnitBehaviour)CombatBehaviour.getInstance(CombatBehaviour.CombatBehaviourType.BURNED, attackedActor);
          attackedActor.addCombatBehaviour(newBehaviour);
        }
        newBehaviour.applyBurnDamage(getBurnDamagePercent(), getBurnDamageDuration(), damage);
      }
    }
    // The base hook runs for every target, damaged or not.
    super.onFire(toDamageTarget, damage);
  }

  public void setBurnDamagePercent(float burnPercent)
  {
    this.burnDamagePercent = burnPercent;
  }
}
