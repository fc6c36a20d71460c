/*
 * Decides whether two fixtures may collide by matching the category and mask bits kept in their
 * PlaceableActorBodyData rather than in the fixtures' own filter data. A fixture with null user
 * data or data of another type makes the check throw.
 */
package com.draviria.acore.box2d;

import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.draviria.acore.actors.PlaceableActorBodyData;

public class ObjectGroupContactFilter implements ContactFilter
{

    @Override
    public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB)
    {
        // Each fixture's category is checked against the other's mask, both directions. Both fixtures must carry
        // PlaceableActorBodyData.
        short catA = ((PlaceableActorBodyData) fixtureA.getUserData()).categoryBits;
        short maskB = ((PlaceableActorBodyData) fixtureB.getUserData()).maskBits;
        short catB = ((PlaceableActorBodyData) fixtureB.getUserData()).categoryBits;
        short maskA = ((PlaceableActorBodyData) fixtureA.getUserData()).maskBits;

        // Example: catA 0x0001 with maskB 0x0003 gives 1, but catB 0x0002 with maskA 0x0001 gives
        // 0, so the pair does not collide.
        return (catA & maskB) != 0 && (catB & maskA) != 0;
    }

}
