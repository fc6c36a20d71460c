package com.draviria.core.assets.sound;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.draviria.core.assets.ExtendibleEnum;

/**
 * The manager for logical sound keys. Each entity should have at least one extension of this class to be used to <br>
 * 1. Configure sound Resources<br>
 * 2. Resolve keys to get the corresponding sound<br>
 * 3. Manage sound lifecycle like loading, unloading etc
 *
 */
public abstract class SoundName  extends ExtendibleEnum {
	/**
	 * Zero means no throttling in SoundAsset.canPlay.
	 */
	public int concurrency = INFINITE_CONCURRENCY;
	public static final int INFINITE_CONCURRENCY = 0;
	public static final long INFINITE_DURATION = -1; 

	public long duration = INFINITE_DURATION;
	
	protected Class soundClass = Sound.class;

	protected SoundName(String name) {
		this(name, INFINITE_DURATION);
	}

	protected SoundName(String name, long duration) {
		super(name);
        this.duration = duration;
	}

	protected SoundName(String name, int concurrency) {
		this(name);
		this.concurrency = concurrency;
	}

	/**
	 * Any class other than Sound or Music is ignored.
	 */
	public void setSoundClass(Class soundClass) {
        if(soundClass == Sound.class || soundClass == Music.class)
            this.soundClass = soundClass;
	}

	public abstract String getSoundFileName();

	/**
	 * Creates a new asset each call, queuing a new load.
	 */
	public SoundAsset getSoundAsset() {
		return new SoundAsset(getSoundFileName(), soundClass);
	}
}
