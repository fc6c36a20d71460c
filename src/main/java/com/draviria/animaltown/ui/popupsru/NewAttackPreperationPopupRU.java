/*
 * Attack preparation popup variant that supplies fixed size values to the parent's overloads: TWO
 * for the progress bar container and TWENTY_SIX twice for initialization.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.NewAttackPreperationPopup;

import java.util.Map;

public class NewAttackPreperationPopupRU extends NewAttackPreperationPopup {

	public NewAttackPreperationPopupRU(String userId, Config.SwitchMode switchMode) {
		super(userId, switchMode);
	}
	
	/**
	 * The combat asset map is handed through unchanged with the extra TWO value.
	 */
	@Override
	protected Container getProgressBarContainer(Map<Asset, Integer> combatAssetMap) {
		return super.getProgressBarContainer(combatAssetMap, UIProperties.TWO.getValue());
	}

	/**
	 * Both values are UIProperties floats cast to int.
	 */
	@Override
	protected void initializeAll() {
		super.initializeAll((int)UIProperties.TWENTY_SIX.getValue(), (int)UIProperties.TWENTY_SIX.getValue());
	}
}
