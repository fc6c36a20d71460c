/*
 * Gives the attacked-log popup its own size value by routing its build hook to the two-argument
 * overload, passing the logs and TWENTY_FOUR.
 */
package com.draviria.animaltown.ui.popupsko;

import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.user.UserAttackedLogs;

import java.util.List;

public class AttackedLogPopUpKO extends AttackedLogPopUp {

    public AttackedLogPopUpKO(List<UserAttackedLogs> userAttackedLogs, String title, WidgetId widget) {
        super(userAttackedLogs, title, widget);
    }

    @Override
    protected void  initializeAll(List<UserAttackedLogs> userAttackedLogs) {
        // This targets the two-argument overload, so it does not recurse.
        initializeAll(userAttackedLogs , UIProperties.TWENTY_FOUR.getValue());
    }
}
