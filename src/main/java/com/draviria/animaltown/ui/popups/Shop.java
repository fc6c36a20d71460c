/*
 * Builds the market popup as a grid of category tiles, three per row, and opens one ShopCategory
 * view per tile. It groups every asset under its market parent category and sorts each group by
 * display order. Views for categories other than resources are created once and cached in
 * categoryMap until the popup is closed, while the resources view is rebuilt on every open.
 * Unseen-item counts live in the user preference "shop_notifications_unseen" as comma-separated
 * "category:name:count" entries, and the static helpers edit or sum them. Each edit raises the
 * shared newNotificationFlag, which lets updateNotifications redraw the red tile badges only after
 * something has changed.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetCategory;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.db.PlanItem;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Shop extends PopUp implements IClickListener {
    /**
     * Shared by all instances and raised by every notification edit and by initialize;
     * updateNotifications lowers it, so badges are redrawn at most once per change.
     */
    public static boolean newNotificationFlag = true;
    /**
     * Keyed by market parent category id, so assets of a child category end up in their parent's
     * list; each list is sorted by displayOrder and handed to the ShopCategory view for that id.
     */
    public Map<String, List<Asset>>          parentCategoryAssetsMap = new HashMap<String, List<Asset>>();
    /**
     * Tile per category id; its key set is what updateNotifications walks.
     */
    public Map<String, Container>            categoryContainerMap    = new HashMap<String, Container>();
    /**
     * Badge currently attached to each tile, or null before a badge has been created for that
     * category.
     */
    public Map<String, Container>            categoryNotificationMap = new HashMap<String, Container>();

    private Plan                             currentPlan             = null;
    /**
     * Orders assets by ascending displayOrder, e.g. orders 3, 1, 2 sort to 1, 2, 3.
     */
    private Comparator<Asset> assetComparator                   = new Comparator<Asset>() {
                                                                        @Override
                                                                        public int compare(Asset asset1, Asset asset2) {
                                                                            return asset1.displayOrder - asset2.displayOrder;
                                                                        }
                                                                    };
    /**
     * Set by openShopCategoryView and cleared by activate; selectedCategory caches the
     * AssetCategory resolved from it.
     */
    private String                           selectedCategoryId      = null;
    private AssetCategory                    selectedCategory        = null;
    private ShopCategory                     currentShopCategory     = null;
    /**
     * Cached views for categories other than resources; refreshShopCategories empties it so the
     * next open rebuilds them.
     */
    private Map<String, ShopCategory>        categoryMap             = new HashMap<String, ShopCategory>();

    public static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/shop/bg/bgpopupshopcategories", 49, 50, 738, 416, 13, 14, false);
    }

    public static UiAsset getCategoryBgAsset() {
        return UiAsset.get("market_main", "shopcategoriesbg", 256, 184);
    }
    
    public static UiAsset getPremiumCategoryBgAsset() {
    	return UiAsset.get("market_main", "premiumshopcategoriesbg", 256, 186);
    }

    public Shop() {
        super(getBgAsset(), WidgetId.SHOP_POPUP);
        // Builds the title, close button and category grid straight away, so a new Shop is
        // complete once constructed.
        initializeAll();
    }

    protected void initializeAll(float topPadding) {
        // Removes existing children first, so calling this again rebuilds the popup instead of
        // adding a second title and grid.
        clear();
        // Makes this popup the click target for the close button, which click handles as
        // CLOSE_BUTTON.
        setListener(this);
        initTitleAndCloseButton(UiText.SHOP.getText().toUpperCase(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, topPadding, UIProperties.FIFTEEN.getValue(), UIProperties.TWELVE.getValue());
        initialize();
    }

    protected void initializeAll() {
        initializeAll(UIProperties.EIGHTEEN.getValue());
    }

    protected VerticalContainer getShopCategory(WidgetId widgetId, TextureAssetImage categoryImage, AssetCategory category,
            Label.LabelStyle labelStyle) {
    	UiAsset backgroundCategoryImage = getCategoryBgAsset();
    	// MCV, protection shield, premium and skin categories get the premium tile background; all
    	// others keep the standard one.
    	if(category.isMCVCategogy() || category.isProtectionShieldCategory() || category.isPremiumCategory() || category.isSkinCategory())
    	    backgroundCategoryImage = getPremiumCategoryBgAsset();
        VerticalContainer shopCategory = new VerticalContainer(backgroundCategoryImage, widgetId);
        shopCategory.setListener(this);
        shopCategory.addListener(getListener());

        Container shopCategoryImage = new Container();
        shopCategoryImage.addImage(categoryImage).padBottom(UIProperties.TWENTY.getValue());

        VerticalContainer shopCategoryLabel = new VerticalContainer();
        // A sale ticker is shown only when the user has a sale plan item whose plan type matches
        // this tile: a protection plan marks the protection shield tile and a resource plan marks
        // the premium tile.
        boolean showSaleTicker = false;
        if(User.getSalePlanItem() != null) {
        	PlanItem planItem = User.getSalePlanItem();
        	if(planItem.getPlan().isProtectionPlan() && category.isProtectionShieldCategory()) {
        	    showSaleTicker = true;
        	}
        	if(planItem.getPlan().isResourcePlan() && category.isPremiumCategory()) {
        	    showSaleTicker = true;
        	}
        }
        if (showSaleTicker) {
        	Container saleContainer = new Container();
			Label label = new CustomLabel(UiText.JUST_SALE.getText(), skin.getStyle(LabelStyleName.HYBREA_18), true);
            label.setColor(Color.BLACK);
            label.setAlignment(2);
            Container labelContainer = new Container();
            labelContainer.add(label).padBottom(UIProperties.TEN.getValue());
            saleContainer.stack(new TextureAssetImage(ShopCategory.getSaleBgAsset()), labelContainer);
            // The ticker goes above the name, and the name then gets a negative top padding to
            // pull it back up against the ticker.
            shopCategoryLabel.add(saleContainer).top().align(16).padLeft(UIProperties.SIXTY.getValue()).padBottom(UIProperties.ONE_HUNDRED_AND_THIRTY_FIVE.getValue()); 
            
            shopCategoryLabel.addLabel(category.name, labelStyle, true, true, false).center().padTop(-UIProperties.SIXTY_FIVE.getValue());
        } else {
            // With no ticker, the name is pushed down below the category image instead.
            shopCategoryLabel.addLabel(category.name, labelStyle, true, true, false).expand().center().padTop(UIProperties.ONE_HUNDRED_AND_TEN.getValue());
        }

        // Stacking puts the name layer over the image layer within the same tile.
        shopCategory.stack(shopCategoryImage, shopCategoryLabel);

        return shopCategory;
    }

    /**
     * Rebuilds the preference string, keeping only well-formed entries that do not match. When a
     * category is given, every entry of that category is dropped whatever assetName is; when the
     * category is null, every entry whose name equals assetName is dropped. Both comparisons
     * ignore case. For example, ",animals:cow:2,trees:oak:1" with ("animals", null) becomes
     * ",trees:oak:1".
     */
    public static void removeNotificationForAsset(String assetCategory, String assetName) {
        String temp = "";
        for (String shopNotification : User.getPreference("shop_notifications_unseen", "").split(",")) {
            String[] notification = shopNotification.split(":");
            // The leading comma of the stored string splits into an empty first item, which this
            // length check skips along with any malformed entry.
            if (notification.length >= 3 && (assetCategory == null ? (!notification[1].equalsIgnoreCase(assetName)) : true)
                    && !notification[0].equalsIgnoreCase(assetCategory)) {
                temp += "," + shopNotification;
            }
        }
        newNotificationFlag = true;
        User.setPreference("shop_notifications_unseen", temp);
    }

    /**
     * Sets, rather than adds to, the count for one asset: ",animals:cow:2" with ("animals", "cow",
     * 5) becomes ",animals:cow:5". Matching here is case-sensitive, unlike in the remove and count
     * helpers.
     */
    public static void addNotificationActiveForAsset(String assetCategory, String assetName, int count) {
        String temp = "";
        String[] shopNotifications = User.getPreference("shop_notifications_unseen", "").split(",");
        for (String shopNotification : shopNotifications) {
            String[] notification = shopNotification.split(":");
            // Drop any existing entry for the same asset; it is replaced below
            if (notification.length >= 3
                    && (!notification[0].equals(assetCategory) || !notification[1].equals(assetName))) {
                temp += "," + shopNotification;
            }
        }
        temp += "," + assetCategory + ":" + assetName + ":" + count;
        newNotificationFlag = true;
        User.setPreference("shop_notifications_unseen", temp);
    }

    /**
     * Sums the counts of matching entries, ignoring case. A non-null category matches on category
     * and, when assetName is given, also on name; a null category matches on name alone; two nulls
     * sum everything. For example, ",animals:cow:2,animals:pig:3" with ("animals", null) gives 5.
     * A non-numeric count field makes parseInt throw NumberFormatException.
     */
    public static int checkAndGetActiveNotification(String assetCategory, String assetName) {
        int count = 0;
        String[] notifications = User.getPreference("shop_notifications_unseen", "").split(",");
        for (String s : notifications) {
            String[] notification = s.split(":");
            if (notification.length >= 3) {
                if (assetCategory != null) {
                    if (notification[0].equalsIgnoreCase(assetCategory)) {
                        if (assetName == null || notification[1].equalsIgnoreCase(assetName)) {
                            count += Integer.parseInt(notification[2]);
                        }
                    }
                } else {
                    if (assetName != null) {
                        if (notification[1].equalsIgnoreCase(assetName)) {
                            count += Integer.parseInt(notification[2]);
                        }
                    } else {
                        count += Integer.parseInt(notification[2]);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Registers the tile and an empty badge slot for the category, so updateNotifications can
     * later find it by id.
     */
    protected VerticalContainer getShopCategory(WidgetId widgetId, TextureAssetImage categoryImage, AssetCategory category) {
        VerticalContainer shopCategory = getShopCategory(widgetId, categoryImage, category, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        categoryContainerMap.put(category.id, shopCategory);
        categoryNotificationMap.put(category.id, null);
        return shopCategory;
    }

    /**
     * Hidden categories and categories the current location does not support are dropped, except
     * resources, and their assets are never collected. Child categories are collected under their
     * parent's id but get no tile of their own.
     */
    protected void initialize() {
        List<AssetCategory> assetCategoryList = AssetHelper.getAllAssetCategories();
        List<AssetCategory> toBeRemovedCategoryList = new ArrayList<AssetCategory>();
        for (AssetCategory category : assetCategoryList) {
            if (!category.id.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())
                    && (category.isHiddenInMarket() || !Config.CURRENT_LOCATION.isSupported(category))) {
                toBeRemovedCategoryList.add(category);
            } else {
                List<Asset> assets = AssetHelper.getAssetsForCategory(category.id);
                for (Asset asset : assets) {
                    String parentCategoryId = asset.getMarketAssetCategory().id;
                    List<Asset> childAssets = parentCategoryAssetsMap.get(parentCategoryId);
                    if (childAssets == null) {
                        childAssets = new ArrayList<Asset>();
                    }
                    childAssets.add(asset);
                    parentCategoryAssetsMap.put(parentCategoryId, childAssets);
                }
            }

            //Skip the child categories from showing in the market
            if (category.hasParentMarketCategory()) {
                toBeRemovedCategoryList.add(category);
            }
        }

        for (String parentCategoryId : parentCategoryAssetsMap.keySet()) {
            // Sorting happens only after all categories are scanned, because one parent list can
            // collect assets from several child categories.
            Collections.sort(parentCategoryAssetsMap.get(parentCategoryId), assetComparator);
        }

        // Keep resources in the market
        AssetCategory resourcesCategory = AssetCategory.getCategory(Config.AssetCategoryName.RESOURCES);
        // Takes resources out of the removal list, so having a parent market category never hides
        // the resources tile.
        toBeRemovedCategoryList.remove(resourcesCategory);

        // Removal runs after the scan loop because the loop iterates over this same list.
        for (AssetCategory category : toBeRemovedCategoryList) {
            assetCategoryList.remove(category);
        }
        final int CELLS_IN_ROW = 3;
        Container shopCategoryContainer = new Container();
        shopCategoryContainer.setListener(this);
        boolean rowAdded = false;
        if (!assetCategoryList.isEmpty()) {
            for (AssetCategory category : assetCategoryList) {
                rowAdded = false;
                // A new row starts whenever the cell count is a multiple of three, including zero.
                // So the first tile opens row one and the fourth tile, which finds three cells,
                // opens row two.
                if ((shopCategoryContainer.getCells().size() % CELLS_IN_ROW) == 0) {
                    shopCategoryContainer.row();
                    rowAdded = true;
                }
                // The category id is carried as the widget id suffix, which click reads back to
                // know which tile was pressed.
                WidgetId categoryWidgetId = WidgetId.MARKET_CATEGORY_BUTTON.setSuffix(category.id);
                GameAssetManager.TextureAsset marketAsset = category.getMarketCategoryAsset();
                TextureAssetImage marketCategoryImage = new TextureAssetImage(marketAsset);
                final Cell<VerticalContainer> cell = shopCategoryContainer.add(getShopCategory(categoryWidgetId, marketCategoryImage, category))
                        .size(getCategoryBgAsset().getWidth(), getCategoryBgAsset().getHeight()).expand().top().left();
                if (rowAdded) {
                    // Only the first tile of each row gets this extra left padding.
                    cell.padLeft(UIProperties.SIX.getValue());
                }
                // Opening each category during the build creates and caches its view. The
                // selection is then cleared and the cached view deactivated, so the popup starts
                // with no category open.
                openShopCategoryView(category.id);
                if (selectedCategoryId != null) {
                    if (categoryMap.containsKey(selectedCategoryId)) {
                        categoryMap.get(selectedCategoryId).deactivate();
                    }
                    selectedCategoryId = null;
                }
            }
        }
        add(shopCategoryContainer).expand().fill().top().padTop(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.TWENTY_SIX.getValue()).padLeft(UIProperties.SIXTEEN.getValue()).padRight(UIProperties.EIGHTEEN.getValue());
        updateNotifications();
        // Raised again after the update above, so the first activate redraws the badges too.
        newNotificationFlag = true;
    }
    
    @Override
    protected void pushRequiredTextureAssets() {
    }
    
    /**
     * Returns null, not an empty list, when the lookup throws; the stack trace is only printed.
     */
    public static List<Plan> getExclusivePlanList(String planName) {
        List<Plan> plans = null;
        try {
            plans = AssetHelper.getPlansWithName(planName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plans;
    }

    /**
     * Looks up the category again only when the selected id differs, ignoring case, from the
     * cached category's id.
     */
    public AssetCategory getSelectedCategory() {
        if (selectedCategoryId == null) {
            return null;
        }
        if (selectedCategory != null && selectedCategory.id.equalsIgnoreCase(selectedCategoryId)) {
            return selectedCategory;
        }
        selectedCategory = AssetHelper.getAssetCategory(selectedCategoryId);
        return selectedCategory;
    }

    public ShopCategory getCurrentShopCategory() {
        return currentShopCategory;
    }

    public void setCurrentShopCategory(ShopCategory currentShopCategory) {
        this.currentShopCategory = currentShopCategory;
    }

    /**
     * Needs a selected category, since a null from getSelectedCategory makes the id access throw.
     * It also returns null for the resources category, which is never cached.
     */
    public ShopCategory getSelectedShopCategory() {
        return categoryMap.get(getSelectedCategory().id);
    }

    @Override
    public boolean activate() {
        selectedCategoryId = null;
        selectedCategory = null;
        currentShopCategory = null;
        updateNotifications();
        return super.activate();
    }

    /**
     * Returns early unless a notification changed since the last run. The flag is lowered before
     * the work, so an edit made during the update still triggers the next one.
     */
    public void updateNotifications() {
        if (newNotificationFlag == false) {
            return;
        }
        newNotificationFlag = false;
        KiwiGame.uiStage.activeModeMenu.updateUiIfAnyShopNotifications();
        Set<String> keys = categoryContainerMap.keySet();
        for (String categoryId : keys) {
            Container shopCategory = categoryContainerMap.get(categoryId);
            Container notification = categoryNotificationMap.get(categoryId);
            // A null asset name sums every unseen entry in this category.
            int count = checkAndGetActiveNotification(categoryId, null);
            if (count > 0) {
                // The old badge is removed and a new one is built, so the shown count is never
                // stale.
                shopCategory.removeActor(notification);
                notification = new Container(UiAsset.RED_NOTIFICATION_PLAIN_ON_BUTTON);
                // Uses the default locale's grouping, e.g. 1234 shows as "1,234" in an English
                // locale.
                notification.add(new CustomLabel(NumberFormat.getInstance().format((long) count), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14, true)));
                shopCategory.addActor(notification);
                notification.setX(UIProperties.TWO_HUNDRED_TWENTY.getValue());
                notification.setY(UIProperties.ONE_HUNDRED_AND_SIXTY.getValue());
                categoryNotificationMap.put(categoryId, notification);
            } else {
                if (notification != null) {
                    // When the count is zero the badge actor is removed, but its slot in
                    // categoryNotificationMap keeps the old reference.
                    shopCategory.removeActor(notification);
                }
            }
        }
    }

    /**
     * The resource argument is not used; this always opens the resources category, whose
     * lowercased id still matches the case-insensitive check below.
     */
    public void openResourceView(DbResource.Resource resource) {
        openShopCategoryView(Utility.toLowerCase(Config.AssetCategoryName.RESOURCES.name()));
    }

    public void openShopCategoryView(String categoryId) {
        // Only one category view is kept active, so the previous one is deactivated first.
        if (currentShopCategory != null) {
            currentShopCategory.deactivate();
        }

        selectedCategoryId = categoryId;
        if (selectedCategoryId.equalsIgnoreCase(Config.AssetCategoryName.RESOURCES.name())) {
            // The resources view is built anew on every open and never stored in categoryMap. The
            // constructor arguments are the category id, its sorted asset list (null if none was
            // collected) and this shop.
            currentShopCategory = IntlObjGeneratorFactory.getIntlPopupObj(ShopCategory.class, new Object[]{selectedCategoryId, parentCategoryAssetsMap.get(selectedCategoryId), this},
                    String.class, List.class, Shop.class);
        } else {
            // Other categories are built only on the first open and then reused from the cache.
            if (!categoryMap.containsKey(selectedCategoryId)) {
                currentShopCategory = IntlObjGeneratorFactory.getIntlPopupObj(ShopCategory.class,
                        new Object[]{selectedCategoryId, parentCategoryAssetsMap.get(selectedCategoryId), this}, String.class, List.class, Shop.class);
                categoryMap.put(selectedCategoryId, currentShopCategory);
            }
            currentShopCategory = categoryMap.get(selectedCategoryId);
        }
        currentShopCategory.activate();
    }

    /**
     * Clearing the cache makes the next open of each category build a fresh view.
     */
    public void refreshShopCategories() {
        updateNotifications();
        categoryMap.clear();
    }

    public boolean isPlanPurchaseMode() {
        // Plan purchase mode is on exactly while a plan is set.
        return currentPlan != null ? true : false;
    }

    public void setPlanPurchaseMode(Plan plan) {
        currentPlan = plan;
    }

    public void stopPlanPurchaseMode() {
        currentPlan = null;
    }

    public Plan getCurrentPlan() {
        return currentPlan;
    }

    public void updateShopOnPurchase() {
        // Only a visible current view is refreshed; hidden or cached views keep their state until
        // reopened.
        if (currentShopCategory != null && currentShopCategory.isVisible()) {
            currentShopCategory.updateResources();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                // Closing drops the cached category views before hiding the popup.
                refreshShopCategories();
                deactivate();
                break;
            default:
                // Any widget id other than close is treated as a category tile; its suffix is the
                // category id, and all unseen entries of that category are cleared once it is
                // opened.
                openShopCategoryView(widgetId.getSuffix());
                removeNotificationForAsset(widgetId.getSuffix(), null);
                break;
        }
    }

	public static Shop getShop() {
		// Returns the Shop instance stored as the stage's market popup, not a new one.
		return KiwiGame.uiStage.market;
	}

	/**
	 * True when any helper's asset id equals assetId. It is also true when the helper list is
	 * null, so bound helpers are then filtered out by validateAssets.
	 */
	public static boolean isPremiumHelperAlreadyExists(String assetId) {
	    if(HelperActor.getAllHelpers() != null) {
	        for(HelperActor helper : HelperActor.getAllHelpers()) {
	            if(helper.userAsset.getAsset().id.equals(assetId))
	                return true;
	        }
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Returns a new list and leaves the input unchanged. It drops bound-helper assets the user
	 * already has as helpers and keeps every other asset in its original order.
	 */
	public static List<Asset> validateAssets(List<Asset> assets) {
	    List<Asset> validFeaturedAssets = new ArrayList<Asset>();
	    for(Asset asset : assets) {
	        if(asset.getAssetCategory().equals(Config.AssetCategoryName.BOUNDHELPERS) && isPremiumHelperAlreadyExists(asset.id))
	            continue;
	        validFeaturedAssets.add(asset);
	    }
	    return validFeaturedAssets;
	}
}
