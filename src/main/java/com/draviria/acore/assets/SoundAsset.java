/*
 * Wraps one audio file held in a manager shared by every instance: the constructor queues the
 * load, and the Sound or Music object is fetched lazily from the manager on first use. The static
 * error listener records files that failed to load in failedAssets, and both getters skip those
 * names. play acts only once the file is loaded and otherwise just advances the manager a step;
 * loaded plays are throttled per instance by canPlay. disposeOnFinish resets the shared failure
 * set and the manager together.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.acore.config.SoundConfig;
import com.draviria.animaltown.assets.MissingAssetHandler;

import java.util.HashSet;
import java.util.Set;

public class SoundAsset
{
	private static GameAssetManager soundAssetManager = new GameAssetManager(new MissingAssetHandler());
	/**
	 * Package-visible so SoundAssetLoadListener can add file names; hasFailed reads it before any
	 * fetch from the manager.
	 */
	static Set<String>failedAssets = new HashSet<String>();
	private static SoundAssetLoadListener soundLoadListener = new SoundAssetLoadListener();
	static
	{
		// Routes load errors of the shared manager into failedAssets through the listener.
		soundAssetManager.setErrorListener(soundLoadListener);
	}

	private Sound sound = null;
	private Music music = null;
	private String fileName;
	private Class soundClass = Sound.class;
	private boolean looping = false;
	private int concurrency = 1;
	private long lastPlayedTime = 0;
	private int playedIndex = 0;

	public SoundAsset(final String fileName)
	{
		this(fileName, Sound.class, 1);
	}

	public SoundAsset(final String fileName, final int concurrency)
	{
		this(fileName, Sound.class, concurrency);
	}

	public SoundAsset(final String fileName, Class soundClass)
	{
		this(fileName, soundClass, 1);
	}

	public SoundAsset(final String fileName, Class soundClass, int concurrency)
	{
		this.fileName = fileName;
		this.soundClass = soundClass;
		this.concurrency = concurrency;
		load();
	}

	private boolean hasFailed()
	{
		return failedAssets.contains(fileName);
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	private Class getSoundClass()
	{
		// A plain Sound request falls back to Music when SoundConfig.CAN_USE_SOUNDPOOL is false,
		// while any other class such as Music is kept as given. Loading, the loaded check and both
		// getters use this same mapping, so they agree on the type.
		Class actualClass = soundClass == Sound.class ? (SoundConfig.CAN_USE_SOUNDPOOL ? Sound.class : Music.class) : soundClass;
		return actualClass;
	}

	private boolean isLoaded()
	{
		return soundAssetManager.isLoaded(fileName, getSoundClass());
	}

	public void load()
	{
		soundAssetManager.load(fileName, getSoundClass());
	}

	public static boolean isAllLoaded()
	{
		return soundAssetManager.update();
	}

	public static void finishLoading()
	{
		soundAssetManager.finishLoading();
	}

	@Override
	public String toString()
	{
		return fileName + " : " + super.toString();
	}

	/**
	 * Allows at most concurrency plays in a window that starts at the first play. Once they are
	 * used up, calls within 1000 ms of that start are refused, and the first later call clears the
	 * count and is allowed. With concurrency 2: t=0 and t=100 play, t=200 is refused, t=1200 plays
	 * and resets, and the next call opens a new window. A concurrency of 0 or below disables the
	 * limit.
	 */
	private boolean canPlay()
	{
		boolean result = true;
		if (this.concurrency > 0)
		{
			if (playedIndex == 0)
			{
				lastPlayedTime = System.currentTimeMillis();
				playedIndex++;
			}
			else if (playedIndex < concurrency)
				playedIndex++;
			else
			{
				if (System.currentTimeMillis() - lastPlayedTime < 1000)
					result = false;
				else
					playedIndex = 0;
			}
		}
		return result;
	}

	public void resetSound()
	{
		this.playedIndex = 0;
		this.lastPlayedTime = 0;
	}

	public void play()
	{
		try
		{
			// An unloaded file is not queued for a later play: the call only advances the manager,
			// and this play is dropped.
			if (isLoaded())
			{
				if (!canPlay())
					return;
				// Music is started only when it is not already playing, so repeated calls do not
				// restart a track; a Sound fires on every call the throttle allows.
				if (getSound() != null)
					getSound().play();
				else if (getMusic() != null && !getMusic().isPlaying()){
                    getMusic().play();
                }
			}
			else
			{
				soundAssetManager.update();
			}
		}
		catch (Exception ex)
		{
			Gdx.app.error(this.getClass().getSimpleName(), "Unable to play : " + this, ex);
		}
	}

	public void stop()
	{
		try
		{
			if (getSound() != null)
				getSound().stop();
			else if (getMusic() != null && getMusic().isPlaying())
				getMusic().stop();
		}
		catch (Exception ex)
		{
			Gdx.app.error(this.getClass().getSimpleName(), "Unable to stop : " + this, ex);
		}
	}

	public boolean isPlaying()
	{
		try
		{
			// Sound playback state cannot be queried, so a Sound-backed asset reports false here.
			if (getSound() != null)
				return false;
			if (getMusic() != null && getMusic().isPlaying())
				return true;
			return false;
		}
		catch (Exception ex)
		{
			Gdx.app.error(this.getClass().getSimpleName(), "Unable to find sound playing : " + this, ex);
		}
		return false;
	}

	private Sound getSound()
	{
		if (sound == null && getSoundClass() == Sound.class && !hasFailed())
		{
			try
			{
				sound = soundAssetManager.get(fileName, Sound.class);
			}
			catch (GdxRuntimeException ex)
			{
				Gdx.app.error(this.getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return sound;
	}

	private Music getMusic()
	{
		// Looping is applied only here, when the Music is first fetched, so setLooping must be
		// called before the first play, stop or isPlaying.
		if (music == null && getSoundClass() == Music.class && !hasFailed())
		{
			try
			{
				music = soundAssetManager.get(fileName, Music.class);
				if (music != null)
					music.setLooping(looping);
			}
			catch (GdxRuntimeException ex)
			{
				Gdx.app.error(this.getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return music;
	}

	public void dispose()
	{
		try
		{
			soundAssetManager.unload(fileName);
		}
		catch (GdxRuntimeException ex)
		{
			Gdx.app.error(this.getClass().getSimpleName(), "Unable to dispose : " + this, ex);
		}
	}

	public static void disposeOnFinish()
	{
		// Clearing the failures as well lets files that failed before be tried again once they are
		// queued anew.
		failedAssets.clear();
		soundAssetManager.clear();
	}
}
