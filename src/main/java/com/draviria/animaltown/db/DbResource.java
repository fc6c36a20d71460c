/*
 * Maps rows of the resources table through ORMLite and turns each row's id into a Resource enum
 * constant. Each constant carries display names, colours, cached textures and storage limits.
 * Static helpers price things in gold: a square-root curve for resource quantities, and
 * straight-line interpolation over a time-to-cost map for speed-ups. Constants fill their location
 * and base resources from Config.CURRENT_LOCATION and load most assets on first use.
 * disposeOnFinish and onExit reset those caches and limits so they are rebuilt on the next access.
 * Added limits are tracked separately for the user and for an enemy, chosen by User.isEnemyUser at
 * each call.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.assets.PackedAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlFontGenerator.IntlLanguages;
import com.draviria.animaltown.ui.CustomSkin.FontColor;
import com.draviria.animaltown.ui.common.AssetDimensions;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "resources")
public class DbResource extends BaseDaoEnabled<DbResource, String> {

    /**
     * Max limit given to constants built with the four-argument constructor, which passes it on as
     * defaultLimit.
     */
    public static final int DEFAULT_RESOURCE_LIMIT = 400;

    @DatabaseField(columnName = "resource_id", id = true)
    public String id;
    @DatabaseField
    public String name;

    @DatabaseField
    public String description;

    @DatabaseField
    public int version;

    private Resource resource;

    /**
     * Package-private constructor for building a row in code; ORMLite itself creates rows through
     * the public no-argument constructor below.
     */
    DbResource(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public DbResource() {
    }

    /**
     * Upper-cases the stored id and resolves it with Resource.valueOf, so "steel" gives STEEL. An
     * id matching no constant makes valueOf throw IllegalArgumentException. Only a successful
     * result is cached.
     */
    public Resource getResource() {
        if (resource == null) {
            resource = Resource.valueOf(Utility.toUpperCase(this.id));
        }
        return resource;
    }

    /**
     * Same resolution as getResource but with no row and no caching; unknown ids throw from
     * valueOf.
     */
    public static Resource findByID(String resourceID) {
        return Resource.valueOf(Utility.toUpperCase(resourceID));
    }

    /**
     * Runs each constant's private disposeOnFinish, which drops its cached textures, the added
     * limit of the current side, and every constant's location and base mapping.
     */
    public static void disposeOnFinish() {
        for (Resource res : Resource.values()) {
            res.disposeOnFinish();
        }
    }

    /**
     * Zeroes both user and enemy added limits on every constant, so getMaxLimit falls back to the
     * defaults.
     */
    public static void onExit() {
        for (Resource res : Resource.values()) {
            res.onExit();
        }
    }

    /**
     * Cost grows with the square root of the quantity and is truncated to int. For example, a
     * scaling constant of 5 and quantity 100 give 5 * 10 = 50. A zero or negative quantity leaves
     * 0, so the configured minimum applies.
     */
    public static int getGoldCostForResourceFromMap(int quantity) {
        int retval = 0;
        if (quantity > 0) {
            retval = (int) (GameParameter.goldToResourceScalingConstant * Math.sqrt(quantity));
        }
        return Math.round(Math.max(retval, GameParameter.GameParam.MINIMUM_GOLD_COST_FOR_RESOURCE_CONVERSION.getIntValue()));
    }

    /**
     * Piecewise-linear cost. It takes the largest map key not above time and the smallest key
     * above it, then reads the cost off the line through those two points. With keys 60 -> 1 and
     * 3600 -> 20, time 1800 gives slope 19/3540 and c = 1 - 60 * slope. The cost is ceil(9.66 +
     * 0.68) = 11. Below the first positive key, the lower point stays at (0, 0).
     */
    public static int getSpeedUpCost(long time) {
        float prevTime = 0;
        float prevCost = 0;
        float nextTime = -1;
        float nextCost = 0;
        // The conversion map is filled on first use, before any lookup.
        if (GameParameter.speedUpCostConversionMap.size() == 0) {
            AssetHelper.initSpeedUpConversionMap();
        }
        // Both searches keep the best key seen so far, so the map's iteration order does not
        // change the result. prevTime < t keeps the largest key not above time, and the nextTime
        // test keeps the smallest key above it.
        for (float t : GameParameter.speedUpCostConversionMap.keySet()) {
            if (time >= t && prevTime < t) {
                prevTime = t;
                prevCost = GameParameter.speedUpCostConversionMap.get(t);
            }

            if (time < t && (nextTime > t || nextTime == -1)) {
                nextTime = t;
                nextCost = GameParameter.speedUpCostConversionMap.get(t);
            }
        }
        // Beyond the last bracket: extrapolate from the two highest brackets
        if (nextTime == -1) {
            // Needs at least two entries in speedUpKeys; with fewer, index size() - 2 is out of
            // range.
            nextTime = GameParameter.speedUpKeys.get(GameParameter.speedUpKeys.size() - 1);
            nextCost = GameParameter.speedUpCostConversionMap.get(nextTime);
            prevTime = GameParameter.speedUpKeys.get(GameParameter.speedUpKeys.size() - 2);
            prevCost = GameParameter.speedUpCostConversionMap.get(prevTime);
        }
        float slope = (nextCost - prevCost) / (nextTime - prevTime);
        float c = prevCost - (slope * prevTime);
        // The result is rounded up, so any fractional cost costs one more whole unit.
        int retVal = (int) Math.ceil((time * slope) + c);
        // The minimum speed-up cost for gold is the floor for every result.
        return Math.max(retVal, AssetHelper.getSpeedUpMinimumCost(Resource.GOLD.getAbsoluteName()));
    }

    /**
     * Each constant holds lazily filled caches and mutable limits. These are per constant and
     * shared by all callers, since enum constants are singletons.
     */
    public enum Resource {
        STEEL("steel", "Steel", true, FontColor.WHITE),
        FUEL("fuel", "Fuel", true, FontColor.OILORANGE),
        GOLD("gold", "Gold", false, FontColor.GOLDYELLOW),
        SUPPLY("supply", "Supplies", true, FontColor.WHITE),
        CRYSTAL("crystal", "Crystal", false, FontColor.CRYSTALGREEN),
        /**
         * XP and MEDAL use the short constructors. Their name and description are the lower-cased
         * constant name, they are not limited, and their default max is 400. MEDAL also has no
         * colour, so getColor returns null.
         */
        XP(FontColor.CUSTOMBLUE),
        MEDAL;

        private Resource locationResource;

        private Resource baseResource;

        private String name;

        private String description;

        private List<Plan> plans;

        private UiAsset shopHeaderAsset;

        private boolean limited = false;

        private TextureAsset dooberAsset = null;

        private AssetDimensions dimensions = null;

        private TextureAsset marketRewardIcon = null;

        private TextureAsset largeResourceIcon = null;

        /**
         * Market textures cached per requested quantity, filled by getMarketAsset.
         */
        private Map<Integer, GameAssetManager.TextureAsset> resourceLimitAssets = new HashMap<Integer, GameAssetManager.TextureAsset>();

        private FontColor color;

        /**
         * Zero here means no added limit, and getMaxLimit then uses the default limit.
         */
        private int userMaxLimit = 0;

        /**
         * Enemy counterpart of userMaxLimit; zero means getEnemyMaxLimit uses defaultMaxLimit.
         */
        private int enemyMaxLimit = 0;

        private int defaultMaxLimit = 400;

        /**
         * name() already works here, because the enum's own constructor has set it before this
         * body runs.
         */
        Resource() {
            this.name = getAbsoluteName();
            this.description = this.name;
        }

        Resource(FontColor color) {
            this.name = getAbsoluteName();
            this.description = this.name;
            this.color = color;
        }

        Resource(String name, String description, boolean limited, int defaultLimit, FontColor color) {
            this.name = name;
            this.description = description;
            this.limited = limited;
            this.defaultMaxLimit = defaultLimit;
            this.color = color;
        }

        Resource(String name, String description, boolean limited, FontColor color) {
            this(name, description, limited, DEFAULT_RESOURCE_LIMIT, color);
        }

        /**
         * Cached until disposeOnFinish clears every constant's mapping, then read again from the
         * current location.
         */
        public Resource getLocationResource() {
            if (locationResource == null) {
                locationResource = Config.CURRENT_LOCATION.getLocationResource(this);
            }
            return locationResource;
        }

        public Resource getBaseResource() {
            if (baseResource == null) {
                baseResource = Config.CURRENT_LOCATION.getBaseResource(this);
            }
            return baseResource;
        }

        /**
         * For example, STEEL gives "exclusive_steel", the name used to fetch its exclusive shop
         * plans.
         */
        public String getPlanName() {
            return "exclusive_" + getAbsoluteName();
        }

        /**
         * Picks a tier image by counting the plans that come before the first plan giving at least
         * requiredQuantity of this resource. The count is capped at 4. For example, plans giving
         * 100, 500 and 2000 with requiredQuantity 300 give tier 1, so the asset is "1-steel". If
         * no plan is enough, the count is the plan list size, still capped at 4. The plan list is
         * loaded once.
         */
        public TextureAsset getMarketAsset(int requiredQuantity) {
            if (!resourceLimitAssets.containsKey(requiredQuantity)) {
                if (plans == null) {
                    plans = Shop.getExclusivePlanList(getPlanName());
                }

                int requiredPlanNum = 0;

                for (Plan plan : plans) {
                    if (plan.getResourceQuantity(this) >= requiredQuantity)
                    {
                        break;
                    }
                    requiredPlanNum++;
                }

                if (requiredPlanNum > 4) {
                    requiredPlanNum = 4;
                }

                // Base resources take their image from the shared "resource" pack; others come
                // from the current location's pack.
                if (isBaseResource()) {
                    resourceLimitAssets.put(requiredQuantity, PackedAsset.get("resource", requiredPlanNum + "-" + getAbsoluteName()));
                } else {
                    resourceLimitAssets.put(requiredQuantity, PackedAsset.get(Config.CURRENT_LOCATION.getPackFileName(), requiredPlanNum + "-" + getAbsoluteName()));
                }
            }
            return resourceLimitAssets.get(requiredQuantity);
        }

        /**
         * Built from the constant name, not from the name field. SUPPLY gives "supply", while
         * getName gives "supplies".
         */
        public String getAbsoluteName() {
            return Utility.toLowerCase(name());
        }

        public String getName() {
            if (this.description != null)
                return Utility.toLowerCase(this.description);
            else
                return getAbsoluteName();
        }

        /**
         * In English, the first letter of the name field is capitalised and the rest lower-cased,
         * so "steel" becomes "Steel". Other locales get the translated text.
         */
        public String getCamelName() {
            if (Config.LOCALE.equalsIgnoreCase(IntlLanguages.ENGLISH.getName())) {
                if (name != null)
                    return Utility.toUpperCase(name.substring(0, 1)) + Utility.toLowerCase(name.substring(1));
                else
                    return getAbsoluteName();
            } else {
                return getIntlVersion(this);
            }
        }

        /**
         * In English, the description is used, so SUPPLY gives "Supplies".
         */
        public String getCamelNamePlural() {
            if (Config.LOCALE.equalsIgnoreCase(IntlLanguages.ENGLISH.getName())) {
                if (description != null)
                    return description;
                else
                    return getAbsoluteName();
            } else {
                return getIntlVersion(this);
            }
        }

        public boolean isMoneyResource() {
            return false;
        }

        /**
         * True when the current location maps this resource to itself.
         */
        private boolean isBaseResource() {
            return this == getBaseResource();
        }

        public UiAsset getShopHeaderAsset() {
            return shopHeaderAsset;
        }

        public UiAsset getHudAsset(UiAsset.UiAssetType type) {
            String absoluteName = getAbsoluteName();
            String packName = "";
            if (isBaseResource()) {
                packName = "resources_hud";
            } else {
                packName = Config.CURRENT_LOCATION.getPackFileName();
            }

            String fileName = type.getFileName("a-" + absoluteName + "Data");

            return null;
        }

        /**
         * Base resources use the "resources_shop" pack, others the location pack. The asset is a
         * 64x64 image named from "<name>-button-large" through the asset type.
         */
        public PackedAsset getMarketTabAsset(UiAsset.UiAssetType type) {
            String packName = "";
            if (isBaseResource()) {
                packName = "resources_shop";
            } else {
                packName = Config.CURRENT_LOCATION.getPackFileName();
            }
            String fileName = type.getFileName(getAbsoluteName() + "-button-large");
            PackedAsset shopTabAsset = PackedAsset.get(packName, fileName, 64, 64);
            return shopTabAsset;
        }

        public TextureAsset getDooberTextureAsset() {
            if (dooberAsset == null) {
                // For example, GOLD looks for "gold_last.png" in the doobers folder and falls back
                // to the placeholder image.
                String imgPath = Config.ASSET_FOLDER_DOOBERS + "/" + Utility.toLowerCase(name()) + "_last.png";
                String defaultImg = Config.ASSET_FOLDER_DOOBERS + "/placeholder_last.png";

                dooberAsset = TextureAsset.get(imgPath, defaultImg, 0, 0, 64, 64, true);
            }
            return dooberAsset;
        }

        public TextureAsset getLargeResourceIcon() {
            if (largeResourceIcon == null) {
                // Uses getName, the lower-cased description, so SUPPLY looks for
                // "supplies_button_large.png". The size comes from
                // Config.RESOURCE_ICON_DIMENSIONS.
                String imgPath = Config.ASSET_FOLDER_RESOURCES + "/" + this.getName() + "_button_large.png";
                largeResourceIcon = TextureAsset.get(imgPath, 0, 0, this.getIconDimensions().width, this.getIconDimensions().height, false);
            }
            return largeResourceIcon;
        }

        public AssetDimensions getIconDimensions() {
            if (dimensions == null) {
                dimensions = Config.RESOURCE_ICON_DIMENSIONS.get(this);
            }

            return dimensions;
        }

        public TextureAsset getMarketRewardIcon() {
            if (marketRewardIcon == null) {
                marketRewardIcon = PackedAsset.get("category_shop", "shop-" + Utility.toLowerCase(name()) + "-small");
            }
            return marketRewardIcon;
        }

        /**
         * Drops only the market reward icon and the doober texture; the large icon and market tier
         * assets stay cached. Only the current side's added limit is reset, and every constant
         * loses its location and base mapping.
         */
        private void disposeOnFinish() {
            marketRewardIcon = null;
            dooberAsset = null;
            if (!User.isEnemyUser()) {
                userMaxLimit = 0;
            } else {
                enemyMaxLimit = 0;
            }
            for (Resource res : values()) {
                res.locationResource = null;
                res.baseResource = null;
            }
        }

        private void onExit() {
            userMaxLimit = 0;
            enemyMaxLimit = 0;
        }

        /**
         * For the user, the storage display for the base resource is refreshed with the current
         * count after the change. For an enemy, only the stored value changes.
         */
        public void increaseMaxLimit(int increaseMaxLimit) {
            if (!User.isEnemyUser()) {
                userMaxLimit += increaseMaxLimit;
                StorageActor.updateStorageStatus(this.getBaseResource(), User.getResourceCount(this.getBaseResource()));
            } else {
                enemyMaxLimit += increaseMaxLimit;
            }
        }

        /**
         * Falls back to the default limit while no limit has been added.
         */
        public int getMaxLimit() {
            return (userMaxLimit == 0) ? getdefaultMaxLimit(this) : userMaxLimit;
        }

        /**
         * STEEL, FUEL and SUPPLY take their initial limits from AssetHelper. Any other constant
         * returns this constant's defaultMaxLimit, not the argument's.
         */
        public int getdefaultMaxLimit(Resource res) {
            if (res.name().equals("STEEL"))
                return AssetHelper.getInitialSteelMaxLimit();
            else if (res.name().equals("FUEL"))
                return AssetHelper.getInitialFuelMaxLimit();
            else if (res.name().equals("SUPPLY"))
                return AssetHelper.getInitialSupplyMaxLimit();
            else
                return defaultMaxLimit;
        }

        /**
         * Mirrors increaseMaxLimit, including the storage refresh on the user side.
         */
        public void decrementMaxLimit(int decreaseMaxLimit) {
            if (!User.isEnemyUser()) {
                userMaxLimit -= decreaseMaxLimit;
                StorageActor.updateStorageStatus(this.getBaseResource(), User.getResourceCount(this.getBaseResource()));
            } else {
                enemyMaxLimit -= decreaseMaxLimit;
            }
        }

        public boolean isLimited() {
            return limited;
        }

        /**
         * Falls back to the defaultMaxLimit field, not to getdefaultMaxLimit, so AssetHelper's
         * initial limits are not used here.
         */
        public float getEnemyMaxLimit() {
            return (enemyMaxLimit == 0) ? defaultMaxLimit : enemyMaxLimit;
        }

        /**
         * Clamped at zero: a limit of 400 with 450 held gives 0, not -50.
         */
        public int getRemainingLimit() {
            return Math.max(0, getMaxLimit() - User.getResourceCount(this).intValue());
        }

        public boolean isResourceLimitReached() {
            // A resource that is not limited never reports its limit as reached, whatever the
            // count.
            return User.getResourceCount(this) >= getMaxLimit() && isLimited();
        }

        public FontColor getColor() {
            return color;
        }

        public UiAsset getUIAsset() {
            // SUPPLY, XP and MEDAL keep this gold glow icon through the default branch.
            UiAsset resourceIcon = UiAsset.POPUP_GOLD_GLOW_ICON;
            switch (this) {
                case CRYSTAL:
                    resourceIcon = UiAsset.POPUP_CRYSTAL_GLOW_ICON;
                    break;
                case FUEL:
                    resourceIcon = UiAsset.POPUP_FUEL_GLOW_ICON;
                    break;
                case GOLD:
                    resourceIcon = UiAsset.POPUP_GOLD_GLOW_ICON;
                    break;
                case STEEL:
                    resourceIcon = UiAsset.POPUP_STEEL_GLOW_ICON;
                    break;
                default:
                    break;
            }
            return resourceIcon;
        }

        public static String getIntlVersion(Resource resourceName) {
            String intlResourceName = null;
            // No default branch; every current constant has a case.
            switch (resourceName) {
                case CRYSTAL:
                    intlResourceName = UiText.CRYSTAL.getText();
                    break;
                case FUEL:
                    intlResourceName = UiText.FUEL.getText();
                    break;
                case GOLD:
                    intlResourceName = UiText.GOLD.getText();
                    break;
                case STEEL:
                    intlResourceName = UiText.STEEL.getText();
                    break;
                case SUPPLY:
                    intlResourceName = UiText.SUPPLY.getText();
                    break;
                case XP:
                    intlResourceName = UiText.XP.getText();
                    break;
                case MEDAL:
                    intlResourceName = UiText.MEDAL.getText();
                    break;
            }
            return intlResourceName;
        }
    }
}
