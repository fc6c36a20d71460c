/*
 * Routes sounds by their SoundName subclass. initialize creates a background and an ambient
 * sub-manager and sends every other name class to this instance, whose soundsMap serves the
 * name-based play, stop and resolve calls. updateAll, pauseAll, resumeAll and disposeAll walk
 * soundManagers, which includes this instance once it handles a name class. The expected order is
 * initialize, then isAllLoaded or finishLoading, then updateAll each frame, and disposeAll last.
 */
package com.draviria.core.assets.sound;

import com.draviria.core.assets.AssetUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Master sound class.
 *
 */
public class SoundManager{
	/**
	 * Filled only by this class's initializeAsset, so it holds just the names routed to this
	 * instance, not background or ambient ones.
	 */
	public Map<SoundName, SoundAsset> soundsMap = new HashMap<SoundName, SoundAsset>();
	private Map<Class, SoundManager> soundManagerMap = new HashMap<Class, SoundManager>();
	private List<SoundManager> soundManagers = new ArrayList<SoundManager>();

	protected SoundAsset currentPlaying = null;

	protected boolean whetherPlay = false;

	/**
	 * Time in milliseconds after which update asks for the next track. It starts at 0, so the
	 * first update that is allowed to play starts one.
	 */
	protected long endTime;

	protected List<SoundAsset> soundAssets = new ArrayList<SoundAsset>();

	protected Random randomNumber = new Random();

    public SoundManager(){
        whetherPlay = true;
        SoundAsset.initialize(null);
    }

	public SoundName resolveSound(String... soundIdentifiers) {
		Iterator<SoundName> iterator = soundsMap.keySet().iterator();
		SoundName name;
		while(iterator.hasNext()) {
			name = iterator.next();
			String fileName = name.name;
			int i = 0;
			// Identifiers are lowercased but the name is not, so ("Enemy", "Hit") matches
			// "enemy_hit". When several names match, HashMap order decides which one is returned;
			// with no identifiers, the first key is returned.
			for(; i < soundIdentifiers.length; ++i) {
				if(!fileName.contains(AssetUtility.toLowerCase(soundIdentifiers[i])))
					break;
			}
			if(i == soundIdentifiers.length)
				return name;
		}
		return null;
	}

	protected void initializeAsset(SoundName soundType) {
        soundsMap.put(soundType, soundType.getSoundAsset());
	}

	public void setSoundManager(Class soundTypeClass, SoundManager soundManager) {
		soundManagerMap.put(soundTypeClass, soundManager);
		soundManagers.add(soundManager);
	}

	public void clear(Class soundTypeClass){
		if(soundManagerMap.containsKey(soundTypeClass))
			soundManagerMap.get(soundTypeClass).clear();
	}

	public void finishLoading(){
		SoundAsset.finishLoading();
	}
	
	protected void clear(){
		soundAssets.clear();
	}

    public void initialize(List<SoundName> soundTypes) {
		if(!soundManagerMap.containsKey(BackgroundSoundName.class))
			setSoundManager(BackgroundSoundName.class, new BackgroundSoundManager());
		if(!soundManagerMap.containsKey(AmbientSoundName.class))
			setSoundManager(AmbientSoundName.class, new AmbientSoundManager());
		for(SoundName soundType : soundTypes) {
			// A name class that has no manager yet is handled by this instance; the lookup below
			// then routes the asset.
			if(!soundManagerMap.containsKey(soundType.getClass()))
				setSoundManager(soundType.getClass(), this);
			soundManagerMap.get(soundType.getClass()).initializeAsset(soundType);
		}
    }
	
	//returns true once all the sound assets are loaded
    public boolean isAllLoaded() {
        return SoundAsset.isAllLoaded();
    }

    public <T extends SoundName> void resume(Class<T> soundType) {
		if(soundManagerMap.containsKey(soundType))
			soundManagerMap.get(soundType).resume();
	}

	public <T extends SoundName> void pause(Class<T> soundType) {
		if(soundManagerMap.containsKey(soundType))
			soundManagerMap.get(soundType).pause();
	}

	public void resumeAll(){
		// Counters are reset first because resume starts a track at once, and a recent play could
		// otherwise get that start refused.
		resetBackgroundSounds();
		for(int i = 0; i < soundManagers.size(); i++)
			soundManagers.get(i).resume();
	}
	private void resetBackgroundSounds(){
		if(soundManagerMap.containsKey(BackgroundSoundName.class))
			((BackgroundSoundManager)soundManagerMap.get(BackgroundSoundName.class)).resetBackgroundSounds();
	}

	public void pauseAll(){
		for(int i = 0; i < soundManagers.size(); i++)
			soundManagers.get(i).pause();
	}

	public void updateAll() {
		for(int i = 0; i < soundManagers.size(); i++)
			soundManagers.get(i).update();
	}

	public void disposeAll(){
		for(int i = 0; i < soundManagers.size(); i++)
			soundManagers.get(i).dispose();
		// Runs after every manager is disposed, this one included, because it clears the shared
		// asset manager and the failed-file set.
		SoundAsset.disposeOnFinish();
		soundManagerMap.clear();
		soundsMap.clear();
		soundManagers.clear();
	}

    protected void playNextTrack() {

	}

	protected boolean canPlay() {
		return whetherPlay;
	}
	
	private void start(){
		if (canPlay())
			playNextTrack();
	}

	public void update() {
		// After endTime passes, this check passes on every call until playNextTrack moves endTime
		// forward; the base playNextTrack does nothing.
		if (System.currentTimeMillis() > this.endTime && canPlay()) {
			playNextTrack();
		}
	}

    private void stop() {
        if (currentPlaying != null) {
            currentPlaying.stop();
        }
    }

	public void resume() {
       whetherPlay = true;
       start();
	}

	public void pause() {
       whetherPlay = false;
       stop();
	}

	protected void dispose(){
		whetherPlay = false;
		// Nulled fields leave this manager unusable, so disposeAll clears the manager list right
		// after.
		randomNumber = null;
		soundAssets = null;
	}
	
	/*************
	 * API to keep sound and event code from game logic and make sound assets centralized
	 ************/
		
	public void play(SoundName soundName) {
		if (soundName != null && soundName != EventSoundName.NO_SOUND) {
			play(soundName, false);
		}		
	}
	
	public void stop(SoundName soundName) {
		if (soundName != null && soundName != EventSoundName.NO_SOUND) {
			SoundAsset soundAsset = soundsMap.get(soundName);
			if (soundAsset != null)
				soundAsset.stop();
		}
	}
	
	public boolean isPlaying(SoundName soundName){
		boolean playing = false;
		// Reports false while sound is off, even for a Music that is still playing.
		if(SoundConfig.isSoundOn){
			SoundAsset soundAsset = soundsMap.get(soundName);
			if(soundAsset != null)
				playing = soundsMap.get(soundName).isPlaying();			
		}
		return	playing;	
	}
	
	private void play(SoundName soundName, boolean playOnlyThis) {
		if(SoundConfig.isSoundOn){
			SoundAsset soundAsset = soundsMap.get(soundName);
			if(soundAsset != null)
				soundAsset.play();
		}
	}

	//plays the given sound asset directly instead of looking up a SoundName
	public static void play(SoundAsset soundAsset) {
		if(SoundConfig.isSoundOn && soundAsset !=null)
			soundAsset.play();
	}

	public void stop(String eventName) {
		stop(eventName, true);
	}

	public static void stop(SoundAsset soundAsset) {
		if(soundAsset != null)
			soundAsset.stop();
	}

	public void stop(String eventName, boolean stopAll) {
		// Stops only the first name resolved from eventName; a null result is ignored.
		stop(resolveSound(eventName));
	}
	
	public void resolveAndPlaySound(String...args) {
		SoundName soundName = resolveSound(args);
		play(soundName);
	}
}
