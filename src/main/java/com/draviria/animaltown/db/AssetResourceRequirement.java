/*
 * States how much of one resource a user must hold before buying an asset or upgrading it to a
 * given level. The static helpers choose the level to check, fetch the matching row through
 * AssetHelper and compare it with the user's current resource count. When no row exists for that
 * asset and level, buying and upgrading are allowed.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

@DatabaseTable(tableName = "asset_resource_requirements")
public class AssetResourceRequirement extends VerifiableDaoEnabled<AssetResourceRequirement, Integer> {
	@DatabaseField(id = true, columnName = "asset_resource_requirement_id")
	private Integer id;

	@DatabaseField(columnName = "asset_id", foreign = true)
	private Asset asset;

	@DatabaseField
	private Integer level;

	/**
	 * Resource id stored as a string and converted with DbResource.findByID when used.
	 */
	@DatabaseField
	private String resource;

	@DatabaseField
	private int quantity;

	public static AssetResourceRequirement getRequirement(UserAsset userAsset) {
		// Checks the next level, e.g. a user asset at level 3 is checked against the level 4 row.
		return AssetHelper.getAssetResourceRequirement(userAsset.getAsset(), userAsset.getLevel() + 1);
	}

	public static AssetResourceRequirement getRequirement(Asset asset) {
		// Assets that are not units are always checked at level 1; units use their current level
		// from ResearchCenter.
		int level = 1;
		if (asset.isUnit()) {
			level = ResearchCenter.getCurrentActorLevel(asset);
		}
		return AssetHelper.getAssetResourceRequirement(asset, level);
	}

	public static boolean canUpgrade(UserAsset userAsset) {
		AssetResourceRequirement arr = AssetResourceRequirement.getRequirement(userAsset);
		
		// No requirement row means the upgrade is allowed.
		return arr != null ? arr.dependencyMet() : true;

	}

	public static boolean canBuy(Asset asset) {
		AssetResourceRequirement arr = AssetResourceRequirement.getRequirement(asset);
		return arr != null ? arr.dependencyMet() : true;
	}

	public boolean dependencyMet() {
		DbResource.Resource resource = DbResource.findByID(this.resource);
		// Met when the user holds at least the quantity, e.g. 500 needed and 500 held gives true.
		return (User.getResourceCount(resource) >= quantity);
	}

	public String getText() {
		DbResource.Resource resource = DbResource.findByID(this.resource);
		// Units use the TRAIN text and other assets the UNLOCK text, both filled with the quantity
		// and the resource's camel-case name.
		return !asset.isUnit() ? UiText.UNLOCK_RESOURCE_DEPENDENCY.getTextWithPlaceholders("" + quantity, resource.getCamelName()) :
								UiText.TRAIN_RESOURCE_DEPENDENCY.getTextWithPlaceholders("" + quantity, resource.getCamelName());
	}

	@Override
	public String getMD5HashString() {
		return id + asset.id + level + resource + quantity;
	}

}
