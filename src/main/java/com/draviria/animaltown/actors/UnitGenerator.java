/*
 * Trains units for a building from a queue. Per-asset counts live in trainingQueue, and their
 * order lives in trainingQueueOrder. Counts are saved as int properties on this building's
 * userAsset, and the order is saved as a user preference string. queueForTraining charges the cost
 * and raises a count. startTraining creates a hidden unit actor whose state transition calls
 * afterStateTransition and then afterTrainingComplete, which lowers the count, reveals the unit
 * and starts the next one. A static list of generators lets the static helpers reattach units,
 * rally flags and timers after loading. Timers, gold speed-up cost and notifications are worked
 * out from the remaining counts and boost charges.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.draviria.acore.actors.TileActor;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.CombatActor;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetProperty;
import com.draviria.animaltown.db.AssetSkin;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.IAssetCost;
import com.draviria.animaltown.db.UserAssetPropertyName;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.notifications.NotificationEventType;
import com.draviria.animaltown.notifications.NotificationTask;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.SpeedUpPopup;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserCharge;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

// This is training center
public class UnitGenerator extends UpgradableActor implements IStateTransitionListener {
    /**
     * Property key on a rally flag's user asset that holds the id of its generator;
     * setRallyFlagActor matches on it.
     */
    public static final String RALLY_FLAG = "rallyflag";
    /**
     * Serves two purposes. It is the property name used to find which assets this building trains,
     * and it is the key on a unit in training that stores this generator's user asset id.
     * startTraining sets that key and afterTrainingComplete clears it.
     */
    public static final String TRAINING_CENTER = "trainingcenter";

    /**
     * Epoch seconds at which the current unit's training starts. startTraining chains it forward
     * from the previous unit's start so that queued units run back to back.
     */
    private long actorUnderTrainActivityStartTime = 0;
    MyPlaceableActor actorUnderTraining;
    /**
     * Set during deductSpeedupCost so that the startTraining call triggered by each forced
     * completion restarts the clock at the current server time instead of chaining.
     */
    private boolean speedUnitGeneration = false;
    DraggableActor rallyPointFlagActor;
    private GenericCharacterMessagePopup confirmSpeedupCostPopup = null;

    private Array<IUnitGeneratorListener> trainingListeners = new Array<IUnitGeneratorListener>();
    /**
     * Count per asset. saveQueue keeps this map and trainingQueueOrder in step: an asset is
     * removed from both once its count reaches zero.
     */
    private ObjectIntMap<Asset> trainingQueue = new ObjectIntMap<Asset>();
    private Array<Asset> trainingQueueOrder = new Array<Asset>();
    /**
     * Lazily built union of getAssets and every limited-edition unit, expired ones included, so
     * queued counts of expired units still load, cost and time.
     */
    private Array<Asset> allTrainableAssets = null;
    /**
     * While true, saveQueue(asset, count) only updates memory and properties and
     * cancelActivityNotification does nothing; disableQueueBatchMode then flushes once.
     */
    private boolean queueBatchMode = false;
    public static final Activity NOTIFICATION_ACTIVITY_TRAIN = new Activity("train");

    /**
     * Seconds. initializeTimer sets both totalTrainingTime and trainingStartTime; act measures
     * progress from trainingStartTime.
     */
    private int totalTrainingTime;
    private int trainingStartTime;
    /**
     * Shared registry of generators, filled by initializeStateTransitions and emptied by
     * disposeOnFinish; every static helper below walks it.
     */
    private static List<UnitGenerator> unitGeneratorActors = new ArrayList<UnitGenerator>();
    Array<Asset> trainableAssets;
    private Random random = new Random();

    public UnitGenerator(String name, AssetState state, MyTileActor baseTile, boolean isFlipped) {
        super(name, state, baseTile, isFlipped);
    }

    /**
     * Built once, on first call. It holds assets whose training-center property points at this
     * building's asset id and whose displayOrder is non-negative, followed by active
     * limited-edition units. The list is re-sorted by displayOrder ascending on every call; for
     * example, orders 3 and 5 compare as -2, so 3 comes first.
     */
    public Array<Asset> getAssets() {
        if(trainableAssets == null) {
            List<AssetProperty> properties = AssetHelper.getAllAssetsWithProperty(TRAINING_CENTER, userAsset.getAsset().id);
            trainableAssets = new Array<Asset>();
            for(AssetProperty prop : properties) {
                if(prop.getAsset().displayOrder >= 0) {
                    trainableAssets.add(prop.getAsset());
                }
            }
            
            // getLEUnits(false) reads trainableAssets, so it has to run after the array is created
            // above.
            for(Asset asset : getLEUnits(false)) {
            	if(!trainableAssets.contains(asset, false)) {
            		trainableAssets.add(asset);
            	}
            }
        }
        trainableAssets.sort(new Comparator<Asset>() {
            @Override
            public int compare(Asset o1, Asset o2) {
                return o1.displayOrder - o2.displayOrder;
            }
        });
        return trainableAssets;
    }
    
    /**
     * With includeExpiredLe true, every limited-edition asset is returned unfiltered. With false,
     * it skips assets that are not LE, are expired, or are already in trainableAssets (identity
     * compare), so trainableAssets must already exist.
     */
    protected Array<Asset> getLEUnits(boolean includeExpiredLe){
    	List<Asset> leAssets = AssetHelper.getLimitedEditionUnits();
    	Array<Asset> leUnits = new Array<>();
    	for(Asset asset : leAssets){
    		if(!includeExpiredLe && (!asset.isLE() || asset.isExpired() || trainableAssets.contains(asset, true))){
    			continue;
    		}
    		leUnits.add(asset);
    	}
    	return leUnits;
    }

    private DraggableActor getRallyPointFlagActor() {
        return null;
    }

    @Override
    public void afterPlace() {
        super.afterPlace();
        // The queue is restored only after placement because it reads this building's userAsset
        // properties.
        loadQueue();
    }

    public int getQueueCount(Asset asset) {
        return trainingQueue.get(asset, 0);
    }

    public Array<Asset> getQueue() {
        return trainingQueueOrder;
    }

    /**
     * Counts come from int properties keyed by asset id. The order comes from the preference
     * "<userAssetId>_q", formatted as "id:count-id:count". Outside base mode the preference is
     * ignored and the order follows the map's key iteration. For example, preference
     * "tank:2-jeep:1" with properties tank=2 and jeep=0 gives order [tank].
     */
    private void loadQueue() {
        Array<Asset> allTrainableAssets = getAllTrainableAssets();
        for(Asset asset : allTrainableAssets) {
            int queueCount = userAsset.getIntProperty(asset.id, 0);
            if(queueCount > 0) {
                trainingQueue.put(asset, queueCount);
            }
        }

        String queue = User.getPreference(userAsset.id +"_q", "");
        if(!Config.isBaseMode()) {
            queue = "";
        }
        // Splitting an empty string yields one empty element with no ':' in it, so nothing is
        // added.
        String[] queueAssets = queue.split("-");
        for(int index = 0; index < queueAssets.length; index++) {
            String queueAsset = queueAssets[index];
            String[] assetDetails = queueAsset.split(":");
            if(assetDetails.length >= 2) {
                Asset asset = AssetHelper.getAsset(assetDetails[0]);
                // Only assets with a non-zero loaded count are ordered, so stale preference
                // entries cannot bring back emptied assets.
                if(trainingQueue.get(asset, 0) != 0) {
                    trainingQueueOrder.add(asset);
                }
            }
        }

        // Any counted asset missing from the preference is appended after the preferred ones.
        ObjectIntMap.Keys<Asset> keys = trainingQueue.keys();
        for(Asset asset : keys.toArray()) {
            if(trainingQueue.get(asset, 0) != 0 && !trainingQueueOrder.contains(asset, true)) {
                trainingQueueOrder.add(asset);
            }
        }
    }

    private Array<Asset> getAllTrainableAssets() {
        if(allTrainableAssets == null) {
            allTrainableAssets = new Array<Asset>();
            allTrainableAssets.addAll(getAssets());
            
            for(Asset asset : getLEUnits(true)) {
            	if(!allTrainableAssets.contains(asset, false)) {
            		allTrainableAssets.add(asset);
            	}
            }
        }
        return allTrainableAssets;
    }

    /**
     * Used when the cancelled unit is not the one in training, so no actor is removed. It lowers
     * the count and refunds the cost difference at the researched level. Each
     * GENERATORCOSTDISCOUNT charge adds (int)(amount × charge / 100) to the refund; for example,
     * 100 with one charge of 10 gives 110. It then sends CANCEL_TRAIN, applies the refund locally
     * and refreshes the notification and timer.
     */
    private void performDequeue(Asset asset, int queueCount) {
        saveQueue(asset, queueCount -1);
        Map<DbResource.Resource, Integer> dequeueCost = asset.getResourcesDifferenceForRefund(ResearchCenter.getUpdatedLevelAfterResearch(asset));
        Array<UserCharge> userCharges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.GENERATORCOSTDISCOUNT);
        for(DbResource.Resource resource : dequeueCost.keySet()){
            int resourceCountFromCharges = 0;
            if(userCharges!=null){
                for(UserCharge userCharge : userCharges){
                    resourceCountFromCharges+=(int)( dequeueCost.get(resource)*(userCharge.getCharge()/100f));
                }
            }
            dequeueCost.put(resource, dequeueCost.get(resource)+resourceCountFromCharges);
        }

        // The SUPPLY entry is overwritten with the negative of the unit's supply property,
        // releasing the supply it held.
        dequeueCost.put(DbResource.Resource.SUPPLY, -asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString())));
        ServerApi.takeAction(ServerAction.CANCEL_TRAIN, this, dequeueCost, true);
        User.updateResourceCount(dequeueCost);
        startActivityNotification();
        initializeTimer();
    }

    /**
     * Returns true only when the unit actually in training was cancelled. With one queued unit of
     * the asset in training, it deletes that hidden actor, refunds at the actor's own level and
     * starts the next queued asset. A count above one, or an asset not in training, only lowers
     * the count through performDequeue. A count of zero does nothing.
     */
    public boolean dequeue(Asset asset) {
        int queueCount = getQueueCount(asset);
        boolean removed = false;
        if(queueCount == 1) {
            if(getActorUnderTraining() == null || !getActorUnderTraining().userAsset.getAsset().equals(asset)) {
                performDequeue(asset, queueCount);
            } else {
                // The refund uses the level of the actor already created rather than the
                // researched level.
                Map<DbResource.Resource, Integer> dequeueCost = asset.getResourcesDifferenceForRefund(getActorUnderTraining().userAsset.getLevel());
                Array<UserCharge> userCharges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.GENERATORCOSTDISCOUNT);
                for(DbResource.Resource resource : dequeueCost.keySet()){
                    int resourceCountFromCharges = 0;
                    if(userCharges!=null){
                        for(UserCharge userCharge : userCharges){
                            resourceCountFromCharges+=(int)( dequeueCost.get(resource)*(userCharge.getCharge()/100f));
                        }
                    }
                    dequeueCost.put(resource, dequeueCost.get(resource)+resourceCountFromCharges);
                }

                dequeueCost.put(DbResource.Resource.SUPPLY, -asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString())));
                User.updateResourceCount(dequeueCost, true, false);
                ServerApi.deleteAsset(getActorUnderTraining().userAsset, null, dequeueCost, BIEvents.DeleteSource.CANCEL_TRAIN);
                // The actor is removed from the stage before the count is saved.
                KiwiGame.gameStage.removeActor(getActorUnderTraining());
                // The count is saved before getNextActorToTrain runs, so an asset that drops to
                // zero has already left the order and is not picked again.
                saveQueue(asset, queueCount - 1);
                actorUnderTraining = null;
                // actorUnderTraining is now null, so a following startTraining begins at the
                // current server time.
                speedUnitGeneration = false;
                cancelActivityNotification();
                Asset nextActorAsset = getNextActorToTrain();
                if(nextActorAsset != null) {
                    startTraining(nextActorAsset);
                }
                initializeTimer();
                removed = true;
            }
        } else if(queueCount > 1) {
            performDequeue(asset, queueCount);
        }
        return removed;
    }

    /**
     * Enabled only around the completion loop in deductSpeedupCost.
     */
    private void enableQueueBatchMode() {
        queueBatchMode = true;
    }

    private void disableQueueBatchMode() {
        queueBatchMode = false;
        saveQueue();
        cancelActivityNotification();
    }

    /**
     * Non-positive counts remove the asset from both structures; positive counts set it and append
     * the asset to the order if it is new. The property is stored clamped at zero, so -1 is saved
     * as 0. A null asset skips all updates but still persists the queue unless batch mode is on.
     */
    protected void saveQueue(Asset asset, int queueCount) {
        if(asset != null) {
            if(queueCount <= 0) {
                trainingQueue.remove(asset, 0);
                trainingQueueOrder.removeValue(asset, true);
            } else {
                trainingQueue.put(asset, queueCount);
                if(!trainingQueueOrder.contains(asset, true)) {
                    trainingQueueOrder.add(asset);
                }
            }
            queueCount = Math.max(0, queueCount);
            userAsset.setIntProperty(asset.id, queueCount);
        }
        if(!queueBatchMode) {
            saveQueue();
        }
    }

    /**
     * Properties are always saved, but the order preference is written only for the player's own
     * user. For example, order [tank, jeep] with counts 2 and 1 is written as "tank:2-jeep:1",
     * which loadQueue parses back.
     */
    private void saveQueue() {
        userAsset.saveProperties();
        if(!User.isEnemyUser()) {
            String queue = "";
            for(int index = 0; index < trainingQueueOrder.size; index++) {
                Asset asset = trainingQueueOrder.get(index);
                queue += asset.id + ":" + getQueueCount(asset);
                if(index < trainingQueueOrder.size - 1) queue += "-";
            }
            User.setPreference(userAsset.id + "_q", queue);
        }
    }

    /**
     * When affordable, it charges the cost, raises the count, starts training only if nothing is
     * training yet, then refreshes the notification and timer. Otherwise it shows the jam popup
     * with the caller's listener and returns false.
     */
    public boolean queueForTraining(IAfterResourcePurchaseActionListener actionListener, Asset asset) {
        boolean queued = false;
        if(isPurchasable(asset, ResearchCenter.getUpdatedLevelAfterResearch(asset))) {
            deductUnitGenerationResources(asset);
            saveQueue(asset, getQueueCount(asset) + 1);
            if(getActorUnderTraining() == null) {
                startTraining(asset);
            }
            startActivityNotification();
            initializeTimer();
            queued = true;
        } else {
            JamPopup.show(asset, null, 0, JamPopup.JamPopupSource.TRAIN, "", "", actionListener);
        }
        return queued;
    }

    /**
     * Each cost is scaled by one plus getCostDiscountedRate(), the same factor
     * deductUnitGenerationResources applies. With a rate of 0.5 and a cost of 100, at least 150 of
     * that resource is required. The first shortfall stops the loop.
     */
    private boolean isPurchasable(Asset asset, int updatedLevelAfterResearch) {
        boolean isPurchasable = true;
        for(IAssetCost assetCost : asset.getCosts(updatedLevelAfterResearch)) {
            if(User.getResourceCount(assetCost.getResource()) < assetCost.getCostAfterAnyDiscount() * (1+getCostDiscountedRate())) {
                isPurchasable = false;
                break;
            }
        }
        return isPurchasable;
    }

    /**
     * Each cost is scaled and then truncated to int; for example, 75 × 1.5 = 112.5 becomes 112.
     * The SUPPLY entry is set to the unit's supply property, the opposite sign of the refund in
     * performDequeue. The result is reported as TRAIN and then applied locally.
     */
    protected void deductUnitGenerationResources(Asset asset) {
        Map<DbResource.Resource, Integer> costs = asset.getResourcesDifferenceForCost(ResearchCenter.getUpdatedLevelAfterResearch(asset));

        for(DbResource.Resource resource : costs.keySet()){
            costs.put(resource, (int)(costs.get(resource)*(1+getCostDiscountedRate())));
        }

        costs.put(DbResource.Resource.SUPPLY, asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString())));
        ServerApi.takeAction(ServerAction.TRAIN, this, costs, true);
        User.updateResourceCount(costs);
    }

    /**
     * Does anything only in base mode. With a unit in training, it loads the total queue time in
     * seconds and the chained start time, picks the progress icon by building asset id, and starts
     * the timer in milliseconds. With nothing training, it zeroes both values and hides the
     * status.
     */
    public void initializeTimer() {
        if(Config.isBaseMode()) {
            if(getActorUnderTraining() != null) {
                totalTrainingTime = getTotalGenerationTime();
                trainingStartTime = (int) getActorUnderTrainActivityStartTime();
                getActivityStatus();
                placeActivityStatus();
                if (userAsset.getAsset().id.equals("factory")) {
                    getActivityStatus().getProgressBar().addTankIcon();
                }else if(userAsset.getAsset().id.equals("airbase")){
                    getActivityStatus().getProgressBar().addAircraftIcon();
                }else {
                    getActivityStatus().getProgressBar().addInfantaryIcon();
                }
                getActivityStatus().setLabelText(UiText.TRAINING.getText());
                
                getActivityStatus().initializeTimer(totalTrainingTime * 1000);
            } else {
                totalTrainingTime = 0;
                trainingStartTime = 0;
                deactivateActivityStatus();
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While a unit trains and the building is not under repair, progress is pushed each frame
        // in milliseconds. For example, a start of 1000 with now at 1030 gives 30000.
        if (Config.isBaseMode() && actorUnderTraining != null && !isUnderRepair()) {
            // The reference is cleared here once the unit reports it is no longer in transition.
            if(!actorUnderTraining.isUnderTransition()) {
                actorUnderTraining = null;
            }
            int currentTimeInSeconds = (int) Utility.getCurrentEpochTimeOnServer();
            int deltaTime = currentTimeInSeconds - trainingStartTime;
            getActivityStatus().updateTimer(deltaTime * 1000);
        }
    }

    @Override
    protected boolean canDrawActivityStatus() {
        // Keeps the status bar drawn in base mode while a unit is training, even when the parent
        // class would not draw it.
        return super.canDrawActivityStatus() || (Config.isBaseMode() && getActorUnderTraining() != null);
    }

    /**
     * If a unit is already training and no speed-up is running, the start is chained: previous
     * start plus that unit's activity time at its level, so start 1000 with 60 s gives 1060.
     * Otherwise it starts now. Each GENERATIONTIMER charge then adds charge/100 of the new asset's
     * activity time to the start; for example, a charge of 20 on 100 s adds 20.
     */
    protected void startTraining(Asset asset) {
        if(asset.isUnit() && asset != null) {
        	if(actorUnderTraining != null && !speedUnitGeneration) {
        		actorUnderTrainActivityStartTime = actorUnderTrainActivityStartTime + 
        				actorUnderTraining.userAsset.getAsset().getFirstState().getLongProperty("activitytime", null, actorUnderTraining.getLevel());
        	}else {
        		actorUnderTrainActivityStartTime = Utility.getCurrentEpochTimeOnServer();
        		speedUnitGeneration = false;
        	}
    		
            long totalUnitProductionTimeReduced = 0;
            long activityTime = asset.getFirstState().getLongProperty("activitytime", null, ResearchCenter.getUpdatedLevelAfterResearch(asset));
            Array<UserCharge> userCharges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.GENERATIONTIMER, true);
            
            if(userCharges != null) {
            	for(UserCharge userCharge : userCharges) {
            		totalUnitProductionTimeReduced = totalUnitProductionTimeReduced + 
            				(long)((float)userCharge.getCharge() / 100f * 1 * activityTime);        		
            	}
            }
            actorUnderTrainActivityStartTime = actorUnderTrainActivityStartTime + totalUnitProductionTimeReduced;
            // The unit is placed on a random tile around the building and listens to its own
            // transition, so its completion calls back afterStateTransition.
            actorUnderTraining = asset.getActor(getAfterTrainingPlacementTile());
            actorUnderTraining.addStateListener(this);
            long currentTime = Utility.getCurrentEpochTimeOnServer();
            // Seconds already elapsed since the computed start, passed on so that the purchase and
            // the server activity count time that has already run; for example, start 1060 with
            // now at 1100 gives 40.
            long activitySpeedUpDuration = currentTime - actorUnderTrainActivityStartTime;
            asset.completePurchase((DraggableActor) actorUnderTraining, activitySpeedUpDuration);
            actorUnderTraining.userAsset.setActivityStartTime(actorUnderTrainActivityStartTime);
            // The transition time is stored in milliseconds, while the start time is kept in
            // seconds.
            actorUnderTraining.setStateTransitionEpochTime(actorUnderTrainActivityStartTime*1000);
            ServerApi.resumeActivity(actorUnderTraining, actorUnderTraining, activitySpeedUpDuration);
            // Tagging the unit with this generator's id lets setUnderTrainingActor reattach it
            // after a reload.
            actorUnderTraining.userAsset.setProperty(TRAINING_CENTER, Long.toString(userAsset.id));
            actorUnderTraining.userAsset.saveProperties();
            // Stays hidden until afterTrainingComplete makes it visible.
            actorUnderTraining.setVisible(false);
            if (rallyPointFlagActor != null) {
                getBasePrimaryTile().move(actorUnderTraining);
            }
        }
    }

    public void addTrainingListener(IUnitGeneratorListener trainingListener) {
        trainingListeners.add(trainingListener);
    }

    public void removeTrainingListener(IUnitGeneratorListener trainingListener) {
        trainingListeners.removeValue(trainingListener, true);
    }

    @Override
    protected void afterResearchLevelUp() {
        super.afterResearchLevelUp();
        MyPlaceableActor actorUnderTraining = getActorUnderTraining();
        if(actorUnderTraining != null) {
            ((UpgradableActor)actorUnderTraining).afterResearchLevelUp();
        }
    }

    /**
     * Offsets the base tile by a random amount along either x or y within the footprint; for
     * example, tilesX 3 gives an offset from 0 to 2. It falls back to the base tile when the
     * neighbour lookup returns null.
     */
    private MyTileActor getAfterTrainingPlacementTile() {
        TileActor basePrimaryTile = getBasePrimaryTile();
        if(random.nextBoolean()) {
            basePrimaryTile = basePrimaryTile.getNextTileActorOnXAxis(random.nextInt(getTilesX()));
        } else {
            basePrimaryTile = basePrimaryTile.getNextTileActorOnYAxis(random.nextInt(getTilesY()));
        }

        if(basePrimaryTile == null) {
            basePrimaryTile = getBasePrimaryTile();
        }
        return (MyTileActor) basePrimaryTile;
    }

    /**
     * Reached through afterStateTransition. If the field was already cleared, it adopts the
     * finished actor. It sends the unit toward a rally flag if one is set, lowers the count,
     * notifies listeners, applies any pending research level, detaches itself, clears the tag,
     * scatters and saves the unit's position and shows it. It then continues the queue and returns
     * the finished actor.
     */
    public MyPlaceableActor afterTrainingComplete(MyPlaceableActor actorUnderTraining) {
        if(this.actorUnderTraining == null) {
            this.actorUnderTraining = actorUnderTraining;
        }
        if (rallyPointFlagActor != null) {
            if(this.actorUnderTraining instanceof ActionActor) {
                ((ActionActor)this.actorUnderTraining).walkToTarget(rallyPointFlagActor.getBasePrimaryTile());
            } else {
                rallyPointFlagActor.getBasePrimaryTile().move(this.actorUnderTraining);
            }
        }

        Asset asset = this.actorUnderTraining.userAsset.getAsset();
        // The count is lowered before the next asset is chosen, so an asset at zero leaves the
        // order and getNextActorToTrain skips it.
        saveQueue(asset, getQueueCount(asset) - 1);
        for (int index = 0; index < trainingListeners.size; index++) {
            trainingListeners.get(index).afterTrainingComplete(asset);
        }

        int updatedLevelAfterResearch = ResearchCenter.getUpdatedLevelAfterResearch(this.actorUnderTraining.userAsset.getAsset());
        // If research raised the asset's level after this unit was created, the level-up is
        // applied now.
        if(updatedLevelAfterResearch != this.actorUnderTraining.getLevel())  {
            ((UpgradableActor)(this.actorUnderTraining)).afterResearchLevelUp();
        }
        this.actorUnderTraining.removeListener(this);
        this.actorUnderTraining.userAsset.setProperty(TRAINING_CENTER, null);
        this.actorUnderTraining.userAsset.saveProperties();
        ((CombatActor)this.actorUnderTraining).distributeActorRandomlyOnTile();
        this.actorUnderTraining.savePosition();
        userAsset.saveProperties();
        this.actorUnderTraining.setVisible(true);

        MyPlaceableActor lastTrainedActor = this.actorUnderTraining;
        // Because this.actorUnderTraining still points at the finished unit, either branch's
        // startTraining call chains the new start from that unit's start time.
        if(trainingQueue.get(asset, 0) <= 0) {
            Asset nextActorAsset = getNextActorToTrain();
            if (nextActorAsset != null) {
                startTraining(nextActorAsset);
            } else {
                // The queue is empty, so state is cleared and listeners receive the finish
                // callback.
                this.actorUnderTraining = null;
                speedUnitGeneration = false;
                cancelActivityNotification();
                for (int index = 0; index < trainingListeners.size; index++) {
                    trainingListeners.get(index).afterCompleteTrainingFinish();
                }
            }
        } else {
            startTraining(this.actorUnderTraining.userAsset.getAsset());
        }
        // Only the idle case resets the timer here.
        if (this.actorUnderTraining == null) {
            initializeTimer();
        }
        return lastTrainedActor;
    }

    /**
     * The head of the order comes first, then any key of the count map; it returns null when both
     * are empty.
     */
    private Asset getNextActorToTrain() {
        return trainingQueueOrder.size > 0 ? trainingQueueOrder.get(0): trainingQueue.size > 0 ? trainingQueue.keys().next() : null;
    }

    /**
     * For a unit carrying the training tag, it finds the registered generator with a matching id,
     * hides the unit, reattaches the listener, restores the start time from the unit's saved
     * activity start and restarts the timer. The generator must already be registered.
     */
    public static void setUnderTrainingActor(MyPlaceableActor actor) {
        if(actor.userAsset.getProperty(TRAINING_CENTER) != null && actor.userAsset.getAsset().isUnit()) {
            for(UnitGenerator generator : unitGeneratorActors) {
                if(generator.userAsset.id == actor.userAsset.getLongProperty(TRAINING_CENTER)) {
                    actor.setVisible(false);
                    actor.addStateListener(generator);
                    generator.actorUnderTraining = actor;
                    generator.actorUnderTrainActivityStartTime = actor.userAsset.getActivityStartTime();
                    generator.initializeTimer();
                }
            }
        }
    }

    /**
     * Restarts every registered generator's timer, showing or hiding the status as each one's
     * state requires.
     */
    public static void checkAndStartUnitGeneratorTimer() {
        for(UnitGenerator generator : unitGeneratorActors) {
            generator.initializeTimer();
        }
    }

    /**
     * act skips progress while under repair, so the timer is rebuilt once the repair leaves the
     * building at full health with a unit training.
     */
    public void completeRepairActivity() {
        super.completeRepairActivity();
        if(isCompleteHealth() && actorUnderTraining != null) {
            initializeTimer();
        }
    }

    /**
     * Each generator re-levels its unit in training and recomputes its timer; an open training
     * menu then redraws its progress bar.
     */
    public static void afterResearchComplete() {
        for(UnitGenerator generator : unitGeneratorActors) {
            generator.afterResearchLevelUp();
            generator.initializeTimer();
        }

        PopUp unitTrainingPopup = PopupGroup.findPopUp(WidgetId.UNIT_TRAINING_POPUP);
        if(unitTrainingPopup != null && unitTrainingPopup instanceof UnitTrainingMenu) {
            ((UnitTrainingMenu) unitTrainingPopup).initializeProgressBar();
        }
    }
    
    /**
     * Links a flag to the registered generator whose id it stores and hides the flag.
     */
    public static void setRallyFlagActor(RallyFlagActor actor) {
        if(actor.userAsset.getProperty(RALLY_FLAG) != null) {
            for(UnitGenerator generator : unitGeneratorActors) {
                if(generator.userAsset.id == actor.userAsset.getLongProperty(RALLY_FLAG)) {
                    generator.rallyPointFlagActor = actor;
                    actor.setVisible(false);
                    actor.setUnitGenerator(generator);
                }
            }
        }
    }

    public MyPlaceableActor getActorUnderTraining() {
        return actorUnderTraining;
    }

    @Override
    public List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgetId = super.getContextMenuButtonList();

        // Training and boost buttons appear only at full health in the last state.
        if (isCompleteHealth() && userAsset.getState().isLastState()) {
            listWidgetId.add(getContextMenuTrainingButtonWidgetId());
            if (areBoostsAvailable()) {
                listWidgetId.add(WidgetId.BOOSTS_BUTTON);
            }
        }
        return listWidgetId;
    }

    @Override
    public boolean isUpgradable() {
        // Upgrading is blocked while any unit is training.
        return super.isUpgradable() && getActorUnderTraining() == null;
    }

    /**
     * The button is chosen by building asset id; any id other than the three listed gets the
     * power-up button.
     */
    public WidgetId getContextMenuTrainingButtonWidgetId() {
        return userAsset.getAsset().id.equals("barracks") ? WidgetId.TRAIN_BARRACK_BUTTON : userAsset.getAsset().id.equals("factory") ? WidgetId.TRAIN_FACTORY_BUTTON
                : userAsset.getAsset().id.equals("airbase") ? WidgetId.TRAIN_AIRFIELD_BUTTON : WidgetId.TRAIN_POWERUP_BUTTON;
    }

    /**
     * Every transition the listener hears is treated as a finished unit.
     */
    @Override
    public void afterStateTransition(AssetState completedState, MyPlaceableActor afterTransitionActor) {
        afterTrainingComplete(afterTransitionActor);
    }

    @Override
    public void initializeStateTransitions() {
        super.initializeStateTransitions();
        // Registers into the static list; addUnitGenerator ignores duplicates.
        addUnitGenerator(this);
    }

    public static void disposeOnFinish() {
        unitGeneratorActors.clear();
    }

    public static void addUnitGenerator(UnitGenerator actor) {
        if(!unitGeneratorActors.contains(actor)) {
            unitGeneratorActors.add(actor);
        }
    }

    /**
     * With too little gold, it shows the jam popup. Above the confirmation threshold, it opens a
     * popup whose confirm button reaches deductSpeedupCost through click. Otherwise it deducts at
     * once.
     */
    public void speedUpUnitGeneration() {
        if (actorUnderTraining != null) {
            if (User.getResourceCount(DbResource.Resource.GOLD) < getTotalSpeedUpcost()) {
                Gdx.app.debug(SpeedUpPopup.class.getName(), "\n Don't have enough resources");
                JamPopup.show(userAsset.getAsset(), DbResource.Resource.GOLD, getTotalSpeedUpcost(), JamPopup.JamPopupSource.SPEED_UP, "", userAsset.getAssetStateActivityName());
            } else {
            	int totalSpeedUpCost = getTotalSpeedUpcost();
            	if(totalSpeedUpCost > AssetHelper.getConfirmThresholdSpeedupCost()) {
            		confirmSpeedupCostPopup = new GenericCharacterMessagePopup(
                            UiText.CONFIRM_GOLD_COST_TITLE.getText(), 
                            UiText.CONFIRM_GOLD_COST_TEXT.getText(), 
                            WidgetId.CONFIRM_SPEEDUP_COST_BUTTON, this, true);
            		PopupGroup.addPopUp(confirmSpeedupCostPopup);
            	} else {
            		deductSpeedupCost();
            	}
            }
        }
    }

    /**
     * Counts all queued units from properties, charges the whole gold cost once, then forces the
     * current unit's transition once per queued unit. Each forced completion runs
     * afterTrainingComplete, which starts the next unit. Saves are deferred by batch mode. For
     * example, with three queued units and a cost of 50, the first pass sends -50 gold and the
     * next two send 0.
     */
    public void deductSpeedupCost() {
    	int totalUnitUnderTrain = 0;
        Map<DbResource.Resource, Integer> speedUpCost = User.getNewResourceDifferenceMap();
        for(Asset asset : getTrainableAssets()) {
            if(userAsset.getProperty(asset.id) != null) {
                totalUnitUnderTrain += userAsset.getIntProperty(asset.id);
            }
        }
        enableQueueBatchMode();
        // Priced before any completion, because each completion shrinks the queue the cost is
        // based on.
        int actualUnitSpeedUpCost = getTotalSpeedUpcost();
        // Reports the remaining seconds, meaning total time minus time elapsed since
        // trainingStartTime.
        ServerApi.sendBIEventforUnitSpeedUp(this, actualUnitSpeedUpCost, totalTrainingTime - (Utility.getCurrentEpochTimeOnServer() - trainingStartTime));
        for(int unitCount = 0; unitCount < totalUnitUnderTrain; unitCount = unitCount + 1) {
            // Complete all the units competely
            speedUnitGeneration = true;
            speedUpCost.put(DbResource.Resource.GOLD, -actualUnitSpeedUpCost);
            ServerApi.takeAction(ServerAction.SPEED_UP, actorUnderTraining, speedUpCost, true);
            User.updateResourceCount(speedUpCost);
            QuestTask.notifyAction(ActivityTaskType.SPEED_UP, actorUnderTraining.userAsset.getAsset(), actorUnderTraining.userAsset.getNextActivity());
            actorUnderTraining.completeStateTransition();
            actualUnitSpeedUpCost = 0;
        }
        disableQueueBatchMode();
    }

    /**
     * Prices each unit separately. For the asset in training, its first unit uses remaining time
     * when its state is "first", and its other units use full activity time. Every other asset
     * costs its full activity-time price multiplied by its count.
     */
    public int getTotalSpeedUpcost() {
        if (actorUnderTraining == null) {
            return 0;
        }
        int totalSpeedCost = 0;
        for(Asset asset : getAllTrainableAssets()) {
            if(userAsset.getProperty(asset.id) != null) {
                int totalassets = userAsset.getIntProperty(asset.id);
                if (totalassets > 0 && actorUnderTraining != null) {
                    int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
                    if(actorUnderTraining.userAsset.getAsset() == asset) {
                        for (int unitIndex = 0; unitIndex < totalassets; unitIndex++) {
                            if(unitIndex == 0 && actorUnderTraining.userAsset.getState().name.equals("first")) {
                                totalSpeedCost += getUnitSpeedCost(actorUnderTraining.userAsset.getStateActivityDuration() - (Utility.getCurrentEpochTimeOnServer() - actorUnderTraining.userAsset.getActivityStartTime()));
                            } else {
                                totalSpeedCost += getUnitSpeedCost(asset.getFirstState().getLongProperty("activitytime", 0L, currentLevel));
                            }
                        }
                    } else {
                        totalSpeedCost += getUnitSpeedCost(asset.getFirstState().getLongProperty("activitytime", 0L, currentLevel)) * totalassets;
                    }
                }
            }
        }
        totalSpeedCost = Math.round(totalSpeedCost);
        return totalSpeedCost;
    }

    /**
     * Total seconds: the duration of the unit in training plus full activity time for every other
     * queued unit. Each GENERATIONTIMER charge then adds charge/100 of that total, and the current
     * duration times getTimeBonusRate is subtracted. For example, 60 s plus two more at 60 s gives
     * 180; a charge of 10 adds 18, for 198.
     */
    public int getTotalGenerationTime() {
        if (actorUnderTraining == null) {
            return 0;
        }
        int totalTime = 0;
        Integer totalassets = 0;

        for(Asset asset : getAllTrainableAssets()) {
            if(userAsset.getProperty(asset.id) != null) {
                totalassets = userAsset.getIntProperty(asset.id);
                if (totalassets > 0 && actorUnderTraining != null) {
                    if(actorUnderTraining.userAsset.getAsset() == asset) {
                        totalTime += actorUnderTraining.userAsset.getStateActivityDuration();
                        // The unit in training was counted by its own duration, so one fewer full
                        // activity time is added for its asset.
                        --totalassets;
                    }
                    int currentLevel = ResearchCenter.getUpdatedLevelAfterResearch(asset);
                        totalTime += asset.getFirstState().getLongProperty("activitytime", 0L, currentLevel) * totalassets;
                }
            }
        }
        
        int totalUnitProductionTimeReduced = 0;
        Array<UserCharge> userCharges = UserCharge.UserChargeSource.BOOSTS.getChargeForTargetAndProperty(userAsset, UserAssetPropertyName.GENERATIONTIMER, true);
        if(userCharges != null) {
        	for(UserCharge userCharge : userCharges) {
        		float time = (float)userCharge.getCharge() / 100f;
        		totalUnitProductionTimeReduced += (int)(totalTime * time);
        	}
        }
        
        int activityTime = (int)(actorUnderTraining.userAsset.getStateActivityDuration() * getTimeBonusRate());
        totalTime = totalTime + totalUnitProductionTimeReduced - activityTime;
        return totalTime;
    }

    private float getTimeBonusRate() {
        return UserCharge.getCharge(userAsset, UserAssetPropertyName.GENERATIONTIMER);
    }

    /**
     * Turns remaining seconds into gold through the shared speed-up price table.
     */
    public int getUnitSpeedCost(Long remaingTimeToComplete) {
        return DbResource.getSpeedUpCost(remaingTimeToComplete);
    }

    /**
     * Calls the SUPPLY update once per registered generator with that generator's queued supply.
     */
    public static void updateSupplyCount() {
        for(UnitGenerator generator : unitGeneratorActors) {
            User.updateResourceCount(DbResource.Resource.SUPPLY, generator.getCurrentSupplyCount());
        }
    }

    /**
     * Sums count × supply for each ordered asset; for example, 2 tanks at 3 plus 1 jeep at 2 gives
     * 8.
     */
    private int getCurrentSupplyCount() {
        int supplySize = 0;
        for(int index = 0; index < trainingQueueOrder.size; index++) {
            Asset asset = trainingQueueOrder.get(index);
            if(trainingQueue.get(asset, 0) > 0) {
                supplySize += trainingQueue.get(asset, 0) * asset.getIntProperty(Utility.toLowerCase(DbResource.Resource.SUPPLY.toString()));
            }
        }
        return supplySize;
    }

    @Override
    public boolean remove() {
        // The rally flag is removed together with its building.
        if(rallyPointFlagActor != null) {
            rallyPointFlagActor.remove();
        }
        return super.remove();
    }

    /**
     * Same random offset as getAfterTrainingPlacementTile, but it uses a new Random each call and
     * has no fallback, so it can return null.
     */
    public static MyTileActor getUnitGeneratorRandomTileActor(MyPlaceableActor baseGenerationActor) {
        MyTileActor targetTile = baseGenerationActor.getBasePrimaryTile();
        Random randomNumber = new Random();
        if(randomNumber.nextBoolean()) {
            targetTile = (MyTileActor) targetTile.getNextTileActorOnXAxis(randomNumber.nextInt(baseGenerationActor.getTilesX()));
        } else {
            targetTile = (MyTileActor) targetTile.getNextTileActorOnYAxis(randomNumber.nextInt(baseGenerationActor.getTilesY()));
        }
        return targetTile;
    }

    /**
     * Falls back in turn: a random footprint tile, then the default centre tile (which also
     * recentres the screen), then any free tile.
     */
    public static MyTileActor findClosestUnitGenerationTileOnScreen(MyPlaceableActor baseGenerationActor) {
        MyTileActor targetBaseTile = getUnitGeneratorRandomTileActor(baseGenerationActor);
        if(targetBaseTile == null) {
            int[] gameCenterCoords = Config.getDefaultGameCenterCoords();
            targetBaseTile = MyTileActor.getTileActorAt(gameCenterCoords[0], gameCenterCoords[1]);
            // Center game in worldview
            KiwiGame.gameStage.centerGameScreen();
        }
        if(targetBaseTile == null) {
            targetBaseTile = MyTileActor.getRandomFreeTile();
        }
        return targetBaseTile;
    }

    public static MyPlaceableActor getAnyUnitGenerator() {
        // Returns the first registered generator, or the command center when none is registered.
        return unitGeneratorActors.size() > 0 ? unitGeneratorActors.get(0) : User.commandCenter;
    }
    public long getActorUnderTrainActivityStartTime() {
        return actorUnderTrainActivityStartTime;
    }

    public void startActivityNotification() {
        // The notification fires after the total generation time, converted to milliseconds.
        NotificationTask.notifyAction(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_TRAIN, getTotalGenerationTime() * 1000, User.getGamePlayNotificationId(userAsset.id));
    }

    public void cancelActivityNotification() {
        // Suppressed in batch mode so the speed-up loop does not cancel once per unit;
        // disableQueueBatchMode cancels once at the end.
        if(!queueBatchMode) {
            NotificationTask.cancel(NotificationEventType.ASSET_ACTIVITY, userAsset.getState(), NOTIFICATION_ACTIVITY_TRAIN, User.getGamePlayNotificationId(userAsset.id));
        }
    }

    public void clearListeners() {
        if(trainingListeners != null) {
            trainingListeners.clear();
        }
    }

    /**
     * The total queued count bounds the loop. Each pass calls act(0) on whichever unit is training
     * at that moment, which can change when a completion starts the next one, and passes with no
     * unit do nothing.
     */
    public void completeTrainingOnStart() {
        int totalUnitCountWhichAreInQueue = 0;
        for(Asset asset : trainingQueue.keys()) {
            totalUnitCountWhichAreInQueue = totalUnitCountWhichAreInQueue + trainingQueue.get(asset, 0);
        }
        for(int index = 0; index < totalUnitCountWhichAreInQueue; index = index + 1) {
            if(actorUnderTraining != null) {
                actorUnderTraining.act(0);
            }
        }
    }

    public static void completePendingTrainingOnStart() {
        for(UnitGenerator unitGenerator : unitGeneratorActors) {
            unitGenerator.completeTrainingOnStart();
            // Boosts are expired after pending training has been processed.
            unitGenerator.expireExistingBoosts();
        }
    }

    public void expireExistingBoosts() {
        userAsset.expireBoosts(false); // This is for applied charge
    }

    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch(widgetId) {
            case CONFIRM_SPEEDUP_COST_BUTTON:
                if(confirmSpeedupCostPopup != null) {
                    confirmSpeedupCostPopup.stash();
                    deductSpeedupCost();
                }
                break;
            case CLOSE_BUTTON:
                if(confirmSpeedupCostPopup != null) {
                    confirmSpeedupCostPopup.stash();
                }
                break;
        }
    }

    public Array<Asset> getTrainableAssets() {
        return getAllTrainableAssets();
    }

    /**
     * afterTrainingComplete fires for each finished unit, and afterCompleteTrainingFinish fires
     * once the queue empties.
     */
    public interface IUnitGeneratorListener {
        void afterTrainingComplete(Asset asset);

        void afterCompleteTrainingFinish();
    }

    public float getCostDiscountedRate()
    {
        // Boost charge used as the scaling rate in isPurchasable and
        // deductUnitGenerationResources.
        return UserCharge.getCharge(userAsset, UserAssetPropertyName.GENERATORCOSTDISCOUNT);
    }

    @Override
    protected void onBoostEnd(AssetSkin skin) {
        super.onBoostEnd(skin);
        // Applied boost charges on this building are expired whenever a boost ends.
        userAsset.expireBoosts(false);
    }
}
