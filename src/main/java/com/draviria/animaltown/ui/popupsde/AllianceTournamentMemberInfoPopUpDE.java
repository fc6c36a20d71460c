/*
 * Tournament member info popup variant that restyles the leave button and builds member rows as
 * AllianceRequestMenuDE, whose only change is blue medium and long button art for the back view.
 * The base class supplies each member, its tournament details and the running count; this class
 * turns them into the row's text arguments.
 */
package com.draviria.animaltown.ui.popupsde;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceTournamentMemberInfoPopUp;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;

public class AllianceTournamentMemberInfoPopUpDE extends AllianceTournamentMemberInfoPopUp{

    public AllianceTournamentMemberInfoPopUpDE(PopUp parentPopup, UserAlliance alliance, WidgetId widgit) {
        super(parentPopup, alliance, widgit);
    }

    protected void addLeaveButton(Container buttonContainer){
        addLeaveButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
    
    @Override
    protected Container getAllianceRequestMenu(UserNeighbour member, UserAlliance.UserTournamentDetails userdetail,
            int requestCount, WidgetId widget) {
        // The medal column shows the tournament medal count from the details, not the member's
        // overall medals. The leader flag is false for a null user id and otherwise compares it
        // with the alliance leader id. Numbers become text by concatenation, so a count of 4
        // becomes "4".
        return new AllianceRequestMenuDE(widget.setSuffix("" + member.getUserId()), member.getUserId(), "" + requestCount, member.getBaseName(), "" + member.getLevel(), "" + userdetail.getTournamentMedalCount(),
                member.getUserId() != null ? member.getUserId().equals(alliance.getLeaderId()) : false, this);
    }
    public class AllianceRequestMenuDE extends AllianceRequestMenu{

        public AllianceRequestMenuDE(WidgetId widget, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
            super(widget, userId, rank, name, level, medalCount, bIsLeader, listener);
        }

        @Override
        protected void initializeBackView(Container back, String userId, boolean bShowKickButton) {
            initializeBackView(back, userId, bShowKickButton, UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H);
        }
    }
}
