/*
 * Plays one randomly chosen ambient sound at a time. It then waits a random pause from
 * SoundConfig.AMBIENT_SOUNDS_PAUSE, counted from the start of that sound, before update picks
 * again. Playback also needs the user's sound setting.
 */
package com.draviria.acore.sound;

import com.draviria.acore.config.SoundConfig;
import com.draviria.animaltown.user.UserGameSettings;

public class AmbientSoundManager extends SoundManager {

	@Override
	protected void playNextTrack() {
		if(whetherPlay && soundAssets.size() > 0) {
			int ambientSoundIndex = randomNumber.nextInt(soundAssets.size());
            int ambientSoundPauseIndex = randomNumber.nextInt(SoundConfig.AMBIENT_SOUNDS_PAUSE.length);
			currentPlaying = soundAssets.get(ambientSoundIndex);
			SoundManager.play(currentPlaying);
			endTime = System.currentTimeMillis() + SoundConfig.AMBIENT_SOUNDS_PAUSE[ambientSoundPauseIndex];
		}
	}

	@Override
	protected void initializeAsset(SoundName soundType) {
		// Super is not called, so ambient assets never enter soundsMap and cannot be played or
		// stopped by name.
		soundAssets.add(soundType.getSoundAsset());
	}

    @Override
    protected boolean canPlay() {
        return super.canPlay() && UserGameSettings.getSound();
    }
}
