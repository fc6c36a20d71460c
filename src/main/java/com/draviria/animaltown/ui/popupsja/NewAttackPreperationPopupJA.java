/*
 * Keeps the parent's construction and supplies fixed sizes: TWO for the progress-bar container,
 * and TWENTY_SIX for both values passed to the sized initializeAll.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.NewAttackPreperationPopup;

import java.util.Map;

public class NewAttackPreperationPopupJA extends NewAttackPreperationPopup {
	
	public NewAttackPreperationPopupJA(String userId, Config.SwitchMode switchMode) {
		super(userId, switchMode);
	}
	@Override
	protected  Container getProgressBarContainer(Map<Asset, Integer> combatAssetMap){
		return getProgressBarContainer(combatAssetMap,UIProperties.TWO.getValue());
	}
	@Override
	protected void initializeAll() {
		initializeAll((int) UIProperties.TWENTY_SIX.getValue(),(int) UIProperties.TWENTY_SIX.getValue());
	}

}
