/*
 * Reuses the KO shop unchanged and adds or overrides no members.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.ui.popupsko.ShopKO;

public class ShopJA extends ShopKO {
}
