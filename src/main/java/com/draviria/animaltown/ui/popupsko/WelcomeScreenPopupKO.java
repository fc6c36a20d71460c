/*
 * Builds the welcome popup through the parent's initializer, passing a fixed text-button style and
 * a spacing value. It leaves texture pushing empty.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.WelcomeScreenPopup;

public class WelcomeScreenPopupKO extends WelcomeScreenPopup {
    @Override
    protected void initialize(){
        super.initialize(KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18),UIProperties.FIFTEEN .getValue());
    }
    /**
     * Empty, so this subclass queues no texture assets of its own.
     */
    @Override
    protected void pushRequiredTextureAssets() {

    }
}
