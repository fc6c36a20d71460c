package com.draviria.acore.box2d;

import com.badlogic.gdx.physics.box2d.ContactFilter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.draviria.acore.actors.PlaceableActorBodyData;

public class ObjectGroupContactFilter implements ContactFilter
{

    @Override
    public boolean shouldCollide(Fixture fixtureA, Fixture fixtureB)
    {
        // Only A's category is checked against B's mask, one direction. Both fixtures must carry
        // PlaceableActorBodyData.
        short catA = ((PlaceableActorBodyData) fixtureA.getUserData()).categoryBits;
        short maskB = ((PlaceableActorBodyData) fixtureB.getUserData()).maskBits;

        return (catA & maskB) != 0;
    }

}
