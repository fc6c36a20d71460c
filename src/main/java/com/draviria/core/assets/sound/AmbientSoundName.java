package com.draviria.core.assets.sound;

/**
 * Contains all the ambient keys for ambient sounds/effects like footsteps for each model
 *
 */
public class AmbientSoundName extends SoundName {

	public AmbientSoundName(String name) {
		super(name);
	}

	/**
	 * Ambient files are looked up under the "ambient" subfolder with the configured extension.
	 */
	@Override
	public String getSoundFileName() {
		return SoundConfig.assetFolderSound + "/ambient/" + name + "." + SoundConfig.soundType;
	}
}
