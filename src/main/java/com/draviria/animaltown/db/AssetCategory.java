/*
 * Maps one row of the asset_categories table and answers questions about that category, such as
 * where it is shown in the market, which actor class draws its assets, and which resources it
 * uses. Related data is looked up lazily and cached in plain fields on first access: the game
 * location, the location-specific category, the parent market category and the market textures.
 * Static helpers turn a Config.AssetCategoryName into its lowercase id and fetch categories or
 * assets through AssetHelper. Equality and hashing use only the string id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.actors.AnimationActor;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.util.List;

@DatabaseTable(tableName = "asset_categories")
public class AssetCategory extends BaseDaoEnabled<AssetCategory, String> {

	/**
	 * String primary key; the actor class, the market texture names and equality are all derived
	 * from it.
	 */
	@DatabaseField(id = true, columnName = "asset_category_id")
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;

	/**
	 * A value of -1 hides the category in the market (see isHiddenInMarket).
	 */
	@DatabaseField(columnName = "display_order")
	public int displayOrder;
	
	@DatabaseField(foreign = true)
	public DbResource resource;
	
	@DatabaseField(foreign = true, columnName="sped_resource_id")
	public DbResource spedResource;
	
	/**
	 * Stored as an int flag, where only 1 means upgradable.
	 */
	@DatabaseField
	public int upgradable;

	/**
	 * Id of the parent market category; null or whitespace-only means there is no parent.
	 */
	@DatabaseField(columnName = "market_category_parent")
	public String marketCategoryParent;

	/**
	 * Not a database column; filled on the first call to getParentMarketCategory.
	 */
	private AssetCategory parentMarketCategory;
	
	/**
	 * ORMLite needs this no-argument constructor to build rows when reading from the database.
	 */
	public AssetCategory() {
		
	}
	/**
	 * Texture caches; null means not loaded yet or that the last load failed, so a failed load is
	 * tried again on the next call.
	 */
	private GameAssetManager.TextureAsset marketCategoryAsset = null;
	private GameAssetManager.TextureAsset marketCategoryAsset_h = null;
	private GameLocation location;
	private AssetCategory locationCategory;
	
	
	/**
	 * Checks GameLocation constants in declaration order and caches the first one whose
	 * isSupported accepts this category, or DEFAULT when none does, so later calls never search
	 * again.
	 */
	public GameLocation getLocation() {
		if (location == null) {
			for (GameLocation tmpLocation : GameLocation.values()) {
				if (tmpLocation.isSupported(this)) {
					location = tmpLocation;
					return location;
				}
			}
			location = GameLocation.DEFAULT;
		}
		return location;
	}
	
	public AssetCategory getLocationCategory() {
		if (locationCategory == null) {
			// Resolved against Config.CURRENT_LOCATION on the first call only; the cached value
			// stays even if the current location changes later.
			locationCategory = Config.CURRENT_LOCATION.getAssetCategory(this);
		}
		return locationCategory;
	}

	AssetCategory(String id, String name, String description, int displayOrder, String marketCategoryParent) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.displayOrder = displayOrder;
		this.marketCategoryParent = marketCategoryParent;
	}
	
	public boolean isHiddenInMarket() {
		return displayOrder == -1;
	}
	
	public boolean hasParentMarketCategory() {
		// A whitespace-only id counts as no parent, e.g. "  " gives false.
		return marketCategoryParent != null && marketCategoryParent.trim().length() != 0;
	}
	public AssetCategory getParentMarketCategory() {
		if (parentMarketCategory == null) {
			// A null lookup result is not cached, so the lookup repeats on each call until one
			// succeeds.
			parentMarketCategory = AssetHelper.getAssetCategory(marketCategoryParent);
		}
		return parentMarketCategory;
	}

	/**
	 * Uppercases the id and matches it to a Category constant, e.g. "debris" gives DEBRIS; an id
	 * with no matching constant makes valueOf throw, which falls back to DEFAULT.
	 */
	public static Category findByID (String id) {
		Category cat;
		try {
			cat = Category.valueOf(Utility.toUpperCase(id));
		} catch (IllegalArgumentException e) {
			cat = Category.DEFAULT;
		}
		return cat;
	}

	public static List<Asset> getAssets(Config.AssetCategoryName name) {
		// The enum constant name is lowercased to form the category id, e.g. HELPER becomes
		// "helper".
		return AssetHelper.getAssetsForCategory(Utility.toLowerCase(name.name()));
	}

	public static List<Asset> getAllAssets(Config.AssetCategoryName name) {
		return AssetHelper.getAllAssetsForCategory(Utility.toLowerCase(name.name()));
	}

	public static AssetCategory getCategory(Config.AssetCategoryName name) {
		return AssetHelper.getAssetCategory(Utility.toLowerCase(name.name()));
	}

	/**
	 * An overload, not an override of Object.equals; the comparison is left to the current
	 * location.
	 */
	public boolean equals(Config.AssetCategoryName name) {
		return Config.CURRENT_LOCATION.equals(this, name);
	}
	
	/**
	 * values() builds a new array on each call, so the array is kept once for isWalkable.
	 */
	private static Config.WalkableAssetCategories[] walkableAssetCategories = Config.WalkableAssetCategories.values();
	public boolean isWalkable() {

		for(int iCount = 0; iCount < walkableAssetCategories.length; iCount++) {
			// Case-insensitive, so the id "road" would match a constant named ROAD.
			if(walkableAssetCategories[iCount].name().equalsIgnoreCase(id))
				return true;
		}
		return false;
	}

	public Class<? extends MyPlaceableActor> getActorClass() {
		return getActorClass(findByID(this.id));
	}

	private enum Category {
		DEBRIS, EPICDEBRIS, BGS, BOUNDHELPERS, DEFAULT;
	}

	/**
	 * Only DEBRIS and BGS get their own actor classes; EPICDEBRIS, BOUNDHELPERS and DEFAULT all
	 * fall through to AnimationActor.
	 */
	public static  Class<? extends MyPlaceableActor> getActorClass(Category assetCategory) {
		Class<? extends MyPlaceableActor> actorClass;

		switch(assetCategory) {
		case DEBRIS:
			actorClass = AutoDebrisActor.class;
			break;
		case BGS:
			actorClass = BorderActor.class;
			break;

		//All the rest of the categories
		default: actorClass = AnimationActor.class;
		}

		return actorClass;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the id, matching equals, so two rows with the same id collide as they
		// should.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass never equals an AssetCategory.
		if (getClass() != obj.getClass())
			return false;
		AssetCategory other = (AssetCategory) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public GameAssetManager.TextureAsset getMarketCategoryAsset() {
		if (marketCategoryAsset == null) {
			try {
				// Texture key is "shop-" plus the id in the "market_main" pack, e.g. id "helper"
				// gives "shop-helper"; on failure the trace is printed and null returned.
				marketCategoryAsset = PackedAsset.get("market_main", "shop" + "-" + id);
			}   catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return marketCategoryAsset;
	}
	public GameAssetManager.TextureAsset getMarketCategoryAsset_H() {
		if (marketCategoryAsset_h == null) {
			try {
				// The highlighted variant adds "-h", e.g. "shop-helper-h".
				marketCategoryAsset_h = PackedAsset.get("market_main", "shop" + "-" + id + "-h");
			}   catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return marketCategoryAsset_h;
	}
	
	public DbResource.Resource getMainResource() {
		DbResource.Resource resource;
		// With no linked resource the category defaults to STEEL; otherwise the full resource
		// record is loaded by its foreign id before mapping it to the enum.
		if (this.resource == null) {
			resource = DbResource.Resource.STEEL;
		} else {
			DbResource resourceRecord = AssetHelper.getResource(this.resource.id);
			resource = resourceRecord.getResource();
		}
		return resource;
	}
	
	public DbResource.Resource getSpedResource() {
		// Defaults to GOLD when no sped resource is linked.
		return this.spedResource == null ? DbResource.Resource.GOLD : AssetHelper.getResource(this.spedResource.id).getResource();
	}
	
	public boolean isUpgradable() {
		return upgradable == 1;
	}
	
	public boolean hasSubFolder() {
		// Compares case-insensitively with the toString of HELPER and COMBAT.
		return id.equalsIgnoreCase(Config.AssetCategoryName.HELPER.toString()) ||
			   id.equalsIgnoreCase(Config.AssetCategoryName.COMBAT.toString());
	}
	
	public boolean isMCVCategogy(){	
		// Unlike hasSubFolder, these checks are exact and case-sensitive.
		return id.equals("helper");
	}
	public boolean isPremiumCategory(){
		return id.equals("resources");
	}
	public boolean isProtectionShieldCategory(){
		return id.equals("featureds");
	}
	public boolean isSkinCategory(){
		return id.equals("skins");
	}
}
