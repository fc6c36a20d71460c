/*
 * Estimates what each mission quest task costs by simulating a player's progress over the game's
 * asset data. getCostToReachState works through the purchase and upgrade dependency graph
 * recursively. It buys instances and raises levels in the shared UserAsset.assetStateMap as it
 * goes, and it sums fuel, steel, time and XP. When one cost is larger than the current storage
 * cap, createSpaceforresource plans warehouse upgrades or purchases and calls back into
 * getCostToReachState. simulateQuest runs this for every task in order and writes CSV rows, so
 * each task sees the assets earlier tasks created. Results travel as maps keyed "totalFuel",
 * "totalSteel", "maxFuel", "maxSteel", "totalTime" and "totalXp", with "cannotBuy" marking
 * failure, and infoText collects a narrative under the empty-string key.
 */
package com.draviria.animaltown.user;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.AssetStateCost;
import com.draviria.animaltown.db.AssetStateRequirement;
import com.draviria.animaltown.db.AssetStateReward;
import com.draviria.animaltown.db.DbResource.Resource;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.Mission;
import com.draviria.animaltown.db.quests.AssetStateTask;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QuestTest {

    /**
     * Property key for a state's build or upgrade duration, read per level through getIntProperty.
     */
    public static final String ACTIVITY_TIME = "activitytime";

    /**
     * Holds at most one UserAsset per Asset, because addMetaAsset only inserts when no entry
     * exists yet.
     */
    public static Map<Asset, UserAsset> tmpMetaAssets = new HashMap<Asset, UserAsset>();
    /**
     * Warehouses whose upgrade createSpaceforresource is currently planning. An entry is added
     * before the recursive cost call and removed after it, so nested capacity planning skips that
     * warehouse.
     */
    public static List<UserAsset> upgradedAssets = new ArrayList<UserAsset>();

    /**
     * Config.SIMULATION serves both as the global simulation flag and as the loop condition. After
     * each pass it is set from whether the purchase pass or the upgrade pass reported progress.
     */
    public static void simulate() {
        Config.SIMULATION = true;
        while (Config.SIMULATION) {
            boolean purchaseDone = startPurchaseLoop();
            boolean upgradeDone = startUpgradeLoop();
            Config.SIMULATION = purchaseDone || upgradeDone;
        }
        Config.SIMULATION = false;
    }

    /**
     * Makes one upgrade pass over every user asset, grouped by state. An upgrade is applied only
     * when the upgrade state's dependencies are met at the current level and the user holds at
     * least each cost amount. The method returns true if any asset was upgraded, and it prints the
     * accumulated times and the XP level.
     */
    private static boolean startUpgradeLoop() {
        Set<AssetState> assetStateList = UserAsset.assetStateMap.keySet();
        String assetsPurchased = "";
        int totalTimeForBuildingUpgrade = 0;
        int totalTimeForUnitUpgrade = 0;
        boolean upgradeSomething = false;

        if (assetStateList != null) {
            for (AssetState state : assetStateList) {
                List<UserAsset> userAssets = UserAsset.assetStateMap.get(state);
                for (UserAsset uasset : userAssets) {
                    // Units take part only when they carry the "researchcenter" property, which
                    // addMetaAsset sets. Buildings are always considered.
                    if (uasset.getAsset().isUnit() && !uasset.hasProperty("researchcenter")) {
                        continue;
                    }
                    AssetState upgradeState = uasset.getState().getUpgradeState();

                    //If dependencies are met, try upgrading
                    if (upgradeState != null && upgradeState.dependenciesMet(uasset.getLevel())) {
                        //Check if resources are there 
                        HashMap<Resource, Integer> costMap = upgradeState.getAssetStateCost(uasset.getLevel());
                        // The flag starts true and drops to false once any cost resource is short.
                        // Every resource is still checked, but the outcome does not change after
                        // the first shortfall.
                        boolean upgradable = true;
                        Iterator<Resource> itr = costMap.keySet().iterator();
                        while (itr.hasNext()) {
                            Resource resource = itr.next();
                            if (User.getResourceCount(resource) < costMap.get(resource)) {
                                upgradable = false;
                            }
                        }

                        if (upgradable) {
                            // The level is advanced first, so the reads below that use getLevel()
                            // - 1 refer to the level just left.
                            uasset.setLevel(uasset.getNextLevel());
                            // For a non-generating storage building, the old level's capacity is
                            // swapped for the new one in the resource's max limit. For example, a
                            // change from 2000 to 4000 raises the limit by 4000 and lowers it by
                            // 2000, a net gain of 2000. The "productionresource" property must
                            // match a Resource constant name once upper-cased, or valueOf throws.
                            if (!uasset.getAsset().isResourceGenerating() && uasset.getAsset().isStorageBuilding()) {
                                String resource = uasset.getAsset().getProperty("productionresource");
                                Resource resouce = Resource.valueOf(resource.toUpperCase(Locale.ENGLISH));
                                resouce.increaseMaxLimit(uasset.getStateIntProperty("capacity", 0));
                                resouce.decrementMaxLimit(uasset.getState().getIntProperty("capacity", 0, uasset.getLevel() - 1));
                            }
                            if (uasset.getAsset().isUnit()) {
                                // Durations come from the upgrade state at the level being left.
                                // The two running totals are combined with Math.max in the
                                // summary, so they act as two parallel queues.
                                totalTimeForBuildingUpgrade += upgradeState.getIntProperty(ACTIVITY_TIME, 0, uasset.getLevel() - 1);
                            } else {
                                totalTimeForUnitUpgrade += upgradeState.getIntProperty(ACTIVITY_TIME, 0, uasset.getLevel() - 1);

                            }
                            assetsPurchased += uasset.id + " --" + uasset.getAsset().id + ",";
                            upgradeSomething = true;
                            // The XP reward for that level is credited at once, so User.getLevel
                            // in the summary reflects the upgrades made in this pass.
                            AssetStateReward reward = upgradeState.getReward(Resource.XP, uasset.getLevel() - 1);
                            if (reward != null) {
                                int resourceGiven = reward.quantity;
                                User.updateResourceCount(Resource.XP, resourceGiven);
                            }
                        }
                    }
                    //Add fuel and steel

                    User.updateResourceCount(Resource.FUEL, Resource.FUEL.getMaxLimit());
                    // These credits run for every visited asset, whether or not it upgraded, and
                    // each adds the current max limit of fuel and steel.
                    User.updateResourceCount(Resource.STEEL, Resource.STEEL.getMaxLimit());

                }
            }
        }
        // The reported time is the larger of the two totals, not their sum.
        System.out.println(" After upgrading " + assetsPurchased + "Total time taken:" + Math.max(totalTimeForBuildingUpgrade,
                totalTimeForUnitUpgrade) + " User Level :" + User.getLevel(Resource.XP) + " Resource xp" + User.getResourceCount(Resource.XP));
        return upgradeSomething;
    }

    /**
     * As shown, this always reports progress.
     */
    private static boolean startPurchaseLoop() {
        return true;
    }


    /**
     * Creates a level-1 instance at the asset's last state with "researchcenter" set to "0". It
     * does nothing when the asset is already cached.
     */
    private static void addMetaAsset(Asset asset) {
        if (tmpMetaAssets.get(asset) == null) {
            UserAsset uasset = new UserAsset(asset.getLastState(), 1, 1);
            uasset.setLevel(1);
            uasset.setProperty("researchcenter", "0");
            tmpMetaAssets.put(asset, uasset);
        }
    }


    /**
     * Works in two phases and returns summed costs. Phase one buys instances of assetState's asset
     * until quantity exist. With countAll, existing instances count toward that number, so asking
     * for 3 when 1 exists buys 2. Phase two raises the first quantity instances to level one step
     * at a time. Unmet dependencies are resolved by recursive calls that ask for one instance at
     * the required level. maxFuel and maxSteel hold the largest single payment, because that
     * amount must fit under storage capacity.
     */
    public static HashMap<String, Integer> getCostToReachState(AssetState assetState, int level, int quantity, boolean countAll, HashMap<String, String> infoText) {
        HashMap<String, Integer> infoMap;

        List<UserAsset> userAssets = UserAsset.assetStateMap.get(assetState);
        int count = 0;
        int assetsTobePurchased = quantity;
        int totalFuel = 0;
        int totalSteel = 0;
        int maxFuel = 0;
        int maxSteel = 0;
        int totalTime = 0;
        int totalXp = 0;


        // Without countAll, existing instances are ignored and quantity new ones are bought.
        if (userAssets != null && countAll) {
            assetsTobePurchased -= userAssets.size();
        }

        // Each pass either buys one instance or, when level-1 dependencies are unmet, resolves
        // them and loops again to re-check. Only a purchase advances count.
        while (count < assetsTobePurchased) {
            AssetState firstState = assetState.getAsset().getFirstState();
            if (firstState == null) {
                continue;
            }
            if (firstState.dependenciesMet(1)) {
                // A null MaxAssetInstance lets the purchase go ahead. Otherwise
                // isNextInstancePossible decides whether another instance may be bought.
                MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(firstState.asset.id);
                // The narrative is appended under the "" key, which simulateQuest seeds with an
                // empty string before the first call.
                infoText.put("", infoText.get("") + "## Need to buy asset" + firstState.getAsset().id);
                if (maxInstance == null || maxInstance.isNextInstancePossible()) {
                    HashMap<Resource, Integer> resourceMap = firstState.getAssetStateCost();
                    int fuelCost = 0;
                    int steelCost = 0;
                    if (resourceMap.get(Resource.FUEL) != null) {
                        fuelCost = firstState.getAssetStateCost().get(Resource.FUEL);
                    }
                    if (resourceMap.get(Resource.STEEL) != null) {
                        steelCost = firstState.getAssetStateCost().get(Resource.STEEL);
                    }
                    // The totals add every payment, but the max values keep only the largest
                    // single one. The cap checks below use that largest one, because a single
                    // payment must fit in storage.
                    if (fuelCost > maxFuel) {
                        maxFuel = fuelCost;
                    }
                    if (steelCost > maxSteel) {
                        maxSteel = steelCost;
                    }
                    totalFuel += fuelCost;
                    totalSteel += steelCost;
                    totalTime += firstState.getIntProperty(ACTIVITY_TIME, 0, 1);
                    AssetStateReward reward = firstState.getReward(Resource.XP);
                    if (reward != null) {
                        totalXp += reward.quantity;
                    }
                    // When the largest steel payment exceeds the current cap, space is planned
                    // first and its costs are merged in. For example, a payment of 5000 against a
                    // cap of 4000 asks for room for 5000. A failure is returned unchanged.
                    if (maxSteel > getCap(Resource.STEEL)) {
                        infoMap = createSpaceforresource(Resource.STEEL, maxSteel, infoText);
                        if (infoMap.get("cannotBuy") != null) {
                            return infoMap;
                        } else {
                            totalTime += infoMap.get("totalTime");
                            totalFuel += infoMap.get("totalFuel");
                            totalSteel += infoMap.get("totalSteel");
                            totalXp += infoMap.get("totalXp");
                        }
                    }

                    if (maxFuel > getCap(Resource.FUEL)) {
                        infoMap = createSpaceforresource(Resource.FUEL, maxFuel, infoText);
                        if (infoMap.get("cannotBuy") != null) {
                            return infoMap;
                        } else {
                            totalTime += infoMap.get("totalTime");
                            totalFuel += infoMap.get("totalFuel");
                            totalSteel += infoMap.get("totalSteel");
                            totalXp += infoMap.get("totalXp");
                        }
                    }

                    // The constructed object is not kept here. Phase two reads instances back from
                    // UserAsset.assetStateMap.
                    new UserAsset(assetState, 1, 1);
                    count++;
                } else {
                    // The instance limit has been reached, so the partial totals are returned with
                    // "cannotBuy" set to 1. Every caller stops on that key and passes the map up.
                    infoText.put("", infoText.get("") + "Cannot buy asset " + firstState.asset.id + "more than " + UserAsset.getAssetCount(firstState.getAsset()));
                    infoMap = new HashMap<String, Integer>();
                    infoMap.put("totalFuel", totalFuel);
                    infoMap.put("totalSteel", totalSteel);
                    infoMap.put("maxFuel", maxFuel);
                    infoMap.put("maxSteel", maxSteel);
                    infoMap.put("totalTime", totalTime);
                    infoMap.put("cannotBuy", 1);
                    return infoMap;
                }
            } else {
                // Each level-1 requirement is reached with quantity 1 and countAll true, so an
                // already-owned dependency is only upgraded, not bought again. The outer loop then
                // re-checks dependenciesMet.
                for (AssetStateRequirement requirment : firstState.getDependencies(1)) {
                    infoMap = QuestTest.getCostToReachState(requirment.getDependsOnState(), requirment.dependsonLevel, 1, true, infoText);
                    if (infoMap.get("cannotBuy") == null) {
                        totalTime += infoMap.get("totalTime");
                        totalFuel += infoMap.get("totalFuel");
                        totalSteel += infoMap.get("totalSteel");
                        totalXp += infoMap.get("totalXp");
                        if (maxSteel < infoMap.get("maxSteel")) {
                            maxSteel = infoMap.get("maxSteel");
                        }

                        if (maxFuel < infoMap.get("maxFuel")) {
                            maxFuel = infoMap.get("maxFuel");
                        }
                    } else {
                        return infoMap;
                    }
                }
            }

        }


        // This is looked up again rather than reusing the first lookup, which is null when no
        // instance existed before phase one.
        userAssets = UserAsset.assetStateMap.get(assetState);
        count = 0;
        if (userAssets != null) {
            List<Integer> levelUpgrades = new ArrayList<Integer>();
            // The scan restarts from the first instance, with count reset, until quantity
            // instances stand at the target level. A rescan follows whenever a blocked upgrade had
            // its dependencies resolved.
            while (count < quantity) {
                boolean upgradeNeeded = false;
                count = 0;
                for (UserAsset uasset : userAssets) {
                    if (count >= quantity) {
                        break;
                    } else {
                        while (uasset.getLevel() < level) {
                            if (assetState.getUpgradeState().dependenciesMet(uasset.getLevel())) { /*Don't go in otherwise we need add the dependencies for the next level*/
                                // The cost and, below, the duration are indexed by the instance's
                                // current level, meaning the level being upgraded from.
                                HashMap<Resource, Integer> cost = assetState.getUpgradeState().getAssetStateCost(uasset.getLevel());
                                if (cost.get(Resource.FUEL) != null) {
                                    if (cost.get(Resource.FUEL) > maxFuel) {
                                        maxFuel = cost.get(Resource.FUEL);
                                    }
                                    totalFuel += cost.get(Resource.FUEL);
                                }
                                if (cost.get(Resource.STEEL) != null) {
                                    if (cost.get(Resource.STEEL) > maxSteel) {
                                        maxSteel = cost.get(Resource.STEEL);
                                    }
                                    totalSteel += cost.get(Resource.STEEL);
                                }
                                totalTime += assetState.getUpgradeState().getIntProperty(ACTIVITY_TIME, 0, uasset.getLevel());
                                AssetStateReward reward = assetState.getUpgradeState().getReward(Resource.XP);
                                if (reward != null) {
                                    totalXp += reward.quantity;
                                }
                                // The target level in the narrative is the current level plus one,
                                // because the increment happens at the end of this step.
                                infoText.put("", infoText.get("") + "## Need to upgrade asset " + uasset.getAsset().id + "to level" + (uasset.getLevel() + 1));
                                HashMap<String, Integer> casacityChange;
                                // These are the same capacity checks as in phase one, now applied
                                // to the largest upgrade payment seen so far.
                                if (maxSteel > getCap(Resource.STEEL)) {
                                    casacityChange = createSpaceforresource(Resource.STEEL, maxSteel, infoText);
                                    if (casacityChange.get("cannotBuy") != null) {
                                        return casacityChange;
                                    } else {
                                        totalTime += casacityChange.get("totalTime");
                                        totalFuel += casacityChange.get("totalFuel");
                                        totalSteel += casacityChange.get("totalSteel");
                                        totalXp += casacityChange.get("totalXp");
                                    }
                                }

                                if (maxFuel > getCap(Resource.FUEL)) {
                                    casacityChange = createSpaceforresource(Resource.FUEL, maxFuel, infoText);
                                    if (casacityChange.get("cannotBuy") != null) {
                                        return casacityChange;
                                    } else {
                                        totalTime += casacityChange.get("totalTime");
                                        totalFuel += casacityChange.get("totalFuel");
                                        totalSteel += casacityChange.get("totalSteel");
                                        totalXp += casacityChange.get("totalXp");
                                    }
                                }

                                // The level is raised in the shared instance, so later recursive
                                // calls and getCap see the result.
                                uasset.setLevel(uasset.getLevel() + 1);
                            } else {
                                // The blocking level is recorded and the scan is abandoned. The
                                // instances already counted are recounted on the next rescan.
                                upgradeNeeded = true;
                                levelUpgrades.add(uasset.getLevel());
                                break;
                            }
                        }
                        if (upgradeNeeded) {
                            break;
                        } else {
                            count++;
                        }
                    }
                }

                // Each blocking level's requirements are resolved recursively with countAll true.
                // The list is cleared afterwards so the next rescan starts empty.
                for (Integer i : levelUpgrades) {
                    for (AssetStateRequirement requirment : assetState.getUpgradeState().getDependencies(i)) {
                        infoMap = QuestTest.getCostToReachState(requirment.getDependsOnState(), requirment.dependsonLevel, 1, true, infoText);
                        if (infoMap.get("cannotBuy") == null) {
                            totalTime += infoMap.get("totalTime");
                            totalFuel += infoMap.get("totalFuel");
                            totalSteel += infoMap.get("totalSteel");
                            totalXp += infoMap.get("totalXp");
                            if (maxSteel < infoMap.get("maxSteel")) {
                                maxSteel = infoMap.get("maxSteel");
                            }

                            if (maxFuel < infoMap.get("maxFuel")) {
                                maxFuel = infoMap.get("maxFuel");
                            }
                        } else {
                            return infoMap;
                        }
                    }
                }
                levelUpgrades.clear();
            }
        }
        // The success result, with all six keys present.
        infoMap = new HashMap<String, Integer>();
        infoMap.put("totalFuel", totalFuel);
        infoMap.put("totalSteel", totalSteel);
        infoMap.put("maxFuel", maxFuel);
        infoMap.put("maxSteel", maxSteel);
        infoMap.put("totalTime", totalTime);
        infoMap.put("totalXp", totalXp);
        return infoMap;
    }


    /**
     * Raises the resource's storage cap until it reaches maxResource. Every resource other than
     * FUEL uses the steel warehouse. Each round picks the warehouse whose next-level capacity gain
     * is the smallest one that alone closes the shortfall, and falls back to the largest gain.
     * When no upgrade happens, a new warehouse is bought. The summed costs of all steps are
     * returned, and a nested failure is passed up.
     */
    public static HashMap<String, Integer> createSpaceforresource(Resource resource, int maxResource, HashMap<String, String> infoText) {
        int totalFuel = 0;
        int totalSteel = 0;
        int maxSteel = 0;
        int maxFuel = 0;
        int totalTime = 0;
        int totalXp = 0;
        HashMap<String, Integer> infoMap;
        if (getCap(resource) < maxResource) {
            Asset asset = AssetHelper.getAsset("steelwarehouse");
            if (Resource.FUEL.equals(resource)) {
                asset = AssetHelper.getAsset("fuelwarehouse");
            }
            int totalDiff = 0;


            while (maxResource > getCap(resource)) {
                Integer minCapDiff = Integer.MAX_VALUE;
                UserAsset minCapDiffAsset = null;
                List<Integer> capacityDiffs = new ArrayList<Integer>();
                // Only warehouses at the asset's last state are counted, matching the lookup
                // getCap uses.
                List<UserAsset> uAssets = UserAsset.assetStateMap.get(asset.getLastState());
                boolean assetUpgraded = false;
                if (uAssets != null) {
                    int capacityDiff;

                    for (UserAsset uAsset : UserAsset.assetStateMap.get(asset.getLastState())) {

                        // A warehouse already being planned, or one whose next upgrade is blocked,
                        // records a gain of 0. This keeps capacityDiffs aligned index by index
                        // with the warehouse list for the lookup at 389.
                        if (upgradedAssets.contains(uAsset) || !uAsset.getState().getUpgradeState().dependenciesMet(uAsset.getLevel())) {

                            capacityDiffs.add(0);
                        } else {
                            // The gain is next-level capacity minus current capacity. For example,
                            // 12000 at level 3 and 4000 at level 2 give 8000.
                            capacityDiff = uAsset.getState().getIntProperty("capacity", 0, uAsset.getLevel() + 1) - uAsset.getState().getIntProperty("capacity", 0, uAsset.getLevel());
                            capacityDiffs.add(capacityDiff);

                            // With a shortfall of 5000 and gains of 8000 and 20000, the 8000
                            // warehouse is chosen, so the cap is not raised further than needed.
                            if (capacityDiff >= maxResource - getCap(resource) && minCapDiff > capacityDiff) {
                                minCapDiff = capacityDiff;
                                minCapDiffAsset = uAsset;
                            }
                        }
                    }

                    // No single upgrade covers the shortfall, so the warehouse with the largest
                    // gain is taken. Its index is valid because capacityDiffs was filled in list
                    // order. If that warehouse is already being planned, the first one not being
                    // planned is used instead, and the gain is recomputed for it.
                    if (minCapDiffAsset == null) {
                        int max = Collections.max(capacityDiffs);
                        int index = capacityDiffs.indexOf(max);

                        minCapDiffAsset = UserAsset.assetStateMap.get(asset.getLastState()).get(index);

                        if (upgradedAssets.contains(minCapDiffAsset)) {
                            for (UserAsset uAsset : UserAsset.assetStateMap.get(asset.getLastState())) {
                                if (!upgradedAssets.contains(uAsset)) {
                                    minCapDiffAsset = uAsset;
                                    break;
                                }
                            }
                        }

                        minCapDiff = minCapDiffAsset.getState().getIntProperty("capacity", 0, minCapDiffAsset.getLevel() + 1)
                                - minCapDiffAsset.getState().getIntProperty("capacity", 0, minCapDiffAsset.getLevel()) ;

                    }

                    // The chosen warehouse cannot be upgraded now, so one more warehouse is bought
                    // at level 1. On success the costs are merged and the while condition
                    // re-checks the cap. A failure returns only when the warehouse was already
                    // being planned; otherwise control falls through to the upgrade attempt.
                    if (upgradedAssets.contains(minCapDiffAsset) || !minCapDiffAsset.getState().getUpgradeState().dependenciesMet(minCapDiffAsset.getLevel())) {

                        infoText.put("", infoText.get("") + " Cannot upgrade " + minCapDiffAsset.getAsset().id + " to level " + (minCapDiffAsset.getLevel() + 1));
                        infoMap = QuestTest.getCostToReachState(minCapDiffAsset.getState(), 1, 1, false, infoText);
                        if (infoMap.get("cannotBuy") != null && upgradedAssets.contains(minCapDiffAsset)) {
                            return infoMap;
                        } else if (infoMap.get("cannotBuy") == null) {
                            totalFuel += infoMap.get("totalFuel");
                            totalSteel += infoMap.get("totalSteel");
                            totalTime += infoMap.get("totalTime");
                            totalXp += infoMap.get("totalXp");
                            if (maxFuel < infoMap.get("maxFuel")) {
                                maxFuel = infoMap.get("maxFuel");
                            }
                            if (maxSteel < infoMap.get("maxSteel")) {
                                maxSteel = infoMap.get("maxSteel");
                            }
                            continue;
                        }
                    }
                    // Warehouses are planned for upgrade only below level 10. The warehouse is
                    // marked as in progress before the recursive call so nested planning skips it.
                    if (minCapDiffAsset.getLevel() < 10) {
                        upgradedAssets.add(minCapDiffAsset);
                        // quant is 1 plus the number of warehouses already at or above the target
                        // level. For example, a target of level 4 with one other warehouse at
                        // level 4 gives 2, so phase two needs two instances at level 4.
                        int quant = 1;
                        for (UserAsset uAsset : UserAsset.assetStateMap.get(asset.getLastState())) {
                            if (uAsset.getLevel() >= minCapDiffAsset.getLevel() + 1) {
                                quant++;
                            }
                        }
                        infoMap = QuestTest.getCostToReachState(minCapDiffAsset.getState(), minCapDiffAsset.getLevel() + 1, quant, true, infoText);
                        if (infoMap.get("cannotBuy") != null) {
                            return infoMap;
                        } else {
                            totalFuel += infoMap.get("totalFuel");
                            totalSteel += infoMap.get("totalSteel");
                            totalTime += infoMap.get("totalTime");
                            totalXp += infoMap.get("totalXp");
                            if (maxFuel < infoMap.get("maxFuel")) {
                                maxFuel = infoMap.get("maxFuel");
                            }
                            if (maxSteel < infoMap.get("maxSteel")) {
                                maxSteel = infoMap.get("maxSteel");
                            }
                        }
                        // totalDiff records the capacity gained. It is not part of the returned
                        // map.
                        totalDiff += minCapDiff;
                        assetUpgraded = true;
                        upgradedAssets.remove(minCapDiffAsset);
                    }
                }
                // No warehouse was upgraded this round, including when none is owned, so a new one
                // is bought at level 1. The loop then re-checks the cap.
                if (!assetUpgraded) {
                    infoMap = QuestTest.getCostToReachState(asset.getLastState(), 1, 1, false, infoText);
                    if (infoMap.get("cannotBuy") == null) {
                        totalFuel += infoMap.get("totalFuel");
                        totalSteel += infoMap.get("totalSteel");
                        totalTime += infoMap.get("totalTime");
                        totalXp += infoMap.get("totalXp");
                        if (maxFuel < infoMap.get("maxFuel")) {
                            maxFuel = infoMap.get("maxFuel");
                        }
                        if (maxSteel < infoMap.get("maxSteel")) {
                            maxSteel = infoMap.get("maxSteel");
                        }
                        totalDiff += minCapDiff;
                    } else {
                        return infoMap;
                    }
                }
            }
        }
        infoMap = new HashMap<String, Integer>();
        infoMap.put("totalFuel", totalFuel);
        infoMap.put("totalSteel", totalSteel);
        infoMap.put("maxFuel", maxFuel);
        infoMap.put("maxSteel", maxSteel);
        infoMap.put("totalTime", totalTime);
        infoMap.put("totalXp", totalXp);
        return infoMap;
    }

    /**
     * Clears info/questOutput and writes a CSV header, then walks the mission quests in the order
     * AssetHelper returns them. Each AssetStateTask is activated, costed with getCostToReachState
     * against the shared simulated state, and written as one row. The first task that cannot be
     * completed writes its reason and ends the whole run. Mission loot lowers the wait time of
     * only one later task.
     */
    public static void simulateQuest() {
        FileHandle localFileHandle = Gdx.files.local("info/questOutput");
        localFileHandle.writeString("", false);
        String lineString = "Quest task id,Info Text,totalSteel,totalFuel,totalTime,";
        lineString += "maxSteel,maxFuel,maxWaitTime, fuelCap, SteelCap, SupplyCap, questRewardFuel, questRewardSteel, totalXp\n";
        localFileHandle.writeString(lineString, true);
        Integer rewardSteel = 0;
        Integer rewardFuel = 0;
        List<Quest> missions = AssetHelper.getAllMissionQuest();
        for (Quest quest : missions) {

            // A diagnostic print for a single quest id.
            if(quest.id.equals("mission_29")){
                System.out.println("Started  simulating quests  " + quest.id);
            }
            for (QuestTask task : quest.getQuestTasks()) {
                if (task.getActivityTask() instanceof AssetStateTask) {
                    AssetStateTask assetStateTask = (AssetStateTask) task.getActivityTask();
                    AssetState assetState = assetStateTask.getAssetState();
                    assetStateTask.beforeActivate(task.getExtraInfo());
                    assetStateTask.activate(null, 0);
                    if (assetState != null) {
                        //INITIALSING
                        HashMap<String, String> infoText = new HashMap<String, String>();
                        infoText.put("", "");

                        // Existing instances count toward the task's quantity only for COUNT_ALL
                        // tasks.
                        HashMap<String, Integer> map = getCostToReachState(assetState,
                                assetStateTask.getLevel(),
                                task.requiredQuantity,
                                assetStateTask.getType() == AssetStateTask.AssetStateTaskType.COUNT_ALL,
                                infoText);


                        // The reason is written without a trailing newline, and the method
                        // returns, so no later quests are simulated.
                        if (map.get("cannotBuy") != null) {
                            localFileHandle.writeString("Cannot complete quest task" + task.getId() + "because" +
                                    infoText.get(""), true);
                            return;

                        }

                        //generating csv

                        String lineString3 = "";
                        Integer totalSteel = map.get("totalSteel");
                        Integer totalFuel = map.get("totalFuel");
                        Integer totalXp = map.get("totalXp");
                        // These are summed production rates over steel plants or refineries. A
                        // zero rate would divide by zero in the wait-time formula, so the run is
                        // stopped with an exception instead.
                        Integer totalSteelGenerationRate = getGenerationRate(Resource.STEEL);
                        Integer totalFuelGenerationRate = getGenerationRate(Resource.FUEL);
                        if (totalSteelGenerationRate == 0 || totalFuelGenerationRate == 0) {
                            throw new RuntimeException("GOt generation rate 0");
                        }
                        // The wait time is the time needed to produce the net need at the current
                        // rates, taking the larger of the two resources. For example, steel (10000
                        // - 2000) / 400 gives 20, fuel 6000 / 500 gives 12, and the result is
                        // 20.0.
                        Float maxWaitTime = Math.max(((totalSteel - rewardSteel) * 1.0f) / (totalSteelGenerationRate * 1.0f),
                                ((totalFuel - rewardFuel) * 1.0f) / (totalFuelGenerationRate * 1.0f));

                        // For a task id ending in "02", the mission's lootable fuel and steel are
                        // loaded for this row's reward columns. The mission number is the quest id
                        // with "mission_" removed.
                        if(task.getId().endsWith("02")){
                            Mission mission = Mission.findById(Integer.parseInt(quest.id.replace("mission_","")));
                            rewardFuel = mission.getLootableFuel();
                            rewardSteel = mission.getLootableSteel();
                        } else {
                            rewardFuel = 0;
                            rewardSteel = 0;
                        }


                        lineString3 += task.getId() + "," + infoText.get("") + ",";
                        lineString3 += map.get("totalSteel") + "," + map.get("totalFuel") + "," + map.get("totalTime") + ",";
                        lineString3 += map.get("maxSteel") + "," +
                                map.get("maxFuel") + "," +
                                maxWaitTime + "," + getCap(Resource.FUEL) + "," +
                                getCap(Resource.STEEL) + "," + getCap(Resource.SUPPLY) + "," +
                                rewardFuel+  "," + rewardSteel + "," + totalXp;

                        localFileHandle.writeString(lineString3 + "\n", true);

                        // The reset means carried-over loot affects the wait time of only one row.
                        rewardFuel = 0;
                        rewardSteel = 0;
                    }
                }
            }
             // After each quest, its mission's loot is held over and subtracted in the wait time
             // of the next quest's first costed task.
             Mission mission = Mission.findById(Integer.parseInt(quest.id.replace("mission_","")));
             rewardFuel = mission.getLootableFuel();
             rewardSteel = mission.getLootableSteel();

        }
    }

    /**
     * Returns the summed "capacity" of the warehouse instances for the resource. STEEL and FUEL
     * use their own warehouse assets, and any other resource uses "supplies". When no instance
     * list exists, it falls back to the resource's own max limit. Each float property is added and
     * then narrowed to int by the compound assignment.
     */
    private static Integer getCap(Resource resource) {
        Asset asset;
        int totalProductionRate = 0;
        if (resource == Resource.STEEL) {
            asset = AssetHelper.getAsset("steelwarehouse");
        } else if (resource == Resource.FUEL) {
            asset = AssetHelper.getAsset("fuelwarehouse");
        } else {
            asset = AssetHelper.getAsset("supplies");
        }

        List<UserAsset> uAsset = UserAsset.assetStateMap.get(asset.getLastState());
        if (uAsset == null) {
            return resource.getMaxLimit();
        }
        for (UserAsset uasset : uAsset) {
            totalProductionRate += uasset.getStateFloatProperty("capacity", 0);
        }
        return totalProductionRate;
    }

    /**
     * STEEL sums the "productionrate" property over steel plants, and every other resource sums it
     * over refineries, both taken at the asset's last state.
     */
    private static Integer getGenerationRate(Resource resource) {
        Asset asset;
        int totalProductionRate = 0;
        if (resource == Resource.STEEL) {
            asset = AssetHelper.getAsset("steelplant");
        } else {
            asset = AssetHelper.getAsset("refinery");
        }
        List<UserAsset> uAsset = UserAsset.assetStateMap.get(asset.getLastState());
        for (UserAsset uasset : uAsset) {
            totalProductionRate += uasset.getStateFloatProperty("productionrate", 0);
        }
        return totalProductionRate;
    }

    /**
     * Groups asset states into bands by fuel cost and prints, for each threshold, the first states
     * (purchases) and upgrade states whose fuel cost falls above the previous threshold and at or
     * below this one. The map is a HashMap, so the bands print in no fixed order.
     */
    public static void purchasableAssets() {
        int[] array = new int[]{2000, 4000, 12000, 22000, 34000, 62000, 122000, 234000, 462000, 620000, 730000, 950000, 1100000, 1200000, 1400000, 1500000};
        // Starting at -1 places a fuel cost of 0 in the first band.
        int lastcap = -1;
        Map<Integer, Map<String, String>> map = new HashMap<Integer, Map<String, String>>();
        for (int cap : array) {
            if (map.get(cap) == null) {
                map.put(cap, new HashMap<String, String>());
            }
            String purchased = map.get(cap).get("purchase");
            String upgrades = map.get(cap).get("upgrade");
            if (purchased == null) {
                purchased = "";
            }

            if (upgrades == null) {
                upgrades = "";
            }

            QueryBuilder builder = AssetHelper.getDao(AssetStateCost.class).queryBuilder();
            try {
                // This only builds a subquery over cost rows. The in(...) clause below uses it to
                // select the matching asset states in a single query.
                builder.selectColumns("asset_state_id").where()
                        .le("quantity", cap).and().gt("quantity", lastcap)
                        .and().eq("resource_id", "fuel");
                List<AssetState> assetStates = AssetHelper.getAssetStateDao().queryBuilder().where().in("asset_state_id", builder).query();
                for (AssetState state : assetStates) {
                    if (state.isFirstState()) {
                        purchased += state.getAsset().id + ",";
                    } else if (state.isUpgradeState()) {
                        upgrades += state.getAsset().id + ",";
                    }
                }
            }
            catch (SQLException e) {
                // On a query error, the band is still stored with whatever was collected before
                // the failure.
                e.printStackTrace();
            }

            map.get(cap).put("purchase", purchased);
            map.get(cap).put("upgrade", upgrades);
            lastcap = cap;

        }

        for (Integer cap : map.keySet()) {
            Map<String, String> p = map.get(cap);
            System.out.println("For capacity " + cap + " purchases ----" + p.get("purchase"));
            System.out.println("For capacity " + cap + " upgrades ----" + p.get("upgrade"));
        }


    }
}
