/*
 * Describes a sound by name, duration, concurrency and asset class, and builds a SoundAsset from
 * the file path that each subclass gives.
 */
package com.draviria.acore.sound;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.draviria.acore.assets.SoundAsset;
import com.draviria.acore.config.ExtendibleEnum;

public abstract class SoundName extends ExtendibleEnum {
    public static final long INFINITE_DURATION = -1;
	public static final int INFINITE_CONCURRENCY = 0;

	public int concurrency = 0;
    public long duration = INFINITE_DURATION;
	protected Class soundClass = Sound.class;

    protected SoundName(String name) {
        this(name, INFINITE_DURATION);
    }

    protected SoundName(String name, long duration) {
        super(name);
        this.duration = duration;
    }

	/**
	 * An int second argument picks this overload, so a duration has to be passed as a long, such
	 * as 5000L.
	 */
	protected SoundName(String name, int concurrency) {
        this(name);
		this.concurrency = concurrency;
	}

	/**
	 * Any class other than Sound or Music is ignored and the previous value stays.
	 */
	public void setSoundClass(Class soundClass) {
		if(soundClass == Sound.class || soundClass == Music.class) {
			this.soundClass = soundClass;
		}
	}
	
	/**
	 * Builds a new SoundAsset on every call.
	 */
	public SoundAsset getSoundAsset() {
		return new SoundAsset(getSoundFileName(), soundClass);
	}

	public abstract String getSoundFileName();
}
