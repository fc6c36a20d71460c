/*
 * One instance acts as the sound front end and owns the assets for event and combat names. It also
 * keeps a registry that maps each SoundName subclass to the manager that handles it. initialize
 * creates background and ambient managers, registers itself for event and combat names, and passes
 * each name to the manager matched by its runtime class. updateAll, pauseAll, resumeAll and
 * disposeAll go through the registered managers, and each manager times its next track with
 * endTime. Single sounds are played or stopped by SoundName or by a substring match, and only
 * while SharedSettings.isSoundOn is set.
 */
package com.draviria.acore.sound;

import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.SharedSettings;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.sound.CombatSoundName;
import com.draviria.animaltown.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SoundManager {

	/**
	 * Only event and combat names land in this instance's map, because initialize sends the other
	 * kinds to separate manager objects.
	 */
	public Map<SoundName, SoundAsset> soundsMap = new HashMap<SoundName, SoundAsset>();

	/**
	 * Every name passed to initialize must have its exact class registered here.
	 */
	private Map<Class, SoundManager> soundManagerMap = new HashMap<Class, SoundManager>();

    /**
     * Order for update and dispose; this instance is listed twice, once for event names and once
     * for combat names.
     */
    private List<SoundManager> soundManagers = new ArrayList<SoundManager>();

	protected SoundAsset currentPlaying = null;
	protected boolean whetherPlay = false;
	protected List<SoundAsset> soundAssets = new ArrayList<SoundAsset>();
	/**
	 * Wall-clock time in milliseconds after which update starts another track; it starts at 0, so
	 * the first update plays at once.
	 */
	protected long endTime;
	protected Random randomNumber = new Random();

	{
		whetherPlay = true;
	}

	/**
	 * Returns the first name, in HashMap order, that contains every identifier after the
	 * identifier is lowercased; the name itself is not lowercased. Example: ("Sword","Hit")
	 * matches "sword_hit_1". With no identifiers the first key matches; with no match the result
	 * is null, which play ignores.
	 */
	public SoundName resolveSound(String... identifiers) {
		Iterator<SoundName> iterator = soundsMap.keySet().iterator();
		SoundName bestSoundFile = null;
		while(iterator.hasNext()) {
			SoundName soundName = iterator.next();
			String currentSound = soundName.name;
			int i =0;
			for(;i<identifiers.length;i++){
				if(!currentSound.contains(Utility.toLowerCase(identifiers[i]))){
					break;
				}
			}
			if(i == identifiers.length){
				return soundName;
			}
		}
		return bestSoundFile;
	}

	protected void initializeAsset(SoundName soundType) {
		soundsMap.put(soundType, soundType.getSoundAsset());
	}

	public void setSoundManager(Class soundTypeClass, SoundManager soundManager) {
		soundManagerMap.put(soundTypeClass, soundManager);
        soundManagers.add(soundManager);
	}

    public void clear(Class soundTypeClass) {
        if(soundManagerMap.containsKey(soundTypeClass)) {
            soundManagerMap.get(soundTypeClass).clear();
        }
    }

	protected void clear() {
		soundAssets.clear();
	}

	/**
	 * A manager is registered only when its class is missing, so a repeat call keeps the existing
	 * managers.
	 */
	public void initialize(List<SoundName> soundTypes) {
		if(!soundManagerMap.containsKey(BackgroundSoundName.class)) {
			setSoundManager(BackgroundSoundName.class, new BackgroundSoundManager());
		}
		if(!soundManagerMap.containsKey(AmbientSoundName.class)) {
			setSoundManager(AmbientSoundName.class, new AmbientSoundManager());
		}
		if(!soundManagerMap.containsKey(EventSoundName.class)) {
			setSoundManager(EventSoundName.class, this);
		}
        if(!soundManagerMap.containsKey(CombatSoundName.class)) {
            setSoundManager(CombatSoundName.class, this);
        }
		for(SoundName soundType : soundTypes) {
			soundManagerMap.get(soundType.getClass()).initializeAsset(soundType);
		}
	}

	public boolean isAllLoaded() {
        return SoundAsset.isAllLoaded();
    }

    public  void finishLoading() {
        SoundAsset.finishLoading();
    }

    public void resumeBackgroundSound() {
		if(soundManagerMap.containsKey(BackgroundSoundName.class)) {
			soundManagerMap.get(BackgroundSoundName.class).resume();
		}
	}

	public void pauseBackgroundSound() {
		if(soundManagerMap.containsKey(BackgroundSoundName.class)) {
			soundManagerMap.get(BackgroundSoundName.class).pause();
		}
	}

	public void resumeAmbientSounds() {
		if(soundManagerMap.containsKey(AmbientSoundName.class)) {
			soundManagerMap.get(AmbientSoundName.class).resume();
		}
	}

	public void pauseAmbientSounds() {
		if(soundManagerMap.containsKey(AmbientSoundName.class)) {
			soundManagerMap.get(AmbientSoundName.class).pause();
		}
	}

    public void resumeCombatSounds() {
        if(soundManagerMap.containsKey(CombatSoundName.class)) {
            soundManagerMap.get(CombatSoundName.class).resume();
        }
    }

    public void pauseCombatSounds() {
        if(soundManagerMap.containsKey(CombatSoundName.class)) {
            soundManagerMap.get(CombatSoundName.class).pause();
        }
    }

	public void resumeEventSounds() {
		if(soundManagerMap.containsKey(EventSoundName.class)) {
			soundManagerMap.get(EventSoundName.class).resume();
		}
	}

	public void pauseEventSounds() {
		if(soundManagerMap.containsKey(EventSoundName.class)) {
			soundManagerMap.get(EventSoundName.class).pause();
		}
	}

	/**
	 * Does nothing while the game lacks focus; background assets are reset before they resume.
	 */
	public void resumeAll() {
        if(KiwiGame.isFocused){
            resetBackgroundSounds();
            resumeBackgroundSound();
            resumeAmbientSounds();
            resumeEventSounds();
            resumeCombatSounds();
        }
	}

	public void resetBackgroundSounds() {
        if(soundManagerMap.containsKey(BackgroundSoundName.class)) {
            soundManagerMap.get(BackgroundSoundName.class).resetBackgroundSounds();
        }
    }

	public void pauseAll() {
		pauseBackgroundSound();
		pauseAmbientSounds();
		pauseEventSounds();
        pauseCombatSounds();
	}

	public void updateAll() {
		for (int i = 0;i < soundManagers.size(); i++) {
            soundManagers.get(i).update();
        }
	}

    /**
     * Each manager's dispose turns its play flag off before nulling its fields, so a later update
     * skips playNextTrack.
     */
    public void disposeAll() {
        for (int i = 0;i < soundManagers.size(); i++) {
            soundManagers.get(i).dispose();
        }
        SoundAsset.disposeOnFinish();
        soundManagerMap.clear();
        soundsMap.clear();
        soundManagers.clear();
    }

	/**
	 * The base manager plays nothing on a timer; event and combat sounds play only on request.
	 */
	protected void playNextTrack() {
		return;
	}

	protected boolean canPlay() {
		return whetherPlay;
	}

	private void start() {
		if(canPlay()) {
			playNextTrack();
		}
	}

	public void update() {
		if(System.currentTimeMillis() > endTime && canPlay()) {
			playNextTrack();
		}
	}

	private void stop() {
		if (currentPlaying != null) {
			currentPlaying.stop();
		}
	}

    /**
     * play(SoundName) depends on SharedSettings.isSoundOn, not on this flag.
     */
    public void resume() {
        whetherPlay = true;
        start();
    }

	public void pause() {
		whetherPlay = false;
        stop();
	}

	protected void dispose() {
		whetherPlay = false;
		randomNumber = null;
		soundAssets = null;
	}

	/**
	 * Null and NO_SOUND are ignored, and an unregistered name plays nothing.
	 */
	public void play(SoundName soundName) {
		if (soundName != null && soundName != EventSoundName.NO_SOUND) {
            play(soundName, false);
		}
	}

	public void stop(SoundName soundName) {
		if (soundName != null && soundName != EventSoundName.NO_SOUND) {
            SoundAsset soundAsset = soundsMap.get(soundName);
			if(soundAsset != null) {
				soundAsset.stop();
			}
		}		
	}

    /**
     * False when sound is off or the name has no asset in this map.
     */
    public boolean isPlaying(SoundName soundName) {
        boolean isPlaying = false;
        if (SharedSettings.isSoundOn) {
            SoundAsset soundAsset = soundsMap.get(soundName);
            if(soundAsset != null) {
                isPlaying = soundsMap.get(soundName).isPlaying();
            }
        }
        return isPlaying;

    }

    private void play(SoundName soundName, boolean onlyPlayIfNotAlreadyPlaying) {
        if (SharedSettings.isSoundOn) {
            SoundAsset soundAsset = soundsMap.get(soundName);
            if(soundAsset != null) {
                soundAsset.play();
            }
        }
    }

    /**
     * Static, so other managers can play assets they hold outside soundsMap while still honoring
     * SharedSettings.isSoundOn.
     */
    public static void play(SoundAsset soundAsset) {
        if (SharedSettings.isSoundOn && soundAsset != null) {
            soundAsset.play();
        }
    }

	public void stop(String eventName) {
		stop(eventName, true);
	}

    public static void stop(SoundAsset soundAsset) {
        if (soundAsset != null) {
            soundAsset.stop();
        }
    }

	/**
	 * Resolves the String to a SoundName with resolveSound. stopAll is ignored.
	 */
	public void stop(String eventName, boolean stopAll) {
		stop(resolveSound(eventName));
	}

	public void resolveAndPlaySound(String... splittedSoundName) {
		SoundName soundName = resolveSound(splittedSoundName);
		play(soundName);
	}
}
