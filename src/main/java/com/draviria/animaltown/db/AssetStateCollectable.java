/*
 * Maps one row of asset_state_collectables, the quantity of a collectable needed for an asset
 * state. Its foreign fields hold only ids, so the getters resolve full objects by id.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_state_collectables")
public class AssetStateCollectable extends BaseDaoEnabled<AssetStateCollectable, Integer> {

	/**
	 * The column constants below are compile-time constants, so annotations can use them before
	 * their declaration.
	 */
	@DatabaseField(columnName = ASSET_STATE_ID_COLUMN, foreign = true)
	private AssetState assetState;
	
	@DatabaseField(columnName = COLLECTABLE_ID_COLUMN, foreign = true)
	private Collectable collectable;

	@DatabaseField
	public int quantity;
	
	@DatabaseField(columnName = "asset_state_collectable_id", id = true)
	public int id;
	
	public static final String ASSET_STATE_ID_COLUMN = "asset_state_id";
	public static final String COLLECTABLE_ID_COLUMN = "collectable_id";
	
	/**
	 * No-arg constructor, as ORMLite requires for building rows.
	 */
	public AssetStateCollectable() {
		
	}

	public AssetStateCollectable(int id, AssetState assetState, Collectable collectable, int quantity) {
		this.id = id;
		this.assetState = assetState;
		this.collectable = collectable;
		this.quantity = quantity;
	}
	
	public Collectable getCollectable() {
		// Replaces the stored reference with the AssetHelper copy, then returns what
		// Collectable.findById gives for that id.
		this.collectable = AssetHelper.getCollectableById(this.collectable.id);
		return Collectable.findById(this.collectable.id);
	}
	public String getCollectableId(){
		return getCollectable().id;
	}
	public AssetState getAssetState() {
		return AssetHelper.getAssetState(this.assetState.id);
	}
}
