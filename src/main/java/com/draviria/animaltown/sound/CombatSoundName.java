/*
 * Sound names for combat assets, each loaded as Music from the sounds/combat folder with a
 * concurrency of one. A shared static map keyed by asset name lets other code register each name
 * once and look it up later.
 */
package com.draviria.animaltown.sound;

import com.badlogic.gdx.audio.Music;
import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.sound.SoundName;

import java.util.HashMap;

public class CombatSoundName extends SoundName{
	private static final int CONCURRENCY = 1;
	public static HashMap<String, CombatSoundName> combatSoundNameMap = new HashMap<String, CombatSoundName>();
	
	public CombatSoundName(String name)
	{
		super(name, CONCURRENCY);
	}

	public static SoundName get(String assetName)
	{
		return combatSoundNameMap.get(assetName);
	}
	
	@Override
	public SoundAsset getSoundAsset() {
		return new SoundAsset(getSoundFileName(), Music.class, concurrency);
    }
	
	/**
	 * Builds the same path as getSoundFileName from a bare asset name, so no registered instance
	 * is needed.
	 */
	public static SoundAsset getSoundAsset(String assetName) {
		return new SoundAsset("sounds/combat/" + assetName + "." + SharedConfig.SOUND_TYPE, Music.class, CONCURRENCY);
    }
	
	@Override
	public String getSoundFileName()
	{
		return "sounds/combat/" + name + "." + SharedConfig.SOUND_TYPE;
	}
}
