/*
 * Exposes a single duration that defaults to 0 and has no setter.
 */
package com.draviria.animaltown.user;

public class UserRequestLog {


    private int duration = 0;

    public int getDuration() {
        return duration;
    }
}
