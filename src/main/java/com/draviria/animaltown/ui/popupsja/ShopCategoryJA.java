/*
 * A shop category that reuses the DE variant's behaviour. It passes the category id, its asset
 * list and the owning Shop through to that variant unchanged.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popupsde.ShopCategoryDE;

import java.util.List;

public class ShopCategoryJA extends ShopCategoryDE {
    public ShopCategoryJA(String categoryId, List<Asset> assets, Shop parentShop) {
        super(categoryId, assets, parentShop);
    }
}
