/*
 * Default collision filter for a placeable actor: category 1 and mask 66, which is bits 2 and 64.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.animaltown.actors.MyPlaceableActor;

public class CollisionBehaviour
{
  protected MyPlaceableActor actor;

  public CollisionBehaviour(MyPlaceableActor actor)
  {
    this.actor = actor;
  }

  public short getDefaultFilterCategoryBits()
  {
    return 1;
  }

  public short getDefaultFilterMaskBits()
  {
    return 66;
  }
}
