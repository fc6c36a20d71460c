package com.draviria.core.assets.sound;

/**
 * The master config entry for sound. All sound settings are here
 */
public class SoundConfig {
    public static final String assetFolderSound = "sounds";
	/** if set to true it will use sound pool which causes sound queueing effect 
	 * in simultaneous sound requests. set to false to play sound in parallel */
    public static boolean isSoundPoolEnabled = true;
    /** we allow sound play requests only once per interval milliseconds to avoid flooding */
    public static final int soundConcurrencyCheckInterval = 1 * 1000; 

    /** Possible pauses between two ambient sounds like these of various effects, footsteps, themes etc. 
     * One is chosen randomly */
    public static final long[] ambientSoundPauses = new long[]{3500, 4000, 4500, 5000, 5500, 6000, 6500};
    public static String soundType = "mp3";
	public static boolean isSoundOn = true;
	public static boolean isMusicOn = true;
    /**
     * No gap is added after a background track ends.
     */
    public static final long BACKGROUND_MUSIC_PAUSE = 0;
}
