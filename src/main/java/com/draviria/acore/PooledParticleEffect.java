/*
 * Hands out reusable particle effects from a static pool keyed by effect file name. The first
 * request for a file loads a prototype from internal files, and get never returns that prototype
 * itself: when the pool for a file is empty it returns a new copy of it. Effects come back into
 * the pool through onComplete and are popped out again by later get calls. Emitter images are
 * loaded once per path through a shared map of texture assets. The static maps and counter are
 * shared by every instance, and clear resets all of them.
 */
package com.draviria.acore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;

/**
 * Uses pooled particles effects for reuse.
 *
 */
public class PooledParticleEffect extends ParticleEffect {

	/**
	 * Idle effects for each effect file name, held in unordered arrays with an initial capacity of
	 * 2.
	 */
	private static ObjectMap<String, Array<PooledParticleEffect>> pool = new ObjectMap<String, Array<PooledParticleEffect>>();
	/**
	 * One prototype for each effect file name, loaded from disk once and only copied after that.
	 */
	private static ObjectMap<String, PooledParticleEffect> bootEffects = new ObjectMap<String, PooledParticleEffect>(8);
	/**
	 * Texture assets by file path, so each emitter image is loaded once and shared by every effect
	 * that uses it.
	 */
	private static ObjectMap<String, GameAssetManager.TextureAsset> textureAssetMap = new ObjectMap<String, GameAssetManager.TextureAsset>(4);

	/**
	 * Counts every effect built since the last clear, prototypes and copies alike; debug reports
	 * it.
	 */
	private static int totalCount = 0;

	public String effectFileName;
	public String particleFolderName;
	private IPooledParticleEffectListener listener;

	/**
	 * ParticleEffect.load reads the definition and then loads each emitter image through
	 * loadTexture below, so the texture cache is filled while the prototype is built.
	 */
	private PooledParticleEffect(String effectFileName,
			String particleFolderName) {

		load(Gdx.files.internal(effectFileName),
				Gdx.files.internal(particleFolderName));

		this.effectFileName = effectFileName;
		this.particleFolderName = particleFolderName;

		totalCount++;
	}

	/**
	 * super(effect) copies the emitters; the image paths are copied as well so that a later
	 * loadEmitterImages on the copy finds images by the same names.
	 */
	private PooledParticleEffect(PooledParticleEffect effect) {
		super(effect);

		this.effectFileName = effect.effectFileName;
		this.particleFolderName = effect.particleFolderName;
		this.listener = effect.listener;

		Array<ParticleEmitter> srcEmitters = effect.getEmitters();
		Array<ParticleEmitter> emitters = this.getEmitters();

		// Pairs emitters by index, relying on the copy having the same emitters in the same order
		// as the source.
		for (int i = 0, n = emitters.size; i < n; i++)
			emitters.get(i).setImagePath(srcEmitters.get(i).getImagePath());

		totalCount++;
	}

	/**
	 * Drops the listener so that a pooled effect cannot call back to its last owner.
	 */
	private void addToPool() {
		listener = null;

		if (!pool.containsKey(effectFileName)) {
			pool.put(effectFileName, new Array<PooledParticleEffect>(false, 2));
		}

		// The identity check keeps an effect from entering the pool twice if onComplete runs more
		// than once.
		if (!pool.get(effectFileName).contains(this, true)) {
			pool.get(effectFileName).add(this);
		}

	}

	@Override
	public void start() {
		super.start();
		if (listener != null)
			listener.onEffectStart();
	}

	/**
	 * After this call the effect is idle, and get may hand the same instance to another caller, so
	 * the old owner should stop using it.
	 */
	public void onComplete() {
		addToPool();
	}

	/**
	 * Gets another effect with the same file, folder and listener as the given one.
	 */
	public static PooledParticleEffect get(PooledParticleEffect effect) {
		return get(effect.effectFileName, effect.particleFolderName,
				effect.listener);
	}

	public static PooledParticleEffect get(String effectFileName,
			String particleFolderName) {
		return get(effectFileName, particleFolderName, null);
	}

	/**
	 * On a cache miss the texture asset is loaded and stored even if loading fails, so the next
	 * request takes it from the map. Textures are tried in order: the cached asset, then the file
	 * directly if it exists, then a default combat particle image.
	 */
	@Override
	protected Texture loadTexture(FileHandle file) {

		String path = file.path();

		GameAssetManager.TextureAsset textureAsset = textureAssetMap.get(path);
		if (textureAsset == null) {
			textureAsset = GameAssetManager.TextureAsset.get(file.path(), false);
			textureAsset.setAsInDisposableAsset();
			textureAsset.load();

			textureAssetMap.put(path, textureAsset);
		}

		if (textureAsset.isLoaded()) {
			return textureAsset.getTextureRegion().getTexture();
		} else if(file.exists()) {
			return super.loadTexture(file);
		} else {
			return super.loadTexture(Gdx.files.internal(Config.ASSET_FOLDER_COMBAT_PARTICLES + "lancer/default.png"));
		}
	}

	/**
	 * Example: the first call for a file builds its prototype (totalCount 1) and then a copy
	 * (totalCount 2), and returns the copy; later calls pop an idle effect when there is one.
	 */
	public static PooledParticleEffect get(String effectFileName,
			String particleFolderName, IPooledParticleEffectListener listener) {

		PooledParticleEffect effect = null;

		if (pool.containsKey(effectFileName)) {
			Array<PooledParticleEffect> effects = pool.get(effectFileName);
			if (effects.size > 0) {
				effect = effects.pop();
			}
		}

		if (effect == null) {

			if (!bootEffects.containsKey(effectFileName))
				bootEffects.put(effectFileName, new PooledParticleEffect(
						effectFileName, particleFolderName));

			effect = new PooledParticleEffect(bootEffects.get(effectFileName));
		}

		// A pooled effect may still hold images from another folder, so its emitter images are
		// reloaded whenever the requested folder differs.
		if (!particleFolderName.equals(effect.particleFolderName)) {
			effect.particleFolderName = particleFolderName;
			effect.loadEmitterImages(Gdx.files.internal(particleFolderName));
		}

		// Replaced on every call, so a null listener clears any listener taken from the prototype.
		effect.listener = listener;

		return effect;
	}

	/**
	 * Sums idle effects across all files; effects currently handed out are not counted.
	 */
	public static int available() {
		int count = 0;
		ObjectMap.Values<Array<PooledParticleEffect>> values = pool.values();
		while (values.hasNext) {
			count += values.next().size;
		}
		return count;
	}
	
	public static void debug() {
		EventLogger.GENERAL.debug("PooledParticleEffect : total <string> available <string> boot <string> textures <string>", totalCount, available(), bootEffects.size, textureAssetMap.size);
		for (ObjectMap.Keys<String> it = pool.keys(); it.hasNext;) {
			String effect = it.next();
			EventLogger.GENERAL.debug("PooledParticleEffect : name <string> available <string>", effect, pool.get(effect).size);
		}
		EventLogger.GENERAL.debug("PooledParticleEffect : ================================================ ");
	}
	
	/**
	 * Effects still held by callers stay usable, and onComplete will put them back into a fresh
	 * pool.
	 */
	public static void clear() {
		pool.clear();
		bootEffects.clear();
		textureAssetMap.clear();

		totalCount = 0;
	}
	
	public static void onExit() {
		clear();
	}
	
	/**
	 * onEffectStart is called from start whenever a listener is set.
	 */
	public interface IPooledParticleEffectListener {

		void onEffectStart();

		void onEffectEnd();
	}
}
