/*
 * French variant of the power-up popup that only changes the message shown when there are no
 * power-ups.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.popups.PowerUpPopUp;
import com.draviria.animaltown.user.UserAsset;

import java.util.Map;

public class PowerUpPopUpFR extends PowerUpPopUp {

    public PowerUpPopUpFR(Map<Asset, Array<UserAsset>> powerUpUsersAssets) {
        super(powerUpUsersAssets);
    }

    @Override
    protected void addNoPowerupsMessage(Container powerUpsContainer) {
        Label noPowerUpLabel = new CustomLabel(UiText.NO_POWERUPS.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_42));
        // White is written into the label style's fontColor, not applied with setColor as the
        // mission tiles do.
        noPowerUpLabel.getStyle().fontColor = Color.WHITE;
        // expand gives the single label the container's free space, and the cell's default
        // alignment centres it there.
        powerUpsContainer.add(noPowerUpLabel).expand();
    }
}
