/*
 * Decides, after each land expansion, whether to place an asset on the newly opened tile, and
 * places it. Requested asset states wait in a first-in-first-out queue mirrored by a map keyed on
 * asset state, so each state has at most one pending entry. afterExpansion bumps a persisted
 * expansion counter and places the queue head once enough expansions have passed since the last
 * placement; when the queue is empty it consults a range-based probability model instead. Both
 * counters live in user preferences, while the queue, map and model are static and are emptied by
 * disposeOnFinish.
 */
package com.draviria.animaltown;

import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.DistributedProbabilityModel;
import com.draviria.animaltown.util.MaxRangeProbabilityModel;
import com.draviria.backend.ServerAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ExpansionHandler {

    private static final String LAST_ASSET_EXPANSION_INDEX = "lastAssetExpansionIndex";
    private static final String CURRENT_EXPANSION_INDEX = "expansionCount";
    /**
     * Only the head is ever read, by afterExpansion, so entries are served strictly in the order
     * prioritize added them.
     */
    private static Queue<ExpansionData> expansionAssetPriorityQueue = new LinkedList<ExpansionData>();
    /**
     * Kept in step with the queue: prioritize adds to both, and decrement removes from both, so
     * containsKey doubles as a "queued already" check.
     */
    private static Map<AssetState, ExpansionData> assetStateExpansionDataMap = new HashMap<AssetState, ExpansionData>();
    /**
     * Built lazily in afterExpansion from modelParams[0] and modelParams[1], and nulled by
     * disposeOnFinish so the next expansion rebuilds it.
     */
    private static MaxRangeProbabilityModel maxRangeModel;
    private static int[] modelParams;
    private static DistributedProbabilityModel distributedModel;
    private static List<Asset> expansionAssets;
    public static List<Float> autoGenerationProbability;

    private static class ExpansionData {

        private AssetState assetState;

        /* expansions required since the last placed asset */
        private int expansionIndex;

        /**
         * Remaining count; once it drops to zero or below, the entry leaves the queue and the map.
         */
        private int quantity;

        /**
         * Example: quantity 3 then decrement(5) gives -2, so the queue head is polled and this
         * state's map entry removed.
         */
        private void decrement(int quantity) {
            this.quantity -= quantity;
            if (this.quantity <= 0) {
                expansionAssetPriorityQueue.poll();
                assetStateExpansionDataMap.remove(assetState);
            }
        }
    }

    /**
     * Unknown or already-removed states are ignored.
     */
    public static synchronized void deprioritize(AssetState assetState, int quantity) {
        ExpansionData eData = assetStateExpansionDataMap.get(assetState);
        if (eData != null) {
            eData.decrement(quantity);
        }
    }

    /**
     * A repeated call for a queued state changes nothing: its quantity is not increased and its
     * expansionIndex is kept.
     */
    public static synchronized void prioritize(AssetState assetState, int quantity, int expansionIndex) {
        if (!assetStateExpansionDataMap.containsKey(assetState) && quantity > 0) {
            ExpansionData eData = new ExpansionData();
            eData.assetState = assetState;
            eData.quantity = quantity;
            eData.expansionIndex = expansionIndex;

            expansionAssetPriorityQueue.add(eData);
            assetStateExpansionDataMap.put(assetState, eData);
        }
    }

    /**
     * A missing preference is written back as 0 so later reads find a value; a non-numeric stored
     * value makes parseInt throw NumberFormatException.
     */
    private static int getLastAssetExpansionIndex() {
        String lastAssetExpansionIndex = User.getPreference(LAST_ASSET_EXPANSION_INDEX);
        int lastIndex = 0;
        if (lastAssetExpansionIndex == null) {
            setLastAssetExpansionIndex(0);
        } else {
            lastIndex = Integer.parseInt(lastAssetExpansionIndex);
        }
        return lastIndex;
    }

    private static void setLastAssetExpansionIndex(int lastAssetExpansionIndex) {
        User.setPreference(LAST_ASSET_EXPANSION_INDEX, lastAssetExpansionIndex);
    }

    private static int getCurrentExpansionIndex() {
        String currentExpansionIndex = User.getPreference(CURRENT_EXPANSION_INDEX);
        // Unlike the last-asset index, a missing value is not written back here; the first
        // increment stores it.
        return currentExpansionIndex == null ? 0 : Integer.parseInt(currentExpansionIndex);
    }

    /**
     * Read-modify-write of the stored counter: stored 4 becomes 5 and 5 is returned.
     */
    private static int incrementCurrentExpansionIndex() {
        int currentExpansionIndex = getCurrentExpansionIndex();
        User.setPreference(CURRENT_EXPANSION_INDEX, currentExpansionIndex + 1);
        return currentExpansionIndex + 1;
    }

    public static synchronized boolean afterExpansion(MyTileActor tileActor) {
        boolean success = true;
        // Incremented before the threshold check so this expansion counts; e.g. last asset at 3,
        // counter now 5 and head index 2 gives 5-3=2, which is enough to place.
        int currentExpansionIndex = incrementCurrentExpansionIndex();
        if (maxRangeModel == null || modelParams == null) {
            modelParams = AssetHelper.getExpansionActorModelParams();
            maxRangeModel = new MaxRangeProbabilityModel(modelParams[0], modelParams[1]);
        }
        // The model advances on every expansion and is reset only when something is placed.
        maxRangeModel.increment();
        MyPlaceableActor placedActor = null;
        if (!expansionAssetPriorityQueue.isEmpty()) {
            ExpansionData eData = expansionAssetPriorityQueue.peek();//will not remove from priority queue here
            // Re-reads the preference just written, so this equals currentExpansionIndex.
            int expansionsDoneSinceLastAsset = getCurrentExpansionIndex() - getLastAssetExpansionIndex();
            if (expansionsDoneSinceLastAsset >= eData.expansionIndex) {
                placedActor = eData.assetState.place(tileActor, DraggableActor.class);
            }
        } else if (maxRangeModel.canExecute()) {
            Asset expansionAsset = getNextExpansionAsset();
            if (expansionAsset != null) {
                placedActor = expansionAsset.place(tileActor, DraggableActor.class);
            }
        }
        //if none of the asset should be placed
        if (placedActor != null) {
            // The placed actor is reported to the server first, then its state transitions are set
            // up locally.
            ServerApi.takeAction(ServerAction.ADD, placedActor, null, true);
            placedActor.initializeStateTransitions();
            placedActor.unfocus();
            //task notify
            QuestTask.notifyAction(ActivityTaskType.EXPANSION, placedActor.userAsset.getAsset(),
                    placedActor.userAsset.getState());

            // The gap for the next placement is measured from this expansion.
            setLastAssetExpansionIndex(currentExpansionIndex);
            maxRangeModel.reset();
        } else
            success = false;

        return success;
    }

    private static Asset getNextExpansionAsset() {
        return null;
    }

    /**
     * The two lists are cleared in place rather than nulled, while the model references are nulled
     * so they are rebuilt on next use.
     */
    public static void disposeOnFinish() {
        expansionAssetPriorityQueue.clear();
        assetStateExpansionDataMap.clear();
        if (expansionAssets != null) {
            expansionAssets.clear();
        }
        if (autoGenerationProbability != null) {
            autoGenerationProbability.clear();
        }
        maxRangeModel = null;
        modelParams = null;
        distributedModel = null;

    }
}
