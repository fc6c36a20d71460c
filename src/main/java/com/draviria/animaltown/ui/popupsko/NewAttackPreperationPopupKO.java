/*
 * Adapts the attack-preparation popup by feeding fixed layout values into the parent's overloads.
 * TWO goes to the progress-bar container builder, and TWENTY_SIX goes to both arguments of
 * initializeAll.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.NewAttackPreperationPopup;

import java.util.Map;

public class NewAttackPreperationPopupKO extends NewAttackPreperationPopup {

	public NewAttackPreperationPopupKO(String userId,
			Config.SwitchMode mode) {
		super(userId, mode);
	}

	@Override
	protected Container getProgressBarContainer(Map<Asset, Integer> combatAssetMap) {
		// Delegates to the parent's two-argument builder, so the bar-building logic itself stays
		// in the parent.
		return getProgressBarContainer(combatAssetMap, UIProperties.TWO.getValue());
	}

	@Override
	protected void initializeAll() {
		initializeAll((int) UIProperties.TWENTY_SIX.getValue(), (int) UIProperties.TWENTY_SIX.getValue());
	}
}
