/*
 * Puts the user under timed protection by telling the server, applying the resource changes
 * locally and marking the user protected. When protection ends, it clears the auto-protection flag
 * and reports the user online.
 */
package com.draviria.animaltown.items;

import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class ProtectionItem extends VirtualItem {

    public static final String ITEM_NAME = "protection";

    public static PackedAsset getMarketTextureAsset() {
        AssetCategory protectionCategory = AssetCategory.getCategory(Config.AssetCategoryName.FEATUREDS);
        // The region name is "shop-" followed by the featured category's id, looked up in the
        // market_main pack.
        return PackedAsset.get("market_main", "shop-" + protectionCategory.id);
    }

    public ProtectionItem() {

    }

    public ProtectionItem(GameAssetManager.TextureAsset textureAsset) {
        super(textureAsset);
    }

    public void setUserUnderProtection(int durationMinutes, ProtectionSource source,
            Map<DbResource.Resource, Integer> resourceDifferences) {
        // The server takes seconds, so 30 minutes is sent as 1800.
        ServerApi.setUserUnderProtectionOnServer(durationMinutes * 60, source, resourceDifferences);
        User.updateResourceCount(resourceDifferences);
        User.userStatus = Config.UserStatus.UNDERPROTECTION;
        // All four current sources turn auto-protection on; a source added to the enum without a
        // case here would leave it unchanged.
        switch (source) {
            case AUTO:
            case BUNDLE_SALE:
            case STARTER_PACK:
            case PURCHASE:
                User.toggleAutoProtection(true);
                break;
        }
    }

    public static void onProtectionEnd() {
        if (User.isUnderAutoProtection()) {
            User.toggleAutoProtection(false);
        }
        ServerApi.updateUserStatusOnServer(Config.UserStatus.ONLINE);
    }

    public enum ProtectionSource {
        AUTO, PURCHASE, STARTER_PACK, BUNDLE_SALE
    }

}
