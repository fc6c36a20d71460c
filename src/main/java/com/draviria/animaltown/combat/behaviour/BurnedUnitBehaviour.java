/*
 * Damage-over-time state attached to a burning actor. applyBurnDamage sets a total of burnPercent
 * times the hit's damage, to be spread evenly over the duration, and starts a red and white
 * flashing action. act, called each frame, deals the share for the wall-clock time since the last
 * tick, and removeBurnDamage ends the burn. A new application replaces the current burn rather
 * than adding to it.
 */
package com.draviria.animaltown.combat.behaviour;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.util.Utility;

public class BurnedUnitBehaviour extends CombatBehaviour
{
  private RepeatAction colorAnimation;
  /**
   * Total burn damage to deal over the whole duration.
   */
  private float damageToApply;
  private float totalDamageApplied;
  private float burnDamagePercent;
  private long burnDamageAppliedTimeInMillis;
  private long burnDamageDurationInMillis;
  private long lastBurnDamageAppliedTimeInMillis;

  protected BurnedUnitBehaviour(MyPlaceableActor actor)
  {
    super(actor);
    this.burnDamagePercent = 0.0F;
    this.burnDamageAppliedTimeInMillis = 0L;
    this.burnDamageDurationInMillis = 0L;
    this.lastBurnDamageAppliedTimeInMillis = 0L;
    this.behaviourType = CombatBehaviourType.BURNED;
  }

  public void act(float delta)
  {
    super.act(delta);
    // A positive burnDamagePercent marks the burn as active; removeBurnDamage resets it to 0.
    if (this.burnDamagePercent > 0.0F)
    {
      long currentTime = Utility.getCurrentEpochTimeMillis();
      long burnTimeRemaining = this.burnDamageAppliedTimeInMillis + this.burnDamageDurationInMillis - currentTime;
      long timeElapsedSinceLastApplied = currentTime - this.lastBurnDamageAppliedTimeInMillis;
      // Once the burn has expired, only the damage up to its end is applied
      if (burnTimeRemaining <= 0L) {
        timeElapsedSinceLastApplied = this.burnDamageAppliedTimeInMillis + this.burnDamageDurationInMillis - this.lastBurnDamageAppliedTimeInMillis;
      }
      if (timeElapsedSinceLastApplied > 0L) {
        // Example: 50 total over 1000 ms with 200 ms elapsed gives 0.2 × 50 = 10 damage; the
        // shares add up to the full 50 by the end.
        float percent = (float)timeElapsedSinceLastApplied / this.burnDamageDurationInMillis;
        float damage = this.damageToApply * percent;
        this.totalDamageApplied += damage;
        this.lastBurnDamageAppliedTimeInMillis = currentTime;
        this.owner.damage(damage, 1.0F);
      }
      // Removal comes after the final share, so the last partial tick is not lost.
      if (burnTimeRemaining <= 0L) {
        removeBurnDamage();
      }
    }
  }

  public void applyBurnDamage(float burnPercent, long timeInMillis, float damage)
  {
    // A non-positive percent or duration is ignored and leaves any current burn running.
    if ((burnPercent > 0.0F) && (timeInMillis > 0L))
    {
      this.burnDamagePercent = burnPercent;
      this.burnDamageDurationInMillis = timeInMillis;
      this.damageToApply = (burnPercent * damage);
      this.totalDamageApplied = 0.0F;
      if (this.colorAnimation != null)
      {
        // The old flashing action is removed first so that two flashing actions never run at once.
        this.owner.removeAction(this.colorAnimation);
      }
      // A repeat count of -1 loops forever, alternating 0.1 s toward red and 0.1 s toward white
      // until the action is removed.
      this.colorAnimation = Actions.repeat(-1, Actions.sequence(Actions.color(Color.RED, 0.1F), Actions.color(Color.WHITE, 0.1F)));
      long currentTime = Utility.getCurrentEpochTimeMillis();
      this.burnDamageAppliedTimeInMillis = currentTime;
      this.lastBurnDamageAppliedTimeInMillis = currentTime;
      this.owner.addAction(this.colorAnimation);
    }
  }

  public void removeBurnDamage()
  {
    this.burnDamagePercent = 0.0F;
    this.burnDamageDurationInMillis = 0L;
    this.damageToApply = 0.0F;
    this.burnDamageAppliedTimeInMillis = 0L;
    if (this.colorAnimation != null)
    {
      this.owner.removeAction(this.colorAnimation);
    }
    // The tint is reset because the removed action may have stopped partway toward red.
    this.owner.getColor().set(Color.WHITE);
  }
}
