/*
 * Sound name for one-off event sounds, stored under sounds/event.
 */
package com.draviria.acore.sound;

import com.draviria.acore.config.SharedConfig;

public class EventSoundName extends SoundName {
	
	/**
	 * Sentinel that play and stop in SoundManager skip by identity, so it never reaches an asset.
	 */
	public static final EventSoundName NO_SOUND = new EventSoundName("no_sound");

	public EventSoundName(String name) {
		super(name);
	}

	@Override
	public String getSoundFileName() {
        return "sounds/event/" + name + "." + SharedConfig.SOUND_TYPE;
	}
}
