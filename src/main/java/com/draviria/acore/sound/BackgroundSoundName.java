/*
 * Background track name that needs a duration, loads as a streamed libGDX Music and is stored
 * under sounds/bg.
 */
package com.draviria.acore.sound;

import com.badlogic.gdx.audio.Music;
import com.draviria.acore.config.SharedConfig;

public class BackgroundSoundName extends SoundName {

	public BackgroundSoundName(String name, long duration) {
		super(name, duration);
		setSoundClass(Music.class);
	}

	@Override
	public String getSoundFileName() {
		return "sounds/bg/" + name + "." + SharedConfig.SOUND_TYPE;
	}
}
