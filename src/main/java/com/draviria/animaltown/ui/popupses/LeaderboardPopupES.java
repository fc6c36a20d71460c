/*
 * Supplies the Hybrea 14 text button style from the game skin to the parent's leaderboard-button
 * overload, which does the actual building.
 */
package com.draviria.animaltown.ui.popupses;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.LeaderboardPopup;

public class LeaderboardPopupES extends LeaderboardPopup {

    @Override
    protected void initilizeLeaderboardButtons(Container leaderboardContainer) {
        initilizeLeaderboardButtons(leaderboardContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_14));
    }

}
