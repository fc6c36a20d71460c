/*
 * Maps one row of asset_state_costs, a resource quantity charged for an asset state at a level,
 * and presents it through IAssetCost.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_state_costs")
public class AssetStateCost extends VerifiableDaoEnabled<AssetStateCost, Integer> implements IAssetCost {

	@DatabaseField(columnName = "asset_state_id", foreign = true)
	private AssetState assetState;

	@DatabaseField(foreign = true)
	public DbResource resource;

	@DatabaseField
	public int quantity;

	@DatabaseField
	public int version;

	@DatabaseField
	public int level;

	@DatabaseField(columnName = "asset_state_cost_id", id = true)
	public int id;

	public AssetStateCost() {

	}

	public AssetStateCost(int id, AssetState assetState, DbResource resource, int quantity) {
		this.id = id;
		this.assetState = assetState;
		this.resource = resource;
		this.quantity = quantity;
	}

	@Override
	public DbResource.Resource getResource() {
		// Replaces the id-only resource with the AssetHelper copy, then returns the Resource that
		// DbResource.findByID maps for that id.
		this.resource = AssetHelper.getResource(this.resource.id);
		return DbResource.findByID(this.resource.id);
	}

	@Override
	public int getQuantity() {
		return this.quantity;
	}

	@Override
	public int getCostAfterAnyDiscount() {
		return this.quantity;
	}

	@Override
	public String getMD5HashString() {
		// The leading "" makes every int join as text rather than add: ids 5 and 3 with resource
		// id 2, quantity 10 and level 1 give "523101".
		return "" + this.id + this.assetState.id + this.resource.id + this.quantity + this.level;
	}
}
