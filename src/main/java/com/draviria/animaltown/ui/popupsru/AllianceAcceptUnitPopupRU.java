/*
 * Builds the popup listing units received from an alliance. The title switches to the kill variant
 * when the popup was created with the kill flag. The blue close button is placed at fixed offsets.
 */
package com.draviria.animaltown.ui.popupsru;

import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.popups.AllianceAcceptUnitPopup;

public class AllianceAcceptUnitPopupRU extends AllianceAcceptUnitPopup {
    public AllianceAcceptUnitPopupRU(UnitRequest request, CalloutMenu allianceCallout) {
        super(request, allianceCallout);
    }
    /**
     * Used for the kill case, where no request or callout is supplied.
     */
    public AllianceAcceptUnitPopupRU(boolean isAllianceUnitKill) {
        super(isAllianceUnitKill);
    }
    @Override
    protected void initializeAll() {
        String title = UiText.ALLIANCE_RECEIVED_UNITS.getText();
        if(isAllianceUnitKill){
            title = UiText.ALLIANCE_RECEIVED_UNITS_KILL.getText();
        }
        initTitleAndCloseButton(title, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.TWENTY_SIX.getValue(),(int) UIProperties.SIXTEEN.getValue() ,(int) UIProperties.TWELVE.getValue());
        // The container is created before initializeLayout runs and is added to the popup only
        // afterwards, anchored to the top.
        allianceAcceptUnitContainer = new VerticalContainer();
        initializeLayout();
        add(allianceAcceptUnitContainer).expand().top();
    }
}
