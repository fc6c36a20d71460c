/*
 * Enum giving each popup kind a priority number and a flag for whether it may appear while another
 * popup is already visible. Entries built with only a priority get the default flag of true
 * through the one-argument constructor. In PopupGroup the wait queue is sorted by priority number,
 * and lower numbers are served first. The same number is shared by many kinds, so ties are broken
 * by arrival order there.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.acore.ui.IPopupMetaData;

public enum PopUpMetaData implements IPopupMetaData {

    /**
     * Default entry, with priority 1 and overriding allowed.
     */
    DEFAULT_META_DATA(1),
    FADED_POPUP(0, false),
    TOP_FADED_POPUP(0),
    SELL_ITEM_POPUP(6),
    COMPLETE_BUILDING_POPUP(6, false),
    BONUS_POPUP(5, false),
    BONUS_SUMMARY_POPUP(5, false),
    NEWS_POPUP(6, false),
    SETTINGS_POPUP(3, false),
    MORE_GAMES_POPUP(3, false),
    ABOUT_KIWI_POPUP(3, false),
    TERMS_POPUP(3, false),
    SPEED_UP_POPUP(6, false),
    QUEST_TASKS_POPUP(6, false),
    QUEST_INTRO_POPUP(6, false),
    QUEST_OUTRO_POPUP(6, false),
    SKIP_QUEST_TASK_POPUP(2),
    FORCE_SKIP_QUEST_TASK_POPUP(2),
    QUEST_COMPLETE_POPUP(4, false),
    FORCE_COMPLETE_QUEST_POPUP(2),
    HAPPINESS_POPUP(5, false),
    XP_POPUP(5, false),
    INVENTORY_POPUP(3),
    SHOP_POPUP(3),
    GAME_EXIT_POPUP(6),
    GUIDED_TASK_NARRATION_POPUP(7, false),
    NEW_ANIMAL_CITIZEN_POPUP(6, false),
    XPROMO_NEW_GAME_POPUP(1, false),
    XPROMO_THANKS_POPUP(1, false),
    GAME_RELOAD_POPUP(8,true),
	END_ATTACK_POPUP(1,false),
    QUEST_POPUP(1, false);

    private static final int DEFAULT_PRIORITY = 1;
    private static final boolean DEFAULT_CAN_OVERRIDE = true;
    private int priority;
    private boolean canOverride;

    /**
     * Stores the values given by the entry declaration, for example priority 6 and no overriding
     * for COMPLETE_BUILDING_POPUP.
     */
    PopUpMetaData(int _priority, boolean value) {
        priority = _priority;
        canOverride = value;
    }

    /**
     * Keeps the declarations short: TOP_FADED_POPUP(0) becomes priority 0 with canOverride true.
     */
    PopUpMetaData(int _priority) {
        this(_priority, DEFAULT_CAN_OVERRIDE);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean getCanOverride() {
        return canOverride;
    }

}
