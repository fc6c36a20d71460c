/*
 * A unit generator for power-ups that allows only one item in training at a time and offers no LE
 * units. queueForTraining checks the research-adjusted level first, then the single-slot limit.
 * Only then does it charge resources, raise the saved queue count, and start training,
 * notifications and the timer. Finished units are hidden instead of shown.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.utils.Array;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.JamPopup;

public class PowerupGenerator extends UnitGenerator {
	public static final String ASSET_ID = "powerupgenerator";

	public PowerupGenerator(String assetName, AssetState initialState, MyTileActor baseTile, boolean isEditModeActor) {
		super(assetName, initialState, baseTile, isEditModeActor);
	}

	@Override
	public MyPlaceableActor afterTrainingComplete(MyPlaceableActor trainedActor) {
		MyPlaceableActor lastTrainedActor = super.afterTrainingComplete(trainedActor);
		// The trained power-up is hidden once the parent finishes it.
		lastTrainedActor.setVisible(false);
		return lastTrainedActor;
	}

	@Override
	protected Array<Asset> getLEUnits(boolean disableLE) {
		// Always empty, whatever disableLE is.
		return new Array<Asset>();
	}

	@Override
	public boolean queueForTraining(IAfterResourcePurchaseActionListener actor, Asset trainingAsset) {
		boolean result = false;
		// Purchasability is judged at the level after research; failing it opens the market
		// JamPopup and nothing is charged.
		int requiredLevel = ResearchCenter.getUpdatedLevelAfterResearch(trainingAsset);
		if (!trainingAsset.isPurchasable(requiredLevel)) {
			JamPopup.show(trainingAsset, null, 0, JamPopup.JamPopupSource.MARKET, "", "", actor);
		} else if (getActorUnderTraining() != null) {
			PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.LIMIT_ON_POWERUP_TRAINING_TITLE.getText(),
                    UiText.LIMIT_ON_POWERUP_TRAINING_TEXT.getText(), WidgetId.LIMIT_TRAINING_POWERUP_BUTTON));
		} else {
			// Resources are deducted before the queue count is saved and training starts.
			deductUnitGenerationResources(trainingAsset);
			saveQueue(trainingAsset, getQueueCount(trainingAsset) + 1);
			startTraining(trainingAsset);
			startActivityNotification();
			initializeTimer();
			result = true;
		}
		// True only when training was started.
		return result;
	}
}
