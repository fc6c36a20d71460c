/*
 * Customizes the alliance info popup with its own offsets, button sizes and a shared button style.
 * It builds two scrollable lists: the alliance's members, and the join requests held in
 * User.userAllianceRequestLogs. Each row is an AllianceRequestMenuRU whose widget id carries the
 * row's user id, and which reports clicks to this popup. The nested row class only swaps in blue
 * medium and long button assets for the back view.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceInfoPopup;
import com.draviria.animaltown.ui.popups.SettingsPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;

public class AllianceInfoPopupRU extends AllianceInfoPopup {

    public AllianceInfoPopupRU(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded) {
        // Defaults isJoiningClosedAlliance to false.
        super(parentPopup, alliance, widgit, isBackButtonNeeded, false);
    }
    public AllianceInfoPopupRU(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded , Boolean isJoiningClosedAlliance) {
        super(parentPopup, alliance, widgit, isBackButtonNeeded, isJoiningClosedAlliance);
    }
    @Override
    protected void addNewMemberDetails(VerticalContainer allianceDetailContainer) {
        // The third value is negative and passed as -TWENTY.
        addNewMemberDetails(allianceDetailContainer,UIProperties.FOURTEEN.getValue(),UIProperties.SIXTEEN .getValue(),-UIProperties.TWENTY .getValue());
    }

    @Override
    protected void addTitle(boolean isBackButtonNeeded){
        addTitle(isBackButtonNeeded, UIProperties.TWENTY_FOUR.getValue());
    }
    @Override
    protected void addJoinButton(WidgetId widgit) {
        // A join button is added only for ALLIANCE_JOIN_POPUP; any other widget id adds none.
        if (widgit.equals(WidgetId.ALLIANCE_JOIN_POPUP)) {
            // An OPEN alliance gets a direct join button. Any other type gets a wider request
            // button whose text joins the REQUEST and TO_JOIN strings.
            if (alliance.getAllianceType().equals(UserAlliance.AllianceType.OPEN)) {
                Container buttonContainer = new Container();
                buttonContainer.setListener(this);
                buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_JOIN_OPEN_BUTTON, UiText.JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
                allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR .getValue());
            } else {
                Container buttonContainer = new Container();
                // AllianceInfoPopupRU.this is the same object as this here, so both branches use
                // the same listener.
                buttonContainer.setListener(AllianceInfoPopupRU.this);
                // Fixed at THREE_HUNDRED by FOURTY so the joined request text fits the long
                // button.
                buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.ALLIANCE_JOIN_CLOSED_BUTTON, UiText.REQUEST.getText() + UiText.TO_JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).size(UIProperties.THREE_HUNDRED.getValue(), UIProperties.FOURTY .getValue());
                allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue()).padLeft(-UIProperties.FIFTEEN .getValue());
            }
        }
    }
    @Override
    protected void addEditButton(Container buttonContainer) {
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.ALLIANCE_EDIT_BUTTON, UiText.EDIT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padLeft(UIProperties.FOUR .getValue());
    }
    @Override
    protected void addLeaveButton(Container buttonContainer){
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.ALLIANCE_LEAVE_BUTTON, UiText.ALLIANCE_LEAVE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
    }
    @Override
    protected void initilizeAllianceMemeberContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
        VerticalContainer allianceMemberMenu = new VerticalContainer();
        // The first three style slots (background and horizontal bar parts) are null, so only a
        // vertical track and knob are drawn.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceMemberMenu), SettingsPopUp.getScrollBarBody(allianceMemberMenu));
        ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
        // Scroll bars stay visible, horizontal scrolling is off, and only vertical scrolling
        // remains.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        // Ranks start at 1, so the first member row shows "1".
        int requestCount = 1;
        for (UserNeighbour member : this.alliance.getAllianceMembers()) {
            // The leader flag is true only when the member's id is non-null and equals the leader
            // id. A null id never marks a leader.
            allianceMemberMenu.add(new AllianceRequestMenuRU( widget.setSuffix(""+member.getUserId()), member.getUserId(), ""+requestCount, member.getBaseName(), ""+member.getLevel(), ""+member.getMedal(), member.getUserId() != null ? member.getUserId().equals(alliance.getLeaderId()) : false,this)).padTop(UIProperties.FIVE .getValue()).padRight(UIProperties.TEN.getValue());
            requestCount++;
        }
        // An expanding empty filler takes the spare height so the rows stay packed at the top.
        allianceMemberMenu.add(new Container()).expand().top();
        allianceMemberMenu.setListener(this);
        allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
    }
    @Override
    protected void initilizeAllianceRequestContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance , WidgetId widget) {
        VerticalContainer allianceRequestMenu = new VerticalContainer();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceRequestMenu), SettingsPopUp.getScrollBarBody(allianceRequestMenu));
        ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        // Counting starts at 0 here, so the first request row shows rank "0", unlike the member
        // list.
        int requestCount = 0;
        // With no request logs loaded, the list holds only the filler.
        if(User.userAllianceRequestLogs!=null) {
            for (UserAllianceRequestLog requestlog : User.userAllianceRequestLogs) {
                allianceRequestMenu.add(new AllianceRequestMenuRU(widget.setSuffix("" + requestlog.getUserId()), requestlog.getUserId(), "" + requestCount, requestlog.getBaseName(), "" + requestlog.getLevel(), "" + requestlog.getMedal(), requestlog.getUserId() != null ? requestlog.getUserId().equals(alliance.getLeaderId()) : false, this)).padTop(UIProperties.FIVE .getValue()).padRight(UIProperties.TEN.getValue());
                requestCount++;
            }
        }
        allianceRequestMenu.add(new Container()).expand().top();
        allianceRequestMenu.setListener(this);
        allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
    }
    /**
     * Inner class, so each row can pass the enclosing popup as its click listener.
     */
    public class AllianceRequestMenuRU extends AllianceRequestMenu {
        public AllianceRequestMenuRU(WidgetId widget, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
            super(widget,userId, rank,  name, level,  medalCount, bIsLeader,  listener);
        }

        @Override
        protected void initializeBackView(Container back, String userId, boolean bShowKickButton) {
            // Forwards to the overload with the blue medium and blue long button textures, each in
            // normal and highlighted states.
            initializeBackView(back, userId, bShowKickButton, UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H);
        }
    }
}
