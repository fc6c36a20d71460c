package com.draviria.animaltown.combat.actors;

/**
 * Class for storing all BodyTypes
 */
public class CombatBodyType {
    /**
     * Bit flags combined with | into Box2D category and mask bits, so each value must stay a
     * distinct power of two.
     */
    public static final short NO_COMBAT_BODY = 1;
    public static final short ATTACKING_COMBAT_RANGE_BODY = 2;     // like long range
    public static final short ATTACKING_COMBAT_BODY = 4;           // like enemy body
    public static final short DEFENSIVE_RANGE_BODY = 8;            // like towers for short range
    public static final short DEFENSIVE_SIGHT_BODY = 16;           // like towers for long range (e.g. archers tower)
    public static final short DEFENSIVE_BODY = 32;                 // like walls and towers from inside
    public static final short ATTACKING_COMBAT_BULLET_BODY = 64;   // like player's bullet or long range object
    public static final short DEFENSIVE_COMBAT_BULLET_BODY = 128;  // like bullet or long range projectile for defensive structures
    public static final short DEFENSIVE_HIDDEN_BODY = 256;         // like mines, on radar it will not appear
    /**
     * The highest flag used so far; a short holds up to 16 flags.
     */
    public static final short ATTACKING_SIGHT_BODY = 512;          // like enemy sight
}
