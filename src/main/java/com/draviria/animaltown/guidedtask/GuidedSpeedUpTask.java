/*
 * Guides the player to speed up the first placed actor of the target asset: its activity status,
 * then its progress bar, then the speed-up popup and its finish button. activate picks that actor,
 * or when the user has none notifies the quest system of a speed-up and returns false without
 * activating. nextWidgetNotVisible completes the task once the actor's state is null and otherwise
 * steers back to the progress bar or resets.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GuidedTaskNarrationContainer;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.util.Utility;

import java.util.List;

class GuidedSpeedUpTask extends WidgetSequenceTask {
	private MyPlaceableActor placeableActor;

	public GuidedSpeedUpTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);
	}

	@Override
	public boolean activate() {
		boolean success = false;
		Asset asset = (Asset) guidedTask.getTarget();

		//Look for any actor
		List<MyPlaceableActor> actors = UserAsset.getActors(asset, 1, false);
		if(actors.isEmpty()) {
			//Complete the task if no actor is found
			QuestTask.notifyAction(ActivityTaskType.SPEED_UP, asset, asset.getFirstState().getActivity());
		} else {
			placeableActor = actors.get(0);
			success = super.activate();
		}

		return success;
	}

	@Override
	protected Group getPointerGroup() {
		Group group = null;

		switch(this.currentWidgetId) {
		case SPEED_UP_POPUP:
		case SPEED_POPUP_FINISH_BUTTON:
			group = GuidedTaskGroup.popupGroup;
			break;

		default:
			group = super.getPointerGroup();
			break;
		}

		return group;
	}

	@Override
	protected Actor getWidget(WidgetId id) {
		Actor widget = null;

		// Any id not listed here resolves to null.
		switch(id) {
		case SPEED_UP_POPUP:
		case SPEED_POPUP_FINISH_BUTTON:
			widget = super.getWidget(id);
			break;

		case ACTIVITY_STATUS:
			widget = placeableActor;
			break;

		case ACTIVITY_STATUS_PROGRESS_BAR:
			// The progress bar id resolves to the actor itself, and only while its activity status
			// has a visible progress bar container; otherwise it resolves to null.
			if(placeableActor.activityStatus != null && Utility.ActorUtils.isVisible(placeableActor.activityStatus.progressBarContainer)) {
				widget = placeableActor;
			}
		}

		return widget;
	}

	@Override
	protected WidgetId getNextWidgetId() {
		WidgetId id = null;
		switch(this.currentWidgetId) {
		case SPEED_UP_POPUP:
		case SPEED_POPUP_FINISH_BUTTON:
			// Popup and finish button both lead to the finish button, which stays the next step
			// while the popup is open.
			id = WidgetId.SPEED_POPUP_FINISH_BUTTON;
			break;

		case ACTIVITY_STATUS:
			id = WidgetId.ACTIVITY_STATUS_PROGRESS_BAR;
			break;

		case ACTIVITY_STATUS_PROGRESS_BAR:
			id = WidgetId.SPEED_UP_POPUP;
			break;

		default:
			id = super.getNextWidgetId();
		}

		return id;
	}

	@Override
	protected void nextWidgetNotVisible() {
		// A null state on the actor completes the task. Otherwise, while no speed-up popup is
		// shown, the pointer returns to the progress bar if it is visible or the sequence
		// restarts; with the popup shown nothing changes.
		if(placeableActor.userAsset.getState() == null) {
			complete();
		} else {
			Actor widget = KiwiGame.uiStage.getWidget(WidgetId.SPEED_UP_POPUP);
			if(widget == null) {
				widget = getWidget(WidgetId.ACTIVITY_STATUS_PROGRESS_BAR);
				if(Utility.ActorUtils.isVisible(widget)) {
					setCurrentWidget(WidgetId.ACTIVITY_STATUS_PROGRESS_BAR);
				} else {
					reset();
				}
			}
		}
	}

	@Override
	protected WidgetId getFirstWidgetId() {
		return WidgetId.ACTIVITY_STATUS;
	}

	/**
	 * No action when the current widget disappears.
	 */
	@Override
	protected void currentWidgetNotVisible(WidgetId nextWidgetId) {
	}

	@Override
	protected GuidedTaskNarrationContainer updateNarrationContainer() {
		GuidedTaskNarrationContainer container = null;

		switch(currentWidgetId) {
		case ACTIVITY_STATUS_PROGRESS_BAR:
			//Restart the description unless the progress bar is visible
			if(Utility.ActorUtils.isVisible(placeableActor.activityStatus.progressBarContainer)) {
				container = super.updateNarrationContainer();
				break;
			}
			
		// Every other widget starts its narration from the first description.
		default:
			currentDescriptionIndex = 0;
			container = super.updateNarrationContainer();
			break;
		}

		return container;
	}
}
