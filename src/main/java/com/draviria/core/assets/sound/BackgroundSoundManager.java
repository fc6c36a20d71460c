/*
 * Plays background tracks picked at random, one at a time, and times the next pick from each
 * track's stated duration. Playing stops while music is off, and the base update triggers
 * playNextTrack once endTime passes.
 */
package com.draviria.core.assets.sound;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Manages background music/sounds like these of various themes, mainmenu town music etc
 *
 */
public class BackgroundSoundManager extends SoundManager {

	private ObjectMap<SoundAsset, Long> lengthMap = new ObjectMap<SoundAsset, Long>();


    @Override
    protected void initializeAsset(SoundName soundType) {
        super.initializeAsset(soundType);
        SoundAsset soundAsset = soundType.getSoundAsset();
        soundAsset.setLooping(false);
        lengthMap.put(soundAsset, soundType.duration);
        this.soundAssets.add(soundAsset);
    }
	
	/**
	 * Resets each track's play counters so the play that resume starts at once is not refused by
	 * SoundAsset's check interval.
	 */
	public void resetBackgroundSounds(){
		for(SoundAsset value: soundAssets)
			value.resetSound();
	}
	
	@Override
	protected void clear(){
		super.clear();
		lengthMap.clear();
	}

	@Override
	protected void playNextTrack() {
		if (this.canPlay() && this.soundAssets.size() > 0) {
			int backgroundMusicIndex = this.randomNumber.nextInt(soundAssets.size());
			if (currentPlaying != null) {
	       		currentPlaying.stop();
	       	}
			SoundAsset nextToPlay = this.soundAssets.get(backgroundMusicIndex);
			Long duration = lengthMap.get(nextToPlay);
			if (duration != null) {
				currentPlaying = nextToPlay;
	       		currentPlaying.play();
	       		// With a duration of 120000 ms and no pause, the next track is picked 120000 ms
	       		// after this one starts.
	       		this.endTime = System.currentTimeMillis() + duration + SoundConfig.BACKGROUND_MUSIC_PAUSE;
	       	}
		}
	}

	@Override
	protected boolean canPlay() {
		return super.canPlay() && SoundConfig.isMusicOn;
	}
	
	@Override
	protected void dispose(){
		super.dispose(); 
		lengthMap.clear();
	}
}
