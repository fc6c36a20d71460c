package com.draviria.acore.config;

public class SoundConfig
{
    /**
     * Whether SoundPool can be used to play sounds
     */
    public static boolean CAN_USE_SOUNDPOOL = true;

    public static final long BACKGROUND_MUSIC_PAUSE = 0L;

    /**
     * Candidate pause lengths in milliseconds between ambient sounds.
     */
    public static final long[] AMBIENT_SOUNDS_PAUSE = {
            3500, 4000, 4500, 5000, 5500, 6000, 6500
    };
}
