/*
 * Runs the welcome popup's setup with an 18-point button style and a padding of fifteen, and
 * requests no extra textures.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.WelcomeScreenPopup;

public class WelcomeScreenPopupRU extends WelcomeScreenPopup {

    @Override
    protected void initialize() {
        super.initialize(KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18), UIProperties.FIFTEEN.getValue());
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }
    
}
