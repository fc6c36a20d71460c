package com.draviria.core.assets.sound;

/**
 * Contains all the keys for sounds/effects triggered after some game action ie when an enemy is hit, a hint is shown etc
 *
 */
public class EventSoundName extends SoundName {

	/**
	 * Sentinel key: play and stop in SoundManager ignore it, so it can stand for "no sound"
	 * instead of null.
	 */
	public static final EventSoundName NO_SOUND = new EventSoundName("no_sound");
	
	public EventSoundName(String name) {
		super(name);
	}

	/**
	 * Event files live under the "event" subfolder.
	 */
	@Override
	public String getSoundFileName() {
		return SoundConfig.assetFolderSound + "/event/" + name + "." + SoundConfig.soundType;
	}

}
