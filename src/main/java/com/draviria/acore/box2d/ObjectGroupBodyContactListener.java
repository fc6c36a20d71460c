/*
 * Passes Box2D contact start and end events to the PlaceableActorBodyData stored as user data on
 * both fixtures, so that each side learns about the other. Only begin and end do any work;
 * pre-solve and post-solve are empty. Any non-null fixture user data is cast to
 * PlaceableActorBodyData, so data of another type would throw a ClassCastException.
 */
package com.draviria.acore.box2d;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.draviria.acore.actors.PlaceableActorBodyData;

public class ObjectGroupBodyContactListener implements ContactListener
{

    @Override
    public void beginContact(Contact contact)
    {
        PlaceableActorBodyData userDataA = (PlaceableActorBodyData) contact.getFixtureA().getUserData();
        PlaceableActorBodyData userDataB = (PlaceableActorBodyData) contact.getFixtureB().getUserData();
        // If either fixture has no user data, neither side is told, so a contact is reported to
        // both bodies or to none.
        if (userDataA != null && userDataB != null)
        {
            // Each side receives the other's data, A first, then B; endContact keeps the same
            // pairing.
            userDataA.beginBodyContact(userDataB);
            userDataB.beginBodyContact(userDataA);
        }
    }

    @Override
    public void endContact(Contact contact)
    {
        // World.destroyBody unmaps a body's fixtures before its contacts end: a contact whose fixture
        // is gone has no body data either, and is ignored.
        if (contact.getFixtureA() == null || contact.getFixtureB() == null)
            return;
        PlaceableActorBodyData userDataA = (PlaceableActorBodyData) contact.getFixtureA().getUserData();
        PlaceableActorBodyData userDataB = (PlaceableActorBodyData) contact.getFixtureB().getUserData();
        if (userDataA != null && userDataB != null)
        {
            userDataA.endBodyContact(userDataB);
            userDataB.endBodyContact(userDataA);
        }
    }

    /**
     * No per-step change is made to contacts, so Box2D's default collision response applies.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {
    }

}
