/*
 * Links one citizen to one asset as a row of a join table; the getters reload the full records
 * through AssetHelper using the foreign ids stored in the row.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_citizens")
public class AssetCitizen extends BaseDaoEnabled<AssetCitizen, Integer> {

	/**
	 * Column names shared with code that builds queries on this table.
	 */
	public static String CITIZEN_COLUMN_NAME = "citizen_id";
	public static String ASSET_COLUMN_NAME = "asset_id";
	
	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(foreign = true, columnName = "citizen_id")
	private Citizen citizen;
	
	@DatabaseField(foreign = true, columnName = "asset_id")
	private Asset asset;
	
	
	public Citizen getCitizen() {
		// The foreign field may carry only the id, so the full citizen is fetched through
		// AssetHelper.
		return AssetHelper.getCitizen(citizen.id);
	}
	
	public Asset getAsset() {
		return AssetHelper.getAsset(asset.id);
	}
	
}
