/*
 * Fixed set of game event kinds: zooming, visits, attacks and missions.
 */
package com.draviria.animaltown;

public enum GameEvent {

    ZOOM_IN, ZOOM_OUT, VISIT, ATTACK, ATTACK_WIN, ENEMY_ATTACK, ENEMY_ATTACK_WIN, MISSION
}
