/*
 * Holds one name/value property attached to an asset; getAsset reloads the owning asset through
 * AssetHelper, and the hash string joins the row's fields for verification.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_properties")
public class AssetProperty extends VerifiableDaoEnabled<AssetProperty, Integer> {

	/**
	 * Used both as the foreign column name below and by code that queries properties by asset.
	 */
	public static final String ASSET_ID_COLUMN = "asset_id";

	@DatabaseField(id = true, columnName = "asset_property_id")
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String value;

	@DatabaseField(foreign = true, columnName = ASSET_ID_COLUMN)
	public Asset asset;

	public AssetProperty() {
	}

	public AssetProperty(int id, String name, String value, Asset asset) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.asset = asset;
	}
	
	public Asset getAsset() {
		// Loads the full asset by the foreign id held in this row.
		return AssetHelper.getAsset(asset.id);
	}

	@Override
	public String getMD5HashString() {
		return id+value+name+asset.id;
	}
}
