/*
 * Base class and factory for pluggable combat modifiers attached to an actor. The base hooks do
 * nothing or pass values through unchanged, so subclasses override only the events they need. The
 * two getInstance factories map a CombatBehaviourType to its subclass; the project-aware one also
 * reads the "misc" property at the alliance's project level for HEAL, SLOW and BURN.
 * CombatBehaviourType.getType parses type names from strings, and CombatBehaviorMethod holds a
 * typed token for each hook.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;

public class CombatBehaviour
{
  /**
   * Each subclass constructor overwrites this with its own type, which getCombatBehaviour lookups
   * use to find it.
   */
  protected CombatBehaviourType behaviourType = CombatBehaviourType.NONE;
  protected MyPlaceableActor owner;

  protected CombatBehaviour(MyPlaceableActor actor)
  {
    this.owner = actor;
    this.behaviourType = CombatBehaviourType.NONE;
  }

  /**
   * Builds a behaviour with no amounts configured, so BurnDamageBehaviour later loads its percent
   * from the owner's own level. NONE and any type without a case give a base no-op instance.
   */
  public static CombatBehaviour getInstance(CombatBehaviourType behaviorType, MyPlaceableActor keepInMind)
  {
    CombatBehaviour combatBehaviour = null;
    switch (behaviorType)
    {
    case STEALTH:
      combatBehaviour = new StealthCombatBehaviour(keepInMind);
      break;
    case HEAL:
      combatBehaviour = new HealCombatBehaviour(keepInMind);
      break;
    case SLOW:
      combatBehaviour = new SlowCombatBehaviour(keepInMind);
      break;
    case SLOWED:
      combatBehaviour = new SlowedCombatBehaviour(keepInMind);
      break;
    case EXTRADAMAGE:
      combatBehaviour = new ExtraDamageBehaviour(keepInMind);
      break;
    case EXTRADAMAGED:
      combatBehaviour = new ExtraDamagedBehaviour(keepInMind);
      break;
    case CONTROL:
      combatBehaviour = new ControlUnitBehaviour(keepInMind);
      break;
    case CONTROLLED:
      combatBehaviour = new ControlledUnitBehaviour(keepInMind);
      break;
    case BURN:
      combatBehaviour = new BurnDamageBehaviour(keepInMind);
      break;
    case BURNED:
      combatBehaviour = new BurnedUnitBehaviour(keepInMind);
      break;
    default:
      combatBehaviour = new CombatBehaviour(keepInMind);
    }
    return combatBehaviour;
  }

  public void act(float delta)
  {
  }

  public boolean canAttack()
  {
    return true;
  }

  public void onStartFiring(MyPlaceableActor targetActor)
  {
  }

  public void onStopFiring()
  {
  }

  public void onWalk()
  {
  }

  public void onTargetSelect(MyPlaceableActor targetActor)
  {
  }

  public void onDamage(float deltaDamage)
  {
  }

  public void onCompleteDamage()
  {
  }

  public void afterPlace()
  {
  }

  public void onFire(PlaceableActor toDamageTarget, float damage)
  {
  }

  /**
   * Pass-through hook: SplashDamageHandler routes splash damage through the target's getDamage, so
   * overriding this rescales incoming damage.
   */
  public float getDamage(float initialDamage)
  {
    return initialDamage;
  }

  public float getSpeed(float moveSpeed)
  {
    return moveSpeed;
  }

  public float getFireInterval(float finalFireInterval)
  {
    return finalFireInterval;
  }

  public CombatBehaviourType getBehaviourType()
  {
    return this.behaviourType;
  }

  /**
   * Unlike the other factory, this one takes the amount from the project's level in the alliance
   * rather than from the unit's level.
   */
  public static CombatBehaviour getInstance(CombatBehaviourType behaviorType, MyPlaceableActor keepInMInd, Project forProject)
  {
    UserAlliance allianceToConsider;
    // In enemy mode the enemy alliance's project level is used; otherwise the user's own level is
    // used.
    if (!Config.isEnemyMode())
      allianceToConsider = User.getUserAlliance();
    else {
      allianceToConsider = User.getEnemyAlliance();
    }
    int allianceProjectLevel = allianceToConsider.getProjectLevel(forProject);
    CombatBehaviour combatBehaviour = null;
    switch (behaviorType)
    {
    case STEALTH:
      combatBehaviour = new StealthCombatBehaviour(keepInMInd);
      break;
    case HEAL:
      combatBehaviour = new HealCombatBehaviour(keepInMInd);
      ((HealCombatBehaviour)combatBehaviour).setHealingFraction(combatBehaviour.owner.userAsset.getState().getFloatProperty("misc", 0.0F, allianceProjectLevel));
      break;
    case SLOW:
      combatBehaviour = new SlowCombatBehaviour(keepInMInd);
      ((SlowCombatBehaviour)combatBehaviour).setSlowAmount(combatBehaviour.owner.userAsset.getState().getFloatProperty("misc", 0.0F, allianceProjectLevel));
      break;
    case SLOWED:
      combatBehaviour = new SlowedCombatBehaviour(keepInMInd);
      break;
    case EXTRADAMAGE:
      combatBehaviour = new ExtraDamageBehaviour(keepInMInd);
      break;
    case EXTRADAMAGED:
      combatBehaviour = new ExtraDamagedBehaviour(keepInMInd);
      break;
    case CONTROL:
      combatBehaviour = new ControlUnitBehaviour(keepInMInd);
      break;
    case CONTROLLED:
      combatBehaviour = new ControlledUnitBehaviour(keepInMInd);
      break;
    case BURN:
      combatBehaviour = new BurnDamageBehaviour(keepInMInd);
      ((BurnDamageBehaviour)combatBehaviour).setBurnDamagePercent(combatBehaviour.owner.userAsset.getState().getFloatProperty("misc", 0.0F, allianceProjectLevel));
      break;
    case BURNED:
      combatBehaviour = new BurnedUnitBehaviour(keepInMInd);
      break;
    default:
      combatBehaviour = new CombatBehaviour(keepInMInd);
    }
    return combatBehaviour;
  }
  public static enum CombatBehaviourType
  {
    STEALTH, HEAL, SLOW, SLOWED, EXTRADAMAGE, EXTRADAMAGED, CONTROL, CONTROLLED, BURN, BURNED, NONE;

    /**
     * Null, blank and unknown names all give NONE, the last through the caught exception; other
     * names are upper-cased first, so "burn" gives BURN.
     */
    public static CombatBehaviourType getType(String value)
    {
      CombatBehaviourType type = null;
      try
      {
        if ((value == null) || (value.trim() == ""))
        {
          type = NONE;
        }
        else
        {
          type = valueOf(value.toUpperCase());
        }

      }
      catch (IllegalArgumentException e)
      {
        type = NONE;
      }
      return type;
    }
  }

  /**
   * Typed tokens, one per hook: Boolean for CANATTACK, Float for the value hooks and Void for
   * events. The private constructor limits the set to these constants, and each constant has a
   * single returnValue slot shared by every caller.
   */
  public static final class CombatBehaviorMethod<T>
  {
    public static final CombatBehaviorMethod<Boolean> CANATTACK = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Float> GETDAMAGE = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Float> GETFIREINTERVAL = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Float> GETSPEED = new CombatBehaviorMethod();
    T returnValue;

    public static final CombatBehaviorMethod<Void> AFTERPLACE = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ACT = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONDAMAGE = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONCOMPLETEDAMAGE = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONFIRE = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONSTARTFIRING = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONSTOPFIRING = new CombatBehaviorMethod();
    public static final CombatBehaviorMethod<Void> ONWALK = new CombatBehaviorMethod();

    public static final CombatBehaviorMethod<Void> ONTARGETSELECT = new CombatBehaviorMethod();

    private CombatBehaviorMethod()
    {
    }

    public void setReturnValue(T returnValue)
    {
      this.returnValue = returnValue;
    }

    public T getReturnValue()
    {
      return this.returnValue;
    }
  }
}
