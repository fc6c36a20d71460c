package com.draviria.acore.config;

public class SharedSettings
{
    /**
     * Determines if sound is on globally
     */
    public static boolean isSoundOn = true;

    /**
     * Determines if background music on globally
     */
    public static boolean isMusicOn = true;
}
