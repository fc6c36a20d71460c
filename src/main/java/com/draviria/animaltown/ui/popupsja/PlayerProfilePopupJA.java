/*
 * Builds the player profile popup: a title with a blue close button, the title shown in black with
 * a white shadow, then the profile layout inside a vertical container that fills the popup.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.PlayerProfilePopup;

public class PlayerProfilePopupJA extends PlayerProfilePopup {

	@Override
	protected void InitializeAll() {
		initTitleAndCloseButton(UiText.PLAYER_PROFILE.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.FIFTEEN.getValue(), (int)UIProperties.NINE.getValue(), (int)UIProperties.TWELVE.getValue());
		// The color and shadow are set after initTitleAndCloseButton, because titleLabel is used
		// only once that call returns.
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		// playerProfileContainer must exist before initializeLayout fills it. It is then added so
		// that it expands and fills from the top.
		playerProfileContainer = new VerticalContainer(this);
		initializeLayout(); 
		add(playerProfileContainer).expand().fill().top();
	}
}
