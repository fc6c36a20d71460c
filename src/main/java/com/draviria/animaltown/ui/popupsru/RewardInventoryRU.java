/*
 * A reward inventory that is identical to RewardInventoryKO and adds no members.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.popupsko.RewardInventoryKO;

public class RewardInventoryRU extends RewardInventoryKO {

}
