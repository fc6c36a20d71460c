/*
 * Maps one row of the social_gifts table to an ORMLite entity and derives its gift type, market
 * texture and display text from the stored name, type and quantity. Each getter computes its value
 * on first call and caches it in a field that is not persisted, so later edits to name, type or
 * quantity are not reflected once a value is cached.
 */
package com.draviria.animaltown.db.social;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.animaltown.db.Collectable;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.util.Utility;

@DatabaseTable(tableName = "social_gifts")
public class SocialGift extends BaseDaoEnabled<SocialGift, Integer> {
	public static enum SocialGiftType {
		RESOURCE, COLLECTABLE;
	}
	
	@DatabaseField(id = true, columnName = "social_gift_id")
	private int id;
	@DatabaseField
	public String name;
	@DatabaseField
	private String type;
	@DatabaseField
	public int quantity = 1;
	
    private SocialGiftType socialGiftType;
    private GameAssetManager.TextureAsset marketAsset;
    private String description;
	
	public SocialGiftType getSocialGiftType() {
		if(socialGiftType == null) {
			// The stored type is upper-cased and matched against the enum constant names; a string
			// that matches none makes valueOf throw IllegalArgumentException.
			socialGiftType = SocialGiftType.valueOf(Utility.toUpperCase(type));
		}
		return socialGiftType;
	}
	
	public GameAssetManager.TextureAsset getMarketAsset() {
		if(marketAsset == null) {
			// Only RESOURCE gifts get a texture; for COLLECTABLE the field stays null, so the
			// switch reruns on every call and null is returned.
			switch(getSocialGiftType()) {
				case RESOURCE:
					DbResource.Resource res = DbResource.findByID(Utility.toLowerCase(name));
					marketAsset = res.getMarketAsset(quantity);
					break;
			}
		}
		return marketAsset;
	}
	
	public String getDescription() {
		if(description == null) {
			// For quantity 3 and a resource whose name is "steel", the text becomes "3 " followed
			// by the upper-cased resource name, giving "3 STEEL".
			description = quantity + " ";
			switch(getSocialGiftType()) {
				case RESOURCE:
					DbResource.Resource res = DbResource.findByID(Utility.toLowerCase(name));
					description += Utility.toUpperCase(res.getName());
					break;
				case COLLECTABLE:
					Collectable col = Collectable.findById(name);
					description += Utility.toUpperCase(col.getName());
					break;
			}
		}
		return description;
	}
}
