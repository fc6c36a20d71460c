/*
 * Abstract collision behaviour for combat actors. Each subclass must supply bullet category and
 * mask bits and range ignore bits, and must set up the filters on range and sight bodies, as
 * AttackingCollisionBehaviour does with fixed values.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.animaltown.actors.MyPlaceableActor;

public abstract class CombatCollisionBehaviour extends CollisionBehaviour
{
  protected CombatCollisionBehaviour(MyPlaceableActor actor)
  {
    super(actor);
  }

  public abstract short getBulletFilterCategoryBits();

  public abstract short getBulletFilterMaskBits();

  public abstract short getRangeIgnoreBits();

  public abstract void setRangeBodyFilter(PlaceableActorBodyData data);

  public abstract void setSightBodyFilter(PlaceableActorBodyData data);
}
