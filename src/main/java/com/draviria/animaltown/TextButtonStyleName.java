/*
 * Names text button styles. getName gives the key for a style, either the lower-cased constant
 * name or, when a backing style is set, that style's name.
 */
package com.draviria.animaltown;

import com.draviria.animaltown.util.Utility;

public enum TextButtonStyleName {
    ABANDON_TASK_POPUP_BUTTON, SPEEDUP_POPUP_CONFIRM_BUTTON, SPEEDUP_POPUP_CONFIRM_SUB_BUTTON, RATE_APP_POPUP_BUTTON, GAME_UPDATE_FORCED_POPUP_BUTTON, GAME_UPDATE_OPTIONAL_POPUP_BUTTON, FUE_OKAY_BUTTON, XPROMO_BUTTON, SALE_TO_SHOP, HYBREA_52, HYBREA_42, HYBREA_32, HYBREA_24, HYBREA_21, HYBREA_18, HYBREA_14, HYBREA_11;

    TextButtonStyleName() {}

    TextButtonStyleName(TextButtonStyleName backedStyle) {
        this.backedStyle = backedStyle;
    }

    public String getName() {
        // Follows the backing style chain and returns the lower-cased name of the last style in
        // it.
        return backedStyle != null ? backedStyle.getName() : Utility.toLowerCase(name());
    }

    private TextButtonStyleName backedStyle = null;
}
