/*
 * Leaderboard popup variant built on LeaderboardPopupKO, keeping all its behaviour except the
 * button text style, which becomes the 11-size style.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popupsko.LeaderboardPopupKO;

public class LeaderboardPopupRU extends LeaderboardPopupKO {

	/**
	 * Delegates to the two-argument overload, so only the style differs from the inherited button
	 * setup.
	 */
	@Override
	protected void initilizeLeaderboardButtons(Container leaderboardContainer) {
		initilizeLeaderboardButtons(leaderboardContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_11));
	}
}
