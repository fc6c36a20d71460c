/*
 * Rebuilds the global chat box with its own title size values, in a fixed order: empty the table,
 * set background and listener, add title and close button, then the buttons and the layout.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.ChatBox;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class ChatBoxKO extends ChatBox {
    public ChatBoxKO(WidgetId widgetId)
    {
        super(widgetId);
    }

    @Override
    protected void initializeAll() {
        // Emptying the table first means a repeat call rebuilds the box instead of adding a second
        // copy.
        clear();
        setBackground(getBgAsset());
        setListener(this);
        initTitleAndCloseButton(UiText.GLOBAL_CHAT.getText(), titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(),UIProperties.SIXTEEN.getValue(),UIProperties.TWELVE.getValue());
        initilizeButtons();
        initializeLayout();
    }
}
