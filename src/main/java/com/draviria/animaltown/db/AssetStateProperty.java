/*
 * Maps one row of asset_state_properties, a named text value for an asset state at one level,
 * which AssetState.getProperties collects by name.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "asset_state_properties")
public class AssetStateProperty  extends VerifiableDaoEnabled<AssetStateProperty, Integer>{

	@DatabaseField
	public String value;
	
	@DatabaseField
	public String name;
	
	@DatabaseField
	public int level;
	
	@DatabaseField(columnName = ASSET_STATE_ID_COLUMN, foreign = true)
	public AssetState assetState;
	
	@DatabaseField(columnName = "asset_state_property_id", id = true)
	public int id;
	
	public static final String ASSET_STATE_ID_COLUMN = "asset_state_id";

	@Override
	public String getMD5HashString() {
		// Joins as text, since value is a String: id 4, value "9", name "a", state id 2 and level
		// 1 give "49a21". assetState must be set.
		return id + value + name + assetState.id + level;
	}
}
