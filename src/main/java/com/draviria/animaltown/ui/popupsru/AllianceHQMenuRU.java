/*
 * Reuses AllianceHQMenuKO unchanged and adds no members of its own.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.popupsko.AllianceHQMenuKO;

public class AllianceHQMenuRU extends AllianceHQMenuKO {
}
