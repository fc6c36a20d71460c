/*
 * Extendible enum of tile kinds: TiledAsset.getCached puts each name into the tile file name, and
 * BASE is the tile that sets the global tile size.
 */
package com.draviria.acore.assets;

import com.draviria.acore.config.ExtendibleEnum;

public class TiledAssetType extends ExtendibleEnum {
    public static TiledAssetType ATTACK_AREA = new TiledAssetType("attack_area");
    public static TiledAssetType FREE = new TiledAssetType("free");
    public static TiledAssetType OBSTRUCTED = new TiledAssetType("obstructed");
    public static TiledAssetType BASE = new TiledAssetType("base");

    public TiledAssetType(String name) {
        super(name);
    }
}
