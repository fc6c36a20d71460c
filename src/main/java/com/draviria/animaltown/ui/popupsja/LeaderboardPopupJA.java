/*
 * Extends LeaderboardPopupKO and only changes the leaderboard buttons to the white Hybrea 14 text
 * button style.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popupsko.LeaderboardPopupKO;

public class LeaderboardPopupJA extends LeaderboardPopupKO {

	@Override
	protected void initilizeLeaderboardButtons(Container leaderboardContainer)
	{
		initilizeLeaderboardButtons(leaderboardContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
	}
}
