/*
 * JA variant that takes all behaviour from GameUpdatePopupKO and adds nothing.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.popupsko.GameUpdatePopupKO;

public class GameUpdatePopupJA extends GameUpdatePopupKO {
}
