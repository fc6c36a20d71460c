/*
 * Reuses the KO unit repair popup unchanged and adds no members or overrides.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.popupsko.UnitRepairPopupKO;

public class UnitRepairPopupJA extends UnitRepairPopupKO {
}
