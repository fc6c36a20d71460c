/*
 * Standard sale popup variant. addGeneralSalePopUp loads the PopupDefinition with this id and,
 * only if it exists, queues a popup under WidgetId.SALE_POPUP that keeps the definition's own
 * title.
 */
package com.draviria.animaltown.ui.sale;

import com.draviria.animaltown.db.PopupDefinition;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;

public class GeneralSalePopUp extends BaseSalePopUp{

    /**
     * The last chance variant also reads this id, so both variants share one definition.
     */
    public static String SALE_POPUP_ID = "sale";

    public GeneralSalePopUp(PopupDefinition def) {
        super(WidgetId.SALE_POPUP, def);
    }

    public static void addGeneralSalePopUp() {
        PopupDefinition def = AssetHelper.getInstance(PopupDefinition.class, SALE_POPUP_ID);
        if (def != null) {
            PopUp salePopUp = new GeneralSalePopUp(def);
            PopupGroup.addPopUp(salePopUp);
        }
    }

}
