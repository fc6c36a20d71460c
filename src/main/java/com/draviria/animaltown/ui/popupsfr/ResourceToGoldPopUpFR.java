/*
 * Configures the market popup where resources are bought with gold by giving the parent
 * ResourceToGoldPopUp its own title style, blue close button images and buy button size. Both
 * constructors pass their arguments straight to the parent. initializeAll sets up the header,
 * makes the popup its own listener and then lays out the body, while getBuyButton fixes the
 * button's width, height and offset.
 */
package com.draviria.animaltown.ui.popupsfr;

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

/**
 * Class to handle Market Shop for purchasing resources with Gold.
 */
public class ResourceToGoldPopUpFR extends ResourceToGoldPopUp{

    public ResourceToGoldPopUpFR(Map<DbResource.Resource, Integer>  resorceExchangeMap, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap, source);
    }

    public ResourceToGoldPopUpFR(Map<DbResource.Resource, Integer>  resorceExchangeMap, IAfterResourcePurchaseActionListener resourcePurchaseActiveActor, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap, resourcePurchaseActiveActor, source);
    }

    @Override
    protected void initializeAll() {
        this.initTitleAndCloseButton(titleString, skin.getStyle(LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        titleLabel.drawShadow(Color.WHITE);
        setListener(this);
        initializeLayout();
    }

    @Override
    protected Container getBuyButton() {
        // Calls the parent overload with ONE_HUNDRED_AND_TWENTY and ONE_HUNDRED_AND_SIXTY, plus a
        // negative FOURTEEN offset.
        return getBuyButton(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue(),UIProperties.ONE_HUNDRED_AND_SIXTY.getValue(), -UIProperties.FOURTEEN.getValue());
    }

}
