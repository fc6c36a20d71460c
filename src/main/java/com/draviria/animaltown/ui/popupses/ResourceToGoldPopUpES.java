/*
 * Adapts the resource-to-gold exchange popup by overriding two of its build hooks and keeping the
 * parent's two constructors unchanged. initializeAll sets up the title and a blue close button,
 * gives the title a white shadow, registers the popup as its own listener and only then lays out
 * the content. getBuyButton hands fixed sizing values to the parent's three-argument overload.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.graphics.Color;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.actors.IAfterResourcePurchaseActionListener;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.ResourceToGoldPopUp;

import java.util.Map;

public class ResourceToGoldPopUpES extends ResourceToGoldPopUp {

    public ResourceToGoldPopUpES(Map<DbResource.Resource, Integer> resorceExchangeMap, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap,source);
    }

    public ResourceToGoldPopUpES(Map<DbResource.Resource, Integer> resorceExchangeMap, IAfterResourcePurchaseActionListener resourcePurchaseActiveActor, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap, resourcePurchaseActiveActor, source);
    }

    @Override
    protected void initializeAll() {
        // The blue close button asset is paired with its highlighted variant, followed by three
        // UIProperties values for the parent to place it.
        initTitleAndCloseButton(titleString, skin.getStyle(LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        // Runs after the title setup above so the shadow is applied to the label that setup works
        // on.
        titleLabel.drawShadow(Color.WHITE);
        setListener(this);
        // Layout comes last, once the title and listener are in place.
        initializeLayout();
    }

    @Override
    protected Container getBuyButton(){
        // The third value is negated, so the buy button gets a negative offset from the parent
        // overload.
        return getBuyButton(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY_THREE.getValue(), -UIProperties.TEN.getValue());
    }
}
