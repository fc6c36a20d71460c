/*
 * Maps one row of the assets table through ORMLite and caches what hangs off it on first use: the
 * first, last and regeneration states, per-level cost lists, the property map, animations, skins
 * and textures. Most of these are loaded through AssetHelper and kept on the instance afterwards.
 * Buying runs from startPurchase, which chooses a tile, checks requirements and instance limits
 * and shows a popup on refusal, into place, which picks an actor class from the asset's id,
 * category and properties and builds it reflectively. completePurchase then charges resources,
 * reports to ServerApi and notifies quests. A static counter shared by all placements gives each
 * placed actor a unique name.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.GameLocation;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.AllianceHQ;
import com.draviria.animaltown.actors.AnimationActor;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.CitizenProducerActor;
import com.draviria.animaltown.actors.CommandCenter;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.PortalActor;
import com.draviria.animaltown.actors.PowerupCombatActor;
import com.draviria.animaltown.actors.PowerupGenerator;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.actors.ResourceGeneratingActor;
import com.draviria.animaltown.actors.StorageActor;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveBossStaticCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveChildStaticCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveHiddenStaticCombatActor;
import com.draviria.animaltown.combat.actors.DefensiveStaticCombatActor;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.db.support.Verifiable;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopItemInfo;
import com.draviria.animaltown.ui.popups.UnitTrainingInfo;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.db.IDownloadable;
import com.draviria.db.PendingDownload;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Database row describing a game asset: its category, size on the map,
 * shop data and cached states, costs and properties.
 */

@DatabaseTable(tableName = "assets")
public class Asset extends VerifiableDaoEnabled<Asset, String> implements IDownloadable, Verifiable {

    public static String     MIN_LEVEL_COLUMN       = "min_level";
    public static String     ASSET_CATEGORY_COLUMN  = "asset_category_id"; //foreign
    public static String     DISPLAY_ORDER_COLUMN   = "display_order";
    public static String     SALE_COLUMN            = "sale_discount";
    //Starting and ending date of a limited-edition asset
    @DatabaseField(columnName = "start_date")
    public Long              startDate;
    /**
     * Both dates are nullable Longs; isLE treats the asset as limited-edition only when both are
     * set, and isExpired compares them with the server's current epoch time.
     */
    @DatabaseField(columnName = "end_date")
    public Long              endDate;
    //Id of asset
    @DatabaseField(columnName = "asset_id", id = true)
    public String            id;
    //Name of asset, generally displayed in all lists
    @DatabaseField
    public String            name;
    //Small description of asset.
    @DatabaseField
    public String            description;
    /**
     * Stored as a foreign key, so a freshly read row may carry a category object with only its id
     * filled; getAssetCategory replaces it with a full load when its name is null.
     */
    @DatabaseField(columnName = "asset_category_id", foreign = true)
    private AssetCategory    assetCategory;
    //minimum level required by user to buy the asset.
    @DatabaseField(columnName = "min_level")
    public int               minLevel;
    //number of max instance of an asset which can be created in the game.
    @DatabaseField(columnName = "max_instances")
    public int               maxInstances;
    //number of tiles in x and y axis this asset will occupy
    @DatabaseField(columnName = "num_tiles_x")
    public int               numTilesX              = 1;
    /**
     * The footprint defaults to 1x1; startPurchase, getActor and placeAround pass both counts to
     * the free-tile searches.
     */
    @DatabaseField(columnName = "num_tiles_y")
    public int               numTilesY              = 1;
    //This property indicates whether flipping is possible for this asset or not.
    @DatabaseField(columnName = "can_flip")
    public boolean           canFlip                = false;
    //Time at which the asset expires.
    @DatabaseField(columnName = "expiry_time")
    public long              expiryTime             = -1;
    //Whether the asset is premium. Premium houses are not counted as houses.
    @DatabaseField(columnName = "is_premium")
    public boolean           isPremium              = false;
    //Optional material of the asset.
    @DatabaseField
    public String            material               = null;
    //Parent market category id of the asset in the shop.
    @DatabaseField(columnName = "market_category_parent")
    public String            marketCategoryParent;
    //display order of asset in the shop.
    @DatabaseField(columnName = "display_order")
    public int               displayOrder;
    //discount at which asset is available in store.
    @DatabaseField(columnName = "sale_discount")
    public int               saleDiscount           = 0;
    //In game full image md5 of the assets.
    @DatabaseField
    public String            imageZipMd5;
    //Market image md5 of assets
    @DatabaseField
    public String            marketImageMd5;

    //Number of placed actors, used to build unique actor names.
    private static int       assetCount             = 0;
    //AssetState of asset, first asset state
    AssetState               firstState             = null;
    //Last asset state
    AssetState               lastState              = null;
    //AssetState following the last state
    AssetState               regenerationState      = null;
    //Caching variables for Animations
    private List<SpriteAnimation> assetAnimations;
    //DB properties of asset (e.g. statistics of asset.)
    private HashMap<String, String> properties;
    //Costs of buying an asset
    private IntMap<List<IAssetCost>> costs = new IntMap<List<IAssetCost>>();
    /**
     * Static, so the id list built by getBuildingCategories is filled once and shared by every
     * Asset instance.
     */
    private static List<String> buildingCategories;
    //Location of asset
    private GameLocation location;
    //Texture of asset shown in popups and shop.
    private GameAssetManager.TextureAsset popupTextureAsset;
    //skins of the asset
    private List<AssetSkin> skins = new ArrayList<AssetSkin>();
    /**
     * Set only after AssetHelper returns a non-null skin list; a null result or an exception
     * leaves it false, so getSkins tries the lookup again on its next call.
     */
    private boolean skinChecked = false;//set to true, after skin check done...
    //map to get market texture by skin id
    private HashMap<String, GameAssetManager.TextureAsset> skinTextureMap = new HashMap<String, GameAssetManager.TextureAsset>();
    
    /**
     * Resolved once by getMarketAssetCategory and reused afterwards.
     */
    private AssetCategory marketAssetCategory;
    /**
     * Loaded once by getMarketTextureAsset at the market image size.
     */
    private GameAssetManager.TextureAsset marketTextureAsset;
    /**
     * Static fallback image taken from the general loader spinner sprite, created by
     * getDefaultMarketAsset and shared by all assets.
     */
    private static GameAssetManager.TextureAsset defaultMarketTextureAsset;

    /**
     * ORMLite needs this no-arg constructor to build rows it reads; it binds the asset DAO so
     * DAO-enabled operations work on the instance.
     */
    public Asset() {
        this.setDao(AssetHelper.getAssetDao());
    }

    /**
     * Builds an asset in code without binding a DAO; the int expiry_time is widened into the long
     * expiryTime field.
     */
    Asset(String assetId, String name, String description, AssetCategory category, int minLevel, int maxInstances, int tilesX, int tilesY, boolean canFlip, int expiry_time, int displayOrder, boolean isPremium) {
        this.id = assetId;
        this.name = name;
        this.description = description;
        this.assetCategory = category;
        this.minLevel = minLevel;
        this.maxInstances = maxInstances;
        this.numTilesX = tilesX;
        this.numTilesY = tilesY;
        this.canFlip = canFlip;
        this.expiryTime = expiry_time;
        this.displayOrder = displayOrder;
        this.isPremium = isPremium;
    }

    /**
     * Takes the first GameLocation, in enum order, whose isSupported accepts this asset, and
     * caches it; when none accepts, DEFAULT is cached, so the scan runs at most once per instance.
     */
    public GameLocation getLocation() {
        if (location == null) {
            for (GameLocation tmpLocation : GameLocation.values()) {
                if (tmpLocation.isSupported(this)) {
                    location = tmpLocation;
                    return location;
                }
            }
            location = GameLocation.DEFAULT;
        }
        return location;
    }

    /**
     * A maxInstances value of 0 is what marks an asset as stampable.
     */
    public boolean isStampable() {
        return (maxInstances == 0);
    }

    /**
     * Fails at the first cost whose discounted amount exceeds the user's stock of that resource;
     * an empty cost list makes it true. Example: a cost of 500 after discount with 400 held
     * returns false.
     */
    public boolean isPurchasable(int level) {
        for (IAssetCost cost : Asset.this.getCosts(level)) {
            if (User.getResourceCount(cost.getResource()) < cost.getCostAfterAnyDiscount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as isPurchasable but always at level 1; returns the first short resource in
     * cost-list order, or null when every cost is covered.
     */
    public DbResource.Resource getLackingResource() {
        for (IAssetCost cost : Asset.this.getCosts(1)) {
            DbResource.Resource resource = cost.getResource();
            if (User.getResourceCount(resource) < cost.getCostAfterAnyDiscount()) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Discounted level-1 cost for res, or 0 when res is not among the costs.
     */
    public int getResourceQuantity(DbResource.Resource res) {
        for (IAssetCost cost : Asset.this.getCosts(1)) {
            DbResource.Resource resource = cost.getResource();
            if (res == resource)
                return cost.getCostAfterAnyDiscount();
        }
        return 0;
    }

    /**
     * Writes each cost with non-negative quantity into the given map as a negative discounted
     * amount, overwriting any earlier value for that resource. completePurchase passes the result
     * to User.updateResourceCount to deduct it. Costs with a negative quantity are skipped.
     */
    public Map<DbResource.Resource, Integer> getResourcesDifferenceForCost(Map<DbResource.Resource, Integer> resourcesDifference, int level) {
        for (IAssetCost cost : Asset.this.getCosts(level)) {
            if (cost.getQuantity() >= 0) {
                DbResource.Resource resource = cost.getResource();
                resourcesDifference.put(resource, -cost.getCostAfterAnyDiscount());
            }
        }
        return resourcesDifference;
    }

    /**
     * Starts from a fresh map from User.getNewResourceDifferenceMap and fills it through the
     * overload above.
     */
    public Map<DbResource.Resource, Integer> getResourcesDifferenceForCost(int level) {
            Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
            return getResourcesDifferenceForCost(resourcesDifference, level);
    }

    /**
     * Mirrors the cost version but stores the positive, undiscounted quantity, so the map holds
     * amounts to add back instead of deduct.
     */
    private Map<DbResource.Resource, Integer> getResourcesDifferenceForRefund(Map<DbResource.Resource, Integer> resourcesDifference, int level) {
        for (IAssetCost cost : Asset.this.getCosts(level)) {
            if (cost.getQuantity() >= 0) {
                DbResource.Resource resource = cost.getResource();
                resourcesDifference.put(resource, cost.getQuantity());
            }
        }
        return resourcesDifference;
    }

    public Map<DbResource.Resource, Integer> getResourcesDifferenceForRefund(int level) {
        Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        return getResourcesDifferenceForRefund(resourcesDifference, level);
    }

    public void refund() {
    }

    /**
     * Combat assets use the unit icon from the training info, defensive assets with animations use
     * an animated shop image, and all others build an image from the last state's tiled asset at
     * the level, with the level-1 tiled asset as the second argument.
     */
    public TextureAssetImage getTiledAsset(int level) {
        if (isCombat()) {
            return UnitTrainingInfo.getUnitTextureIcon(id, level);
        } else if (isDefense() && hasAnimations()) {
            return new TextureAssetImage(ShopItemInfo.getAnimatedDefensiveUnitImage(this, level));
        }
        return new TextureAssetImage(getLastState().getTiledAsset(level), getLastState().getTiledAsset(1), true);
    }

    /**
     * Falls back to the last state when AssetHelper finds no first state, so a single-state asset
     * uses one state at both ends; a null result from both lookups is not cached and is retried on
     * the next call.
     */
    public AssetState getFirstState() {
        if (firstState == null) {
            firstState = AssetHelper.getFirstState(this);
            if (firstState == null) {
                firstState = getLastState();
            }
        }
        return firstState;
    }

    /**
     * Looked up under the reserved LAST_STATE_NAME and cached once found.
     */
    public AssetState getLastState() {
        if (lastState == null) {
            lastState = AssetHelper.getStateFromStateName(this, AssetState.LAST_STATE_NAME);
        }
        return lastState;
    }

    /**
     * A category with a null name is replaced by a full load by id; later calls see the loaded
     * name and return the cached object directly.
     */
    public AssetCategory getAssetCategory() {
        if (assetCategory.name == null) {
            assetCategory = AssetHelper.getAssetCategory(assetCategory.id);
        }
        return assetCategory;
    }
    
    /**
     * True only for a non-blank marketCategoryParent; null and whitespace-only values count as
     * absent.
     */
    public boolean hasMarketCategory() {
        return marketCategoryParent != null && marketCategoryParent.trim().length() != 0;
    }
    
    /**
     * Priority order: the asset's own market parent, then the category's parent market category,
     * then the category itself; the first answer is cached.
     */
    public AssetCategory getMarketAssetCategory() {
        if(marketAssetCategory == null) {
            if(hasMarketCategory()) {
                marketAssetCategory = AssetHelper.getAssetCategory(marketCategoryParent);
            } else if(getAssetCategory().hasParentMarketCategory()){
                marketAssetCategory = getAssetCategory().getParentMarketCategory();
            } else {
                marketAssetCategory = getAssetCategory();
            }
        }
        return marketAssetCategory;
    }

    /**
     * The state that follows the last state, cached once non-null; getTimeToReward uses it as both
     * start and stop marker for its loop.
     */
    public AssetState getRegenerationState() {
        if (regenerationState == null) {
            regenerationState = getLastState().getNextAssetState();
        }
        return regenerationState;
    }
    
     /**
      * Looks for the first tile where the whole numTilesX by numTilesY footprint fits and pans to
      * the tile halfway across it; integer division means a 3x3 asset pans to the tile offset by
      * 1,1 and a 1x1 asset to the base tile itself.
      */
     public DraggableActor startPurchase() {
        MyTileActor targetBaseTile = (MyTileActor) TileActor.getFirstAvailableTile(numTilesX, numTilesY);
        if (targetBaseTile != null) {
            //NOTE: If we found a tile, then we know we fit at least once on the map,
            //so pan to see it in the middle of the viewing area.
            TileActor panTile = targetBaseTile.getNextTile(numTilesX / 2, numTilesY / 2);
            // The pan is skipped when getNextTile yields no tile.
            if (panTile != null) {
                KiwiGame.gameStage.panToActor(panTile, 1);
            }
        } else {
            //NOTE: If we did not find a tile, then we know that the current asset
            //does not fit on the map without colding anything. Just pick the 
            //tile in the center of the viewing area and let the user drag it to
            //a specific tile later
            targetBaseTile = MyTileActor.findClosestFreeTileOnScreenCenter();
        }
        return startPurchase(targetBaseTile);
    }

    /**
     * Three gates in order: first-state dependencies at level 1, builder availability, then the
     * MaxAssetInstance limit; each failure shows its own popup and returns null. On success the
     * stage enters purchase mode if not already in it, a DraggableActor is placed on the target
     * tile, the footprint's availability is shown, and the actor becomes the context actor.
     */
    public DraggableActor startPurchase(MyTileActor targetBaseTile) {
        if (purchaseRequirementsMet()) {
            if (isBuildingPurchasable()) {
                MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(id);
                // A missing MaxAssetInstance record means no instance limit applies.
                if (maxInstance == null || maxInstance.isNextInstancePossible()) {
                    if (!KiwiGame.gameStage.purchaseMode) {
                        KiwiGame.gameStage.startPurchaseMode();
                    }
                    DraggableActor actor = place(targetBaseTile, DraggableActor.class);
                    actor.showDragTileAvailability(targetBaseTile);
                    KiwiGame.gameStage.setContextActor(actor);
                    return actor;
                } else {
                    // The ? placeholder in the message text is replaced with maxInstances.
                    PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), UiText.MAX_INSTANCE_REACHED.getText().replace("?", maxInstances + ""), WidgetId.BUILDING_PURCHASE_MAX_COUNT_REACH_BUTTON));
                }
            } else {
                PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ABANDON_TASK_TITLE.getText(), UiText.CRANE_BUSY.getText(), WidgetId.BUILDING_NOT_PURCHASABLE_BUTTON));
            }
        } else {
            showDependenciesNotMetPopup(1);
        }
        return null;
    }
    
    /**
     * Shows the first state's dependency text for the requested level.
     */
    public void showDependenciesNotMetPopup(int level) {
        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.DEPENDENCY_NOT_MET_TEXT.getText(), getFirstState().getDependenciesText(level), WidgetId.DEPENDENCY_NOT_MEET_PURCHASE_BUTTON));
    }

    /**
     * Only the first state's dependencies at level 1 are checked.
     */
    public boolean purchaseRequirementsMet() {
        return getFirstState().dependenciesMet(1);
    }

    /**
     * Walls, mines, helpers and units skip the builder check (the last through !isBuilding); every
     * other building needs a free HelperActor, else startPurchase shows the crane-busy popup.
     */
    private boolean isBuildingPurchasable() {
        return isWall() || isMine() || isHelper() || HelperActor.isHelperActorFree() || !isBuilding();
    }

    /**
     * Delegates to the first state, so placement starts from the asset's first state.
     */
    public <T> T place(MyTileActor targetBaseTile, Class<T> clazz) {
        return getFirstState().place(targetBaseTile, clazz);
    }

    /**
     * Places the user asset without flipping.
     */
    public static <T> T place(UserAsset userAsset, MyTileActor targetBaseTile, Class<T> clazz) {
        return place(userAsset, targetBaseTile, clazz, false);
    }

    /**
     * Builds a temporary user asset at the given level and places it, on a random free tile when
     * none is given. The flag passed to getDummyUserAsset is forced true for AttackingCombatActor
     * and otherwise follows Config.isBaseMode().
     */
    public static <T> T getDummyActor(Asset asset, int level, MyTileActor targetBaseTile, Class<T> clazz){
        if(targetBaseTile == null){
            targetBaseTile = (MyTileActor)TileActor.getRandomFreeTile();
        }
        return place(UserAsset.getDummyUserAsset(asset, level, clazz == AttackingCombatActor.class ? true : Config.isBaseMode()), targetBaseTile, clazz, false);
    }

    /**
     * Level 1, random free tile and a null class, so place chooses the class from the asset
     * itself.
     */
    public static <T> T getDummyActor(Asset asset) {
        return getDummyActor(asset,1, null, null);
    }
    
    /**
     * The first matching check wins, so order matters: a powerup generator is caught by
     * isPowerupGenerator before isUnitGenerator, which also accepts that category. Combat assets
     * not matched earlier get null, and place then picks their class from the combat mode.
     * Non-combat assets that match nothing also get null, and place then uses their category's
     * class.
     */
    public Class getActorClass(){
        Class actorClass = null;
        if(isRallyFlag()){
            actorClass = RallyFlagActor.class;
        }else if(isRelativeAsset()) {
            actorClass = RelativeActor.class;
        } else if (isAutoDebris()) {
            actorClass = AutoDebrisActor.class;
        } else if (isDebris()) {
            actorClass = DebrisActor.class;
        } else if (isCitizenProducerAsset()) {
            actorClass = CitizenProducerActor.class;
        } else if (isPortal()) {
            actorClass = PortalActor.class;
        } else if (isResearchCenter()) {
            actorClass = ResearchCenter.class;
        } else if (isPowerupGenerator()) {
            actorClass = PowerupGenerator.class;
        } else if (isUnitGenerator()) {
            actorClass = UnitGenerator.class;
        } else if (isPowerup()) {
            actorClass = PowerupCombatActor.class;
        } else if (isResourceGenerating()) {
            actorClass = ResourceGeneratingActor.class;
        } else if (isAllianceHQ()) {
            actorClass = AllianceHQ.class;
        } else if (isStorageBuilding()) {
            actorClass = StorageActor.class;
        } else if (isHelperAsset()) {
            actorClass = HelperActor.class;
        } else if(!isCombat()){
            if (isDefense()) {
                boolean isHidden = getBooleanProperty("hidden");
                boolean hasParent = hasProperty("parent");
                // A parent property wins over hidden, which wins over the boss id; any other
                // defensive building gets DefensiveStaticCombatActor.
                actorClass = hasParent ? DefensiveChildStaticCombatActor.class : isHidden ? DefensiveHiddenStaticCombatActor.class : isBoss() ? DefensiveBossStaticCombatActor.class : DefensiveStaticCombatActor.class;
            } else if (isCommandCenter()) {
                actorClass = CommandCenter.class;
            } else if (isUpgradable()) {
                actorClass = UpgradableActor.class;
            }
        }
        return actorClass;
    }
    private boolean isAllianceHQ() {
        return id.equals("alliancehq");
    }

    private boolean isRallyFlag() {
        return id.equals("rallyflag");
    }
    
    /**
     * Matches by prefix, so every id starting with commandcenter maps to CommandCenter.
     */
    private boolean isCommandCenter() {
        return id.startsWith("commandcenter");
    }
    
    /**
     * A missing property means included; when present only the value 1 includes it, and a
     * non-integer value makes parseInt throw.
     */
    public boolean includeInBaseHealth() {
        return !hasProperty("includeinbasehealth") || getIntProperty("includeinbasehealth") == 1;
    }

    /**
     * Returns null without building anything when the current location does not support the asset.
     * The actor name is the id plus the shared counter, so id tree with counter 7 gives tree_7.
     * The clazz argument only steers combat assets; for all others it is overwritten by
     * getActorClass or the category's class. Non-combat classes are built through their (String,
     * AssetState, MyTileActor, boolean) constructor; a failure is logged at debug level and a
     * plain MyPlaceableActor is used instead.
     */
    public static <T> T place(UserAsset userAsset, MyTileActor targetBaseTile, Class<T> clazz, boolean isFlipped) {
        userAsset.initProperties();
        Asset asset = userAsset.getAsset();
        MyPlaceableActor placeableActor = null;
        if (!Config.CURRENT_LOCATION.isSupported(asset)) {
            return (T) placeableActor;
        }
        AssetState state = userAsset.getState();
        String actorName = asset.id + "_" + assetCount;

        Class targetClass =  clazz;
        Class assetClass = asset.getActorClass();
        if(assetClass == null) {
            if(asset.isCombat()) {
                // The combat actor is built directly; clearing targetClass skips the reflective
                // step below.
                placeableActor = createCombatActors(actorName, state, targetBaseTile, isFlipped, targetClass);
                targetClass = null;
            } else {
                // The category's class: AnimationActor, or BorderActor for borders.
                targetClass = asset.getAssetCategory().getActorClass();
            }
        } else {
            targetClass = assetClass;
        }

        // getConstructor finds only public constructors, so every class reached here must declare
        // a public one with exactly these parameter types.
        Class[] partypes = new Class[]{String.class, AssetState.class, MyTileActor.class, Boolean.TYPE};

        if (targetClass != null) {
            try {
                Constructor ct = targetClass.getConstructor(partypes);
                Object[] arglist = new Object[]{actorName, state, targetBaseTile, isFlipped};
                placeableActor = (MyPlaceableActor) ct.newInstance(arglist);
            } catch (Exception e) {
                Gdx.app.debug(Asset.class.getName(), "Unable to create actor for asset : " + asset.id, e);
            }
            if (placeableActor == null) {
                placeableActor = new MyPlaceableActor(actorName, state, targetBaseTile, isFlipped);
            }
        }

        // afterPlace runs only for a built actor, so the name counter does not advance on the
        // unsupported-location return.
        if(placeableActor != null) {
            afterPlace(placeableActor, userAsset);
        }
        return (T) placeableActor;
    }

    /**
     * An explicit DefensiveCombatActor or AttackingCombatActor request is honoured; otherwise the
     * SELECTION and ATTACK combat modes give a defensive actor and every other mode an attacking
     * one. The assetId parameter actually receives the actor name built by place.
     */
    private static MyPlaceableActor createCombatActors(String assetId, AssetState state, MyTileActor targetBaseTile, boolean isFlipped, Class targetClass) {
        return targetClass == DefensiveCombatActor.class ? new DefensiveCombatActor(assetId, state, targetBaseTile, isFlipped) : 
                (targetClass == AttackingCombatActor.class) ? new AttackingCombatActor(assetId, state, targetBaseTile, isFlipped) : 
            (Config.currentCombatMode == Config.CombatMode.SELECTION || Config.currentCombatMode == Config.CombatMode.ATTACK) ? 
                     new DefensiveCombatActor(assetId, state, targetBaseTile, isFlipped) : new AttackingCombatActor(assetId, state, targetBaseTile, isFlipped);
    }
    
    /**
     * Advances the shared name counter and binds the user asset. Outside purchase mode an actor
     * without a base tile is moved to a free tile; inside it the actor is left where it is so the
     * player can drag it. Then beforePlace, stage registration and afterPlace run in that order.
     */
    private static void afterPlace(MyPlaceableActor placeableActor, UserAsset userAsset) {
        assetCount++;
        placeableActor.setUserAsset(userAsset);
        if(!KiwiGame.gameStage.purchaseMode && placeableActor.getBasePrimaryTile() == null) {
            placeableActor.placeOnFreeTile();
        }
        placeableActor.beforePlace();
        KiwiGame.gameStage.addPlaceableActor(placeableActor);
        placeableActor.afterPlace();
    }
    /**
     * Delegates to the category's own upgradable flag.
     */
    private boolean isUpgradable() {
        return assetCategory.isUpgradable();
    }
    /**
     * Also true for powerup generators; getActorClass tests isPowerupGenerator first, so those
     * still get PowerupGenerator.
     */
    public boolean isUnitGenerator() {
        return assetCategory.equals(Config.AssetCategoryName.UNITGENERATOR) || assetCategory.equals(Config.AssetCategoryName.POWERUPGENERATOR);
    }

    public boolean isPowerupGenerator() {
        return assetCategory.equals(Config.AssetCategoryName.POWERUPGENERATOR);
    }

    /**
     * A powerup is a combat asset whose trainingcenter property equals powerupgenerator, compared
     * case-sensitively.
     */
    public boolean isPowerup() {
        return isCombat() && hasProperty("trainingcenter") && getProperty("trainingcenter").equals("powerupgenerator");
    }

    /**
     * Each of these narrows isPowerup to one exact id; isBasePowerup instead accepts every id with
     * the base_ prefix.
     */
    public boolean isNucelarBombPowerup() {
        return isPowerup() && id.equals("nuclearbomb");
    }
    public boolean isBonusDamagePowerup() {
        return isPowerup() && id.equals("bonusdamage");
    }
    public boolean isShieldPowerup() {
        return isPowerup() && id.equals("shield");
    }
    public boolean isAirstrikePowerup() {
        return isPowerup() && id.equals("airstrike");
    }
    public boolean isBasePowerup() {
        return isPowerup() && id.startsWith("base_");
    }
    public boolean isStorageBuilding() {
        return assetCategory.equals(Config.AssetCategoryName.STORAGE);
    }
    public boolean isResourceGenerating() {
        return assetCategory.equals(Config.AssetCategoryName.RESOURCEGENERATOR);
    }
    public boolean isResearchCenter() {
        return assetCategory.equals(Config.AssetCategoryName.RESEARCHCENTER);
    }

    /**
     * Loaded from SpriteAnimation on first use; a null result is not cached, so the lookup repeats
     * on later calls.
     */
    public List<SpriteAnimation> getAnimations() {
        if (assetAnimations == null) {
            assetAnimations = SpriteAnimation.getAnimations(this);
        }
        return assetAnimations;
    }
    
    /**
     * True only for a non-null, non-empty animation list.
     */
    public boolean hasAnimations() {
        return getAnimations() != null && !(getAnimations().isEmpty()) ;
    }

    /**
     * Uses the first tile where the footprint fits, which is null when there is none.
     */
    public DraggableActor getActor() {
        return getActor((MyTileActor) TileActor.getFirstAvailableTile(numTilesX, numTilesY));
    }

    /**
     * Delegates to the first state's place with no class requested.
     */
    public DraggableActor getActor(MyTileActor  tile) {
        DraggableActor draggableActor = place(tile, null);
        return draggableActor;
    }


    /**
     * Gives the actor a free tile if it still has none and throws when that also fails, putting
     * the free-tile count and asset id in the message. Non-premium houses raise User.houseCount
     * before the default level is set.
     */
    public void initializeActor(DraggableActor actor) {
        if (actor.getBasePrimaryTile() == null) {
            actor.placeOnFreeTile();
        }
        if (actor.getBasePrimaryTile() == null) {
            throw new RuntimeException("Base Primary Tile is null after purchase => Num of free tiles : "
                    + MyTileActor.freeTiles.size + " Actor : " + actor.userAsset.getAsset().id);
        }
        if(actor.userAsset.getAsset().isCountableHouse()) {
            User.houseCount++;
        }
        actor.setDefaultLevel();
    }

    /**
     * Completes with no elapsed-time offset.
     */
    public void completePurchase(DraggableActor actor) {
        completePurchase(actor, 0);
    }

    /**
     * Order: initialize the actor, compute the charge, move the activity start back by deltaTime
     * (start 1000 with delta 300 becomes 700), swap in the plan price when a shop plan is being
     * bought, send the purchase to the server, deduct locally, then start state transitions.
     */
    public void completePurchase(DraggableActor actor, long deltaTime) {
        initializeActor(actor);
        //Initial Resource Costs: not for Units, Powerups or rewarded actors
        Map<DbResource.Resource, Integer> resourcesDifference = new HashMap<DbResource.Resource, Integer>();

        // Units and rewarded actors keep the empty map, so they are charged nothing unless a plan
        // purchase is active.
        if (!actor.userAsset.getAsset().isUnit() && !actor.isRewarded()) {
            resourcesDifference = getResourcesDifferenceForCost(actor.userAsset.getLevel());
        }
        long stateStartTime = actor.userAsset.getActivityStartTime();
        actor.userAsset.setActivityStartTime(stateStartTime - deltaTime);
        // A plan purchase replaces every other cost with one charge of the plan's price in its
        // currency and then ends plan mode.
        if (Shop.getShop().isPlanPurchaseMode()) {
            resourcesDifference.clear();
            Plan plan = Shop.getShop().getCurrentPlan();
            resourcesDifference.put(plan.getResourceCurrency(), -(int) plan.getCost());
            Shop.getShop().stopPlanPurchaseMode();
        }
        // The server call goes out before the local resource update, both using the same
        // difference map.
        ServerApi.purchaseAsset(actor, resourcesDifference, deltaTime);
        User.updateResourceCount(resourcesDifference);
        actor.initializeStateTransitions();
        //------Save the flipped status to the server!
        if (actor.getFlippedStatus() && !actor.userAsset.isEnemyAsset()) {
            ServerApi.takeAction(ServerAction.FLIP, actor,(Map<DbResource.Resource, Integer>) null, true);
        }
        // Task and quest progress is not reported for meta assets or rewarded actors.
        if (!actor.userAsset.isMetaAsset() && !actor.isRewarded()) {
            AssetStateTask.notifyAction(actor.userAsset.getState(), actor.userAsset.getLevel());
            QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, getAssetCategory(), actor.userAsset.getState());
        }
        afterPurchase();
    }
    
    /**
     * Refreshes the active mode menu's HUD once the purchase has been applied.
     */
    public void afterPurchase(){
        KiwiGame.uiStage.getActiveModeMenu().updateHud();
    }

    /**
     * Helper purchases charge level-1 costs through a HELPER_PURCHASE action and deduct locally;
     * no placement, flip or quest notification happens here.
     */
    public void completePurchase(HelperActor helper){
        Map<DbResource.Resource, Integer> resourcesDifference = getResourcesDifferenceForCost(1);
        ServerApi.takeAction(ServerAction.HELPER_PURCHASE, helper,(MyPlaceableActor)null, resourcesDifference, true);
        User.updateResourceCount(resourcesDifference);
    }

    /**
     * Prefers the market image when its file exists, otherwise the last state's tiled asset; the
     * choice is cached.
     */
    public GameAssetManager.TextureAsset getPopupTextureAsset() {
        if (popupTextureAsset == null) {
            if (GameAssetManager.TextureAsset.exists(getMarketTextureAssetPath())) {
               popupTextureAsset = getMarketTextureAsset();
            } else {
                popupTextureAsset = getLastState().getTiledAsset();
            }
        }
        return popupTextureAsset;
    }
    
    /**
     * Loaded once at the configured market item width and height.
     */
    public GameAssetManager.TextureAsset getMarketTextureAsset() {
        if (marketTextureAsset == null) {
            String imagePath = getMarketTextureAssetPath();  
            marketTextureAsset = GameAssetManager.TextureAsset.get(imagePath, 0, 0, Config.MARKET_ITEM_IMAGE_WIDTH, Config.MARKET_ITEM_IMAGE_HEIGHT, false);
        }
        return marketTextureAsset;
    }

    /**
     * One texture per skin id, loaded on the first request and kept in skinTextureMap.
     */
    public GameAssetManager.TextureAsset getSkinMarketTextureAsset(AssetSkin assetSkin) {
        if(!skinTextureMap.containsKey(assetSkin.id)){
            String imagePath = assetSkin.getMarketImagePath(); 
            skinTextureMap.put(assetSkin.id, GameAssetManager.TextureAsset.get(imagePath, false));
        }
        return skinTextureMap.get(assetSkin.id);
    }
    
    /**
     * Categories with a sub-folder nest the image in a folder named after the id, giving
     * dir/id/id_market.png; otherwise the path is dir/id_market.png.
     */
    private String getMarketTextureAssetPath() {
        return getAssetCategory().hasSubFolder() ? Config.getAssetDirectory(getAssetCategory().id) + "/" + id + "/" + id  + "_market.png" : Config.getAssetDirectory(getAssetCategory().id) + "/" + id + "_market.png";
    }
    
    /**
     * Created on the first call and shared by every asset.
     */
    public static GameAssetManager.TextureAsset getDefaultMarketAsset(){
        if(defaultMarketTextureAsset == null){
            defaultMarketTextureAsset = SpriteAsset.getCached(SpriteAssetType.GENERAL_LOADER_SPINNER);
        }
        return defaultMarketTextureAsset;
    }

    /**
     * Per-level cache. State costs of the first state at this level come first; only when that
     * list is non-null but empty are the asset-wide AssetCost rows used instead. When the
     * state-cost lookup returns null the list stays empty. Whatever is built, an empty list
     * included, is stored, so later calls for the same level skip the database.
     */
    public List<IAssetCost> getCosts(int currentLevel) {
        List<IAssetCost> costList = costs.get(currentLevel);
        if (costList == null) {
            costList = new ArrayList<IAssetCost>();
            List<AssetStateCost> assetStateCosts = AssetHelper.getAssetStateCostFC(this.getFirstState(), currentLevel);
            if (assetStateCosts != null) {
                for (AssetStateCost cost : assetStateCosts) {
                    costList.add(cost);
                }
                if (costList == null || costList.size() == 0) {
                    for (AssetCost cost : AssetHelper.getAssetCostFC(this)) {
                        costList.add(cost);
                    }
                }
            }
            costs.put(currentLevel, costList);
        }
        return costList;
    }
    
    /**
     * Uses the costs of the asset's current level from getCosts() and records each non-negative
     * quantity, undiscounted, on top of a fresh map from User.getNewResourceDifferenceMap.
     */
    public Map<DbResource.Resource, Integer> getCostMap() {
        Collection<IAssetCost> list = getCosts();
        Map<DbResource.Resource, Integer> resourceCostMap = User.getNewResourceDifferenceMap();
        
        for (int i = 0; i < list.toArray().length; i++) 
        {
            IAssetCost aCost = (IAssetCost)list.toArray()[i];
            if(aCost.getQuantity() >= 0){
                DbResource.Resource resource = aCost.getResource();
                resourceCostMap.put(resource, aCost.getQuantity());
            }
        }
        return resourceCostMap;
    }

    /**
     * Units are priced at their current level from getAssetCurrentLevel; every other asset at
     * level 1.
     */
    public IAssetCost getCost(DbResource.Resource resource) {
        int level = 1;
        if(this.isUnit())
        {
            	level = getAssetCurrentLevel(this);
        }
        return getCost(resource, level);
    }
    /**
     * The first cost for the resource at that level, or null when it has none.
     */
    public IAssetCost getCost(DbResource.Resource resource, int level) {
        for (IAssetCost cost : getCosts(level)) {
            if (cost.getResource() == resource) {
                return cost;
            }
        }
        return null;
    }

    /**
     * Same level rule as getCost(resource): current level for units, level 1 otherwise.
     */
    public List<IAssetCost> getCosts() {
        if(this.isUnit()) {
        	return getCosts(getAssetCurrentLevel(this));
        }else
        	return getCosts(1);
    }

    /**
     * Fills the caller's map with the sell percentage of each positive undiscounted cost,
     * truncated to int: at 40 percent a cost of 125 gives 50, and a cost of 2 gives 0.
     */
    public void getResaleValue(int level, Map<DbResource.Resource, Integer> resaleResourceMap) {
        float fraction = AssetHelper.getSellPercentage() / 100f;
        List<IAssetCost> costslist = getCosts(level); 
        for (IAssetCost cost : costslist)
        {
            if(cost.getQuantity() > 0)
            	resaleResourceMap.put(cost.getResource(), (int)(cost.getQuantity()*fraction));
        }
    }
    
    /**
     * Hash and equality depend only on id, so two loaded copies of the same row compare equal and
     * hash alike; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Asset)) {
            return false;
        }
        Asset other = (Asset) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /**
     * Only the id is lower-cased before searching it for FIRST_BORDER_NAME.
     */
    public boolean isFirstBorder() {
        return Utility.toLowerCase(id).contains(Config.FIRST_BORDER_NAME);
    }

    /**
     * True when the category matches any entry of CITIZEN_PRODUCER_CATEGORY.
     */
    public boolean isCitizenProducerAsset() {
        for (Config.AssetCategoryName category : Config.CITIZEN_PRODUCER_CATEGORY) {
            if (assetCategory.equals(category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Asset : " + id;
    }

    public boolean isCombat() {
        return assetCategory.equals(Config.AssetCategoryName.COMBAT);
    }

    public boolean isDefense() {
        return assetCategory.equals(Config.AssetCategoryName.DEFENSE);
    }

    public boolean isRelativeAsset() {
        return id.startsWith(Config.RELATIVE_ASSET_PREFIX);
    }

    public boolean isWall() {
        return assetCategory.equals(Config.AssetCategoryName.WALL);
    }

    public boolean isMine() {
        return id.startsWith(Config.MINE_ASSET_PREFIX);
    }

    
    public boolean isDebris() {
        return assetCategory.equals(Config.AssetCategoryName.DEBRIS);
    }

    public boolean isAutoDebris() {
        return assetCategory.equals(Config.AssetCategoryName.AUTODEBRIS);
    }
    
    public boolean isHelperAsset() {
        return assetCategory.equals(Config.AssetCategoryName.HELPER);
    }
    
    
    public boolean isPortal() {
        return assetCategory.equals(Config.AssetCategoryName.PORTALS);
    }
    
    public boolean isSinkerAsset() {
        // Decided by the suffix of the category id rather than by comparing the category with a
        // name.
        return assetCategory.id.endsWith(Config.SINKERS_SUFFIX);
    }

    /**
     * Premium houses are excluded, so initializeActor does not add them to User.houseCount.
     */
    public boolean isCountableHouse() {
        return isHouse() && !isPremium;
    }

    public boolean isHouse() {
        return assetCategory.equals(Config.AssetCategoryName.HOUSES);
    }

    /**
     * Needs a cost for the resource, at the level getCost picks, that is still above zero after
     * discount.
     */
    public boolean isPurchasableBy(DbResource.Resource resource) {
        IAssetCost assetCost = getCost(resource);
        return (assetCost != null && assetCost.getCostAfterAnyDiscount() > 0);
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * A null md5 is reported as an empty string.
     */
    public String getImageMd5() {
        return imageZipMd5 == null ? "" : imageZipMd5;
    }
    public String getMarketImageMd5() {
        return marketImageMd5 == null ? "" : marketImageMd5;
    }

    /**
     * Searches up to two rings around the given footprint: first the area widened by one tile on
     * each side, then by two. The first ring with room gets a DraggableActor, which is sent to the
     * server as ADD and starts its state transitions; if neither ring fits, nothing is placed.
     * tilesX and tilesY size the surrounding area, while this asset's own footprint decides what
     * fits.
     */
    public void placeAround(TileActor bottomLeftTileActor, int tilesX, int tilesY) {
        for (int i = 0; i < 2; i++) {
            MyTileActor availableTile = Utility.ActorUtils.scanForAvailableTile(numTilesX, numTilesY, bottomLeftTileActor.isoX - 1 - i, bottomLeftTileActor.isoX + tilesX + i, bottomLeftTileActor.isoY - 1 - i, bottomLeftTileActor.isoY + tilesY + i, false);
            if (availableTile != null) {
                MyPlaceableActor actor = place(availableTile, DraggableActor.class);
                ServerApi.takeAction(ServerAction.ADD, actor,(Map<DbResource.Resource, Integer>) null, true);
                actor.initializeStateTransitions();
                break;
            }
        }
    }

    @Override
    public List<String> requiredAssetPaths() {
        return null;
    }

    /**
     * Looks up this asset's state for the given activity id.
     */
    public AssetState getStateFromActivity(String activity_id) {
        return AssetHelper.getAssetState(this.id, activity_id);
    }

    /**
     * The enum name is lower-cased to form the activity id.
     */
    public AssetState getStateFromActivity(Config.ActivityName activityName) {
        return getStateFromActivity(Utility.toLowerCase(activityName.name()));
    }

    @Override
    public List<PendingDownload> requiredDownloads() {
        return null;
    }

    public enum DamageState {
        NONE, PARTIAL, FULL;
    }
    /*NONE : No need to do anything
     ROTATED : No need to do anything
     TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT : Simple one 2 walls
     INTERSECTION : Intersection of 4 walls
     LEFT_BOTTOM_RIGHT : T Intersection
     LEFT_TOP_RIGHT : Reverse T-Intersection
     TOP_RIGHT_BOTTOM : | Intersection
     BOTTOM_LEFT_TOP : New one.*/ 
    
    public enum RelativePosition {
        NONE, ROTATED, TOP_RIGHT, TOP_LEFT, BOTTOM_RIGHT, BOTTOM_LEFT, INTERSECTION, LEFT_BOTTOM_RIGHT, LEFT_TOP_RIGHT, TOP_RIGHT_BOTTOM, BOTTOM_LEFT_TOP
    }

    /**
     * Sums activityDuration along the state chain, starting at the regeneration state when one
     * exists and at the first state otherwise, and stops when the chain ends or returns to the
     * regeneration state. Example: regeneration R (60) then S (30) then back to R gives 90.
     * Filling the three state caches is a side effect.
     */
    public int getTimeToReward() {
        int timeInSec=0;
        firstState = this.getFirstState();
        lastState = this.getLastState();
        regenerationState = this.getRegenerationState();
        AssetState state = firstState;
        if (regenerationState == null) {
            state = firstState;
        } else {
            state = regenerationState;
        }
        while (state != null) {
            timeInSec += state.activityDuration;
            state = state.getNextAssetState();
            if (state == null || state.equals(regenerationState)) {
                break;
            }
        }
        return timeInSec;
    }

    /**
     * Active while expiry lies more than 60 beyond the current server epoch time, or while the
     * global sale is still running and this asset has a non-zero discount.
     */
    public boolean isActiveFeaturedAsset() {
        return (expiryTime > Utility.getCurrentEpochTimeOnServer() + 60*1 || (GameParameter.saleEndTime - Utility.getCurrentEpochTimeOnServer() > 0 && saleDiscount > 0));
    }
    
    /**
     * Returns null for a missing key; blank values were dropped when the map was built, so they
     * also read as missing.
     */
    public String getProperty(String key) {
        HashMap<String, String> props = getProperties();
        return props.get(key);
    }
    
    public boolean hasProperty(String key) {
        return getProperties().containsKey(key);
    }
    
    /** 
     * Caution: Will break if you try to read a property with a non-integer value
     */
    public int getIntProperty(String key) {
        return Integer.parseInt(getProperty(key));
    }
    
    /**
     * The default covers only a missing key; a present non-numeric value still throws.
     */
    public int getIntProperty(String key, int defaultValue) {
        return hasProperty(key) ? Integer.parseInt(getProperty(key)) : defaultValue;
    }
    public float getFloatProperty(String key, float defaultValue) {
        return  hasProperty(key) ? Float.parseFloat(getProperty(key)) : defaultValue;
    }
    /**
     * Only the integer 1 counts as true, and a missing key is false.
     */
    public boolean getBooleanProperty(String key) {
        return hasProperty(key) ? getIntProperty(key) == 1 : false;
    }
    
    /**
     * Built once from AssetHelper; entries with null or whitespace-only values are skipped, a
     * later entry with the same name overwrites an earlier one, and a null list still caches an
     * empty map.
     */
    private HashMap<String, String> getProperties() {
        if(properties == null) {
            properties = new HashMap<String, String>();
            List<AssetProperty> myProps = AssetHelper.getProperties(this);
            if(myProps != null) {
                for(AssetProperty p : myProps) {
                    if(p.value != null && !p.value.trim().equals("")) {
                        properties.put(p.name, p.value);
                    }
                }
            }
        }
        return properties;
    }

    public String getCombatAssetSoundName() {
        return getProperty("gunfiresound");
    }

    /**
     * Anything without a trainingcenter property that is not a helper counts as a building.
     */
    public boolean isBuilding() {
        return !isUnit() && !isHelper();
    }

    public boolean isHelper() {
        return getAssetCategory().id.equals("helper");
    }

    /**
     * The trainingcenter property alone marks a unit; getCosts, getCost and getUnitSupply rely on
     * this check.
     */
    public boolean isUnit() {
        return hasProperty("trainingcenter");
    }

    public boolean isBoss(){
        return id.equalsIgnoreCase("ranulf");
    }
    /**
     * These three compare the trainingcenter value case-insensitively.
     */
    public boolean isFactoryUnit() {
        return hasProperty("trainingcenter") && getProperty("trainingcenter").equalsIgnoreCase("factory");
    }
    public boolean isAirUnit() {
        return hasProperty("trainingcenter") && getProperty("trainingcenter").equalsIgnoreCase("airbase");    
    }
    public boolean isBarrackUnit() {
        return hasProperty("trainingcenter") && getProperty("trainingcenter").equalsIgnoreCase("barracks");    
    }

    /**
     * Filled once into the static list from the categories AssetHelper returns for buildings.
     */
    private List<String> getBuildingCategories() {
        if(buildingCategories == null) {
            buildingCategories = new ArrayList<String>();
            for(AssetCategory cat : AssetHelper.getAllAssetCategoriesForBuildings()) {
                buildingCategories.add(cat.id);
            }
        }
        return buildingCategories;
    }
    
    
    /**
     * Plain concatenation of id, min level, footprint, discount and dates, so a change in any of
     * them changes the string; null dates are written as the text null.
     */
    @Override
    public String getMD5HashString() {
        return id + minLevel + numTilesX + numTilesY + saleDiscount + startDate + endDate;
    }

    /**
     * Damage per bullet times bullets per fire, divided by the fire interval, truncated: dpb 10
     * with 3 bullets and interval 2 gives 15. Defaults are 0 damage, 1 bullet and interval 2.
     */
    public int getDPS(int level) {
        float dpb = UserAssetPropertyName.DPB.get(getLastState(), level, 0.0f);
        float bulletsPerFire = getLastState().getFloatProperty("bulletsperfire", 1.0f, level);
        float fireInterval = getLastState().getFloatProperty("fireinterval", 2.0f, level);
        return (int)(dpb * bulletsPerFire/ fireInterval);
    }

    /**
     * Health, range and walk speed read float properties of the last state at the level and
     * truncate them, giving 0 when absent.
     */
    public int getHealth(int level) {
        return (int) getLastState().getFloatProperty("health", 0, level);
    }

    public int getRange(int level) {
        return (int)getLastState().getFloatProperty("range", 0, level);
    }

    public int getWalkSpeed(int level) {
        return (int) getLastState().getFloatProperty("walkspeed", 0, level);
    }
    
    /**
     * Build time is the first state's activitytime at the level, 0 when absent.
     */
    public long getBuildTime(int level) {
        return getFirstState().getLongProperty("activitytime", 0L, level);
    }    
    
    /**
     * Same test as hasMarketCategory: a non-blank marketCategoryParent.
     */
    public boolean hasParentCategory() {
        return marketCategoryParent != null && marketCategoryParent.trim().length() != 0;
    }
    
    public String getParentCategoryId() {
        return marketCategoryParent;
    }

    /**
     * Reads the bdp property named after the lower-cased category, turns the percent into a
     * fraction and clamps it at -1: 50 gives 0.5 and -150 gives -1.
     */
    public static float getBonusDamage(Asset asset, String category, int level) {
        String bonusDamageKey = "bdp" + Utility.toLowerCase(category);
        float bdp = asset.getLastState().getFloatProperty(bonusDamageKey, 0.0f, level) / 100;
        if (bdp < -1) {
            bdp = -1;
        }
        return bdp;
    }
    /**
     * Units take their level after research. Other assets use the level of the first actor
     * returned for the last state when any user asset exists, else 1.
     */
    public static int getAssetCurrentLevel(Asset asset){
    	int level;
    	if(asset.isUnit())
    	{
    		level = ResearchCenter.getUpdatedLevelAfterResearch(asset);
    	}
    	else {
    		level =1;
    		if(UserAsset.getAssetCount(asset)>0){
    			 List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
    		      if (actor.size() > 0) {
    		          level =  actor.get(0).getLevel();
    		      }
    			}
    	}
		return level;
    }

    public enum DependentOn {
        PROJECT;
    }

    /**
     * Sets the reward source for the duration of the call. The rewarded actor has its costs
     * skipped unless a plan purchase is active, and completes with its full state duration as
     * elapsed time. It then finishes its transition and moves beside a unit generator on screen.
     * Its position is saved before the source is reset to NONE.
     */
    public DraggableActor generateActor(BIEvents.RewardSource rewardSource) {
        BIEvents.setCurrentRewardSource(rewardSource);
        DraggableActor actor = getActor();
        actor.setRewarded(true);
        Asset.this.completePurchase(actor, actor.userAsset.getStateActivityDuration());
        actor.completeStateTransition();
        actor.placeOn(UnitGenerator.findClosestUnitGenerationTileOnScreen(UnitGenerator.getAnyUnitGenerator()));
        ServerApi.saveActorPosition(actor);
        BIEvents.setCurrentRewardSource(BIEvents.RewardSource.NONE);
        return actor;
    }

    /**
     * Units report their supply property, defaulting to 0; non-units always give 0.
     */
    public int getUnitSupply() {
        return isUnit() ? getIntProperty("supply", 0) : 0;
    }

    /**
     * Takes every user asset in the last state and keeps those that are not meta assets and whose
     * actor is at full health.
     */
    public List<UserAsset> getAllSharableUserAssets() {
        List<UserAsset> uAssetsWithOutMetaActor = new ArrayList<UserAsset>();
        List<UserAsset> uAssets = UserAsset.assetStateMap.get(getLastState());
        for(UserAsset userAsset : uAssets){
           if(!userAsset.isMetaAsset() && userAsset.associatedActor.isCompleteHealth()) {
               uAssetsWithOutMetaActor.add(userAsset);
           }
        }
        return uAssetsWithOutMetaActor;
    }

    /**
     * Filters the given list down to entries whose asset id equals this one; the input list is not
     * changed.
     */
    public List<UserAsset> getUserAssetsByAsset(List<UserAsset> uAssets) {
        List<UserAsset> uAssetsOfAssetId = new ArrayList<UserAsset>();
        for (UserAsset userAsset : uAssets) {
            if (userAsset.getAsset().id.equals(id)) {
                uAssetsOfAssetId.add(userAsset);
            }
        }
        return uAssetsOfAssetId;
    }
    
    public boolean isLE() {
        return startDate != null && endDate != null;
    }
    
    /**
     * Expired means limited-edition and outside the startDate to endDate window at current server
     * time; both endpoints count as inside.
     */
    public boolean isExpired() {
        return isLE() && (endDate < Utility.getCurrentEpochTimeOnServer() || startDate > Utility.getCurrentEpochTimeOnServer());
    }
    
    /**
     * Until a lookup succeeds, the initial empty list is returned.
     */
    public List<AssetSkin> getSkins() {
        if(!this.skinChecked){
            try {
                List<AssetSkin> tempskins = AssetHelper.getAllGeneralSkinsByAsset(this.id);
                if (tempskins != null) {
                    this.skins = tempskins;
                    this.skinChecked = true;
                }
            } catch (Exception e) {
                EventLogger.ASSETS.error(e.getMessage());
                //reset skin check for next time...
                this.skinChecked = false;
            }
        }
        return skins;
    }

    public String getSelectSoundAssetName() {
        return getProperty("selectsound");
    }
    
    public Long getEndDate() {
        return endDate;
    }

    public boolean isDependent() {
        return hasProperty("dependson");
    }
    
    /**
     * The dependson property has the form type:id, for example project:p1, and the type is
     * upper-cased to a DependentOn value. For PROJECT the project must be unlocked and above its
     * minimum level. An unknown project, an unknown type or any parse error, such as a missing
     * part after the colon, gives false. Assets without dependson count as completed.
     */
    public boolean hasCompletedDependency() {
        boolean hasCompleted = true;
        boolean dependent = isDependent();
        try {
            if(dependent) {
                String[] parsedInfo = (getProperty("dependson")).split(":");
                DependentOn dependent1 = DependentOn.valueOf(Utility.toUpperCase(parsedInfo[0]));
                switch (dependent1) {
                case PROJECT:
                    Project project = AssetHelper.getProject(parsedInfo[1]);
                    if(project != null){
                        hasCompleted = project.isUnlocked() && project.aboveMinLevel();
                    }else{
                        hasCompleted = false;
                    }
                    break;
                default:
                    hasCompleted = false;
                    break;
                }
            }
        }catch(Exception e) {
            hasCompleted = false;
        }
        return hasCompleted;
    }
}
