/*
 * Adapts the upgrade popup by overriding two builders that delegate to longer parent overloads
 * with fixed values. Stats rows get EIGHTY_FIVE, false, a negated FIFTEEN and TWENTY, and the
 * start button uses a white Hybrea 14 text-button style.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

public class UpgradePopUpES extends UpgradePopUp{
    public UpgradePopUpES(UpgradableActor inspectedActor) {
        super(inspectedActor);
    }

    @Override
    protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
        // Forwards all five arguments unchanged and appends the fixed values in this order, so the
        // parent overload's positions must stay matched.
        return getStatsRow(bgUiAsset, leftText, currentProgress, nextLevel, maxProgress, UIProperties.EIGHTY_FIVE.getValue(), false, -UIProperties.FIFTEEN.getValue(),UIProperties.TWENTY.getValue());
    }

    @Override
    protected Container getStartButtonContainer(boolean disabled) {
        return getStartButtonContainer(disabled, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }

}
