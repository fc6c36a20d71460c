/*
 * Maps a row of auto_generation_probabilities, giving an asset an integer probability; the asset
 * is kept as an id-only foreign reference.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "auto_generation_probabilities")
public class AutoGenerationProbability extends BaseDaoEnabled<AutoGenerationProbability, Integer> {

	@DatabaseField(columnName = "auto_generation_probability_id", id = true)
	private int id;
	
	@DatabaseField(columnName = "asset_id", foreign = true)
	private Asset asset;
	
	@DatabaseField(columnName = "probability")
	private int probability;
	
	public Asset getAsset() {
		return AssetHelper.getAsset(asset.id);
	}
	
	public String getAssetId() {
		// Reads the id straight from the foreign reference, without the AssetHelper lookup that
		// getAsset does.
		return asset.id;
	}

	public int getProbability() {
		return probability;
	}
}
