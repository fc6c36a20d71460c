/*
 * Reuses the KO reward inventory unchanged and adds no members.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.popupsko.RewardInventoryKO;

public class RewardInventoryJA extends RewardInventoryKO {
}
