/*
 * Sale popup variant used when less than a day of the sale remains. It reads the same definition
 * as the general variant but replaces the title with the last chance text.
 */
package com.draviria.animaltown.ui.sale;

import com.draviria.animaltown.db.PopupDefinition;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;

public class LastChanceSalePopUp extends BaseSalePopUp{

    public LastChanceSalePopUp(PopupDefinition def) {
        super(WidgetId.SALE_POPUP, def);
        // This runs after the base constructor has stored titleLabel, which setTitle writes to.
        setTitle(UiText.LAST_CHANCE.getText());
    }

    public static void addLastChanceSalePopUp() {
        PopupDefinition def = AssetHelper.getInstance(PopupDefinition.class, GeneralSalePopUp.SALE_POPUP_ID);
        // When the shared definition is missing, no popup is added.
        if (def != null) {
            PopUp lastChancePopUp = new LastChanceSalePopUp(def);
            PopupGroup.addPopUp(lastChancePopUp);
        }
    }
}
