/*
 * A shop that behaves exactly like ShopKO; the constructor only calls its no-argument constructor.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.ui.popupsko.ShopKO;

public class ShopRU extends ShopKO {

    public ShopRU() {
        super();
    }
    
}
