/*
 * Keeps auto debris on the base in step with a stored count per asset and a server-side generation
 * time. generate runs on every act but checks only once per CHECK_INTERVAL; when whole intervals
 * have passed, it draws assets from a weighted model that is built lazily, places each one through
 * createActorWithUserAsset, raises the counts, writes them back once and moves the generation time
 * to now. afterPlace and remove keep the static autoDebrisActors list matching the actors on the
 * stage, and reset uses that list to clear the base. collect lowers the counts when a debris is
 * tapped. generate does nothing until initialize has run, and disposeOnFinish undoes initialize.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AutoGenerationProbability;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.DistributedProbabilityModel;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Debris that appears by itself on the player's base over time. Each one is a dummy user asset,
 * so it is never sent to the server: the local preference Config.AUTO_DEBRIS_ACTOR keeps how
 * many of each asset are on the base, as "assetId:count,assetId:count", and the base load
 * recreates them on free tiles. The time of the last generation is a server preference
 * (DEBRIS_GENERATION_EPOCH_TIME).
 * Every DEBRIS_GENERATION_INTERVAL seconds up to DEBRIS_BATCH_SIZE new ones are placed, while the
 * total stays within DEBRIS_MAX_COUNT and within DEBRIS_MAX_PERCENTAGE percent of the free tiles.
 * Which asset appears is drawn from the auto debris assets on offer, weighted by their
 * auto_generation_probabilities rows.
 * Tapping one clears it at once, with no context menu: its rewards fly out as doobers and it
 * leaves the base.
 */
public class AutoDebrisActor extends DebrisActor {

	/**
	 * Both separators go to String.split, which reads them as regular expressions; neither
	 * character is special there.
	 */
	private static final String ENTRY_SEPARATOR = ",";
	private static final String COUNT_SEPARATOR = ":";
	// Seconds between two checks of the generation time.
	private static final float CHECK_INTERVAL = 1f;
	// Random free tiles tried before a new debris is given up.
	private static final int PLACEMENT_TRIES = 20;
	/**
	 * Used when the game parameter is absent: one batch of one debris every 3600 seconds, with no
	 * percentage cap at 100.
	 */
	private static final int DEFAULT_GENERATION_INTERVAL = 3600;
	private static final int DEFAULT_BATCH_SIZE = 1;
	// Without a DEBRIS_MAX_COUNT parameter no auto debris is generated or restored.
	private static final int DEFAULT_MAX_COUNT = 0;
	private static final int DEFAULT_MAX_PERCENTAGE = 100;

	/**
	 * Static state shared by every instance; initialized gates generate.
	 */
	private static boolean initialized = false;
	private static float timeSinceLastCheck = 0;
	/**
	 * Actors now on the base, compared by identity; reset walks this list.
	 */
	private static Array<AutoDebrisActor> autoDebrisActors = new Array<AutoDebrisActor>();
	/**
	 * Built together with generationModel, so an index drawn from the model is a position in this
	 * array.
	 */
	private static Array<Asset> generationAssets = null;
	private static DistributedProbabilityModel<Asset> generationModel = null;

	public AutoDebrisActor(String type, AssetState assetState, MyTileActor baseTile, boolean origin) {
		super(type, assetState, baseTile, origin);
	}

	/**
	 * The identity check keeps the list free of duplicates if placement runs more than once for
	 * the same actor.
	 */
	@Override
	public void afterPlace() {
		super.afterPlace();
		if (!autoDebrisActors.contains(this, true)) {
			autoDebrisActors.add(this);
		}
	}

	@Override
	public boolean remove() {
		// removeValue by identity does nothing when reset has already taken the actor out.
		autoDebrisActors.removeValue(this, true);
		return super.remove();
	}

	@Override
	public void tap(float x, float y, int count) {
		flashOnTap();
		if (userAsset == null || !Config.isBaseMode() || User.isEnemyUser() || KiwiGame.gameStage.editMode) {
			return;
		}
		collect();
	}

	/**
	 * Hands out the rewards of the debris, takes it off the base and drops it from the stored
	 * counts. The resources reach the server through the absolute resource update, since the
	 * debris itself is unknown to the server.
	 */
	private void collect() {
		// The asset id keys the stored counts that are lowered below.
		String assetId = userAsset.getAsset().id;
		doDoobersWork(userAsset.getState());
		ServerApi.sendAbsResourcesToServer(true);
		KiwiGame.gameStage.removeActor(this);

		// The counts are read again from the preference, so generate and collect always work on
		// the stored text. For example, a:2,b:1 becomes a:1 and b:1 after an a is collected;
		// collecting the b then leaves a:1. An id missing from the text leaves the text as it was.
		HashMap<String, Integer> counts = parseAutoDebrisString(User.getPreference(Config.AUTO_DEBRIS_ACTOR));
		Integer count = counts.get(assetId);
		if (count != null) {
			if (count > 1) {
				counts.put(assetId, count - 1);
			} else {
				counts.remove(assetId);
			}
		}
		User.setPreference(Config.AUTO_DEBRIS_ACTOR, toAutoDebrisString(counts));
	}

	/**
	 * Reads "assetId:count,assetId:count". A null or empty text gives an empty map; entries that
	 * are malformed or have no positive count are skipped, and an id given twice adds up.
	 */
	public static HashMap<String, Integer> parseAutoDebrisString(String autoDebrisString) {
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		if (autoDebrisString == null || autoDebrisString.trim().length() == 0) {
			return counts;
		}
		// For example, "a:2, b:x,c,d:-1,a:3" gives only a=5: "b:x" fails parseInt and is logged,
		// "c" has one part, "d:-1" is not positive, and an entry like "e:1:2" has three parts.
		for (String entry : autoDebrisString.split(ENTRY_SEPARATOR)) {
			String[] parts = entry.split(COUNT_SEPARATOR);
			if (parts.length != 2 || parts[0].trim().length() == 0) {
				continue;
			}
			try {
				int count = Integer.parseInt(parts[1].trim());
				if (count > 0) {
					String assetId = parts[0].trim();
					Integer previous = counts.get(assetId);
					counts.put(assetId, previous == null ? count : previous + count);
				}
			} catch (NumberFormatException e) {
				EventLogger.GENERAL.debug("Skipping auto debris entry : ", entry);
			}
		}
		return counts;
	}

	private static String toAutoDebrisString(Map<String, Integer> counts) {
		// Entries with a null or non-positive count are dropped, so an empty map gives the empty
		// string, which parse reads back as an empty map. The entry order follows HashMap
		// iteration.
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			if (entry.getValue() == null || entry.getValue() <= 0) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(ENTRY_SEPARATOR);
			}
			builder.append(entry.getKey()).append(COUNT_SEPARATOR).append(entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * Whether a base may hold this many auto debris: no more than DEBRIS_MAX_COUNT, and no more
	 * than DEBRIS_MAX_PERCENTAGE percent of the tiles that are free now. For example 10 percent of
	 * 250 free tiles allows 25.
	 */
	public static boolean canGenerate(int totalCount) {
		int maxCount = GameParameter.GameParam.DEBRIS_MAX_COUNT.getIntValue(DEFAULT_MAX_COUNT);
		int maxPercentage = GameParameter.GameParam.DEBRIS_MAX_PERCENTAGE.getIntValue(DEFAULT_MAX_PERCENTAGE);
		// Integer division floors the cap: 10 percent of 9 free tiles allows 0. The free tile
		// count is read again on every call.
		int maxByFreeTiles = MyTileActor.freeTiles.size * maxPercentage / 100;
		return totalCount <= maxCount && totalCount <= maxByFreeTiles;
	}

	/**
	 * Places one auto debris of the asset on a random free tile inside the base, as a dummy user
	 * asset. Returns null when the asset is no auto debris, no free spot is found or the current
	 * location does not support it. The stored counts are left to the caller.
	 */
	public static AutoDebrisActor createActorWithUserAsset(Asset asset) {
		if (asset == null || !asset.isAutoDebris()) {
			return null;
		}
		MyTileActor tile = findFreeTile(asset);
		if (tile == null) {
			return null;
		}
		// The tile is set on the user asset before Asset.place builds the actor; any result other
		// than an AutoDebrisActor counts as a failure.
		UserAsset userAsset = UserAsset.getDummyUserAsset(asset, 1, true);
		userAsset.setTile(tile);
		Object actor = Asset.place(userAsset, tile, MyPlaceableActor.class);
		return actor instanceof AutoDebrisActor ? (AutoDebrisActor) actor : null;
	}

	private static MyTileActor findFreeTile(Asset asset) {
		// Each try takes a new random free tile and checks the asset's whole numTilesX by
		// numTilesY footprint there. Having no free tile at all ends the search at once, and
		// PLACEMENT_TRIES misses give up.
		for (int i = 0; i < PLACEMENT_TRIES; i++) {
			MyTileActor tile = MyTileActor.getRandomFreeTile();
			if (tile == null) {
				return null;
			}
			if (tile.isAvailable(asset.numTilesX, asset.numTilesY, true)) {
				return tile;
			}
		}
		return null;
	}

	/**
	 * Called once the base is loaded, and after a location switch. The choice of assets is built
	 * again on the next generation, because offers have start and end dates.
	 */
	public static void initialize() {
		generationAssets = null;
		generationModel = null;
		// The generation time is checked on the next act.
		timeSinceLastCheck = CHECK_INTERVAL;
		initialized = true;
	}

	/**
	 * The time away is made up on the next act: every interval that passed brings its batch.
	 */
	public static void onResume() {
		// Same as initialize, but initialized is not set, so a resume before the base load still
		// generates nothing.
		generationAssets = null;
		generationModel = null;
		timeSinceLastCheck = CHECK_INTERVAL;
	}

	/**
	 * Called on every act of the base. Once per CHECK_INTERVAL it places the batches whose time
	 * has come. The first check on a base that never generated only starts the clock.
	 */
	public static void generate(float delta) {
		// On an enemy base, before the command center exists or in edit mode, even the check timer
		// does not advance.
		if (!initialized || User.isEnemyUser() || User.userCommandCenter == null || KiwiGame.gameStage.editMode) {
			return;
		}
		timeSinceLastCheck += delta;
		if (timeSinceLastCheck < CHECK_INTERVAL) {
			return;
		}
		// Reset instead of lowered by CHECK_INTERVAL, so a long frame leads to one check, not a
		// burst of them.
		timeSinceLastCheck = 0;

		long currentTime = Utility.getCurrentEpochTimeOnServer();
		long lastGenerationTime = User.getServerPreference(User.UserPreferenceName.DEBRIS_GENERATION_EPOCH_TIME, 0);
		// 0 means no generation time is stored yet.
		if (lastGenerationTime <= 0) {
			setLastGenerationTime(currentTime);
			return;
		}
		int interval = GameParameter.GameParam.DEBRIS_GENERATION_INTERVAL.getIntValue(DEFAULT_GENERATION_INTERVAL);
		// A non-positive interval turns generation off and also keeps the division below from
		// dividing by zero.
		if (interval <= 0 || currentTime - lastGenerationTime < interval) {
			return;
		}

		// For example 3 intervals passed with a batch size of 2 give up to 6 new debris.
		long batches = (currentTime - lastGenerationTime) / interval;
		int batchSize = GameParameter.GameParam.DEBRIS_BATCH_SIZE.getIntValue(DEFAULT_BATCH_SIZE);
		long wanted = batches * batchSize;

		HashMap<String, Integer> counts = parseAutoDebrisString(User.getPreference(Config.AUTO_DEBRIS_ACTOR));
		// The total over all assets: a:2,b:3 gives 5. Each new debris needs total+1 to pass
		// canGenerate.
		int totalCount = 0;
		for (Integer count : counts.values()) {
			totalCount += count;
		}
		int generated = 0;
		// The loop stops early when a cap is reached, no asset can be drawn or a placement fails.
		// For example, 6 wanted with room for only 2 places 2.
		while (generated < wanted && canGenerate(totalCount + 1)) {
			Asset asset = getNextGenerationAsset();
			if (asset == null || createActorWithUserAsset(asset) == null) {
				break;
			}
			Integer count = counts.get(asset.id);
			counts.put(asset.id, count == null ? 1 : count + 1);
			totalCount++;
			generated++;
		}
		if (generated > 0) {
			User.setPreference(Config.AUTO_DEBRIS_ACTOR, toAutoDebrisString(counts));
			EventLogger.GENERAL.debug("Auto debris generated : ", generated);
		}
		// Set even when nothing was placed, so unused batches and the part of an interval that has
		// passed are dropped: 2.5 intervals give 2 batches and the clock restarts at now.
		setLastGenerationTime(currentTime);
	}

	/**
	 * Draws the next asset by the weights of auto_generation_probabilities. Without any such rows
	 * every asset on offer is equally likely; with rows, assets that have none are left out.
	 */
	private static Asset getNextGenerationAsset() {
		if (generationModel == null) {
			List<Asset> assets = AssetHelper.getAllAutoDebries();
			if (assets == null || assets.isEmpty()) {
				return null;
			}
			Map<String, Integer> probabilities = new HashMap<String, Integer>();
			for (AutoGenerationProbability probability : AssetHelper.getAll(AutoGenerationProbability.class)) {
				// A later row for the same asset id replaces an earlier one.
				probabilities.put(probability.getAssetId(), probability.getProbability());
			}
			Array<Asset> modelAssets = new Array<Asset>();
			DistributedProbabilityModel<Asset> model = new DistributedProbabilityModel<Asset>(new FloatArray(), true);
			for (Asset asset : assets) {
				Integer probability = probabilities.get(asset.id);
				// For example, rows a=3 and b=1 with assets a, b and c give weights 3 and 1, and c
				// is left out; with no rows at all, each asset gets 1.
				float weight = probabilities.isEmpty() ? 1f : (probability == null ? 0f : probability);
				if (weight > 0) {
					model.addProbability(weight);
					modelAssets.add(asset);
				}
			}
			// Nothing is cached when no asset has a weight, so the next call builds the model
			// again.
			if (modelAssets.size == 0) {
				return null;
			}
			generationAssets = modelAssets;
			generationModel = model;
		}
		int index = generationModel.getNextIndex();
		// An index outside the list gives null, which ends the current generation loop.
		return index >= 0 && index < generationAssets.size ? generationAssets.get(index) : null;
	}

	private static void setLastGenerationTime(long time) {
		User.setServerPreference(User.UserPreferenceName.DEBRIS_GENERATION_EPOCH_TIME, (int) time);
	}

	/**
	 * Takes every auto debris off the base, forgets the stored counts and restarts the generation
	 * clock.
	 */
	public static void reset() {
		// Each actor leaves the list before it leaves the stage, so the loop ends even if
		// removeActor never reaches remove.
		while (autoDebrisActors.size > 0) {
			AutoDebrisActor actor = autoDebrisActors.first();
			autoDebrisActors.removeValue(actor, true);
			if (KiwiGame.gameStage != null) {
				KiwiGame.gameStage.removeActor(actor);
			}
		}
		// Cleared after the actors are gone, so a later base load restores none.
		User.setPreference(Config.AUTO_DEBRIS_ACTOR, "");
		// The clock restarts only with a command center, the same condition generate checks.
		if (User.userCommandCenter != null) {
			setLastGenerationTime(Utility.getCurrentEpochTimeOnServer());
		}
	}

	/**
	 * The stored counts and the server time are left alone, so a later base load can restore the
	 * same debris; generate stays idle until initialize runs again.
	 */
	public static void disposeOnFinish() {
		autoDebrisActors.clear();
		generationAssets = null;
		generationModel = null;
		timeSinceLastCheck = 0;
		initialized = false;
	}
}
