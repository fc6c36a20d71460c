/*
 * Holds the cost in one resource for a given asset, state and instance number;
 * getAssetInstanceCost fetches the matching rows through AssetHelper. No discount is applied, so
 * the discounted cost equals the stored quantity.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

import java.util.List;

@DatabaseTable(tableName = "asset_instance_costs")
public class AssetInstanceCost extends VerifiableDaoEnabled<MaxAssetInstance, Integer> implements IAssetCost {

	/**
	 * Column names shared with the query built in AssetHelper.getAssetInstanceCost.
	 */
	public static String ASSET_COLUMN_NAME = "asset_id";
	public static String STATE_COLUMN_NAME = "state";
	public static String INSTANCE_COLUMN_NAME = "instance";
	
	@DatabaseField(id = true)
	public Integer id;

	@DatabaseField(columnName = "asset_id", foreign = true)
	public Asset asset;

	@DatabaseField
	public String state;

	@DatabaseField
	public Integer instance;

	@DatabaseField(columnName = "resource_id", foreign = true)
	public DbResource resource;

	@DatabaseField
	public Integer quantity;

	public static List<AssetInstanceCost> getAssetInstanceCost(Asset asset, String state, int stateNo) {
		// The state number is passed as a string, e.g. 2 becomes "2".
		return AssetHelper.getAssetInstanceCost(asset.id, state, stateNo + "" );
	}


	@Override
	public String getMD5HashString() {
		return id +  asset.id + state + instance + resource.id ;
	}


	@Override
	public DbResource.Resource getResource() {
		// Swaps the foreign stub for the full resource record before mapping its id to the enum.
		resource = AssetHelper.getResource(resource.id);
		return DbResource.findByID(resource.id);
	}


	@Override
	public int getQuantity() {
		// The Integer column is unboxed here, so a null quantity throws NullPointerException.
		return quantity;
	}


	@Override
	public int getCostAfterAnyDiscount() {
		return quantity;
	}
}
