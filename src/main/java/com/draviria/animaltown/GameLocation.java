/*
 * Describes each playable location by its background colour and the name prefixes that mark its
 * location-specific items. Non-default locations derive their prefixes from "loc_" plus the
 * lower-cased constant name, while DEFAULT keeps them empty. The isSupported overloads use these
 * prefixes to tell which categories, assets, quests and helpers belong to a location. The resource
 * and category mappers switch between base and location variants by adding or stripping the
 * prefix.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.util.Utility;

public enum GameLocation {
    DEFAULT(new Color(0.08627451f, 0.14117648f, -0.03529412f, 1f)),
    SNOW(new Color(0.8666667f, 0.89411765f, 0.90588236f, 1f));

    /**
     * Left empty for DEFAULT; for SNOW the constructor sets the item prefixes to "loc_snow_".
     */
    private String assetCategoryPrefix = "";
    private String questPrefix = "";
    private String assetPrefix = "";
    private String helperPrefix = "";
    private String imageAssetPrefix = "";
    private String resourcePrefix = "";
    public static final String LOCATION_COMMON_PREFIX = "loc_";
    public Color backgroundColor;

    GameLocation(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (!name().equalsIgnoreCase("DEFAULT")) {
            assetCategoryPrefix = LOCATION_COMMON_PREFIX + Utility.toLowerCase(name()) + "_";
            questPrefix = assetCategoryPrefix;
            assetPrefix = assetCategoryPrefix;
            imageAssetPrefix = assetCategoryPrefix;
            helperPrefix = assetCategoryPrefix;
            // The resource prefix has no underscores, e.g. "locsnow" for SNOW.
            resourcePrefix = "loc" + Utility.toLowerCase(name());
        }
    }

    public String getPackFileName() {
        // e.g. "loc_snow" for SNOW.
        return LOCATION_COMMON_PREFIX + Utility.toLowerCase(name());
    }

    public String getLoadingScreenPackFileName() {
        return "misc/loc_switch_anim_loader.txt";
    }

    public static GameLocation getPortalLocation(Asset portalAsset) {
        // e.g. id "portal_snow" gives SNOW; an id without "portal_" throws an index error, and an
        // unknown name makes valueOf throw IllegalArgumentException.
        String locationName = portalAsset.id.split("portal_")[1];
        return GameLocation.valueOf(Utility.toUpperCase(locationName));
    }

    public String getImageAssetPath(String imageAssetName) {
        // e.g. SNOW maps "tree" to "loc_snow_tree" and leaves "loc_snow_tree" unchanged.
        return (this == DEFAULT || imageAssetName.startsWith(imageAssetPrefix)) ? imageAssetName : imageAssetPrefix + imageAssetName;
    }

    public String getPrefix() {
        return assetCategoryPrefix == null ? "" : assetCategoryPrefix;
    }

    private boolean isSupported(String itemName, String itemPrefix) {
        boolean supported = false;
        // Names starting with "loc_" or "loc-" belong to some location and are accepted only when
        // this location's prefix matches, in underscore or hyphen form; all other names belong to
        // DEFAULT alone. So SNOW accepts "loc-snow-x" but not "tree", and DEFAULT accepts "tree"
        // but not "loc_snow_x".
        if (itemName.startsWith(GameLocation.LOCATION_COMMON_PREFIX) || itemName.startsWith(GameLocation.LOCATION_COMMON_PREFIX.replace("_", "-"))) {
            if (this == DEFAULT) {
                //the default location does not support location-specific items
            } else if (itemName.startsWith(itemPrefix) || itemName.startsWith(itemPrefix.replace("_", "-"))) {
                supported = true;
            }
        } else if (this == DEFAULT) {
            supported = true;
        }
        return supported;
    }

    public boolean isSupported(AssetCategory category) {
        return isSupported(category.id, assetCategoryPrefix);
    }

    public boolean isSupported(Asset asset) {
        boolean hasAsset = isSupported(asset.id, assetPrefix);
        // An asset without the location prefix still counts when its category is
        // location-specific.
        if (!hasAsset && this != DEFAULT) {
            //same asset cat
            hasAsset = isSupported(asset.getAssetCategory());
        }
        return hasAsset;
    }

    public boolean isSupported(Quest quest) {
        return isSupported(quest.id, questPrefix);
    }

    public boolean isSupported(HelperActor helper) {
        return isSupported(helper.userAsset.getAsset().id, helperPrefix);
    }

    public boolean equals(AssetCategory category, Config.AssetCategoryName categoryName) {
        // e.g. SNOW with name X matches a category id "loc_snow_X", ignoring case.
        String pack = assetCategoryPrefix + categoryName.name();
        return category.id.equalsIgnoreCase(pack);
    }

    /**
     * @param locationResource
     * @return the default location resource or resource unchanged if not found
     */
    public DbResource.Resource getBaseResource(DbResource.Resource locationResource) {
        if (this != DEFAULT) {
            String name = locationResource.getAbsoluteName();
            if (name.startsWith(resourcePrefix)) {
                try {
                    // e.g. "locsnowwood" is looked up as "wood"; replace removes every occurrence
                    // of the prefix, and a failed lookup keeps the original resource.
                    locationResource = DbResource.findByID(name.replace(resourcePrefix, ""));
                } catch (IllegalArgumentException e) {

                }
            }
        }
        return locationResource;
    }

    public DbResource.Resource getLocationResource(DbResource.Resource baseResource) {
        if (this != DEFAULT) {
            String name = baseResource.getAbsoluteName();
            if (!name.startsWith(resourcePrefix)) {
                try {
                    // e.g. "wood" is looked up as "locsnowwood"; if that resource is not found,
                    // the base resource is returned unchanged.
                    baseResource = DbResource.findByID(resourcePrefix + name);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return baseResource;
    }

    public AssetCategory getAssetCategory(AssetCategory baseCategory) {
        // Adds the location prefix to a base category id and looks up that category.
        return (this == DEFAULT || baseCategory.id.startsWith(assetCategoryPrefix)) ? baseCategory : AssetHelper.getAssetCategory(assetCategoryPrefix + baseCategory.id);
    }
}
