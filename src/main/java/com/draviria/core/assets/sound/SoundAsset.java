/*
 * Wraps one audio file loaded through an asset manager that every instance shares. Each
 * constructor queues its file at once. play and stop fetch the loaded Sound or Music on first use
 * and do nothing useful until loading finishes, while canPlay limits how often one asset may
 * start. Files that fail to load are recorded in failedAssets by SoundAssetLoadListener and are
 * not fetched again until disposeOnFinish clears the set.
 */
package com.draviria.core.assets.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.core.assets.GameAssetManager;
import com.draviria.core.assets.IMissingAssetHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * All sounds that should be used in the game should go through this class as it provides the following features
 * 
 * <li>Avoid corrupting sounds during surge of sounds
 * 
 * <li>Delay between two sounds
 * 
 * <li>Don't play sounds after continuous calls
 * 
 * This class keeps track the number of times a sound is played. It will throw play requests away once the
 * concurrency limit is reached within the concurrency check interval
 */
public class SoundAsset {
	private String fileName;
	private Sound sound = null;
	private Music music = null;
	private Class soundClass = Sound.class;
	private static GameAssetManager soundAssetManager;
	private boolean looping = false;
	private int concurrency = 1;
	private long lastPlayedTime = 0;
	private int playedIndex = 0;

	static Set<String> failedAssets = new HashSet<String>();

	public static void initialize(IMissingAssetHandler missingAssetHandler) {
		// Only the first call builds the manager, so handlers passed to later calls are ignored.
		if(soundAssetManager == null){
			soundAssetManager = new GameAssetManager(missingAssetHandler);
			soundAssetManager.setErrorListener(new SoundAssetLoadListener());			
		}
	}

	public SoundAsset(String fileName) {
		this(fileName, Sound.class, 1);
	}

	public SoundAsset(String fileName, int concurrency) {
		this(fileName, Sound.class, concurrency);
	}
	
	public SoundAsset(String fileName, Class soundClass) {
		this(fileName, soundClass, 1);
	}

	public SoundAsset(String fileName, Class soundClass, int concurrency) {
		this.fileName = fileName;
		this.soundClass = soundClass;
		this.concurrency = concurrency;
		load();
	}
	
	public static void finishLoading() {
		soundAssetManager.finishLoading();
	}

	private boolean hasFailed() {
		return failedAssets.contains(fileName);
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	private Class getSoundClass() {
		// A Sound request becomes Music when the sound pool is off. The type is recomputed on each
		// call, so load, isLoaded and the getters all follow the flag's current value.
		return soundClass == Sound.class ? SoundConfig.isSoundPoolEnabled ? Sound.class : Music.class : soundClass;
	}

	private boolean isLoaded() {
		return soundAssetManager.isLoaded(fileName, getSoundClass());
	}

	public void load() {
		soundAssetManager.load(fileName, getSoundClass());
	}

	public static boolean isAllLoaded() {
		return soundAssetManager.update();
	}

	@Override
	public String toString() {
		return fileName + " : " + super.toString();
	}

	/**
	 * It will check counters and current time to avoid sound overloading and flooding
	 * @return true if sound can be played
	 */
	private boolean canPlay() {
		boolean ret = true;
		// A concurrency of 0 turns limiting off. With concurrency 2 and a 1000 ms interval, plays
		// at 0 and 100 ms pass and raise the count to 2. A play at 200 ms is refused. A play at
		// 1200 ms passes and zeroes the count, and the next play starts a new window from its own
		// time.
		if (concurrency > 0) {
			if (playedIndex == 0) {
				lastPlayedTime = System.currentTimeMillis();
				playedIndex++;
			} else if (playedIndex < concurrency) {
				playedIndex++;
			} else if (System.currentTimeMillis() - lastPlayedTime < SoundConfig.soundConcurrencyCheckInterval) {
				ret = false;
			} else {
				playedIndex = 0;
			}
		}
		return ret;
	}

	public void resetSound() {
		playedIndex = 0;
		lastPlayedTime = 0;
	}

	public void play() {
		try {
			// A request made before the file is loaded is dropped; it only advances loading by one
			// update step.
			if (isLoaded()) {
				if (canPlay()) {
					// A Sound may overlap itself, while a Music that is already playing is left
					// alone rather than restarted.
					if (getSound() != null)
						getSound().play();
					else if (getMusic() != null && !getMusic().isPlaying())
						getMusic().play();
				}
			} else
				soundAssetManager.update();
		} catch (Exception ex) {
			Gdx.app.error(getClass().getSimpleName(), "Unable to play : " + this, ex);
		}
	}

	public void stop() {
		try {
			if (getSound() != null)
				getSound().stop();
			else if (getMusic() != null && getMusic().isPlaying()) {
				getMusic().stop();
			}
		} catch (Exception ex) {
			Gdx.app.error(getClass().getSimpleName(), "Unable to stop : " + this, ex);
		}
	}

	public boolean isPlaying() {
		boolean playing = false;
		try {
			// Only a Music can report playing; a Sound always yields false.
			if (getSound() == null && getMusic() != null)
				playing = getMusic().isPlaying();
		} catch (Exception ex) {
			Gdx.app.error(getClass().getSimpleName(), "Unable to find sound playing : " + this, ex);
		}
		return playing;
	}

	private Sound getSound() {
		// Fetched on first use and cached. If the fetch throws, the field stays null and the fetch
		// is tried again on the next call.
		if (sound == null && getSoundClass() == Sound.class && !hasFailed()) {
			try {
				sound = soundAssetManager.get(fileName, Sound.class);
			} catch (GdxRuntimeException ex) {
				Gdx.app.error(getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return sound;
	}

	private Music getMusic() {
		if (music == null && getSoundClass() == Music.class && !hasFailed()) {
			try {
				music = soundAssetManager.get(fileName, Music.class);
				// Looping is applied only at fetch time, so setLooping must come before the first
				// fetch to take effect.
				if (music != null)
					music.setLooping(looping);
			} catch (GdxRuntimeException ex) {
				Gdx.app.error(getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return music;
	}

	public void dispose() {
		try {
			soundAssetManager.unload(fileName);
		} catch (GdxRuntimeException ex) {
			Gdx.app.error(getClass().getSimpleName(), "Unable to dispose : " + this, ex);
		}
	}
	
	public static void disposeOnFinish(){
		failedAssets.clear();
		// The shared manager is cleared but kept, so initialize will not rebuild it and later
		// instances reuse it.
		soundAssetManager.clear();
	}
}
