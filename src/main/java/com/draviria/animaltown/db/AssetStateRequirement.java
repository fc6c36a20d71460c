/*
 * Maps a row of asset_state_requirements, linking an asset state and level to another state and
 * level it depends on. Both state references are stored as foreign ids and resolved through
 * AssetHelper on access, and getMD5HashString joins the key columns into one string.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_state_requirements")
public class AssetStateRequirement extends VerifiableDaoEnabled<AssetStateRequirement, Integer> {

	@DatabaseField(id = true)
	private Integer                               id;

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState	                          assetState;

	@DatabaseField(columnName = "dependson_state_id", foreign = true)
	private AssetState	                          dependsonState;

	@DatabaseField
	public int                                    level;

	@DatabaseField
	public int                                    dependsonLevel;

	@DatabaseField
	public String                                 description;

	/**
	 * @return the assetState
	 */
	public AssetState getAssetState() {
		// ORMLite fills a foreign field with only its id, so the full state is fetched from
		// AssetHelper by that id.
		return AssetHelper.getAssetState(assetState.id);
	}

	/**
	 * @return the dependsonState
	 */
	public AssetState getDependsOnState() {
		return AssetHelper.getAssetState(dependsonState.id);
	}

	@Override
    public String getMD5HashString() {
		// The leading empty string makes every + a text join, so id 3, states 7 and 9, and levels
		// 2 and 1 give "37921".
		return "" + id + assetState.id + dependsonState.id + level + dependsonLevel;
    }
}
