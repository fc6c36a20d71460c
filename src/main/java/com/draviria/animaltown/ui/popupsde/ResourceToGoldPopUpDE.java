/*
 * A variant of the resource-to-gold popup with its own title styling and buy-button geometry. Both
 * constructors pass their arguments straight to the parent. initializeAll builds the title and
 * close button, shadows the title, makes the popup its own listener and then builds the layout.
 * getBuyButton supplies fixed sizes to the parent's three-argument version.
 */
package com.draviria.animaltown.ui.popupsde;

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

public class ResourceToGoldPopUpDE extends ResourceToGoldPopUp {

    public ResourceToGoldPopUpDE(Map<DbResource.Resource, Integer> resorceExchangeMap, JamPopup.JamPopupSource jamPopupSource) {
        super(resorceExchangeMap, jamPopupSource);
    }

    public ResourceToGoldPopUpDE(Map<DbResource.Resource, Integer> resorceExchangeMap, IAfterResourcePurchaseActionListener iAfterResourcePurchaseActionListener, JamPopup.JamPopupSource jamPopupSource){
        super(resorceExchangeMap, iAfterResourcePurchaseActionListener, jamPopupSource);
    }

    @Override
    protected void initializeAll() {
        // Uses the research detail title style and the blue close button textures.
        initTitleAndCloseButton(titleString, skin.getStyle(LabelStyleName.RESEARCH_DETAIL_POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.THIRTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
        // The white shadow is applied after the title has been set up on the line above.
        titleLabel.drawShadow(Color.WHITE);
        setListener(this);
        // Runs after the popup has been set as its own listener.
        initializeLayout();
    }

    @Override
    protected Container getBuyButton(){
        // The third value is negative, the negated FOURTEEN property.
        return getBuyButton(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_FIFTY.getValue(), -UIProperties.FOURTEEN.getValue());
    }
}
