/*
 * Lets a guided task name the enemy or faction it targets.
 */
package com.draviria.animaltown.guidedtask.combat;

public interface IGuidedEnemyTask {
    public String getEnemyId();
}
