package com.draviria.animaltown;

import com.draviria.animaltown.util.Utility;

/*
    Use Enumeration for addressing LabelStyle's, as everything is static name, any mistake(while writing) will break the functionality,
    As its case sensitive but wont show any crash log, so better to address those labelStyle in enumeration.
 */
public enum LabelStyleName {
    POPUP_TITLE,
    RESEARCH_DETAIL_POPUP_TITLE,
    RESEARCH_DETAIL_POPUP_SUBTITLE,
    NORMAL_16_WHITE,
    BOLD_18_WHITE,
    BOLD_18_CUSTOM_BROWN,
    BOLD_24_WHITE,
    BOLD_24_CUSTOM_YELLOW,
    BOLD_24_ORANGE_RED,
    BOLD_32_CUSTOM_BROWN,
    BOLD_32_WHITE,
    BOLD_52_WHITE,
    HYBREA_52,
    HYBREA_42,
    HYBREA_32,
    HYBREA_24,
    HYBREA_21,
    HYBREA_18,
    HYBREA_14,
    HYBREA_11,
    GAME_UPDATE_POPUP_FORCED_TITLE,
    GAME_UPDATE_POPUP_OPTIONAL_TITLE,
    GAME_UPDATE_POPUP_FORCED_DESC,
    GAME_UPDATE_POPUP_OPTIONAL_DESC,
    HAPPINESS_POPUP_TITLE,
    HAPPINESS_POPUP_SUB_TITLE,
    NEW_ANIMAL_HELPER_POPUP_TITLE,
    NEW_ANIMAL_HELPER_POPUP_DESC,
    ABANDON_TASK_POPUP_TITLE,
    ABANDON_TASK_POPUP_DESC,
    SPEEDUP_POPUP_TITLE,
    SPEEDUP_POPUP_ACTIVITY_NAME,
    SPEEDUP_POPUP_TIMER,
    SPEEDUP_POPUP_MAIN_BUTTON,
    INSPECTABLE_ASSET_POPUP_TITLE,
    INSPECTABLE_ASSET_POPUP_DESC,
    INSPECTABLE_ASSET_POPUP_IMAGE_TITLE,
    INSPECTABLE_ASSET_POPUP_IMAGE_DESC,
    BONUS_ITEM_NAME,
    BONUS_ITEM_VALUE,
    BONUS_POPUP_DESCRIPTION,
    RATE_APP_POPUP_DESC, NORMAL_24_WHITE;

    /**
     * When set, this constant resolves to the name of another style; no constant here sets it.
     */
    private LabelStyleName backedStyle = null;

    LabelStyleName() {

    }

    LabelStyleName(LabelStyleName backedStyle) {
        this.backedStyle = backedStyle;
    }

    public String getName() {
        // The style key is the lowercased constant name, e.g. BOLD_18_WHITE becomes
        // "bold_18_white", so a renamed constant changes which style is looked up.
        return backedStyle!=null ? backedStyle.getName() : Utility.toLowerCase(name());
    }
}
