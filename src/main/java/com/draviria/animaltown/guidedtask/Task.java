/*
 * Runs one guided tutorial step. activate turns the task's target into scene actors or UI widgets,
 * records each actor's state and gives it a directed pointer. The keys of directedPointerMap are
 * the actors still pending: update and complete drop entries whose state has changed, and update
 * reports the task done once that map is empty. refreshUi and onTouchDown work over the same
 * actors to show or hide pointers and, for forced tasks, to cancel other touch focus. The shared
 * narration container shows the task description, split into pages on "//".
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.BaseClickListener;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GuidedTaskNarrationContainer;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Task {
    public Task(GuidedTask guidedTask, int quantity) {
        this.guidedTask = guidedTask;
        this.quantity = quantity;
    }

    /**
     * Set to true only at the end of activate and never cleared here.
     */
    private boolean isActivated = false;

    /**
     * Its keys are what getAllActors returns, so an actor counts for this task only while it has a
     * pointer here; addPointer adds an entry only when the task is directed.
     */
    protected Map<Actor, GuidedTaskDirectedPointer> directedPointerMap = new HashMap<Actor, GuidedTaskDirectedPointer>();

    /**
     * Holds each targeted actor's state from activation time, which hasStateChanged compares
     * against the current state.
     */
    protected Map<Actor, Object> stateMap = new HashMap<Actor, Object>();

    /**
     * Serves two purposes: the most actors setActiveActorsAndPointer will point at, and the
     * resource amount update must reach for RESOURCE_ACTIVITY.
     */
    protected int quantity;

    protected int currentDescriptionIndex = 0;

    /**
     * Running total of the amounts passed to update for resource tasks.
     */
    protected int actualQuantity = 0;

    /**
     * Collects pointed actors, the candidate actors and second-border actors; it is only added to
     * and removed from in this code.
     */
    private Set<Actor> activeActors = new HashSet<Actor>();

    public GuidedTask guidedTask;

    /**
     * Maps every actor shown for the asset to its distance from the origin, so the nearest ones
     * can be chosen.
     */
    private void setActorsForAsset(Asset asset, boolean shouldTransition) {
        List<MyPlaceableActor> getActors = UserAsset.getActors(asset, shouldTransition);
        HashMap<MyPlaceableActor, Float> actorMap = new HashMap<MyPlaceableActor, Float>();
        for (MyPlaceableActor myPlaceableActor : getActors) {
            actorMap.put(myPlaceableActor, myPlaceableActor.distanceFromOrigin());
        }
        setActiveActorsAndPointer(actorMap);
    }

    /**
     * Same as the single-asset version, but pools the actors of all given assets into one map
     * before choosing.
     */
    private void setActorsForAsset(List<Asset> assset, boolean shouldTransition) {
        HashMap<MyPlaceableActor, Float> actorMap = new HashMap<MyPlaceableActor, Float>();
        for (Asset asset : assset) {
            List<MyPlaceableActor> getActors = UserAsset.getActors(asset, shouldTransition);
            for (MyPlaceableActor myPlaceableActor : getActors) {
                actorMap.put(myPlaceableActor, myPlaceableActor.distanceFromOrigin());
            }
        }
        setActiveActorsAndPointer(actorMap);
    }

    /**
     * Walks the entries in the order Utility.entriesSortedByValues gives by distance, and only the
     * first quantity of them get a state snapshot and a pointer. With quantity 2 and three actors,
     * the third is passed over.
     */
    private void setActiveActorsAndPointer(HashMap<MyPlaceableActor, Float> actorMap) {
        int count = 0;

        for (Map.Entry<MyPlaceableActor, Float> entry : Utility.entriesSortedByValues(actorMap)) {
            if (count < quantity) {
                stateMap.put(entry.getKey(), getCurrentState(entry.getKey()));
                addPointer(entry.getKey());
                count ++ ;
            }
            activeActors.addAll(actorMap.keySet());
        }
    }

    /**
     * Drops the pointer of each actor whose state has moved on, then registers this task with the
     * guided-task group's completed list.
     */
    protected void complete() {
        Set<Actor> actors = getAllActors();
        for (Actor actor : actors) {
            if (hasStateChanged(actor)) {
                remove(actor);
            }
        }
        KiwiGame.uiStage.getGuidedTaskGroup().completedTaskList.add(this);
    }

    /**
     * Only ASSET_ACTIVITY and EXPANSION targets carry a state, read from the actor's user asset;
     * other types give null, and the cast assumes the actor is a MyPlaceableActor.
     */
    private Object getCurrentState(Actor actor) {
        AssetState state = null;
     	switch (guidedTask.getBaseActivityTaskType()) {
     	case ASSET_ACTIVITY:
     	case EXPANSION:
     	    MyPlaceableActor myPlaceableActor = (MyPlaceableActor)actor;
                state = myPlaceableActor.userAsset.getState();
                break;
     	}

     	return state;
    }

    /**
     * The default is "changed", so types not listed count every actor as done. Resource tasks
     * never finish through a state change; they finish through the amount checks in update.
     */
    protected boolean hasStateChanged(Actor actor) {
        boolean hasChanged = true;
        switch (guidedTask.getActivityTaskType()) {
    	case ASSET_ACTIVITY:
        case EXPANSION:
            Object oldState = stateMap.get(actor);
            Object currentState = getCurrentState(actor);
            if (oldState.equals(currentState)) {
                hasChanged = false;
            }
            break;
        case RESOURCE_ACTIVITY:
        	hasChanged = false;
        	break;
        default:
            break;
        }

        return hasChanged;
    }

    /**
     * @return Returns true if all the assets associated with this GuidedTask have completed there states
     */
    public boolean update(int amount) {
        // At most one actor is removed per call. The early return leaves the loop right after the
        // set it iterates has been changed.
        Set<Actor> actors = getAllActors();
        for (Actor actor : actors) {
            if (hasStateChanged(actor)) {
                remove(actor);
                return directedPointerMap.isEmpty();
            }
        }

        // Resource tasks report false until the total reaches quantity. For example, with quantity
        // 5, amounts 2 then 3 give totals 2 (false) and then 5, which passes on.
        if (guidedTask.getActivityTaskType() == ActivityTaskType.RESOURCE_ACTIVITY) {
        	actualQuantity += amount;
        	if (quantity > actualQuantity) {
        		return false;
        	}
        }

        // If no state changed, one pointed actor is still dropped. The break stops iteration over
        // the live key set right after it changes.
        if (!actors.isEmpty()) {
            for (Actor actor : actors) {
                remove(actor);
                break;
            }
        }

        return directedPointerMap.isEmpty();
    }

    /**
     * Returns the live key view of directedPointerMap, so removals are seen through it
     * immediately.
     */
    public Set<Actor> getAllActors() {
        return directedPointerMap.keySet();
    }

    protected GuidedTaskDirectedPointer getFreePointer() {
        return getFreePointer(GuidedTaskGroup.mainGroup, RelativePosition.RIGHT);
    }

    protected void addPointer(Actor actor) {
        if (guidedTask.isDirected) {
            GuidedTaskDirectedPointer pointer = getFreePointer();
            directedPointerMap.put(actor, pointer);
            activeActors.add(actor);
        }
    }

    /**
     * Each call creates a new pointer on the given side, puts it under the group and activates it.
     */
    protected GuidedTaskDirectedPointer getFreePointer(Group group, RelativePosition side) {
        GuidedTaskDirectedPointer pointer = new GuidedTaskDirectedPointer(side);

        if (pointer.getParent() != group) {
            group.addActor(pointer);
        }

        pointer.activate();

        return pointer;
    }

    /**
     * Clears every trace of the actor: state snapshot, pointer entry, the pointer actor itself,
     * and membership in activeActors.
     */
    protected void remove(Actor actor) {
        stateMap.remove(actor);
        GuidedTaskDirectedPointer pointer = directedPointerMap.get(actor);

        if (pointer != null) {
            directedPointerMap.remove(actor);
            pointer.remove();
        }

        activeActors.remove(actor);
    }

    /**
     * Re-attaches each pointer and hides it when a popup on top does not contain its actor.
     * Returns the last actor left visible, or null, in HashMap order.
     */
    public Actor refreshUi () {
        PopUp topMostPopup =  PopupGroup.getInstance().getCurrentPopUp();
        Actor actor = null;
    	Set<Actor> actors = getAllActors();
    	for (Actor inspectActor : actors) {
    		GuidedTaskDirectedPointer pointer = attachPointer(inspectActor);
    		// With no popup open every actor stays eligible.
    		if (topMostPopup != null && !topMostPopup.isAscendantOf(inspectActor)) {
    		    pointer.deactivate();
    		} else {
    		    actor = inspectActor;
    		}
    	}
    	return actor;
    }

    /**
     * Only forced tasks intercept touches. If a topmost popup does not contain a target, the
     * method returns at once so the popup keeps its input.
     */
    public void onTouchDown(Stage stage, int pointer, int button) {
        if (guidedTask.isForced) {
            PopUp topMostPopup =  PopupGroup.getInstance().getCurrentPopUp();
            Set<Actor> actors = getAllActors();
            for (Actor actor : actors) {
                if (topMostPopup != null && !topMostPopup.isAscendantOf(actor)) {
                    return;
                }

                // Keeps the target's own listener when it lives on the touched stage; otherwise
                // all touch focus on that stage is cancelled.
                EventListener ancorLister = getListener(actor);
                if(ancorLister != null && stage.equals(actor.getStage())) {
                    cancelTouchFocus(ancorLister, actor, pointer, button);
                } else {
                    stage.cancelTouchFocus();
                }
            }
        }
    }

    /**
     * With several listeners, picks the first BaseClickListener, or null if there is none. With
     * exactly one, takes it whatever its type; with none, returns null.
     */
    private EventListener getListener(Actor actor) {
        EventListener ancorLister = null;
        Array<EventListener> listeners = actor.getListeners();
        if(listeners.size > 1) {
            for(int j = 0; j < listeners.size; j ++) {
                if(listeners.get(j) instanceof BaseClickListener) {
                    ancorLister = listeners.get(j);
                    break;
                }
            }
        } else if(listeners.size > 0){
            ancorLister = listeners.get(0);
        }
        return ancorLister;

    }

    /**
     * Without extra focus actors, cancels through the stage call that takes the anchor's listener
     * and actor. Otherwise it takes each extra actor's focus off, cancels all focus, then puts
     * those focuses back, so they outlast the blanket cancel.
     */
    private void cancelTouchFocus(EventListener ancorLister,
            Actor actor, int pointer, int button) {
        Array<Actor> attachedActor = getFocusActors(actor);
        if(actor.getStage() != null) {
            if (attachedActor == null) {
                actor.getStage().cancelTouchFocus(ancorLister, actor);
            } else {
                if (attachedActor.size > 0) {
                    for (int i = 0; i < attachedActor.size; i++) {
                        Actor anchorFocusActor = attachedActor.get(i);
                        if (anchorFocusActor != null && anchorFocusActor.getStage() != null) {
                            anchorFocusActor.getStage().removeTouchFocus(
                                    getListener(anchorFocusActor), anchorFocusActor,
                                    anchorFocusActor, pointer, button);
                        }
                    }
                    actor.getStage().cancelTouchFocus();

                    for (int i = 0; i < attachedActor.size; i++) {
                        Actor anchorFocusActor = attachedActor.get(i);
                        if (anchorFocusActor != null && anchorFocusActor.getStage() != null) {
                            anchorFocusActor.getStage().addTouchFocus(
                                    getListener(anchorFocusActor), anchorFocusActor,
                                    anchorFocusActor, pointer, button);
                        }
                    }
                } else {
                    actor.getStage().cancelTouchFocus();
                }

            }
        }
    }

    /**
     * Returns null here, which sends cancelTouchFocus down the single-actor path.
     */
    protected Array<Actor> getFocusActors(Actor actor) {
        return null;
    }

    /**
     * Returns null for undirected tasks. Otherwise, when mayBeVisible is set and the actor is not
     * touchable, the pointer is hidden and focusActorNotVisible is called; if not, the pointer is
     * shown and attached to the actor.
     */
    protected GuidedTaskDirectedPointer attachPointer(Actor actor, boolean mayBeVisible) {
        GuidedTaskDirectedPointer pointer = null;

        if (guidedTask.isDirected) {
             pointer = directedPointerMap.get(actor);
             if (mayBeVisible && !Utility.ActorUtils.isTouchable(actor)) {
                 pointer.deactivate();
                 focusActorNotVisible(actor);
             } else {
                 pointer.activate();
                 pointer.attach(actor);
             }
        }

        return pointer;
    }

    protected GuidedTaskDirectedPointer attachPointer(Actor actor) {
        return attachPointer(actor, true);
    }

    protected void focusActorNotVisible(Actor actor) {
    }

    /**
     * Splits the description on "//" once and caches it, so "Tap the farm//Collect" gives two
     * pages. A null description leaves the list null and is read again on the next call.
     */
    public String[] getDescriptionList() {
	if (descriptionList == null) {
	    if (guidedTask.getDescription() != null) {
	        descriptionList = guidedTask.getDescription().split("//");
	    }
	}

	return descriptionList;
    }

    /**
     * No bounds check here; updateNarrationContainer checks the index before calling.
     */
    protected String getNarrationContainerText(int currentDescriptionIndex) {
	    return getDescriptionList()[currentDescriptionIndex];
    }

    protected int getNarrationContainerIndex() {
        return 0;
    }

    /**
     * A negative index hides the container. Otherwise it is shown and placed, and the page is set
     * only if the index exists. With index 0 and two pages, page 0 is shown and
     * currentDescriptionIndex becomes 1.
     */
    protected GuidedTaskNarrationContainer updateNarrationContainer() {
        int index = getNarrationContainerIndex();
        if (index >= 0) {
            currentDescriptionIndex = index;
            KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.activate();
            KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.setPosition(getNarrationContainerPosition());
            String[] descriptionArr = getDescriptionList();
            if ((descriptionArr != null) && (currentDescriptionIndex < descriptionArr.length)) {
                KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.setNarrationText(getNarrationContainerText(currentDescriptionIndex));
                KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.setNarrator(guidedTask.narratorName);
                currentDescriptionIndex++;
            }
        } else {
            KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.deactivate();
        }
        return KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer;
    }

    protected RelativePosition getNarrationContainerPosition() {
        return RelativePosition.BOTTOM;
    }

    private String[] descriptionList = null;
    /**
     * The group is refreshed before the narration is updated. updateNarrationContainer may still
     * hide the container it just activated.
     */
    private void initializeUi () {
	KiwiGame.uiStage.getGuidedTaskGroup().refreshUi();
	KiwiGame.uiStage.getGuidedTaskGroup().narrationContainer.activate();
	updateNarrationContainer();
    }

    public boolean focus () {
        return true;
    }

    /**
     * Each base type resolves its target differently: asset actors, border assets, a resource
     * doober widget, or a widget id. Missing widgets get no pointer.
     */
    public boolean activate() {
        switch (guidedTask.getBaseActivityTaskType()) {

        case ASSET_ACTIVITY:
            Asset asset = (Asset) guidedTask.getTarget();
            setActorsForAsset(asset, false);
            break;

        case EXPANSION:
            List<Asset> assets = AssetHelper.getBorderAssets();
            setActorsForAsset(assets, true);
            activateSecondBorderActors();
            break;

        case RESOURCE_ACTIVITY:
            DbResource.Resource resource = (DbResource.Resource) guidedTask.getTarget();
            // The doober widget is looked up by WidgetId.DOOBER with the resource name as suffix.
            Actor doober = KiwiGame.uiStage.getWidget(WidgetId.DOOBER.setSuffix(resource.getName()));
            if (doober != null) {
                addPointer(doober);
            }
            break;

        case ASSET_INSPECT:
            setActorsForAsset((Asset) guidedTask.getTarget(), false);
            break;

        case WIDGET_ACTIVITY:
            WidgetId widgetId = (WidgetId) guidedTask.getTarget();
            Actor target = KiwiGame.uiStage.getWidget(widgetId);
            if (target != null) {
                addPointer(target);
            }
            break;

        default:
            break;
        }

        // calculating the grid which is at bottom Positon
        Actor focusActor = null;
        // Picks the pointed actor with the lowest getY; with none, focus receives null.
        Set<Actor> allActors = getAllActors();
        for (Actor actor : allActors) {
            if (focusActor == null) {
                focusActor = actor;
            }

            if (actor.getY() < focusActor.getY()) {
                focusActor = actor;
            }
        }
        GuidedTaskGroup.focus(focusActor);

        initializeUi();

        focus();

        isActivated = true;
        return true;
    }

    protected void activateNextWidget() {
    }

    public boolean isActivated() {
        return isActivated;
    }

    /**
     * Looks one level below each top-level Group on the game stage for children named
     * Config.SECOND_BORDER_NAME. They are tracked in activeActors but given no pointer.
     */
    public void activateSecondBorderActors() {
        Set<Actor> actors = new HashSet<Actor>();

        for (Actor mainGroup : KiwiGame.gameStage.getActors()) {
            if (mainGroup instanceof Group) {
                for (Actor mayBeSecondBorderActor : ((Group) mainGroup).getChildren()) {
                    if (mayBeSecondBorderActor.getName() != null && mayBeSecondBorderActor.getName().equals(Config.SECOND_BORDER_NAME)) {
                        actors.add(mayBeSecondBorderActor);
                    }
                }
            }
        }

        activeActors.addAll(actors);
    }
}
