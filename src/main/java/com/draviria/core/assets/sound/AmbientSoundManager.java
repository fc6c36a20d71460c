/*
 * Plays ambient clips one at a time in random order, with a random pause after each start.
 * SoundManager.update calls playNextTrack once endTime passes, and nothing plays while sound is
 * off.
 */
package com.draviria.core.assets.sound;

/**
 * Manages ambient sounds like these of various effects, footsteps, themes etc
 *
 */
public class AmbientSoundManager extends SoundManager {
	@Override
	protected void playNextTrack() {
		if (whetherPlay && soundAssets.size() > 0) {
			int ambientSoundIndex = randomNumber.nextInt(soundAssets.size());
			int ambientSoundPauseIndex = randomNumber.nextInt(SoundConfig.ambientSoundPauses.length);
			currentPlaying = soundAssets.get(ambientSoundIndex);
			play(currentPlaying);
			// The pause counts from the clip's start, not its end: with the 3500 ms choice, the
			// next clip may begin 3500 ms after this one started.
			endTime = System.currentTimeMillis() + SoundConfig.ambientSoundPauses[ambientSoundPauseIndex];
		}
	}

    @Override
    protected void initializeAsset(SoundName soundType) {
        this.soundAssets.add(soundType.getSoundAsset());
    }

	@Override
	protected boolean canPlay() {
		return super.canPlay() && SoundConfig.isSoundOn;
	}
}
