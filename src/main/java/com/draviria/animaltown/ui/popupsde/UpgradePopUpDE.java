/*
 * Upgrade popup that keeps the parent's short method signatures and forwards them to longer
 * overloads with fixed layout values. Each stats row gets EIGHTY_FIVE, a false flag, a negative
 * FIFTEEN and TWENTY as extra arguments. The start button container uses a white Hybrea 14
 * text-button style.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.actors.UpgradableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.UpgradePopUp;

public class UpgradePopUpDE extends UpgradePopUp {

    public UpgradePopUpDE(UpgradableActor actor) {
        super(actor);
    }

    @Override
    protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress) {
        return getStatsRow(bgUiAsset, leftText, currentProgress, nextLevel, maxProgress, UIProperties.EIGHTY_FIVE.getValue(), false, -UIProperties.FIFTEEN.getValue(), UIProperties.TWENTY.getValue());
    }

    @Override
    protected Container getStartButtonContainer(boolean disableButton) {
        return getStartButtonContainer(disableButton, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }

}
