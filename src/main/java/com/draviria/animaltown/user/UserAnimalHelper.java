/*
 * Links a helper to a user asset: assign stores the asset's id and free stores -1, which isFree
 * checks for. A new helper holds 0, so it does not read as free until free() is called.
 */
package com.draviria.animaltown.user;

public class UserAnimalHelper  {

	private static final int FREE_HELPER_USER_ASSET_ID = -1;

	public long id;

	public String helperId;

	public long userAssetId;
	
	public int xpos;
	public int ypos;

	public UserAnimalHelper() {
	}

	public UserAnimalHelper(long _id) {
		this.id = _id;
	}

	public void assign(UserAsset userAsset) {
		this.userAssetId = userAsset.id;
	}
	public boolean isFree() {
		return (userAssetId == FREE_HELPER_USER_ASSET_ID);
	}
	public void free() {
		this.userAssetId = FREE_HELPER_USER_ASSET_ID;
	}
}
