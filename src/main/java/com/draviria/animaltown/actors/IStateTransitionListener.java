/*
 * A callback that gets the previous asset state and the placeable actor after that actor's state
 * has changed.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.db.AssetState;

public interface IStateTransitionListener {
    //after transition of state
    public void afterStateTransition(AssetState prevState, MyPlaceableActor placeableActor);
}
