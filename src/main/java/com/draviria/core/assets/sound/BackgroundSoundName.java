package com.draviria.core.assets.sound;

import com.badlogic.gdx.audio.Music;

/**
 * Contains all the keys for background music/sounds like these of various themes, mainmenu town music etc
 *
 */
public class BackgroundSoundName extends SoundName {

	/**
	 * Background entries are always loaded as streamed Music and carry the track length used for
	 * scheduling.
	 */
	public BackgroundSoundName(String name, long duration) {
		super(name, duration);
		this.setSoundClass(Music.class);
	}

	@Override
	public String getSoundFileName() {
		return SoundConfig.assetFolderSound + "/bg/" + name + "." + SoundConfig.soundType;
	}

}
