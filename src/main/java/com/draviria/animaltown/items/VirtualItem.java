/*
 * Base for in-game items that holds the texture asset passed to the second constructor; the
 * no-argument constructor leaves it null.
 */
package com.draviria.animaltown.items;

import com.draviria.acore.assets.GameAssetManager;

public class VirtualItem {

    public enum VirtualItems {
        PROTECTION,
    }

    private GameAssetManager.TextureAsset textureAsset;

    public VirtualItem() {

    }

    public VirtualItem(GameAssetManager.TextureAsset textureAsset) {
        this.textureAsset = textureAsset;
    }

}
