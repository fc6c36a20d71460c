/*
 * Holds how much of one resource an asset costs, and gives that amount with the asset's sale
 * discount applied while a game-wide sale is running.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

import java.sql.SQLException;

@DatabaseTable(tableName = "asset_costs")
public class AssetCost extends VerifiableDaoEnabled<AssetCost, Integer> implements IAssetCost {

	@DatabaseField(id = true, columnName = "asset_cost_id")
	public int id;

	@DatabaseField(foreign = true)
	private Asset asset;

	@DatabaseField(foreign = true)
	private DbResource resource;

	@DatabaseField
	public int quantity;

	public AssetCost()  {}

	public AssetCost(int id, Asset asset, DbResource res, int quantity) {
		this.id = id;
		this.asset = asset;
		this.resource = res;
		this.quantity = quantity;
	}
	
	@Override
	public DbResource.Resource getResource() {
		// Replaces the foreign stub with the full resource record, then maps its id to the
		// Resource enum.
		resource = AssetHelper.getResource(resource.id);
		return DbResource.findByID(resource.id);
	}
	
	@Override
	public int getCostAfterAnyDiscount() {
		
		// Without a linked asset the row is reloaded from the database; if that fails the
		// undiscounted quantity is returned.
		if(asset == null) {
			try {
				refresh();
			} catch (SQLException e) {
				e.printStackTrace();
				return quantity;
			}
		}

		// A null name means only the asset's id was loaded, so the full asset is fetched.
		if(asset.name == null) {
			asset = AssetHelper.getAsset(asset.id);
		}
		
		// The discount applies only while the sale end time is still after the server clock and
		// the asset has a positive discount; e.g. quantity 200 with discount 25 gives 200*75/100 =
		// 150, and integer division truncates, so 99 gives 7425/100 = 74.
		if(GameParameter.saleEndTime - Utility.getCurrentEpochTimeOnServer() > 0 && asset.saleDiscount > 0) {
			return (quantity * (100 - asset.saleDiscount))/100; 
		} else {
			return quantity;
		}
	}
	
	@Override
	public int getQuantity() {
		return quantity;
	}
	
	@Override
	public String getMD5HashString() {
		return id +  asset.id + resource.id + quantity;
		
	}
	
}
