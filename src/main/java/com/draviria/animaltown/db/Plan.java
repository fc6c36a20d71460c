/*
 * Maps one row of the plans table to a purchasable store offer, and carries out its pricing,
 * availability checks and purchase flow. Price and quantity are derived from the plan's items,
 * which are loaded lazily and cached; sale, discount and percentage-based resource rules can
 * change them. A purchase starts in one of the complete*Purchase methods. Store purchases end
 * later in the static onPlanPurchaseSuccess callback, which finds the plan by product id. Every
 * path hands items out through givePlanItems, passes a resource-difference map to ServerApi and
 * User, and then calls afterPlanPurchase to refresh the UI and record the plan.
 */
package com.draviria.animaltown.db;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.HelperActor;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.GameParameter.GameParam;
import com.draviria.animaltown.db.GenericReward.RewardType;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.items.ProtectionItem;
import com.draviria.animaltown.items.ProtectionItem.ProtectionSource;
import com.draviria.animaltown.ui.BoostPopup;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserInboxReward.RewardContextType;
import com.draviria.animaltown.user.UserPlan;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "plans")
public class Plan extends VerifiableDaoEnabled<Plan, Integer> {

    /**
     * Its constant names, lowercased, are compared against the itemType column by isResourcePlan
     * and isAssetPlan.
     */
    public enum ItemType {
        RESOURCE,
        ASSET,
        SKIN,
        BUNDLE;
    }

    public static final String CURRENCY_MONEY = "money";
    /**
     * Shared between completeMoneyPurchase and onPlanPurchaseSuccess: in test billing mode it
     * holds the real product id, so the success callback can resolve the plan even though the test
     * product was charged.
     */
    public static String currentproductId;
    /**
     * Substrings searched for in name by isStarterPack and isBundlePack. A plan is classed by its
     * name, not by a column.
     */
    public static String STARTER_PACK="starter_pack";
    public static String BUNDLE_PACK="bundle_pack";

    /**
     * plan id with respect to server db
     */
    @DatabaseField(columnName = "plan_id", id = true)
    public int id;

    /**
     * plan name
     */
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * human readable name or description of plan
     */
    @DatabaseField
    public String description;
    /**
     * Either CURRENCY_MONEY for store purchases, or a string whose text after the last underscore
     * names the DbResource that pays for the plan (see getResourceCurrency).
     */
    @DatabaseField
    public String currency;
    /**
     * Cost of the plan. Fractional number for money plan, and integer value for
     * gold plan
     */
    @DatabaseField
    private double cost;

    @DatabaseField(columnName = "product_identification_number")
    public String productIdentificationNumber;

    @DatabaseField
    public String itemType;
    @DatabaseField(columnName = "start_sale_time")
    public Long startSaleTime;
    @DatabaseField(columnName = "expiry_sale_time")
    private Long expirySaleTime;
    @DatabaseField(columnName = "expiry_sale_duration")
    public long expirySaleDuration;
    /**
     * Read two ways: getCost(true) treats it as a percentage off, and getActualCost uses it as the
     * price itself when it is positive.
     */
    @DatabaseField(columnName = "discount_cost")
    public double discountCost;
    /**
     * Not a database column; filled on first use by getPlanItems and then reused for the life of
     * this object.
     */
    private List<PlanItem> planItems;
    @DatabaseField
    public int version;
    @DatabaseField(columnName = "is_for_payer")
    public boolean isForPayer;
    @DatabaseField(columnName = "min_level")
    public int minLevel;

    @DatabaseField(columnName = "start_date")
    public Long startDate;

    @DatabaseField(columnName = "end_date")
    public Long endDate;
    
    @DatabaseField(columnName = "display_order")
    public int displayOrder;

    /**
     * Package-private constructor that sets only the listed columns; sale times, dates and limits
     * keep their defaults. ORMLite builds rows through the public no-argument constructor below.
     */
    Plan(int id, String name, String description, String currency, double cost, String itemType, String productIdentificationNumber) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.cost = cost;
        this.productIdentificationNumber = productIdentificationNumber;
        this.currency = currency;
        this.itemType = itemType;
    }

    public Plan() {}
    
    /**
     * Loads the items on the first call and links each back to this plan. Later calls return the
     * same cached list, so items added to the table afterwards are not seen by this instance.
     */
    public List<PlanItem> getPlanItems() {
        if (planItems == null) {
            planItems = AssetHelper.getPlanItemFC(this);
            for (PlanItem planItem : planItems) {
                planItem.setPlan(this);
            }
        }
        return planItems;
    }

    /**
     * Matches on the resource's absolute name, ignoring case, and returns the first match. Returns
     * 0 when the plan has no such item.
     */
    public int getResourceQuantity(DbResource.Resource res) {
        for (PlanItem item : getPlanItems()) {
            if (item.getItemId().equalsIgnoreCase(res.getAbsoluteName())) {
                return item.getResourceQuantity();
            }
        }
        return 0;
    }


    public int getItemQuantity(String itemId) {
        return getItemQuantity(itemId, false);
    }

    /**
     * The first item whose id matches, ignoring case, wins. A resource item in a money plan
     * reports getResourceQuantity(includeSale), which can differ from its raw quantity; every
     * other item reports its stored quantity. Returns 0 if nothing matches.
     */
    public int getItemQuantity(String itemId, boolean includeSale) {
        for (PlanItem item : getPlanItems()) {
            if (item.getItemId().equalsIgnoreCase(itemId)) {
                if (!item.isResource() || !isMoneyPlan()) {
                    return item.quantity;
                } else {
                    return item.getResourceQuantity(includeSale);
                }
            }
        }
        return 0;
    }

    public int getResourceQuantity(DbResource resource) {
        return 0;
    }

    @Override
    public String toString() {
        return "[Plan: name: " + this.name + ", desc: " + this.description
               + ", currency:" + this.currency + ", cost: "
               + this.cost + "productIdentificationNumber =" + productIdentificationNumber+ " ]";
    }

    /**
     * Builds the seed string, not a digest. An integral cost is written as an int, so 5.0 becomes
     * "5" while 4.99 stays "4.99". Null Long fields are concatenated as "null", so the field order
     * and this formatting must stay stable for the seed to stay the same.
     */
    @Override
    public String getMD5HashString() {
        String md5HashSeed = null;
        if(cost%1 != 0) {
            md5HashSeed = id + name + currency + cost + productIdentificationNumber + startSaleTime + expirySaleTime + startDate + endDate;
        } else {
            int costinInt = (int)cost;
            md5HashSeed = id + name + currency + costinInt + productIdentificationNumber + startSaleTime + expirySaleTime+ startDate + endDate;
        }
        return md5HashSeed;
    }


    /**
     * For STEEL or FUEL plans, the stored cost is replaced by a gold cost taken from the resource
     * map. An item quantity of 100 prices the full getQuantity. Any other quantity takes the
     * smaller of that price and 80% of the price of the remaining limit, truncated to int. A
     * running sale then cuts non-money costs: cost 200 at 25% gives round(200 * 0.75) = 150.
     */
    public double getCost() {
        double cost = this.cost;
        if(isResourcePlan() && isResourceinPercentage()) {
            if(this.getItemQuantity(getItemName()) == 100) {
                cost = DbResource.getGoldCostForResourceFromMap(this.getQuantity());
            } else {
                DbResource.Resource resource = DbResource.findByID(getItemName());
                cost = Math.min(DbResource.getGoldCostForResourceFromMap(this.getQuantity()),(int)(0.80f * (DbResource.getGoldCostForResourceFromMap(resource.getRemainingLimit()))));
            }
        }
        return isSaleOn() && !isMoneyPlan() ? Math.round(cost * (1 - (getSalePercentage() * 1.0f / 100))) : cost;
    }


    /**
     * With discount true and a non-zero discountCost, the result is the base or
     * percentage-resource cost reduced by discountCost percent: cost 200 with discountCost 10
     * gives 200 * 90 / 100 = 180. The sale percentage is not applied on this path. In every other
     * case it falls back to getCost().
     */
    public double getCost(boolean discount) {
        double cost = this.cost;
        if(discount && discountCost != 0.0) {
            if(isResourcePlan() && isResourceinPercentage()) {
                if(this.getItemQuantity(getItemName()) == 100) {
                    cost = DbResource.getGoldCostForResourceFromMap(this.getQuantity());
                } else {
                    DbResource.Resource resource = DbResource.findByID(getItemName());
                    cost = Math.min(DbResource.getGoldCostForResourceFromMap(this.getQuantity()),(int)(0.80f * (DbResource.getGoldCostForResourceFromMap(resource.getRemainingLimit()))));
                }
            }
            return (cost *(100 - discountCost))/100;
        } else {
            return this.getCost();
        }
    }


    /**
     * A positive discountCost is returned as the price; otherwise the result is getCost(), which
     * includes any sale reduction.
     */
    public double getActualCost() {
        return discountCost > 0 ? discountCost : getCost();
    }

    /**
     * For STEEL or FUEL, the item quantity is a percentage of the resource's max limit, capped by
     * what remains. Max limit 1000 at 25% with 200 remaining gives min(250, 200) = 200. Other
     * plans return the raw item quantity for getItemName().
     */
    public int getQuantity() {
        if(isResourcePlan() && isResourceinPercentage()) {
            DbResource.Resource resource = DbResource.findByID(getItemName());
            int percentage = this.getItemQuantity(getItemName());
            return Math.min(resource.getMaxLimit() * percentage / 100, resource.getRemainingLimit());
        }
        return this.getItemQuantity(getItemName());
    }

    public int getSalePercentage() {
        return getItemSalePercentage(getItemName());
    }
    /**
     * Returns the sale percentage of the first item whose id matches, ignoring case, or 0 when
     * none does.
     */
    private int getItemSalePercentage(String itemId) {
        for (PlanItem item : getPlanItems()) {
            if (item.getItemId().equalsIgnoreCase(itemId)) {
                return item.salePercentage;
            }
        }
        return 0;
    }


    public boolean isResourceinPercentage() {
        DbResource.Resource resource = DbResource.findByID(getItemName());
        return resource == DbResource.Resource.STEEL ||  resource == DbResource.Resource.FUEL;

    }

    /**
     * Takes the text after the last underscore. "pack_gold" gives "gold", and a name without an
     * underscore is returned whole, because lastIndexOf returns -1 and the substring then starts
     * at 0.
     */
    public String getItemName() {
        return name.substring(name.lastIndexOf("_") + 1);
    }

    /**
     * Throws NullPointerException if itemType is null. The comparison is case-sensitive against
     * the lowercased enum name.
     */
    public boolean isResourcePlan() {
        return itemType.equals(Utility.toLowerCase(ItemType.RESOURCE.toString()));
    }
    
    public boolean isAssetPlan()
    {    	
    	return itemType.equals(Utility.toLowerCase(ItemType.ASSET.toString()));
    }
    public boolean isTapjoyPlan() {
        return name.startsWith("tapjoy_");
    }

    public DbResource.Resource getResource() {
        return isResourcePlan()? DbResource.findByID(getItemName()) : null;
    }

    public boolean isProtectionPlan() {
        return getItemName().equals(Utility.toLowerCase("protection"));
    }

    /**
     * Returns false if any item fails isValidPlanItem. Once valid is false it stays false, and the
     * loop still visits every item. An empty item list counts as valid.
     */
    public boolean hasValidPlanItems() {
        boolean valid = true;
        for (PlanItem planitem : getPlanItems()) {
            if (!valid || !planitem.isValidPlanItem()) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Treats a plan as live whenever either sale time is missing. When both are present, the
     * server time must lie strictly between them.
     */
    public boolean isLive() {

        return (expirySaleTime == null ||  startSaleTime == null || (startSaleTime < Utility.getCurrentEpochTimeOnServer()) && ((expirySaleTime > Utility.getCurrentEpochTimeOnServer())));

    }
    public boolean isMoneyPlan() {
        return currency.equals(CURRENCY_MONEY);
    }
    public boolean isStarterPack()
    {
        return name.contains(STARTER_PACK);
    }
    
    public boolean isBundlePack()
    {
        return name.contains(BUNDLE_PACK);
    }

    public boolean isBundle() {
        return itemType.equals("bundle");
    }


    public boolean isSingleBuyPlan() {
        return !name.contains("multiple");
    }
    /**
     * Example: a currency of "resource_gold" looks up "gold". A currency without an underscore is
     * looked up whole.
     */
    public Resource getResourceCurrency() {
        String resourceCurrency = currency.substring(currency.lastIndexOf("_") + 1);
        return DbResource.findByID(resourceCurrency);
    }


    /**
     * To be called for plans that are paid with resources
     */
    public void completeResourcePurchase() {
        // This map collects every resource change, so the server call and the local update below
        // apply the same totals.
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();

        givePlanItems(resourcesDifference);

        // Subtract resources spent on plan
        resourcesDifference.put(this.getResourceCurrency(), -(int)getCost(true));

        ServerApi.purchaseResource(this, resourcesDifference, true, JamPopup.JamPopupSource.MARKET.getName());
        User.updateResourceCount(resourcesDifference);
        afterPlanPurchase();
    }
    
    /**
     * Unlike the other paths, this one does not call afterPlanPurchase, so the HUD, the shop and
     * userPlans are not refreshed here.
     */
    public void completeItemPurchase(String source) {
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();

        givePlanItems(resourcesDifference);

        // Subtract resources spent on plan
        resourcesDifference.put(this.getResourceCurrency(), -(int)getCost(true));

        ServerApi.purchaseTicket(this, resourcesDifference);
        User.updateResourceCount(resourcesDifference);
    }

    /**
     * Only charges the price and reports it to the server, tagged with plan_id. No plan items are
     * handed out on this path.
     */
    public void completeAssetPurchase() {
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
        // Subtract resources spent on plan
        resourcesDifference.put(this.getResourceCurrency(), -(int)getCost());
        // The payload is added just before the invest call and cleared right after, so the plan_id
        // tag does not reach other BI events.
        BIEvents.addBIPayload("plan_id", String.valueOf(this.id));
        ServerApi.investResources(BIEvents.InvestSource.PLANS, resourcesDifference, null);
        BIEvents.clearBIPayload();
        User.updateResourceCount(resourcesDifference);
        afterPlanPurchase();
    }

    /**
     * To be called for plans that involve real money
     */
    public void completeMoneyPurchase(String source) {
        // Only asks the billing manager to start a purchase; items are granted later in
        // onPlanPurchaseSuccess. The ",,," suffix makes the payload split into exactly four fields
        // there.
        if (KiwiGame.appBillingManager != null && Config.MARKET_PURCHASE_ENABLED) {

            if(!Config.TEST_IN_APP_ENABLED){
                KiwiGame.appBillingManager.requestPurchase(productIdentificationNumber, source + ",,,");
            }else{
                KiwiGame.appBillingManager.requestPurchase(Config.TEST_IN_APP_PRODUCT_ID, source + ",,,");
                currentproductId = productIdentificationNumber;
            }

        }
        // With store purchases turned off, the plan is granted at once: items, payer flag, server
        // action and local resources, all without billing.
        if (!Config.MARKET_PURCHASE_ENABLED) {
            Map<Resource, Integer> preferencesToUpdate = User.getNewResourceDifferenceMap();
            givePlanItems(preferencesToUpdate);
            User.setPreference("kiwi_payer_flag_007", "1");
            ServerApi.takeAction(ServerAction.PURCHASE_PLAN, this, "", "", null, null, null, preferencesToUpdate, true);
            User.updateResourceCount(preferencesToUpdate);
            afterPlanPurchase();
        }

    }


    /**
     * Purchase paid with in-game resources
     */
    public void completeInGamePurchase(String source) {
        Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();

        givePlanItems(resourcesDifference);

        // Subtract resources spent on plan
        resourcesDifference.put(this.getResourceCurrency(), -(int)getActualCost());
        BIEvents.addBIPayload("plan_id", String.valueOf(this.id));
        ServerApi.investResources(BIEvents.InvestSource.PLANS, resourcesDifference, null);
        BIEvents.clearBIPayload();
        User.updateResourceCount(resourcesDifference);
        afterPlanPurchase();
    }

    /**
     * Money plans go through the store flow; every other currency is paid from in-game resources
     * at getActualCost.
     */
    public void completePurchase(String source) {
        if(isMoneyPlan()) {
            completeMoneyPurchase(source);
        } else {
            completeInGamePurchase(source);
        }
    }

    /**
     * This is where rewards are given after a successful purchase has been made
     * through the app store.
     */
    public static void onPlanPurchaseSuccess(String orderId, String productId, String developerPayload, String packageName, String purchaseToken, String notificationId, long purchaseTime, long nonce) {
        // Logs the stored test product id, not the productId argument.
        EventLogger.DEVICE_APP.debug("PURCHASE SUCCESS:", currentproductId);
        if(Config.TEST_IN_APP_ENABLED) {
            productId = currentproductId;
        }

        // Null arguments are replaced with "-1" or "" so that the lookup and the later string
        // operations do not throw.
        if (productId == null) {
            productId = "-1";
        }
        if (developerPayload == null) {
            developerPayload = "";
        }
        if (packageName == null) {
            packageName = "";
        }
        Plan purchasedPlan = AssetHelper.getPlansWithProductId(productId);
        // An unknown product id is only logged; nothing is granted and no server action is sent.
        if (purchasedPlan == null) {
            AndroidCustomLogger logger = AndroidCustomLogger.getInstance();
            logger.log("Plan purchase successful with no plan id. Tx details: "
                    + "productId=" + productId + ", orderId=" + orderId
                    + ", developerPayload=" + developerPayload);
            Exception e = null;
            AndroidCustomLogger.getInstance().handleException(e, LogEventType.PLAN_PURCHASE_ERROR);

        } else {

            if (KiwiGame.analyticsTracker != null) {
                KiwiGame.analyticsTracker.trackInappPurchase(orderId, purchasedPlan.name, purchasedPlan.name + "_"
                        + purchasedPlan.id, purchasedPlan.getActualCost());
            }

            if (KiwiGame.tapjoyInstance != null) {
                KiwiGame.tapjoyInstance.notifyOnInAppPayment();
            }

            Map<Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
            // Items are granted only when every plan item is valid. The purchase is still reported
            // and the payer flag is still set either way.
            if (purchasedPlan.hasValidPlanItems()) {
                purchasedPlan.givePlanItems(resourcesDifference);
            }

            // The flag is read before it is set below, so trackPayerFlag fires only on the first
            // purchase that finds it at "0".
            String originalPayerFlag = User.getPreference("kiwi_payer_flag_007", "0");
            if (originalPayerFlag.equals("0") && KiwiGame.analyticsTracker != null) {
                KiwiGame.analyticsTracker.trackPayerFlag();
            }
            User.setPreference("kiwi_payer_flag_007", "1");
            // The limit -1 keeps trailing empty strings, so "shop,,," gives four fields. Any other
            // count is replaced by four empty strings, so the indexes 0 to 3 below are always in
            // range.
            String[] devPayload = developerPayload.split(",",-1);
            if(devPayload.length !=4) {
                devPayload = new String[]{"","","",""};
            }
            ServerApi.takeAction(ServerAction.PURCHASE_PLAN, purchasedPlan, orderId, devPayload[0],devPayload[1],devPayload[2],devPayload[3], resourcesDifference, packageName,purchaseToken,notificationId,developerPayload, purchaseTime,nonce,true);
            User.updateResourceCount(resourcesDifference);
            Utilities.setIsPayer(User.userPreferences);
            User.setPreference("kiwi_payer_flag_007", "1");
            purchasedPlan.afterPlanPurchase();
        }
    }

    /**
     * Sends each item to the user inbox under the given context and plan id. Protection and crane
     * items with a positive quantity are applied at once instead.
     */
    private void giveRewardsInInbox(UserInboxReward.RewardContextType contextType, String rewardContextId) {
        for (PlanItem item : getPlanItems()) {
            /*
             * Hack to override protection case
             */
            if (item.getItemId().equals("protection") && item.quantity > 0) {
                giveProtectionItem(item);
                continue;
            }

            /*
             * * Hack to override crane case
             */

            if (item.getItemId().equals("crane") && item.quantity > 0) {

                giveCrane();
                continue;

            }
            // valueOf throws IllegalArgumentException if the item type, uppercased and trimmed, is
            // not a RewardType constant, which stops the loop for the remaining items.
            int type = RewardType.valueOf(item.getItemType().toUpperCase().trim()).index;
            UserInboxReward localRew = new UserInboxReward(item.getItemId(), item.quantity, type,
                    contextType, rewardContextId);
            localRew.setRewardTypeFromRewardTypeIndex();
            // Only rewards with a positive count are added to the local inbox list and sent to the
            // server.
            if (localRew.getRewardCount() > 0) {
                User.userInboxRewardsList.add(localRew);
                ServerApi.giveUserInboxReward(localRew, null);
            }
        }
    }

    private void giveCrane() {
        Asset asset = AssetHelper.getAsset("crane");
        asset.generateActor(BIEvents.RewardSource.PLANS);
    }

    /**
     * The last matching check wins: a name containing both pack markers is logged as BUNDLE_SALE.
     * A quantity of 2 passes 120 to setUserUnderProtection and 7200 to the shield timer.
     */
    private void giveProtectionItem(PlanItem item) {
        ProtectionItem protectionItem = new ProtectionItem();
        ProtectionSource source = ProtectionSource.PURCHASE;
        if(isStarterPack())
        {
            source = ProtectionSource.STARTER_PACK;
        }
        if(isBundlePack())
        {
            source = ProtectionSource.BUNDLE_SALE;
        }            
        // Gets its own fresh difference map, so this change is not part of the caller's map.
        protectionItem.setUserUnderProtection(item.quantity * 60, source, User.getNewResourceDifferenceMap());
        KiwiGame.uiStage.protectionShield.updateProtectionTimer(item.quantity * 60 * 60);
    }

    /**
     * Starter and bundle packs go to the inbox. Other plans write resource items into the caller's
     * map, leaving the server call and local update to the caller. Protection and crane items are
     * applied at once, and everything else is handed out together through
     * GenericReward.giveRewards.
     */
    public void givePlanItems(Map<DbResource.Resource, Integer> preferencesToUpdate) {
        if(isStarterPack()) {
            giveRewardsInInbox(RewardContextType.STARTER_PACK, ""+id);
        } else if(isBundlePack()) {
            giveRewardsInInbox(RewardContextType.BUNDLE_PACK, ""+id);
        } else {
            List<GenericReward> planAssetList = new ArrayList<GenericReward>();

            for (PlanItem item : getPlanItems()) {
                if (item.isResource()) {
                    DbResource.Resource resource = DbResource.findByID(item.getItemId());
                    // put stores this item's amount, so a second item for the same resource
                    // replaces the first rather than adding to it.
                    preferencesToUpdate.put(resource, item.getResourceQuantity(true));

                } else if (item.getItemId().equals("protection")) {
                    giveProtectionItem(item);
                } else if (item.getItemId().equals("crane") && item.quantity > 0) {
                    giveCrane();
                } else {
                    GenericReward tempReward = new GenericReward();
                    tempReward.id = item.getItemId();
                    tempReward.quantity = item.quantity;
                    tempReward.type = RewardType.valueOf(item.getItemType().toUpperCase().toString()).index;
                    planAssetList.add(tempReward);
                }
            }
            if(planAssetList.size() >0) {
                BIEvents.RewardSource source = BIEvents.RewardSource.PLANS;
                if(isStarterPack())
                {
                    source = BIEvents.RewardSource.STARTER_PACK;
                }
                if(isBundlePack())
                {
                    source = BIEvents.RewardSource.BUNDLE_SALE;
                }

                // The rewards get their own fresh difference map, not preferencesToUpdate.
                GenericReward.giveRewards(planAssetList, User.getNewResourceDifferenceMap(), new ObjectIntMap<Asset>(), source);
            }

       
        }
    }


    /**
     * Must run after resource counts are updated, so the HUD, the shop and an open boost popup
     * show the new totals.
     */
    public void afterPlanPurchase() {
        KiwiGame.uiStage.updateResources();
        Shop.getShop().updateShopOnPurchase();
        // Only money plans are recorded in userPlans.
        if (this.isMoneyPlan()) {
            User.userPlans.add(new UserPlan(this.id));
        }

        if (isBundle()) {
            User.commandCenter.enableCommandCenterCallout();
            KiwiGame.uiStage.getActiveModeMenu().updateHud();
            PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.BUNDLE_PACK_COLLECTED_TITLE.getText(),UiText.BUNDLE_PACK_COLLECTED_TEXT.getText(), WidgetId.BONUS_PACK_COLLECTED_BUTTON));
        }
        PopUp boostpopup = PopupGroup.findPopUp(WidgetId.BOOSTS_POPUP);
        if (boostpopup != null) {
            BoostPopup popup = (BoostPopup)boostpopup;          
            popup.updateResources();
        }
        
    }

    /**
     * Tries candidates in order until one passes isValidBundlePlan: the current starter pack, then
     * the alternate one, then the configured bundle pack, then any other valid bundle. The current
     * one is also skipped once the user has at least two helpers. Any exception gives null.
     */
    public static Plan getStarterPackPlan() {
        Plan starterPackPlan = null;
        try {
            starterPackPlan = AssetHelper.getInstance(Plan.class, GameParam.CURRENT_STARTER_PACK_PLAN_ID.getIntValue(16));
            if(starterPackPlan == null || !starterPackPlan.isValidBundlePlan() || (HelperActor.getAllHelpers().size() >= 2)) {
                starterPackPlan = AssetHelper.getInstance(Plan.class, GameParam.ALTERNATE_STARTER_PACK_PLAN_ID.getIntValue(24));
            }
            if(starterPackPlan == null || !starterPackPlan.isValidBundlePlan()) {
                starterPackPlan = AssetHelper.getInstance(Plan.class, GameParam.BUNDLE_PACK_PLAN_ID.getIntValue(25));
            }
            if(starterPackPlan == null || !starterPackPlan.isValidBundlePlan()){
                starterPackPlan = getBundlePackPlan();
            }            
        } catch (Exception e) {
            e.printStackTrace();
            starterPackPlan = null;
        }
        return starterPackPlan;
    }

    /**
     * Returns the first valid entry in the order AssetHelper gives, skipping starter packs, or
     * null if none qualifies or the lookup throws.
     */
    public static Plan getBundlePackPlan() {
        try {
            List<Plan> allAvailableBundlePlan = AssetHelper.getAllBundlePacks();
            for(Plan plan: allAvailableBundlePlan) {
                if(plan != null && plan.isValidBundlePlan() && !plan.isStarterPack()) {
                    return plan;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The checks run in this order and stop at the first failure; isExpiredForUser is reached only
     * for a live, unbought plan, and its call to getExpiryTime can record the first-shown time.
     */
    public boolean isValidBundlePlan() {
        return this.hasValidPlanItems() && !isAlreadyBought() && isLive() && !isExpired() && !isExpiredForUser();
    }

    /**
     * Also calls isValidBundlePlan, so checking whether to show the plan can start its per-user
     * expiry clock.
     */
    public boolean shouldShowBundlePlan() {
        return Config.isBaseMode()  && !KiwiGame.uiStage.getGuidedTaskGroup().hasFocusedTask() && isValidBundlePlan() && (User.getLevel(Resource.XP) >= AssetHelper.getMinLevelToShowStarterPack());
    }

    public boolean isAlreadyBought() {
        return this.isSingleBuyPlan() && UserPlan.hasBoughtPlan(this.id);
    }

    /**
     * && binds tighter than ||, so this is true before startDate or after endDate. A null date
     * leaves that side unchecked.
     */
    public boolean isExpired() {
        return startDate != null && Utility.getCurrentEpochTimeOnServer() < startDate || endDate != null && Utility.getCurrentEpochTimeOnServer() > endDate;
    }
    
    /**
     * A duration of 0 turns off the per-user expiry and also skips getExpiryTime, so no
     * first-shown time is stored.
     */
    public boolean isExpiredForUser() {
        return expirySaleDuration  != 0 && (getExpiryTime() < Utility.getCurrentEpochTimeOnServer());
    }
    
    /**
     * The first call for a plan id stores the current server time in user preferences. That stored
     * time plus the duration is the expiry time from then on, so the clock starts the first time
     * any check reaches here.
     */
    public long getExpiryTime() {
        String fisrtTimeDetails = User.userPreferences.getString("plan_first_time_shown_for_pack_" + id, "");
        long expiryTime;
        if(fisrtTimeDetails.equals("")) {
            long starterPackFirstShownTime = Utility.getCurrentEpochTimeOnServer();
            User.userPreferences.put("plan_first_time_shown_for_pack_" + id, Long.toString(starterPackFirstShownTime));
            expiryTime = Utility.getCurrentEpochTimeOnServer() + expirySaleDuration;
        } else {
            expiryTime = Long.parseLong(fisrtTimeDetails) + expirySaleDuration;
        }
        return expiryTime;
    }
    
    /**
     * Unlike isLive, this needs both sale times present and the server time strictly between them.
     */
    public boolean isSaleOn() {
        return (startSaleTime != null && expirySaleTime != null && (startSaleTime < Utility.getCurrentEpochTimeOnServer()) && ((expirySaleTime > Utility.getCurrentEpochTimeOnServer())));
    }
    /**
     * Unboxing needs expirySaleTime to be non-null, which it is whenever isSaleOn returns true.
     */
    public long getExpirySaleTime() {
        return expirySaleTime;
    }

       
}
