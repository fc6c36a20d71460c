/*
 * Sound name whose file is under sounds/ambient with the shared sound extension.
 */
package com.draviria.acore.sound;

import com.draviria.acore.config.SharedConfig;

public class AmbientSoundName extends SoundName {

	public AmbientSoundName(String name) {
		super(name);
	}

	@Override
	public String getSoundFileName() {
		return "sounds/ambient/" + name + "." + SharedConfig.SOUND_TYPE;
	}

}
