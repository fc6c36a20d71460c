/*
 * Holds the icon, name, description and URI tail of another game in public fields that the
 * constructor sets.
 */
package com.draviria.animaltown.user;

import com.draviria.acore.assets.GameAssetManager;

public class UserOtherKiwiGame {
    public GameAssetManager.TextureAsset gameIcon;
    public String gameName;
    public String desc;
    public String uriTail;

    public UserOtherKiwiGame(GameAssetManager.TextureAsset asset, String name, String _desc, String _uriTail) {
        gameIcon = asset;
        gameName = name;
        desc = _desc;
        uriTail = _uriTail;
    }
}
