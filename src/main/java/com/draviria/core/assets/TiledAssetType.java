/*
 * Named tile kinds; getCached splices each name into a background tile file name, and BASE is the
 * tile that gives the reference size.
 */
package com.draviria.core.assets;

public class TiledAssetType extends ExtendibleEnum {

	public TiledAssetType(String name) {
		super(name);
	}

	public static TiledAssetType ATTACK_AREA = new TiledAssetType("attack_area");

	public static TiledAssetType FREE = new TiledAssetType("free");

	public static TiledAssetType OBSTRUCTED = new TiledAssetType("obstructed");

	public static TiledAssetType BASE = new TiledAssetType("base");

}
