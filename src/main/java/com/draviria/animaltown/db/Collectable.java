package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.Doober;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * A collectable item of the game. User can collect it.
 */
@DatabaseTable(tableName = "collectables")
public class Collectable extends BaseDaoEnabled<Collectable, String> {

	@DatabaseField(id = true, columnName = "collectable_id")
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String description;
	
	/**
	 * Shared by every collectable; not stored per row.
	 */
	public static DbResource.Resource exchangeResource = DbResource.Resource.FUEL;

	@DatabaseField(columnName = "exchange_count")
	public int exchangeCount;

	private GameAssetManager.TextureAsset dooberAsset = null;

	private GameAssetManager.TextureAsset specialItemAsset = null;

	@DatabaseField
	public String imageZipMd5 = null;

	/**
	 * Defaults to 99 when the row gives no value.
	 */
	@DatabaseField(columnName = "max_count")
	public int maxCount = 99;

	private String defaultimagePathInventory = Config.ASSET_FOLDER_SPECIAL_ITEMS + "/placeholder_market.png";

	private String defaultimagePathDoobers = Config.ASSET_FOLDER_DOOBERS + "/placeholder_last.png";

	public Collectable() {
		// the default constructor is needed for ormlite
	}

	Collectable(String id, String name, String description, int exchange_count) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.exchangeCount = exchange_count;
	}

	/**
	 * Gets the collectable by Id.
	 * 
	 * @param collectableId
	 *            the collectable id
	 * @return the by id
	 */
	
	public static Collectable findById(String collectableId) {
		return AssetHelper.getCollectableById(collectableId);
	}

	/**
	 * Adds the collectable to the user's collection and returns a doober showing the amount actually added.
	 * 
	 * @param quantity
	 *            the quantity
	 * @return the doober, or null if nothing was added
	 */
	public Doober throwAround(int quantity) {
		Doober doober = null;
		// The user may receive less than asked, so the doober shows the amount actually added.
		int actualQuantity = User.addCollectableCount(this, quantity, null);
		if (actualQuantity > 0) {
			doober = Doober.getDoober(this.getDooberTextureAsset(), this, actualQuantity);
		}
		return doober;
	}

	/**
	 * Used to get special Doober Image; the file name is derived from the collectable id.
	 * 
	 * @return Doober image
	 */
	public GameAssetManager.TextureAsset getDooberTextureAsset() {
		if (this.dooberAsset == null) {
			// For id "Gem" the path ends in "gem_doober.png"; the placeholder image covers a
			// missing file.
			String imagePath = Config.ASSET_FOLDER_DOOBERS + "/" + Utility.toLowerCase(id) + "_doober.png";
			dooberAsset = GameAssetManager.TextureAsset.get(imagePath, defaultimagePathDoobers, true);
		}
		return dooberAsset;
	}

	/**
	 * Used to get Inventory Image; the file name is derived from the collectable id.
	 * 
	 * @return Inventory image
	 */
	public GameAssetManager.TextureAsset getSpecialItemAsset() {
		if (this.specialItemAsset == null) {
			String imagePath = Config.ASSET_FOLDER_SPECIAL_ITEMS + "/" + Utility.toLowerCase(id) + "_inventory.png";
			this.specialItemAsset = GameAssetManager.TextureAsset.get(imagePath, defaultimagePathInventory, 0, 0, 256,
					256, true);
		}
		return specialItemAsset;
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
		// Uses exact class match, so a subclass instance never equals a Collectable with the same
		// id.
		if (getClass() != obj.getClass())
			return false;
		Collectable other = (Collectable) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Gets the image md 5.
	 * 
	 * @return the image md 5
	 */
	public String getImageMd5() {
		// Empty string stands in for a missing md5 so callers need no null check.
		return imageZipMd5 == null ? "" : imageZipMd5;
	};

	public String getName() {
		// Returns the name lower-cased, not as stored.
		return Utility.toLowerCase(this.name);
	}
}
