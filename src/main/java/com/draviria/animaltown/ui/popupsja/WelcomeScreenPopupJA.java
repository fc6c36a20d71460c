/*
 * JA variant of the welcome popup that lays out one vertical column. The column holds the logo,
 * three bullet texts and a play button, and is pinned to the right of the popup. The texture-asset
 * hook is overridden to push nothing.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.WelcomeScreenPopup;

public class WelcomeScreenPopupJA extends WelcomeScreenPopup{

    @Override
    protected void initialize(){
        // All content goes into this one column, which is then added to the popup as a single
        // cell.
        VerticalContainer warzoneDetailContainer = new VerticalContainer(this);
        warzoneDetailContainer.addImage(getWarzoneLogo());
        // Only the first bullet gets top padding, separating the bullets from the logo. The second
        // and third bullets stack directly beneath it.
        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_1.getText())).padTop(UIProperties.FIFTEEN.getValue());
        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_2.getText()));
        warzoneDetailContainer.add(bulletContentDetails(UiText.WELCOME_TEXT_3.getText()));
        warzoneDetailContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.PLAY_NOW_BUTTON, UiText.PLAY_NOW.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).size(UIProperties.TWO_HUNDRED_EIGHTY.getValue(), UIProperties.THIRTY.getValue()).padTop(UIProperties.FIFTEEN.getValue());
        // The column has a fixed SIX_HUNDRED width. expand().right() pushes it against the popup's
        // right edge, TEN units in.
        add(warzoneDetailContainer).width(UIProperties.SIX_HUNDRED.getValue()).expand().right().padRight(UIProperties.TEN.getValue());
    }

    /**
     * Empty body, so this variant adds no texture assets of its own through this hook.
     */
    @Override
    protected void pushRequiredTextureAssets(){}
}
