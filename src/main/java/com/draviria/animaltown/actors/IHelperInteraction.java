/*
 * The contract HelperActor calls on targets: doHelperAction dispatches a helper, and helperReached
 * reports its arrival.
 */
package com.draviria.animaltown.actors;

public interface IHelperInteraction {
    public void doHelperAction(HelperActor helper);
    public void helperReached(HelperActor helper);
}
