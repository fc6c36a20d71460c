/*
 * Guides the player through training combat units: the training center on the map, its
 * context-menu training button, the unit button in the training popup until enough units are owned
 * or queued, the speed-up button, and finally the close button. It overrides WidgetSequenceTask
 * hooks that, for the current widget id, choose the next id, the actor, the pointer side and
 * layer, and the narration placement, and decide how to react when a widget disappears. activate
 * must run first, since it finds the training center actor and the button id that the hooks read.
 * update counts finished units down and moves the pointer to the close button once all of them
 * arrive.
 */
package com.draviria.animaltown.guidedtask;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.RelativePosition;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.UnitGenerator;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.quests.GuidedTask;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.UserAsset;

public class GuidedUnitTrainingTask extends WidgetSequenceTask {
	private UnitGenerator trainingCenter;
	private WidgetId trainingButtonWidgetId;
	/**
	 * Units still to be finished; starts at quantity and update subtracts each reported count.
	 */
	private int currentQuantity = 0;
	/**
	 * Units still to add through the unit button, shown on its pointer; set in getNextWidgetId.
	 */
	private int pendingTrainingCount = 0;
	/**
	 * Field initialisers run after super(...) returns, so this reads the guidedTask the superclass
	 * holds.
	 */
	private Asset toTrainAsset = (Asset) guidedTask.getTarget();

	public GuidedUnitTrainingTask(GuidedTask guidedTask, int quantity) {
		super(guidedTask, quantity);
		currentQuantity = quantity;
	}

	@Override
	public boolean activate() {
		String trainingCenterAssetId = ((Asset) guidedTask.getTarget()).getProperty("trainingcenter");
		Asset trainingCenterAsset = AssetHelper.getAsset(trainingCenterAssetId);
		// Takes the first user actor in the training center asset's last state as the one to point
		// at.
		trainingCenter = (UnitGenerator) UserAsset.getActors(trainingCenterAsset.getLastState(), 1).get(0);
		// The context-menu button id is known only at runtime, so later hooks compare against it
		// with == before their switch statements instead of using a case label.
		trainingButtonWidgetId = trainingCenter.getContextMenuTrainingButtonWidgetId();
		return super.activate();
	}

	@Override
	protected int getNarrationContainerIndex() {
		switch (currentWidgetId) {
		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			return 0;
		case TRAINING_UNIT_BUTTON:
			return 1;
		case TRAINING_SPEED_UP_BUTTON:
			return 2;
		case CLOSE_BUTTON:
		case TRAIN_BARRACK_BUTTON:
			return -1;
		default:
			return super.getNarrationContainerIndex();
		}
	}

	@Override
	public boolean update(int count) {
		// Trace with quantity 3 and counts of 1: currentQuantity goes 2, 1, 0, and at 0 the
		// pointer moves to the center's close button while the task stays. A count of quantity or
		// more, or one that drives currentQuantity below zero, finishes the task at once.
		if (count < quantity) {
			currentQuantity -= count;
			if (currentQuantity >= 0) {
				if (currentQuantity <= 0) {
					setCurrentWidget(WidgetId.CLOSE_BUTTON.setSuffix(trainingCenter.userAsset.getAsset().id));
				}
				return false;
			}
		}
		return true;
	}

	@Override
	protected Actor getWidget(WidgetId widgetId) {
		switch (widgetId) {
		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			return trainingCenter;
		default:
			return super.getWidget(widgetId);
		}
	}

	@Override
	protected RelativePosition getPointerDirection() {
		if (currentWidgetId == trainingCenter.getContextMenuTrainingButtonWidgetId()) {
			return RelativePosition.TOP;
		}
		switch (currentWidgetId) {
		case CLOSE_BUTTON:
			return RelativePosition.LEFT;
		case TRAINING_UNIT_BUTTON:
		case TRAINING_SPEED_UP_BUTTON:
			return RelativePosition.TOP;
		default:
			return super.getPointerDirection();
		}
	}

	@Override
	protected RelativePosition getNarrationContainerPosition() {
		switch (currentWidgetId) {
		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			return RelativePosition.TOPRIGHT;
		default:
			if (currentWidgetId == trainingButtonWidgetId) {
				return RelativePosition.TOPRIGHT;
			}
			return super.getNarrationContainerPosition();
		}
	}

	@Override
	protected GuidedTaskDirectedPointer attachPointer(Actor actor) {
		GuidedTaskDirectedPointer directedPointer = super.attachPointer(actor);
		// Labels the unit-button pointer with how many more units to add, for example 2.
		if (currentWidgetId == WidgetId.TRAINING_UNIT_BUTTON && pendingTrainingCount > 0)
			directedPointer.setText(pendingTrainingCount);
		return directedPointer;
	}

	@Override
	protected WidgetId getNextWidgetId() {
		WidgetId nextWidgetId;
		if (currentWidgetId == trainingButtonWidgetId) {
			nextWidgetId = WidgetId.TRAINING_UNIT_BUTTON.setSuffix(toTrainAsset.id);
		} else {
			switch (currentWidgetId) {
			case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
				nextWidgetId = trainingButtonWidgetId;
				break;
			case TRAINING_UNIT_BUTTON:
				int currentAssetCount = UserAsset.getAssetCount(toTrainAsset);
				int queuedContainerCount = trainingCenter.getQueueCount(toTrainAsset);

				// one queued unit is left out of the pending count
				if (queuedContainerCount > 0)
					queuedContainerCount--;

				// Example: with quantity 5, 1 owned and 3 queued, the queue counts as 2, so
				// pending is 2 and the pointer stays on the unit button; with 2 owned and 4
				// queued, pending falls to 0 and the pointer moves to speed-up.
				pendingTrainingCount = quantity - currentAssetCount - queuedContainerCount;

				if (pendingTrainingCount <= 0) {
					pendingTrainingCount = 0;
					nextWidgetId = WidgetId.TRAINING_SPEED_UP_BUTTON.setSuffix(trainingCenter.userAsset.getAsset().id);
				} else {
					nextWidgetId = WidgetId.TRAINING_UNIT_BUTTON;
				}
				break;
			case TRAINING_SPEED_UP_BUTTON:
				// Speed-up and close steps name themselves again, refreshed with the center's
				// suffix, so the pointer stays there until currentWidgetNotVisible moves on.
				nextWidgetId = WidgetId.TRAINING_SPEED_UP_BUTTON.setSuffix(trainingCenter.userAsset.getAsset().id);
				break;
			case CLOSE_BUTTON:
				nextWidgetId = WidgetId.CLOSE_BUTTON.setSuffix(trainingCenter.userAsset.getAsset().id);
				break;
			default:
				nextWidgetId = super.getNextWidgetId();
				break;
			}
		}
		return nextWidgetId;
	}

	@Override
	protected Group getPointerGroup() {
		// The context-menu button lives in the HUD layer, and the popup buttons in the popup
		// layer.
		if (currentWidgetId == trainingButtonWidgetId) {
			return GuidedTaskGroup.hudGroup;
		}
		switch (currentWidgetId) {
		case TRAINING_UNIT_BUTTON:
		case TRAINING_SPEED_UP_BUTTON:
		case CLOSE_BUTTON:
			return GuidedTaskGroup.popupGroup;

		default:
			return super.getPointerGroup();
		}
	}

	@Override
	protected void currentWidgetNotVisible(WidgetId currentWidgetId) {
		// The menu or speed-up button vanishing restarts the sequence, and the close button
		// vanishing completes the task.
		if (currentWidgetId == trainingButtonWidgetId) {
			reset();
		}
		switch (currentWidgetId) {
		case TRAINING_SPEED_UP_BUTTON:
			reset();
			break;
		case CLOSE_BUTTON:
			complete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void nextWidgetNotVisible() {
		switch (currentWidgetId) {
		case GUIDED_ASSET_STATE_TASK_GAME_ACTOR:
			Actor trainingPopup = KiwiGame.uiStage.getWidget(WidgetId.UNIT_TRAINING_POPUP);
			// If the training popup is already open, the menu button is skipped and the pointer
			// goes straight to the unit button.
			if (trainingPopup != null && trainingPopup.isVisible()) {
				setCurrentWidget(WidgetId.TRAINING_UNIT_BUTTON);
			}
			break;
		case TRAINING_UNIT_BUTTON:
			// Losing the unit button restarts the sequence; losing the close button completes the
			// task.
			reset();
			break;
		case CLOSE_BUTTON:
			complete();
			break;
		default:
			break;
		}
	}

	@Override
	protected WidgetId getFirstWidgetId() {
		return WidgetId.GUIDED_ASSET_STATE_TASK_GAME_ACTOR;
	}

}
