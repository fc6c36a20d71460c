/*
 * A sell-unit popup that changes only how the sell message is laid out. addSellText places the
 * steel cost, the fuel cost and the message label into the given container, in that order.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.SellUnitPopup;

public class SellUnitPopupJA extends SellUnitPopup {
    public SellUnitPopupJA(MyPlaceableActor actor) {
        super(actor);
    }

    @Override
    protected void addSellText(Container sellMessageContainer, Container steelCostContainer, Container fuelCostContainer, Label sellUnitTextLabel) {
        sellMessageContainer.add(steelCostContainer).fillX().padTop(UIProperties.FIFTEEN.getValue());
        // Of the three cells, only the fuel row expands, and its content is held at the top.
        sellMessageContainer.add(fuelCostContainer).fillX().expand().top().padTop(UIProperties.SIX.getValue());
        // The negative top pad pulls the message up by TEN, and its width is fixed at
        // THREE_HUNDRED_FIFTY.
        sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(-UIProperties.TEN.getValue());
    }
}
