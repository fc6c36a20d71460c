/*
 * Routes the leaderboard build hook to the overload that takes TWENTY_FOUR.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.LeaderboardPopup;

public class LeaderboardPopupKO extends LeaderboardPopup {
    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.TWENTY_FOUR.getValue());
    }
}
