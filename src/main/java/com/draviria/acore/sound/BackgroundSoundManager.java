/*
 * Plays background music as random non-looping tracks, and the same track may be picked twice in a
 * row. Each track is kept for the duration from its sound name, then update picks the next.
 * Playback needs the user's music setting on top of the base check.
 */
package com.draviria.acore.sound;

import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.assets.SoundAsset;
import com.draviria.animaltown.user.UserGameSettings;

public class BackgroundSoundManager extends SoundManager {

	/**
	 * Durations in milliseconds for each asset; filled only by initializeAsset and read when a
	 * track is picked.
	 */
	private ObjectMap<SoundAsset,Long> lengthMap = new ObjectMap<SoundAsset, Long>();

	@Override
	protected void initializeAsset(SoundName soundType) {
		super.initializeAsset(soundType);
		SoundAsset soundAsset = soundType.getSoundAsset();
		// Looping is off, so a track ends on its own; the stored duration, not the end of
		// playback, sets when the next pick happens.
		soundAsset.setLooping(false);
		lengthMap.put(soundAsset,soundType.duration);
		soundAssets.add(soundAsset);
	}

	/**
	 * Overrides the base version, which only forwards here, and resets each track's asset.
	 */
	public void resetBackgroundSounds() {
		for(SoundAsset soundAsset : soundAssets) {
			soundAsset.resetSound();
		}
	}

	@Override
	protected void clear() {
		super.clear();
		lengthMap.clear();
	}

	@Override
	protected void playNextTrack() {
		if(canPlay() && soundAssets.size() > 0) {
			int backgroundMusicIndex = randomNumber.nextInt(soundAssets.size());
			if(currentPlaying != null) {
				currentPlaying.stop();
			}
			SoundAsset nextToPlay = soundAssets.get(backgroundMusicIndex);
			Long duration = lengthMap.get(nextToPlay);
			if(duration != null) {
				currentPlaying = nextToPlay;
				currentPlaying.play();
				endTime = System.currentTimeMillis() + duration;
			}
		}
	}

	@Override
	protected boolean canPlay() {
		return super.canPlay() && UserGameSettings.getMusic();
	}

    @Override
    protected void dispose() {
        super.dispose();
        lengthMap.clear();
    }
}
