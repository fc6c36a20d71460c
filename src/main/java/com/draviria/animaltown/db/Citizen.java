/*
 * Maps a row of citizens and tracks, in one static map, which CitizenActors exist for each
 * citizen. initialize creates an actor, adds it to the game stage and registers it; remove
 * unregisters it; isUnlocked and count read the same map, and disposeOnFinish empties it. Entries
 * are keyed by citizen id through equals and hashCode, and the producer asset and market texture
 * are looked up lazily and cached per instance.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.ActionActor;
import com.draviria.animaltown.actors.CitizenActor;
import com.draviria.animaltown.actors.CitizenProducerActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.UserAsset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class Citizen.
 */
@DatabaseTable(tableName = "citizens")
public class Citizen extends BaseDaoEnabled<Citizen, String> {

	/**
	 * The id.
	 */
	@DatabaseField(id = true, columnName = "citizen_id")
	public String id;

	/** The name. */
	@DatabaseField
	private String name;

	/** The image zip md5. */
	@DatabaseField
	public String imageZipMd5;

	/**
	 * A citizen is a key only while it has at least one registered actor, since remove deletes
	 * keys whose set becomes empty.
	 */
	private static Map<Citizen, Set<CitizenActor>> allCitizens = new HashMap<Citizen, Set<CitizenActor>>();

	private GameAssetManager.TextureAsset marketTextureAsset;

	/**
	 * Cached by getProducerAsset; stays null, and is searched again, while no asset matches.
	 */
	private Asset producerAsset;

	/** The num tiles x. */
	@DatabaseField(columnName = "num_tiles_x")
	public int numTilesX = 1;

	@DatabaseField
	int version;
	
	/** The num tiles y. */
	@DatabaseField(columnName = "num_tiles_y")
	public int numTilesY = 1;

	public static Citizen getCitizen(Asset asset) {
		AssetCitizen assetCitizen = AssetHelper.getAssetCitizen(asset);
		return assetCitizen != null ? assetCitizen.getCitizen() : null;
	}

	public Asset getProducerAsset() {
		if (producerAsset == null) {
			List<AssetCitizen> assetCitizens = AssetHelper.getAssetCitizens(this);
			for (AssetCitizen assetCitizen : assetCitizens) {
				for (Config.AssetCategoryName category : Config.CITIZEN_PRODUCER_CATEGORY) {
					// The break leaves only the category loop, so the outer loop keeps going and
					// the last matching asset in list order is kept.
					if (assetCitizen.getAsset().getAssetCategory().equals(category)) {
						producerAsset = assetCitizen.getAsset();
						break;
					}
				}
			}
		}
		return producerAsset;
	}

	public String getName() {
		return this.name;
	}

	public Set<MyPlaceableActor> getAllAssociatedActors() {
		// Stays null, and null is returned, when the citizen has no asset links.
		Set<MyPlaceableActor> actorSet = null;
		List<AssetCitizen> assetCitizens = AssetHelper.getAssetCitizens(this);
		if (assetCitizens != null && !assetCitizens.isEmpty()) {
			actorSet = new HashSet<MyPlaceableActor>();
			for (AssetCitizen assetCitizen : assetCitizens) {
				actorSet.addAll(UserAsset.getActors(assetCitizen.getAsset(), false));
			}
		}
		return actorSet;
	}

	public void remove(CitizenActor citizenActor) {
		if (allCitizens.containsKey(this)) {
			allCitizens.get(this).remove(citizenActor);
			if (allCitizens.get(this).isEmpty()) {
				allCitizens.remove(this);
			}
		}
	}

	public static int count() {
		int num = 0;
		for (Citizen citizen : allCitizens.keySet()) {
			// Sums actors over all citizens: two citizens with 2 and 3 actors give 5.
			num += allCitizens.get(citizen).size();
		}
		return num;
	}

	public boolean isUnlocked() {
		return allCitizens.containsKey(this);
	}

	public CitizenActor initialize(CitizenProducerActor parentActor, MyTileActor baseTile) {
		CitizenActor citizenActor = null;
		// Without a waving animation no actor is made, nothing is registered and null is returned.
		SpriteAnimation spriteAnimation = SpriteAnimation.getAnimation(this, ActionActor.ActionType.valueOf(ActionActor.ActionActorState.WAVING));
		if (spriteAnimation != null) {
			citizenActor = new CitizenActor(this, spriteAnimation.getAsset(false), ActionActor.getLoadingAsset(), baseTile, parentActor, false);
			citizenActor.tilesX = numTilesX;
			citizenActor.tilesY = numTilesY;
			KiwiGame.gameStage.addPlaceableActor(citizenActor);
			if (!allCitizens.containsKey(this)) {
				// Creates the set on the first actor for this citizen, which makes isUnlocked
				// true.
				allCitizens.put(this, new HashSet<CitizenActor>());
			}
			allCitizens.get(this).add(citizenActor);
		}
		return citizenActor;
	}

	public GameAssetManager.TextureAsset getMarketTextureAsset() {
		if (this.marketTextureAsset == null) {
			String imagePath = "citizens/" + id + "_market.png";
			// Cached per instance; the image comes from citizens/<id>_market.png, with the
			// configured default image as fallback.
			marketTextureAsset = GameAssetManager.TextureAsset.get(imagePath, Config.DEFAULT_MARKET_ITEM_IMAGE_PATH, 0, 0, Config.MARKET_ITEM_IMAGE_WIDTH,
					Config.MARKET_ITEM_IMAGE_HEIGHT, false);
		}
		return marketTextureAsset;
	}

	public GameAssetManager.TextureAsset getProducerAssetMarketTextureAsset() {
		// Needs getProducerAsset to find an asset; when it returns null this throws
		// NullPointerException.
		return this.getProducerAsset().getMarketTextureAsset();
	}

	public String getImageMd5() {
		return imageZipMd5 == null ? "" : imageZipMd5;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof and compares only id, matching hashCode, so map keys with the same id
		// are equal.
		if (!(obj instanceof Citizen))
			return false;
		Citizen other = (Citizen) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public static void disposeOnFinish() {
		if (allCitizens != null) {
			allCitizens.clear();
		}
	}

	public static Map getAllCitizens() {
		// Returns the map itself, so changes made through it affect isUnlocked and count.
		return allCitizens;
	}
}
