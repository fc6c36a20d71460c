/*
 * Initializes the shop popup through the parent's one-argument initializeAll, passing TWENTY_FOUR.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.popups.Shop;

public class ShopKO extends Shop{

    @Override
    protected void initializeAll() {
        initializeAll(UIProperties.TWENTY_FOUR.getValue());
    }
}
