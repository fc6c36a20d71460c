/*
 * Upgrade popup that keeps the parent's flow and supplies layout values. Stats rows and the start
 * button are built by the parent's longer overloads, with fixed widths and offsets and a white
 * HYBREA 14 button style.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

/**
 * Class to handle user interaction for upgrade popup for any asset.
 * 
 */
public class UpgradePopUpFR extends UpgradePopUp{

	/**
	 * Instantiates a new upgrade pop up.
	 * 
	 * @param upgradableActor
	 *            the upgradable actor
	 */
	public UpgradePopUpFR(UpgradableActor upgradableActor) {
		super(upgradableActor);
	}
	
	protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress){
		// Passes EIGHTY_FIVE, false, a negative FIFTEEN and TWENTY after the caller's values, so
		// every stats row uses that spacing.
		return getStatsRow(bgUiAsset, leftText, currentProgress, nextLevel, maxProgress, UIProperties.EIGHTY_FIVE.getValue(), false, -UIProperties.FIFTEEN.getValue(), UIProperties.TWENTY.getValue());
	}
    
    protected Container getStartButtonContainer(boolean disabled) {
    	return getStartButtonContainer(disabled, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
}
