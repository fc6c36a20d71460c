/*
 * Alliance info popup variant that restyles the leave and edit buttons and rebuilds the member and
 * request lists. Each list is a vertical column of AllianceRequestMenuDE rows inside a vertically
 * scrolling pane, with the popup as click listener for the rows and the column. Members come from
 * the popup's alliance field and requests from the static User.userAllianceRequestLogs. The inner
 * row class only supplies blue medium and long button art to the base back-view builder.
 */
package com.draviria.animaltown.ui.popupsde;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.ui.popups.SettingsPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;

public class AllianceInfoPopupDE extends AllianceInfoPopup {
    public AllianceInfoPopupDE(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded) {
        super(parentPopup, alliance, widgit, isBackButtonNeeded);
    }

    public AllianceInfoPopupDE(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded, Boolean isJoiningClosedAlliance) {
        super(parentPopup, alliance, widgit, isBackButtonNeeded, isJoiningClosedAlliance);
    }

    /**
     * Both the leave and edit buttons use the white HYBREA 14 text button style passed to the base
     * overloads.
     */
    protected void addLeaveButton(Container buttonContainer){
        addLeaveButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
    
    @Override
    protected void addEditButton(Container buttonContainer) {
        addEditButton(buttonContainer, KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE));
    }
    
    @Override
    protected void initilizeAllianceMemeberContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
        VerticalContainer allianceMemberMenu = new VerticalContainer();
        // The style sets only the vertical scroll bar track and knob, taken from SettingsPopUp for
        // this column; the background and horizontal parts are null.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceMemberMenu), SettingsPopUp.getScrollBarBody(allianceMemberMenu));
        ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);

        // Scroll bars stay visible instead of fading, and only vertical scrolling is allowed.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);

        // Member ranks start at 1, so the third member in the list is labeled "3".
        int requestCount = 1;

        // Rows follow the order of the member list held in the popup's alliance field.
        for (UserNeighbour member : this.alliance.getAllianceMembers()) {
            // The widget id is suffixed with the user id text so each row's clicks can be told
            // apart; the leader flag is false for a null user id and otherwise compares it with
            // the alliance leader id.
            allianceMemberMenu.add(new AllianceRequestMenuDE(widget.setSuffix(""+member.getUserId()), member.getUserId(), "" + requestCount, member.getBaseName(), "" + member.getLevel(), "" + member.getMedal(),
                    member.getUserId() != null ? member.getUserId().equals(alliance.getLeaderId()) : false, this)).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
           requestCount++;

        }
        
        // An expanding empty container takes up the leftover height, keeping the rows packed at
        // the top when the list is shorter than the pane.
        allianceMemberMenu.add(new Container()).expand().top();
        allianceMemberMenu.setListener(this);
        // The scroll pane, not the column, goes into the caller's container, filling the free
        // space with 16 padding below.
        allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
    }
    @Override
    protected void initilizeAllianceRequestContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
        VerticalContainer allianceRequestMenu = new VerticalContainer();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceRequestMenu), SettingsPopUp.getScrollBarBody(allianceRequestMenu));
        ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);

        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);

        // Request ranks start at 0, so the first request row is labeled "0".
        int requestCount = 0;

        // With no loaded request logs the column holds only the filler container and shows no
        // rows.
        if (User.userAllianceRequestLogs != null){
            for (UserAllianceRequestLog requestlog : User.userAllianceRequestLogs) {
                allianceRequestMenu.add(new AllianceRequestMenuDE(widget.setSuffix(""+ requestlog.getUserId()), requestlog.getUserId(), "" + requestCount, requestlog.getBaseName(), "" + requestlog.getLevel(), "" + requestlog.getMedal(),
                        requestlog.getUserId() != null ? requestlog.getUserId().equals(alliance.getLeaderId()) : false, this)).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
                requestCount++;
            }
        }
        allianceRequestMenu.add(new Container()).expand().top();
        allianceRequestMenu.setListener(this);
        allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
    }

    /**
     * Row variant that only chooses button art: it passes the blue medium and blue long assets,
     * normal and highlighted, to the base back-view builder, with the kick-button flag unchanged.
     */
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
