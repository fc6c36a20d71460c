/*
 * Japanese alliance HQ menu that reuses the Korean menu without changes.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.popupsko.AllianceHQMenuKO;

public class AllianceHQMenuJA extends AllianceHQMenuKO {

}
