/*
 * French variant of the alliance tournament member popup that keeps the parent's construction and
 * changes only the styling and spacing of the new-member detail.
 */
package com.draviria.animaltown.ui.popupsfr;

import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;

public class AllianceTournamentMemberInfoPopUpFR extends AllianceTournamentMemberInfoPopUp {


    public AllianceTournamentMemberInfoPopUpFR(PopUp parentPopup, UserAlliance userAlliance, WidgetId returnButtonId) {
        super(parentPopup, userAlliance, returnButtonId);
    }

    @Override
    protected void addNewMemberDetail(Container allianceDetailContainer) {
        // A HYBREA_11 style in the custom blue font colour goes ahead of the same fourteen,
        // sixteen and negative ten spacing the alliance info popup uses.
        this.addNewMemberDetail(allianceDetailContainer, KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.CUSTOMBLUE), UIProperties.FOURTEEN.getValue(), UIProperties.SIXTEEN.getValue(), -UIProperties.TEN.getValue());
    }
}
