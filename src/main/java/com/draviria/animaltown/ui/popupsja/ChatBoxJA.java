/*
 * Rebuilds the chat box: a background, a title with a blue close button, then the buttons and the
 * layout. This popup is its own listener.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class ChatBoxJA extends ChatBox {
	public ChatBoxJA(WidgetId widgetId) {
		super(widgetId);
	}
	@Override
	protected void initializeAll()
	{
		// Clearing first lets a repeat call rebuild the box instead of stacking a second copy.
		clear();
		setBackground(getBgAsset());
		setListener(this);

		initTitleAndCloseButton(UiText.GLOBAL_CHAT.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.TWENTY_FOUR.getValue(),UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());

		// The buttons are built before initializeLayout runs.
		initilizeButtons();
		initializeLayout();
	}
}
