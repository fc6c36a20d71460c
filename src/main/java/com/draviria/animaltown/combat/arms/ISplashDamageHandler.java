/*
 * Contract for dealing area damage centred on a given point.
 */
package com.draviria.animaltown.combat.arms;

public interface ISplashDamageHandler {
    public void doDamage(float initialX, float initialY);
}
