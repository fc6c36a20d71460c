/*
 * A resource-to-gold exchange popup that changes only the buy button's measurements. Both
 * constructors pass straight to the parent. The no-argument getBuyButton feeds fixed values to the
 * three-argument overload, which adds FOURTEEN as the fourth value for the parent's four-argument
 * version.
 */
package com.draviria.animaltown.ui.popupsja;

import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.ResourceToGoldPopUp;

import java.util.Map;

public class ResourceToGoldPopUpJA extends ResourceToGoldPopUp {

    public ResourceToGoldPopUpJA(Map<DbResource.Resource, Integer> resorceExchangeMap, JamPopup.JamPopupSource resourceToGoldPopUp) {
        super(resorceExchangeMap, resourceToGoldPopUp);
    }

    public ResourceToGoldPopUpJA(Map<DbResource.Resource, Integer> resorceExchangeMap, IAfterResourcePurchaseActionListener resourcePurchaseActiveActor, JamPopup.JamPopupSource resourceToGoldPopUp){
        super(resorceExchangeMap, resourcePurchaseActiveActor, resourceToGoldPopUp);
    }

    @Override
    protected Container getBuyButton(float buyBtnWidth, float buyBtnPad, float xPad){
        // The extra FOURTEEN is appended to whatever width, pad and x offset the caller gave.
        return getBuyButton(buyBtnWidth, buyBtnPad, xPad, UIProperties.FOURTEEN.getValue());
    }

    @Override
    protected Container getBuyButton(){
        // Width ONE_HUNDRED_AND_FIVE, pad ONE_HUNDRED_AND_FOURTY and an x offset of minus FOURTEEN
        // go through the three-argument overload above.
        return getBuyButton(UIProperties.ONE_HUNDRED_AND_FIVE.getValue(), UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), -UIProperties.FOURTEEN.getValue());
    }
}
