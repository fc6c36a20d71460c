package com.draviria.animaltown.ui.popups;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

/**
 * This class contains variables for the DEFAULT_TITLE and DEFAULT_MESSAGE of the popup which is shown in case
 * the user has insufficient resources to attack enemy bases. Its button is handled by an IClickListener.
 */
public class InsufficientAttackCost extends GenericCharacterMessagePopup {

    /**
     * The resource name is appended to these prefixes, so the trailing spaces are required.
     */
    public static final String DEFAULT_TITLE = "Not Enough ";
    public static final String DEFAULT_MESSAGE = "Lets go back to base to collect some ";

    /**
     * The constructor. The title and the message are set based on the given resource.
     * It sets the name of the returnButton to return.
     * @param resource DbResource.Resource 
     */
    public InsufficientAttackCost(DbResource.Resource resource) {

        // Title and message both end with the resource's plural name in upper case. The button is
        // labelled "Return" and uses the listener below instead of the popup's own click.
        super(DEFAULT_TITLE + Utility.toUpperCase(resource.getCamelNamePlural()), DEFAULT_MESSAGE + Utility.toUpperCase(resource.getCamelNamePlural()),
                        WidgetId.INSUFFICIENT_ATTACK_COST, "Return", new AttackCostPopupListener(), WidgetId.INSUFFICIENT_ATTACK_COST_POPUP, false);
    }

    /**
     * This class is an implementation of IClickListener.
     */
    private static class AttackCostPopupListener implements IClickListener {

        @Override
        public void doubleClick(WidgetId widgetId) {

        }

        @Override
        public void unfocus() {

        }

        @Override
        public void focus() {

        }

        @Override
        /**
         * It finds and stashes the popup. It switches to base screen.
         * @param widgetId WidgetId
         */
        public void click(WidgetId widgetId) {

            // The listener does not hold the popup, so it finds it by its popup widget id. If no
            // popup is found, it still switches to the current base.
            PopUp popup = PopupGroup.findPopUp(WidgetId.INSUFFICIENT_ATTACK_COST_POPUP);
            if (popup != null) {
                popup.stash();
            }
            User.switchToCurrentBase();
        }
    }
}
