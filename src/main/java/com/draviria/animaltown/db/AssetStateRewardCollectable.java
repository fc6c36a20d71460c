/*
 * Maps a row of asset_state_reward_collectables, where the collectable column names either a
 * collectable or, with an "asset_" prefix, an asset. getRewardType classifies that string once,
 * and getReward uses the type to fetch and cache the matching object, so both depend on the column
 * being set before first use.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.db.support.AssetHelper;

@DatabaseTable(tableName = "asset_state_reward_collectables")
public class AssetStateRewardCollectable extends BaseDaoEnabled<AssetStateRewardCollectable, Integer> {
	public final static String ASSET_STATE_ID_COLUMN = "asset_state_id";
	public final static String COLLECTABLE_ID_COLUMN = "collectable";
	
	@DatabaseField(columnName="asset_state_reward_collectable_id", id = true)
	public int id;
	
	@DatabaseField(columnName = ASSET_STATE_ID_COLUMN, foreign = true)
	private AssetState assetState;
	
	@DatabaseField(columnName = COLLECTABLE_ID_COLUMN)
	private String collectable;
	
	@DatabaseField
	public int quantity;
	
	@DatabaseField
	private float probability=25;
	
	/**
	 * Not stored in the table; cached on the first call to getRewardType.
	 */
	private RewardType rewardType;

	public AssetStateRewardCollectable () {
		
    }
	
	public AssetStateRewardCollectable(int id, AssetState assetState, String collectable, int quantity) {
		this.id = id;
		this.assetState = assetState;
		this.quantity = quantity;
		this.collectable = collectable;
	}
	
	public RewardType getRewardType() {
		if(rewardType==null) {
			if(collectable==null) {
				// With no collectable nothing is cached, so the next call checks again.
				return null;
			}
			rewardType = RewardType.COLLECTIBLE;
			if(collectable.startsWith("asset_")) {
				rewardType = RewardType.ASSET;
			}
		}
		return rewardType;
	}

	private Object reward = null;
	public AssetState getState() {
		return AssetHelper.getAssetState(assetState.id);
	}
	
	public Object getReward() {
		if(reward==null) {
			// Needs a non-null collectable, because a null type in this switch throws
			// NullPointerException.
			switch (getRewardType()) {
			case COLLECTIBLE:
				reward = Collectable.findById(collectable);
				break;
			case ASSET:
				// The prefix was checked by getRewardType, so this strips it: "asset_barn" looks
				// up asset "barn".
				String assetId = collectable.replaceFirst("asset_", "");
				reward = AssetHelper.getAsset(assetId);
				break;
			}
		}
		return reward;
	}
	
	
	public float getProbability() {
		return probability;
	}	
	
	public AssetState getAssetState() {
		return AssetHelper.getAssetState(assetState.id);
	}

	public enum RewardType { 
		COLLECTIBLE, ASSET;		
	}
}
