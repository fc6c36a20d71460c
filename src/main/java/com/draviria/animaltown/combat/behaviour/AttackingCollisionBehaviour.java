/*
 * Supplies fixed Box2D collision filter bits for attacking actors: the category and mask for the
 * actor's body and for its bullets, the range ignore bits, and the filters for its range and sight
 * bodies. The values are bit flags tested with AND; for example, the bullet mask 33 matches
 * categories 1 and 32.
 */
package com.draviria.animaltown.combat.behaviour;

import com.draviria.acore.actors.PlaceableActorBodyData;
import com.draviria.animaltown.actors.MyPlaceableActor;

public class AttackingCollisionBehaviour extends CombatCollisionBehaviour
{
  public AttackingCollisionBehaviour(MyPlaceableActor actor)
  {
    super(actor);
  }

  public short getBulletFilterCategoryBits()
  {
    return 64;
  }

  public short getBulletFilterMaskBits()
  {
    // 33 is bits 1 and 32; SplashDamageHandler tests target categories against this mask.
    return 33;
  }

  public short getDefaultFilterCategoryBits()
  {
    return 4;
  }

  public short getDefaultFilterMaskBits()
  {
    // 152 is bits 8, 16 and 128.
    return 152;
  }

  public short getRangeIgnoreBits()
  {
    return 16;
  }

  public void setRangeBodyFilter(PlaceableActorBodyData data)
  {
    data.setFilter((short)2, (short)1, (short)32, (short)16);
  }

  public void setSightBodyFilter(PlaceableActorBodyData data)
  {
    data.setFilter((short)512, (short)32, (short)8);
  }
}
