/*
 * Resource-to-gold exchange popup that keeps both parent constructors and changes only the buy
 * button. It forwards the four layout values to the parent's overload together with the HYBREA_21
 * text button style.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.ResourceToGoldPopUp;

import java.util.Map;

public class ResourceToGoldPopUpKO extends ResourceToGoldPopUp {

    public ResourceToGoldPopUpKO(Map<DbResource.Resource,Integer> resorceExchangeMap,JamPopup.JamPopupSource source) {
        super(resorceExchangeMap,source);
    }

    /**
     * This constructor additionally hands the parent a listener, received as
     * resourcePurchaseActiveActor.
     */
    public ResourceToGoldPopUpKO(Map<DbResource.Resource,Integer> resorceExchangeMap,IAfterResourcePurchaseActionListener resourcePurchaseActiveActor, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap,resourcePurchaseActiveActor,source);
    }

    @Override
    protected Container getBuyButton(float imageOffset, float costOffset, float textPadding, float costHeight) {
        // The style is fetched on every call and passed as the fifth argument.
        return getBuyButton(imageOffset, costOffset, textPadding, costHeight, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21, true));
    }
}
