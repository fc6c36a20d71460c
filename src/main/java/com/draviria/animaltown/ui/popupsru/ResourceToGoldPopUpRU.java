/*
 * A variant of ResourceToGoldPopUp that keeps the parent's constructors and exchange data but
 * supplies its own setup and buy-button offsets from fixed UIProperties values. initializeAll
 * builds the title row with a blue close button and a white-shadowed title, makes the popup its
 * own listener, and then lays out the content. Both getBuyButton overrides end in the parent's
 * four-argument overload, and the extra value they pass is fourteen.
 */
package com.draviria.animaltown.ui.popupsru;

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

public class ResourceToGoldPopUpRU  extends ResourceToGoldPopUp {
    
    public ResourceToGoldPopUpRU(Map<DbResource.Resource, Integer> resorceExchangeMap, JamPopup.JamPopupSource source) {
        super(resorceExchangeMap, source);
    }

    public ResourceToGoldPopUpRU(
            Map<DbResource.Resource, Integer> resorceExchangeMap, 
            IAfterResourcePurchaseActionListener resourcePurchaseActiveActor,
            JamPopup.JamPopupSource source) {
                super(resorceExchangeMap, resourcePurchaseActiveActor, source);
    }
    
    @Override
    protected void initializeAll() {
        initTitleAndCloseButton(titleString, skin.getStyle(LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        titleLabel.drawShadow(Color.WHITE);
        // The popup becomes its own listener before initializeLayout runs, so the listener is
        // already set when the layout is built.
        setListener(this);
        initializeLayout();
    }
    
    /**
     * The three offsets pass through unchanged, and fourteen is appended as the fourth argument of
     * the parent's overload.
     */
    @Override
    protected Container getBuyButton(float imageOffset, float costOffset, float buttonOffset) {
        return getBuyButton(imageOffset, costOffset, buttonOffset, 
                UIProperties.FOURTEEN.getValue());
       
    }
    
    /**
     * With no arguments this uses image offset 125, cost offset 160 and button offset -14. The
     * three-argument override above then adds 14 as the last argument.
     */
    @Override
    protected Container getBuyButton() {
        return getBuyButton(
                UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue(),
                UIProperties.ONE_HUNDRED_AND_SIXTY.getValue(),
                -UIProperties.FOURTEEN.getValue());
    }
}
