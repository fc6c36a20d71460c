/*
 * Keeps a static registry of every helper actor and a map from each busy helper to the placeable
 * actor it serves. Both are shared game-wide state that disposeOnFinish clears. A request to act
 * with a helper first reuses the helper already assigned to that actor. Otherwise it takes the
 * free helper nearest the actor's base tile, records the assignment and passes the helper to the
 * actor's doHelperAction. State changes drive the rest: reaching a target forwards to the assigned
 * actor, resuming either re-runs the target's action or frees the helper, and idle resets the walk
 * sprite.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.AssetState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HelperActor extends ActionActor {

    /**
     * Maps each helper to the actor it serves, and any helper missing from this map counts as
     * free. Lookups by actor scan the entries one by one, and two helpers may map to the same
     * actor.
     */
    private static HashMap<HelperActor, MyPlaceableActor> assignedHelpers = new HashMap<HelperActor, MyPlaceableActor>();
    /**
     * Holds each constructed helper until delete removes it or disposeOnFinish clears the set.
     */
    private static Set<HelperActor> allHelpers = new HashSet<HelperActor>();

    public MyPlaceableActor lastTargetActor;
    private boolean flipWhenReached = false;

    public HelperActor(String name, AssetState userState, MyTileActor startTile, boolean startFlipped) {
        // Both sprite slots start with the loading asset.
        super(name, userState, getLoadingAsset(), getLoadingAsset(), startTile, startFlipped);
        allHelpers.add(this);
    }

    @Override
    public void draw (SpriteBatch batch, float parentAlpha) {
        if(Config.isEnemyMode()){
            //helpers actors will be disabled in enemy mode
        }
        else{
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void delete(){
        // Only the registry changes here, which lowers count(); any assignment entry for this
        // helper stays in assignedHelpers.
        allHelpers.remove(this);
        super.delete();
    }

    public static int count(){
        return allHelpers.size();
    }

    @Override
    protected void setState(ActionActorState newState) {
        super.setState(newState);

        // Reacts to currentState as it stands after the superclass has applied newState.
        switch (currentState) {
            case REACHED:
                helperReached(this);
                break;
            case RESUMED:
                // A resumed helper with no target, or whose target no longer stands on a tile,
                // goes idle and loses its assignment. freeHelper sets IDLE again, which only
                // reruns the IDLE branch.
                if(lastTargetActor == null || lastTargetActor.getBasePrimaryTile() == null) {
                    setState(ActionActorState.IDLE);
                    Gdx.app.debug(getClass().toString(), getName() + " is free. There is no actor to act upon");
                    HelperActor.freeHelper(this);
                }
                else {
                    // Otherwise the target actor receives the helper again and decides the next
                    // step.
                    lastTargetActor.doHelperAction(this);
                }
                break;
            case IDLE:
                setWalkDirectionAsset(0);
                break;
        }
    }

    public static void freeHelper(HelperActor assigned) {
        // The mapping and the target are cleared before the IDLE transition, so the helper is
        // already free when that state is applied.
        assignedHelpers.remove(assigned);
        assigned.lastTargetActor = null;
        assigned.setState(ActionActorState.IDLE);
    }

    public static void freeAssignedHelper(MyPlaceableActor actor) {
        // Does nothing when no helper is mapped to the actor.
        HelperActor assigned = HelperActor.getAssignedHelper(actor);
        if(assigned != null) {
            HelperActor.freeHelper(assigned);
        }
    }

    public void startActivity(Activity activity) {
        if(activity != null) {
            // Looks up the sprite named by the activity's helperAction suffix; if there is no such
            // sprite, the helper goes idle instead of busy.
            SpriteAsset activityAsset = getAsset(ActionType.ACTIVITY.setSuffix(activity.helperAction));
            if(activityAsset != null) {
                setState(ActionActorState.BUSY);
                setAsset(activityAsset);
                // Flips whenever isFlipped differs from flipWhenReached, so the activity sprite
                // faces the way flipWhenReached asks.
                if((flipWhenReached && !isFlipped) || (!flipWhenReached && isFlipped))
                    flip();
            }
            else {
                setState(ActionActorState.IDLE);
            }
        }
    }

    @Override
    public boolean isBody() {
        return false;
    }

    public void moveTo(MyPlaceableActor targetActor) {
        // Does nothing when the target's current state has no activity.
        Activity activity = targetActor.userAsset.getState().getActivity();
        if(activity != null) {
            Activity.HelperPosition helperPosition = activity.getHelperPosition();
            moveTo(targetActor, helperPosition);
        }
    }

    public void moveTo(MyPlaceableActor targetActor, Activity.HelperPosition helperPosition) {
        Gdx.app.debug(getClass().toString(), "Helper " + getName() + " is requested to move to " +
                targetActor.getName() + " at pos (" + targetActor.getBasePrimaryTile().isoX + "," +
                targetActor.getBasePrimaryTile().isoY + ")");
        // The log line above needs the target to have a base tile; the destination is the tile
        // getClosestTile picks next to the target.
        MyTileActor tile = (MyTileActor) getClosestTile(targetActor, 1);
        walkToTarget(tile);
        Gdx.app.debug(getClass().toString(), "Helper " + getName() + "is moving towards " +
                targetActor.getName() + " from wherever it was standing.");
    }

    /**
     * Scans the free helpers and keeps the one with the smallest distanceFrom value; a minDistance
     * of -1 means nothing has been measured yet. For example, free helpers at distances 5 and 3
     * yield the one at 3. If the target tile or a helper's tile is null, that helper is returned
     * at once. Returns null when every helper is assigned.
     */
    public static HelperActor getNearestFreeHelper(MyTileActor targetTile) {
        HelperActor nearestFree = null;
        float minDistance = -1;
        for (HelperActor helper : allHelpers) {
            if (!assignedHelpers.containsKey(helper)) {
                if (helper.getBasePrimaryTile() != null && targetTile != null) {
                    float curDistance = targetTile.distanceFrom(helper.getBasePrimaryTile());
                    //the (minDistance < 0) will be true only once and helper will be most likely to have a value and not null
                    if (minDistance < 0 || curDistance < minDistance) {
                        nearestFree = helper;
                        minDistance = curDistance;
                    }
                } else {
                    nearestFree = helper; // return any helper...
                    break;
                }

            }
        }
        return nearestFree;
    }

    /**
     * Unlike the actor overload, this records no assignment and signals nothing when no helper is
     * free.
     */
    public static void actWithNearestFreeHelper(MyTileActor targetTile) {
        HelperActor nearestFreeHelper = getNearestFreeHelper(targetTile);
        if(nearestFreeHelper != null) {
            targetTile.doHelperAction(nearestFreeHelper);
        }
    }

    public static void assignHelper(HelperActor nearestFreeHelper, MyPlaceableActor actor) {
        // Overwrites this helper's earlier assignment, and leaves any other helper already mapped
        // to the same actor in place.
        assignedHelpers.put(nearestFreeHelper, actor);
        nearestFreeHelper.lastTargetActor = actor;
    }

    /**
     * Returns false without acting when the actor lacks a tile, an asset or a state. Returns true
     * both when a helper is newly dispatched and when one was already assigned, and in that case
     * nothing is sent again.
     */
    public static boolean actWithNearestFreeHelper(MyPlaceableActor actor) throws HelperUnavailableException {
        if(actor.getBasePrimaryTile() == null || actor.userAsset == null || actor.userAsset.getState() == null) {
            return false;
        }
        HelperActor nearestFreeHelper = HelperActor.getAssignedHelper(actor);
        if (nearestFreeHelper == null) {
            nearestFreeHelper = getNearestFreeHelper(actor.getBasePrimaryTile());
            if (nearestFreeHelper != null) {
                assignHelper(nearestFreeHelper, actor);
                actor.doHelperAction(nearestFreeHelper);
            }
            else {
                // Reached only when the actor has no helper and every registered helper is
                // assigned.
                throw new HelperUnavailableException();
            }
        }
        return true;
    }
    public static boolean isHelperActorFree(){
        // True when at least one registered helper has no assignment, provided every mapped helper
        // is still registered.
        return (HelperActor.count() != assignedHelpers.size());
    }
    public static class HelperUnavailableException extends Exception {
        @Override
        public String getMessage() {
            // The message includes the current helper-to-actor map through its toString.
            return "No Helpers are free, Current Assignment" + String.valueOf(assignedHelpers);
        }
    }

    /**
     * Instead of walking, moves the helper straight onto the actor's base tile and runs the
     * arrival handling at once, so the actor's helperReached happens in this call. A failed guard
     * returns silently.
     */
    public static void placeNearestFreeHelper(MyPlaceableActor actor) throws HelperUnavailableException {
        if(actor.getBasePrimaryTile() == null || actor.userAsset == null || actor.userAsset.getState() == null) {
            return;
        }
        HelperActor nearestFreeHelper = HelperActor.getAssignedHelper(actor);
        if (nearestFreeHelper == null) {
            nearestFreeHelper = getNearestFreeHelper(actor.getBasePrimaryTile());
        }
        if (nearestFreeHelper != null) {
            assignHelper(nearestFreeHelper, actor);
            nearestFreeHelper.modifyBasePrimaryTile(actor.getBasePrimaryTile());
            nearestFreeHelper.placeAroundBasePrimaryTile();
            nearestFreeHelper.helperReached(nearestFreeHelper);
        } else {
            throw new HelperUnavailableException();
        }
    }

    @Override
    public void helperReached(HelperActor helper) {
        if(assignedHelpers.containsKey(helper)) {
            MyPlaceableActor targetActor = assignedHelpers.get(helper);
            targetActor.helperReached(helper);
        } else {
            helper.asyncSetState(ActionActorState.IDLE);
         }
    }

    /**
     * Compares actors by identity; when several helpers serve one actor, the first in HashMap
     * order is returned.
     */
    public static HelperActor getAssignedHelper(MyPlaceableActor actor) {
        Set<Map.Entry<HelperActor, MyPlaceableActor>> entries = assignedHelpers.entrySet();
        for (Map.Entry<HelperActor, MyPlaceableActor> curEntry : entries) {
            HelperActor helperToBeReturned = curEntry.getKey();
            MyPlaceableActor actorForTheHelper = curEntry.getValue();
            if (actorForTheHelper == actor) {
                return helperToBeReturned;
            }
        }
        return null;
    }

    public static void disposeOnFinish() {
        assignedHelpers.clear();
        allHelpers.clear();
    }

    public static Set<HelperActor> getAllHelpers(){
        // Returns the live set, so changes made by callers alter the registry.
        return allHelpers;
    }

    // Generic accessor; a plain helper actor has no helper object
    public Object getHelper(){
        return null;
    }

    // Generic accessor; a plain helper actor has no user animal helper
    public Object getUserAnimalHelper(){
        return null;
    }

    /**
     * Picks the assigned actor whose activity duration minus elapsed time is smallest; remaining
     * times of 600 and 120 select the 120 one. Returns null when nothing is assigned. Every mapped
     * actor must have a userAsset.
     */
    public static MyPlaceableActor getActorWithLowestUpgradeCost() {
        MyPlaceableActor lowestTimeSpeedInEnemyMode = null;
        long lowestTimeEnemyMode = Long.MAX_VALUE;

        Set<Map.Entry<HelperActor, MyPlaceableActor>> entries = assignedHelpers.entrySet();
        for (Map.Entry<HelperActor, MyPlaceableActor> curEntry : entries) {
            HelperActor helperToBeReturned = curEntry.getKey();
            MyPlaceableActor actorForTheHelper = curEntry.getValue();
            long timeLeft = actorForTheHelper.userAsset.getStateActivityDuration() - actorForTheHelper.getElapsedTime();
            if(timeLeft < lowestTimeEnemyMode){
                lowestTimeEnemyMode = timeLeft;
                lowestTimeSpeedInEnemyMode = actorForTheHelper;
            }
        }
        return lowestTimeSpeedInEnemyMode;
    }

    /**
     * Uses the same test that getNearestFreeHelper applies.
     */
    public boolean isFree(){
        return !assignedHelpers.containsKey(this);
    }
}
