/*
 * Storage building actor that keeps a resource's maximum limit in step with its capacity and works
 * out how much of that resource an attacker takes when the building is destroyed. Placement and
 * each state transition call updateGlobalStorageLimit. Capacity is read lazily and cached. Loot is
 * computed into enemyResourceLoot ahead of time and paid out on complete damage. Two static flags
 * record whether the steel and fuel depots are full.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.EventLogger;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;
import java.util.Locale;

public class StorageActor extends UpgradableActor {

    public static final String CAPACITY = "capacity";
    public static final String RESOURCENAME = "productionresource";
    /**
     * Shared by every storage instance and changed only through updateStorageStatus.
     */
    private static boolean isFuelDepotFull = false;
    private static boolean isSteelDepotFull = false;
    protected int enemyResourceLoot = 0;
    /**
     * Null means not yet read; getCapacity fills it, and resetProperties or a capacity boost
     * clears it.
     */
    private Integer capacity;
    private String TAG = "STORAGE HOUSE";

    public StorageActor(String name, AssetState nextState, MyTileActor baseTile, boolean isFlipped) {
        super(name, nextState, baseTile, isFlipped);
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        updateGlobalStorageLimit(null, userAsset.getState(), userAsset.getLevel());
        EventLogger.GENERAL.debug(TAG,  userAsset.id + " " + userAsset.getAsset().getProperty(RESOURCENAME) + " current capacity: " + getCapacity());
    }

    /**
     * Skipped for resource-generating subclasses and for assets without a resource property. The
     * previous state's capacity is read at level - 1 because, after an upgrade,
     * UpgradableActor.afterStateTransition has already raised the level before this runs. Example:
     * going from capacity 1000 to 1500 lowers the limit by 1000 and raises it by 1500, a net gain
     * of 500. With no previous state, as from afterPlace, only the increase applies.
     */
    public void updateGlobalStorageLimit(AssetState prevState, AssetState currentState, int level) {
        DbResource.Resource resource = this.getResource();
        if (resource != null && !this.isResourcegenerating()) {
            if (prevState != null)
                resource.decrementMaxLimit(prevState.getIntProperty(CAPACITY, 0, level - 1));
            resource.increaseMaxLimit(currentState.getIntProperty(CAPACITY, 0, level));
            KiwiGame.uiStage.updateResources();
        }
    }

    @Override
    protected void resetProperties() {
        capacity = null;
    }

    protected boolean isResourcegenerating() {
        return false;
    }

    public int getCapacity() {
        if (capacity == null) {
            // 0f is passed as the default, and the cast drops any fraction.
            capacity = (int) UserAssetPropertyName.CAPACITY.get(userAsset, 0f);
        }
        return capacity;
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        super.afterStateTransition(prevState, currentState);
        updateGlobalStorageLimit(prevState, currentState, userAsset.getLevel());
    }

    public int nextLevelCapacity() {
        int nextLevelCapacity = 0;
        AssetState nextState = getNextUpgradedState();
        if (nextState != null) {
            nextLevelCapacity = nextState.getIntProperty(CAPACITY, 0, userAsset.getNextLevel());
        }
        return nextLevelCapacity;
    }

    @Override
    protected void onCompleteDamage() {
        super.onCompleteDamage();
        if (!Config.isAWMode()) {
	        if(this.isBuildingLootable()) {
	            // Reads the cached amount, so computeEnemyResourceLooted must have run earlier
	            // through getEnemyResourceLooted(true). The amount actually taken, as returned by
	            // User.addResourceLooted, drives both the notification and the enemy HUD.
	            int resourcesLooted = this.getEnemyResourceLooted(false);
	            int resourcesActualLooted = User.addResourceLooted(this.getResource(), resourcesLooted, isResourceDeductibleFromEnemy(), this);
	            notifyUserAboutResourceCollected(this, this.getResource(), resourcesActualLooted, 0f);
	            KiwiGame.uiStage.getActiveEnemyModeHud().updateEnemyHudResource(this.getResource(), resourcesActualLooted);
	        }
        }
    }

    protected boolean isResourceDeductibleFromEnemy() {
        return true;
    }

    private boolean isBuildingLootable() {
        return !(this.getResource().equals(DbResource.Resource.SUPPLY));
    }

    public int getEnemyResourceLooted(boolean useServerSync) {
        if(useServerSync) {
            computeEnemyResourceLooted();
        }
        return this.enemyResourceLoot;
    }

    protected void computeEnemyResourceLooted() {
        if (!isBuildingLootable()) {
            enemyResourceLoot = 0;
            return;
        }

        DbResource.Resource resourceToLoot = this.getResource();
        int totalEnemyResource = User.getUserEnemy().getResourceQuantity(resourceToLoot);
        float fractionResources = Float.parseFloat(AssetHelper.getGameParameter("fraction_resources").value);
        // Against a normal enemy, loot scales with this building's share of the enemy maximum and
        // is capped at capacity. Example: fraction 0.2, enemy total 10000, capacity 5000, enemy
        // max 20000 gives 0.5 * 0.2 * 10000 * 5000 / 20000 = 250.
        if (!User.isEnemyFactionUser()) {
            enemyResourceLoot = (int) Math.min(0.5f * fractionResources * totalEnemyResource * this.getCapacity() / resourceToLoot.getEnemyMaxLimit() * 1f, this.getCapacity());
        } else {
            if (resourceToLoot == DbResource.Resource.FUEL)
                enemyResourceLoot = totalEnemyResource / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_FUEL);
            if (resourceToLoot == DbResource.Resource.STEEL)
                enemyResourceLoot = totalEnemyResource / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_STEEL);
            if (resourceToLoot == DbResource.Resource.CRYSTAL) {
                enemyResourceLoot = totalEnemyResource / UserAsset.getMultipleAssetCount(Config.LOOTABLE_ASSETS_CRYSTAL);
            }
        }
    }

    public DbResource.Resource getResource() {
        String resourceString = userAsset.getAsset().getProperty(RESOURCENAME);
        // Locale.ENGLISH keeps the upper-casing independent of the device locale. valueOf throws
        // IllegalArgumentException for an unknown name.
        DbResource.Resource resource = resourceString != null ? DbResource.Resource.valueOf(resourceString.toUpperCase(Locale.ENGLISH)) : null;
        return resource;
    }
    
    @Override
    public boolean isSellable(){
        return false;
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        if (userAsset.getState().isLastState() && areBoostsAvailable()) {
            listWidgitId.add(WidgetId.BOOSTS_BUTTON);
        }
        return listWidgitId;
    }

    /**
     * Only steel and fuel are tracked. Reaching or passing the maximum limit sets the matching
     * flag, and dropping below it clears the flag.
     */
    public static void updateStorageStatus(DbResource.Resource resource, int currentResourcecount) {
        if (currentResourcecount >= resource.getMaxLimit()) {
            if (resource.equals(DbResource.Resource.STEEL))
                isSteelDepotFull = true;
            else if (resource.equals(DbResource.Resource.FUEL))
                isFuelDepotFull = true;
        } else {
            if (isSteelDepotFull && resource.equals(DbResource.Resource.STEEL))
                isSteelDepotFull = false;
            else if (isFuelDepotFull && resource.equals(DbResource.Resource.FUEL))
                isFuelDepotFull = false;
        }
    }

    public static boolean isFuelDepotFull() {
        return isFuelDepotFull;
    }

    public static boolean isSteelDepotFull() {
        return isSteelDepotFull;
    }

    @Override
    public void onPropertyBoost(UserAssetPropertyName p) {
        super.onPropertyBoost(p);
        // Clearing the cache makes the next getCapacity call read the boosted value.
        if (p.equals(UserAssetPropertyName.CAPACITY)) {
            capacity = null;
        }
    }
}
