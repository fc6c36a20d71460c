/*
 * French leaderboard popup that reuses the Spanish leaderboard layout unchanged.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.ui.popupses.LeaderboardPopupES;

public class LeaderboardPopupFR extends LeaderboardPopupES{

}
