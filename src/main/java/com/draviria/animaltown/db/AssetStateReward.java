/*
 * Maps a row of asset_state_rewards: a quantity of a resource granted for an asset state at a
 * level. The resource reference holds only an id until getResource resolves it.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_state_rewards")
public class AssetStateReward extends VerifiableDaoEnabled<AssetStateReward, Integer> {

	@DatabaseField(columnName="asset_state_reward_id", id = true)
	public int id;
	
	@DatabaseField(columnName = "asset_state_id", foreign = true)
	public AssetState assetState;
	
	@DatabaseField(foreign = true)
	private DbResource resource;
	
	@DatabaseField
	public int quantity;
	
	@DatabaseField
	public int level;
	
	@DatabaseField
	public int version;
	
	public AssetStateReward () {
		
    }
	
	public AssetStateReward(int id, AssetState assetState, DbResource resource, int quantity) {
		this.id = id;
		this.assetState = assetState;
		this.resource = resource;
		this.quantity = quantity;
	}

	public DbResource.Resource getResource() {
		// Replaces the id-only foreign object with AssetHelper's loaded copy, then maps its id to
		// the Resource value.
		resource = AssetHelper.getResource(resource.id);
		return DbResource.findByID(resource.id);
	}	
	
	@Override
    public String getMD5HashString() {
		// Requires assetState and resource to be set, since a null one throws NullPointerException
		// here.
		return "" + id + assetState.id + resource.id + quantity + level;
    }
}
