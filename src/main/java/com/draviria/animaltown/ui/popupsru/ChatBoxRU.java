/*
 * Global chat box variant that rebuilds its title bar with a blue close button and adds a blue
 * short send button with its own padding. Initialization clears the box first and then builds
 * title, buttons and layout in that order.
 */
package com.draviria.animaltown.ui.popupsru;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class ChatBoxRU extends ChatBox{

	public ChatBoxRU(WidgetId widgetId) {
		super(widgetId);
	}
	
	@Override
	protected void initializeAll() {
		// Clearing first removes any earlier children, so calling this again rebuilds the box
		// instead of stacking a second copy.
		this.clear();
		this.setBackground(getBgAsset());
		// The chat box registers itself as its own click listener; the close button in the title
		// also reports to it.
		this.setListener(this);
		initTitleAndCloseButton(UiText.GLOBAL_CHAT.getText(), titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
		// Buttons are initialized before the layout is built.
		initilizeButtons();
		initializeLayout();
	}

	@Override
	protected void addSendbutton(Container chatButtonContainer) {	
		// The send button gets a left padding of FIFTEEN and a bottom padding of FOUR inside the
		// chat button container.
		Cell<CustomDisablingTextButton> sendButtonCell = chatButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.SEND_MESSAGE_BUTTON, UiText.SEND.getText(),KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padLeft(UIProperties.FIFTEEN.getValue()).padBottom(UIProperties.FOUR.getValue());
		// The label cell inside the button gets its own bottom padding of FOUR, which raises the
		// text within the button.
		sendButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
	}
}
