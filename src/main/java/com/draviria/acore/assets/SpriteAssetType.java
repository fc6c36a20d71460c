/*
 * Extendible enum of cached sprites: each entry's name selects its atlas file in
 * SpriteAsset.getCached, and its checkTransparent flag is passed to that asset.
 */
package com.draviria.acore.assets;

import com.draviria.acore.config.ExtendibleEnum;

public class SpriteAssetType extends ExtendibleEnum {
    public static SpriteAssetType GENERAL_LOADER_SPINNER = new SpriteAssetType("general_loader", false);
    public boolean checkTransparent = false;

    public SpriteAssetType(String name, boolean checkTransparent) {
        super(name);
        this.checkTransparent = checkTransparent;
    }
}
