/*
 * Lays out the sell message as three successive cells in sellMessageContainer: steel cost, fuel
 * cost, then the sell text label.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.popups.SellUnitPopup;

public class SellUnitPopupKO extends SellUnitPopup {

	public SellUnitPopupKO(MyPlaceableActor actor) {
		super(actor);
	}

	@Override
	protected void addSellText(Container sellMessageContainer, Container steelCostContainer, Container fuelCostContainer, Label sellUnitTextLabel) {
		sellMessageContainer.add(steelCostContainer).fillX().padTop(UIProperties.TWENTY_TWO.getValue());
		// Only the fuel cell expands, so it absorbs spare space and keeps the text label just
		// beneath it at the top.
		sellMessageContainer.add(fuelCostContainer).fillX().expand().top().padTop(UIProperties.SIX.getValue());
		// The fixed width of THREE_HUNDRED_FIFTY bounds the label.
		sellMessageContainer.add(sellUnitTextLabel).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).padTop(UIProperties.THREE.getValue());
	}
}
