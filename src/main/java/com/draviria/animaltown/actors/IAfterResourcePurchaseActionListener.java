/*
 * A single callback that code runs after a resource purchase finishes.
 */
package com.draviria.animaltown.actors;

public interface IAfterResourcePurchaseActionListener {

    public void afterResourcePurchaseFinish();

}
