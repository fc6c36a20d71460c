/*
 * Maps table rows that cap how many instances of an asset a player may own at a given level. Both
 * lookups use the level of the player's command center to fetch the matching rows from
 * AssetHelper. getInstances picks the row for one asset, and isNextInstancePossible checks current
 * counts against each row's maxQuantity.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

@DatabaseTable(tableName = "max_asset_instances")
public class MaxAssetInstance extends VerifiableDaoEnabled<MaxAssetInstance, Integer> {

	private static final String ASSET_ID = "asset_id";
	private static final String LEVEL = "level";

	@DatabaseField(columnName = LEVEL)
	private Integer level;

	@DatabaseField(columnName = ASSET_ID, foreign = true)
	private Asset asset;

	@DatabaseField(id = true)
	private Integer id;

	@DatabaseField
	private int maxQuantity;

	/**
	 * Returns null when there is no command center or no row for this asset id at that level.
	 */
	public static MaxAssetInstance getInstances(String assetId) {
		if (User.commandCenter != null) {
			List<MaxAssetInstance> maxAssetInstances = AssetHelper.getMaxAssetInstances(User.commandCenter.userAsset.getLevel(), assetId);

			for (MaxAssetInstance mai : maxAssetInstances) {
				if ((mai.asset.id).equals(assetId)) {
					return mai;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false as soon as any matching row's cap is reached by either the single-asset count
	 * or the multiple-asset count.
	 */
	public boolean isNextInstancePossible() {
		boolean isNextInstancePossible = true;
		List<MaxAssetInstance> maxAssetInstances = AssetHelper.getMaxAssetInstances(User.commandCenter.userAsset.getLevel(), getAssetId());
		for (MaxAssetInstance mai : maxAssetInstances) {
			int count = UserAsset.getAssetCount(asset);
			if (count >= mai.maxQuantity || UserAsset.getMultipleAssetCount(mai.getAssetId()) >= mai.maxQuantity) {
				isNextInstancePossible = false;
				break;
			}
		}
		return isNextInstancePossible;
	}

	@Override
	public String getMD5HashString() {
		// String concatenation because asset.id is a String: id 3, asset "a", level 2, maxQuantity
		// 5 give "3a25".
		return id + asset.id + level + maxQuantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public String getAssetId() {
		return asset.id;
	}
}
