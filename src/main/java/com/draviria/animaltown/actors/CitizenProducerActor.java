/*
 * Makes a building the source of a citizen once the building's state passes the trigger activity.
 * produceCitizen asks the Citizen record for a walker, places it waving on the building's base
 * tile and starts continuous animations on every actor tied to that citizen, and delete undoes
 * both. The citizen record is looked up lazily from the asset on first use.
 */
package com.draviria.animaltown.actors;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.Citizen;
import com.draviria.animaltown.ui.common.PopUp;

import java.util.HashMap;
import java.util.Set;

public class CitizenProducerActor extends AnimationActor {

    private Citizen citizen;

    public HashMap<PopUp, Long> getPendingNewCitizenPopups() {
        return pendingNewCitizenPopups;
    }

    private HashMap<PopUp, Long> pendingNewCitizenPopups = new HashMap<PopUp, Long>();

    public CitizenProducerActor(String actorName, AssetState userAsset, MyTileActor baseTile, boolean isFlipped) {
        super(actorName, userAsset, baseTile, isFlipped);
    }

    public Citizen getCitizen() {
        if (citizen == null) {
            citizen = Citizen.getCitizen(userAsset.getAsset());
        }
        return citizen;
    }

    @Override
    public void delete() {
        // Only when a citizen was produced: its walker leaves the stage and the animations started
        // in produceCitizen are reset on every associated actor.
        if (producedCitizenActor != null) {
            KiwiGame.gameStage.removeActor(producedCitizenActor);
            Set<MyPlaceableActor> actors = getCitizen().getAllAssociatedActors();
            for (MyPlaceableActor actor : actors) {
                if (actor instanceof AnimationActor)
                    ((AnimationActor) actor).resetAnimations();
            }
        }
        super.delete();
    }

    private CitizenActor producedCitizenActor;

    private void setCitizenWaving() {
        if (producedCitizenActor != null) {
            producedCitizenActor.placeOn(getBasePrimaryTile());
            producedCitizenActor.setState(ActionActor.ActionActorState.WAVING);
        }
    }

    /**
     * Returns false and changes nothing when the citizen record hands back no actor.
     */
    public boolean produceCitizen() {
        boolean isCitizenProduced = false;
        producedCitizenActor = getCitizen().initialize(this, this.getBasePrimaryTile());
        if (producedCitizenActor != null) {
            isCitizenProduced = true;
            setCitizenWaving();
            Set<MyPlaceableActor> actors = getCitizen().getAllAssociatedActors();
            for (MyPlaceableActor actor : actors) {
                if (actor instanceof AnimationActor)
                    ((AnimationActor) actor).initializeContinuousAnimations();
            }
        }
        return isCitizenProduced;
    }

    @Override
    public void initializeStateTransitions() {
        super.initializeStateTransitions();
        AssetState citizenProducerState = userAsset.getAsset().getStateFromActivity(Config.CITIZEN_TRIGGER_ACTIVITY);
        AssetState currentState = userAsset.getState();
        if (currentState.isAfter(citizenProducerState)) {
            produceCitizen();
        }
    }

    @Override
    protected void afterStateTransition(AssetState prevState, AssetState currentState) {
        super.afterStateTransition(prevState, currentState);

        Activity citizenProducerActivity = Activity.findActivity(Config.CITIZEN_TRIGGER_ACTIVITY);

        if (citizenProducerActivity.isNextActivity(prevState)) {
            if (getCitizen().isUnlocked() == false) {
            }
        } else {
            // When the state just left leads into the waving activity, the existing walker is
            // placed back on the base tile to wave; nothing happens if no citizen was produced.
            Activity citizenWavingActivity = Activity.findActivity(Config.CITIZEN_WAVING_ACTIVITY);
            if (citizenWavingActivity.isNextActivity(prevState)) {
                setCitizenWaving();
            }
        }
    }
}
