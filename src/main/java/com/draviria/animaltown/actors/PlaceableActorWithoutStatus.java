/*
 * A placeable actor whose activity status is placed but kept inactive whenever no transition is
 * running. The constructors pass straight to MyPlaceableActor. The public
 * initializeStateTransitions only refreshes canTransition, while startStateTransition also runs
 * the parent setup if no activity status exists yet. showNextActivityCallout re-places the status
 * afterwards, so it is deactivated again.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.db.AssetState;

public class PlaceableActorWithoutStatus extends MyPlaceableActor {

    public PlaceableActorWithoutStatus(String assetName, AssetState state, MyTileActor baseTile, boolean isEditModeActor) {
        super(assetName, state, baseTile, isEditModeActor);
    }

    public PlaceableActorWithoutStatus(String assetName, AssetState initialState, TiledAsset newTiledAsset, TiledAsset oldTiledAsset, MyTileActor baseTile,
                       boolean isEditModeActor) {
        super(assetName, initialState, newTiledAsset, oldTiledAsset, baseTile, isEditModeActor);
    }

    @Override
    public void startStateTransition() {
        // Non-alternate mode, so the parent setup runs before the transition starts, but only
        // while there is no activity status.
        initializeStateTransitions(false);
        super.startStateTransition();
    }

    @Override
    protected void showNextActivityCallout() {
        super.showNextActivityCallout();
        // Re-placing after the callout applies the deactivation rule again.
        placeActivityStatus();
    }

    @Override
    public void initializeStateTransitions() {
        initializeStateTransitions(true);
    }

    /**
     * Both modes refresh canTransition from the user asset; only false with no status yet runs the
     * parent setup. A null userAsset makes the call do nothing.
     */
    protected void initializeStateTransitions(boolean alternateModeOfUpdate) {
        if (userAsset != null) {
            canTransition = userAsset.canTransition();
            if(!alternateModeOfUpdate && this.activityStatus == null){
                super.initializeStateTransitions();
            }
        }
    }

    @Override
    public void placeActivityStatus() {
        super.placeActivityStatus();
        // A placed status is deactivated unless a transition is under way.
        if(activityStatus != null && !isUnderTransition()){
            deactivateActivityStatus();
        }
    }
}
