/*
 * Builds a popup showing one alliance's tournament standings. A left column holds the league
 * emblem and flag insignia, progress toward the next league, member and medal totals, the
 * description, the join threshold and a leave button; a right column ranks members by tournament
 * contribution. The constructor creates the empty containers and then calls intitializeAll, which
 * fills and attaches them, so subclasses overriding the protected builders run during
 * construction. Clicks from this popup, its detail column and the confirmation popups it opens go
 * to click, which handles joining, requesting, leaving, visiting and sending troops. Each member
 * row is an inner AllianceRequestMenu that swaps between a summary front and an action back, with
 * the outer flippedRequestMenu field tracking the single row currently showing its back.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentType;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AllianceTournamentMemberInfoPopUp extends PopUp implements IClickListener {
    protected VerticalContainer allianceListMenuContainer;
    protected VerticalContainer allianceMemberHeadingContainer;
    protected VerticalContainer allianceMemberManageListContainer;
    protected VerticalContainer allianceDetailContainer;
    protected Container allianceContainer;
    /**
     * The row currently showing its back view, or null when every row shows its front; rows read
     * and write it through flipSingleContainer.
     */
    protected AllianceRequestMenu flippedRequestMenu;
    /**
     * messagepopup keeps the latest join, leave or info popup so that close and leave can stash
     * it; allianceKickPopup is assigned only by a row's kick button and is stashed by that row's
     * later clicks.
     */
    private GenericCharacterMessagePopup messagepopup, allianceKickPopup;
    protected UserAlliance alliance;
    Container requestDetail;
    /**
     * Deactivated once a join is confirmed or a join request is sent, so it is expected to be
     * non-null when those buttons are used.
     */
    private PopUp parentPopup;

    /**
     * The containers must exist before intitializeAll runs, because the builders add into them
     * rather than create them.
     */
    public AllianceTournamentMemberInfoPopUp(PopUp parentPopup, UserAlliance alliance, WidgetId widgit) {
        super(AllianceInfoPopup.getBgAsset(), widgit);
        this.alliance = alliance;
        this.parentPopup = parentPopup;
        setListener(this);

        allianceContainer = new Container();
        allianceListMenuContainer = new VerticalContainer();
        allianceDetailContainer = new VerticalContainer();

        allianceMemberManageListContainer = new VerticalContainer();
        allianceMemberManageListContainer.setListener(this);
        allianceMemberHeadingContainer = new VerticalContainer();

        // Called last so that alliance, parentPopup and every container are already assigned when
        // the protected builders read them.
        intitializeAll(alliance, widgit);
    }

    /**
     * Default entry point, with a top padding of eighteen for the title bar.
     */
    protected void intitializeAll(UserAlliance alliance, WidgetId widgit) {
        intitializeAll(alliance, widgit, UIProperties.EIGHTEEN.getValue());
    }

    /**
     * Ordering sets the layout: the detail column is added to allianceContainer first so it sits
     * on the left, and the heading is added above the member list in the right column.
     */
    protected void intitializeAll(UserAlliance alliance, WidgetId widgit, float topPadding) {
        initTitleBackAndCloseButton(alliance.getName() + "", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, (int) topPadding, (int) UIProperties.TEN.getValue(),(int) UIProperties.TWENTY.getValue(), (int) UIProperties.FIFTEEN.getValue(), (int) UIProperties.TWELVE.getValue());
        allianceContainer.add(allianceDetailContainer).expand().fill().width(UIProperties.THREE_HUNDRED_TWENTY.getValue())
                .height(UIProperties.FOUR_HUNDRED.getValue()).left().padLeft(UIProperties.FOURTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue()).top();
        initilizeAllianceHeadingContainer(allianceMemberHeadingContainer);
        initilizeAllianceDetailContainer(allianceDetailContainer, alliance, widgit);
        initilizeAllianceMemeberContainer(allianceMemberManageListContainer, alliance, widgit);
        allianceListMenuContainer.add(allianceMemberHeadingContainer).expand().fill();
        allianceListMenuContainer.add(allianceMemberManageListContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue())
                .height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right().padRight(UIProperties.TWENTY.getValue());
        allianceContainer.add(allianceListMenuContainer).expand().fill().right();
        add(allianceContainer).expand().fill().top();
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * A null or empty league id skips the emblem background, the league name and the progress bar;
     * only the flag insignia is shown. getFlag and a non-empty league id must hold decimal
     * integers, otherwise Integer.parseInt throws NumberFormatException.
     */
    protected void initilizeAllianceDetailContainer(VerticalContainer allianceDetailContainer, UserAlliance alliance, WidgetId widgit) {
        String leagueId = alliance.getLeagueId();
        Container allianceLogo = new Container();
        TextureAssetImage leagueEmblemBg = null;
        if (leagueId != null && !leagueId.equals("")) {
            leagueEmblemBg = new TextureAssetImage(AllianceInfoPopup.getAllianceLeagueAsset(leagueId));
        }

        VerticalContainer leagueDetail = new VerticalContainer();
        VerticalContainer insigniaImageContainer = new VerticalContainer();
        // The insignia container is built first so the league name can be placed under the flag
        // inside it.
        insigniaImageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag())));
        Container leagueAllianceContainer = new Container();

        // The league name label is added whenever a non-empty league id is present.
        if (leagueId != null && !leagueId.equals("")) {
            Label label = new CustomLabel(League.getLeague(Integer.parseInt(leagueId)).name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class), true);
            // Alignment 4 is libGDX's bottom alignment.
            label.setAlignment(4);
            label.setColor(Color.BLACK);
            insigniaImageContainer.add(label);
        }

        // With an emblem, stack overlays the insignia on the emblem background; without one, the
        // insignia stands alone.
        if (leagueEmblemBg != null) {
            leagueDetail.stack(leagueEmblemBg, insigniaImageContainer);
        } else
            leagueDetail.add(insigniaImageContainer);

        allianceLogo.add(leagueDetail).expand().bottom().padBottom(UIProperties.SEVENTEEN.getValue());
        // Only null is tested here, so an empty league id also takes this branch. padTop is called
        // twice on the same cell, and the later call wins: ten here and thirty in the else branch.
        if (leagueId != null) {
            allianceDetailContainer.add(allianceLogo).size(UIProperties.TWO_HUNDRED_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY_EIGHT.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY
                    .getValue()).padTop(UIProperties.TEN.getValue());
        } else {
            allianceDetailContainer.add(allianceLogo).size(UIProperties.TWO_HUNDRED_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY_EIGHT.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY
                    .getValue()).padTop(UIProperties.THIRTY.getValue());
        }
        if (leagueId != null && !leagueId.equals("")) {
            League currentLeague = League.getLeague(Integer.parseInt(leagueId));
            League previousLeague = currentLeague.getPreviousLeague();
            League nextLeague = currentLeague.getNextLeague();
            // A league with no next league, the top one, shows no progress bar.
            if (nextLeague != null) {
                Container leagueProgressBarContainer = new Container();
                Container leagueContainer = new Container(TournamentPopUp.getLeagueIcon(nextLeague.id));
                CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
                leagueText.setText(nextLeague.name, true, true, false);
                leagueText.setColor(Color.BLACK);
                leagueText.drawShadow(Color.WHITE);
                leagueText.setAlignment(2);
                leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
                // The bar starts at the previous league's maximum, or at zero for the first
                // league.
                int startValue = previousLeague == null ? 0 : previousLeague.maxMedalCount;
                // Progress is capped just below the league maximum
                int currentValue = Math.min(this.alliance.getMedalCount(), (int) (0.95f * currentLeague.maxMedalCount));
                // With a maxMedalCount of 1000 and 1200 medals, currentValue is min(1200, 950) =
                // 950, so the bar never reads full even past the maximum; with 400 medals it shows
                // 400 on a 0 to 1000 span when there is no previous league.
                int endValue = currentLeague.maxMedalCount;
                ProgressBar allianceProgressBar = new ProgressBar(AllianceInfoPopup.getProgressBarBg(), AllianceInfoPopup
                        .getProgressBarFill(), AllianceInfoPopup.getProgressBarLeft(), AllianceInfoPopup.getProgressBarRight(),
                        startValue, endValue, currentValue, (int) UIProperties.TEN.getValue(), -(int) UIProperties.FOUR.getValue(), true);
                // Shown between the bar and the next league's icon.
                CustomLabel upgradeText = new CustomLabel(UiText.TO.getText() + "",
                        KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));

                leagueProgressBarContainer.add(allianceProgressBar);
                leagueProgressBarContainer.add(upgradeText).padLeft(UIProperties.FIVE.getValue());
                leagueProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED.getValue(), UIProperties.TWENTY.getValue()).padLeft(UIProperties.FIVE.getValue());
                allianceDetailContainer.add(leagueProgressBarContainer).left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.TWENTY
                        .getValue()).padBottom(UIProperties.FOURTEEN.getValue());
            }
        }

        Container detailContainer = new Container();
        Container memberDetailContainer = new Container();
        memberDetailContainer.addImage(AllianceInfoPopup.getAllianceMemberAsset()).padLeft(UIProperties.SEVEN.getValue());
        // Member count is shown against a fixed capacity of 20, e.g. 13 members gives "13/20".
        Label memberLabel = new CustomLabel(alliance.getUserCount() + "/20", KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        memberDetailContainer.add(memberLabel).padLeft(UIProperties.FOUR.getValue());
        detailContainer.add(memberDetailContainer).width(UIProperties.NINETY.getValue()).left();
        Container medalDetailContainer = new Container();
        medalDetailContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).height(UIProperties.TWENTY_FIVE.getValue()).width(UIProperties
                .TWENTY_FIVE.getValue());

        // NumberFormat.getInstance uses the default locale, so 12345 shows as "12,345" under an
        // English locale.
        Label medalCount = new CustomLabel(NumberFormat.getInstance().format(alliance.getMedalCount()), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),
                Label.LabelStyle.class));
        medalCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        medalDetailContainer.add(medalCount).expand().fill();
        detailContainer.add(medalDetailContainer).expand().right().padRight(UIProperties.TWENTY.getValue());
        allianceDetailContainer.add(detailContainer).padTop(-UIProperties.TEN.getValue()).expandX().fill().left();

        Label allianceDescription = new CustomLabel(alliance.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        allianceDescription.setWrap(true);
        // Top alignment (2) for the label and left alignment (8) for the wrapped lines.
        allianceDescription.setAlignment(2, 8);

        allianceDetailContainer.add(allianceDescription).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue
                ()).expand().fill().left().padLeft(UIProperties.FOUR.getValue()).padTop(UIProperties.FOUR.getValue());

        addNewMemberDetail(allianceDetailContainer);

        // Registered before the button container is built so that the leave button's click reaches
        // click.
        allianceDetailContainer.setListener(this);
        Container buttonContainer = new Container(this);

        addLeaveButton(buttonContainer);
        allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.SIX
                .getValue()).center().padRight(UIProperties.TWENTY.getValue());
        allianceDetailContainer.center().top();
    }

    /**
     * Default variant: blue 14-point text, an 18 by 20 medal icon and a negative top padding of
     * fourteen that pulls the row up under the description.
     */
    protected void addNewMemberDetail(Container allianceDetailContainer) {
        addNewMemberDetail(allianceDetailContainer, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE), UIProperties.EIGHTEEN.getValue(), UIProperties.TWENTY.getValue(), -UIProperties.FOURTEEN.getValue());
    }

    /**
     * labelStyle applies only to the join-threshold label; the leading label always uses the blue
     * 14-point style. A negative containerPaddig overlaps the row with the one above.
     */
    protected void addNewMemberDetail(Container allianceDetailContainer, Label.LabelStyle labelStyle, float medalWidth, float medalHeight, float containerPaddig) {
        Container newMemberDetail = new Container();
        Label newMemberLabel = new CustomLabel(UiText.NEW_MEMBER_NEED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
        // Reads as the alliance's minimum medal count followed by the localized "to join" text,
        // after the medal icon.
        Label newMemberJoinLabel = new CustomLabel(alliance.getMinMedals() + UiText.TO_JOIN.getText(),
                labelStyle);
        newMemberDetail.add(newMemberLabel);
        newMemberDetail.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(medalWidth, medalHeight).padTop(UIProperties.FOUR.getValue());
        newMemberDetail.add(newMemberJoinLabel);
        allianceDetailContainer.add(newMemberDetail).expandX().padTop(containerPaddig);
    }

    /**
     * Default variant, using the 18-point text button style.
     */
    protected void addLeaveButton(Container buttonContainer) {
        addLeaveButton(buttonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
    }

    /**
     * The button carries ALLIANCE_LEAVE_BUTTON, which click handles by checking whether the
     * current user may leave.
     */
    protected void addLeaveButton(Container buttonContainer, TextButton.TextButtonStyle buttonStyle) {
        buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_LEAVE_BUTTON, UiText.ALLIANCE_LEAVE.getText(),
                buttonStyle).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());
    }

    /**
     * One header row: member names aligned left (8) and the contribution column aligned right
     * (16), with sixty units of right padding to line up over the medal counts in the rows.
     */
    protected void initilizeAllianceHeadingContainer(VerticalContainer allianceMemberContainer) {
        Container textContainer = new Container();
        Label nameLabel = new CustomLabel(UiText.MEMBER_LIST.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        nameLabel.setColor(Color.BLACK);
        nameLabel.setAlignment(8);
        textContainer.add(nameLabel).expand().left();

        Label contributionLabel = new CustomLabel(UiText.TOURNAMENT_CONTRIBUTION.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        contributionLabel.setColor(Color.BLACK);
        contributionLabel.setAlignment(16);
        textContainer.add(contributionLabel).expand().right();

        allianceMemberContainer.add(textContainer).expand().fill().padTop(-UIProperties.SIX.getValue()).padLeft(UIProperties.TEN.getValue()).padRight(UIProperties.SIXTY.getValue());
    }

    /**
     * Rows go into an inner VerticalContainer wrapped in a scroll pane; scrolling is disabled on x
     * and left on y, and the scroll bars do not fade.
     */
    protected void initilizeAllianceMemeberContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
        VerticalContainer allianceMemberMenu = new VerticalContainer();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp
                .getScrollBarBoundary(allianceMemberMenu), SettingsPopUp.getScrollBarBody(allianceMemberMenu));
        ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true, false);
        // One-based rank shown in each row; it only advances when a tournament entry is matched to
        // a member, so unmatched entries leave no gap.
        int requestCount =1;
        if(this.alliance.getUserTournamentDetails() != null) {
            // Arrays.asList is backed by the array, so sorting here reorders the alliance's own
            // tournament details in place; the order follows UserTournamentDetails' natural
            // ordering.
            List<UserAlliance.UserTournamentDetails> userdetails = Arrays.asList(this.alliance.getUserTournamentDetails());
            Collections.sort(userdetails);
            for (UserAlliance.UserTournamentDetails userdetail : userdetails) {
                // Each tournament entry is matched to members by user id. An entry with no
                // matching member gets no row, and the cost is entries times members.
                for (UserNeighbour member : this.alliance.getAllianceMembers()) {
                    if (member.getUserId().equals(userdetail.getUserId())) {
                        Container requestMenu = getAllianceRequestMenu(member, userdetail, requestCount, widget);
                        allianceMemberMenu.add(requestMenu).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
                        requestCount++;
                    }
                }
            }
        }
        // An empty expanding cell after the rows keeps them packed at the top when there are few
        // members.
        allianceMemberMenu.add(new Container()).expand().top();
        allianceMemberMenu.setListener(this);
        allianceMemberContainer.add(scrollPane).expand().fill().top().padBottom(UIProperties.SIXTEEN.getValue());
    }

    /**
     * The row id is the given widget id with the member's user id as suffix, which later click
     * handlers read back. The leader flag is false when the member has no user id.
     */
    protected Container getAllianceRequestMenu(UserNeighbour member, UserAlliance.UserTournamentDetails userdetail, int requestCount, WidgetId widget) {
        return new AllianceRequestMenu(widget.setSuffix(member.getUserId() + ""), member.getUserId(), requestCount + "", member.getBaseName(), member.getLevel() + "", userdetail.getTournamentMedalCount() + "", member.getUserId() != null ? member.getUserId().equals(alliance.getLeaderId()) : false, this);
    }

    /**
     * super.click runs first so the base popup sees every click before the cases below.
     */
    @Override
    public void click(WidgetId widgetId) {
        super.click(widgetId);
        switch (widgetId) {
            // When canJoinAlliance is false, nothing is shown.
            case ALLIANCE_JOIN_OPEN_BUTTON:
                if (alliance.canJoinAlliance()) {
                    messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_JOIN.getText(), UiText.ALLIANCE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_JOIN_OPEN_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
                    PopupGroup.addPopUp(messagepopup);

                }
                break;
            // Joins locally, closes this popup and deactivates the parent, then opens
            // AllianceInfoPopup with this popup as its parent and a false flag.
            case ALLIANCE_JOIN_OPEN_CONFIRM_BUTTON:
                UserAlliance.joinAlliance(alliance);
                stash();
                parentPopup.deactivate();
                AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[] { this, alliance, WidgetId.ALLIANCE_JOIN_OPEN_POPUP, false}, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
                PopupGroup.addPopUp(allianceInfoPopup);
                break;
            case ALLIANCE_JOIN_CLOSED_BUTTON:
                if (alliance.canJoinAlliance()) {
                    messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_JOIN.getText(), UiText.ALLIANCE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_JOIN_CLOSED_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
                    PopupGroup.addPopUp(messagepopup);

                }
                break;
            // For alliances joined by request, a PENDING request is sent to the server, the
            // alliance is recorded in the local request list, and the request status popup opens.
            case ALLIANCE_JOIN_CLOSED_CONFIRM_BUTTON:
                stash();
                parentPopup.deactivate();
                ServerApi.updateAllianceRequest("&alliance_id=" + alliance.getAllianceId(), UserAllianceRequestLog.RequestStatus.PENDING);
                UserAllianceRequestLog.addAllianceToRequestallianceList(alliance);
                PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(AllianceRequestPopup.class, new Object[] { WidgetId.ALLIANCE_STATUS_POPUP }, WidgetId.class));
                break;
            // The leave confirmation differs depending on whether the join cool-down is still
            // running; both variants lead to the leave case below.
            case ALLIANCE_LEAVE_BUTTON: {
                if (User.getUserAlliance().canLeaveAlliance()) {
                    long allianceJoinTime = User.allianceHQ.userAsset.getIntProperty("alliance_join_time", 0);
                    // Remaining cool-down equals the parameter plus join time minus server time,
                    // e.g. 86400 + 1000 − 50000 = 37400 seconds, which goes into the message as a
                    // timer string.
                    Long timeBeforeResume = (GameParameter.GameParam.ALLIANCE_JOIN_COOL_DOWN_DURATION.getIntValue(0) + allianceJoinTime) - Utility.getCurrentEpochTimeOnServer();

                    // A join time of 0, the default when the property is absent, counts as no
                    // cool-down.
                    if (allianceJoinTime != 0 && timeBeforeResume > 0) {
                        messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), UiText.ALLIANCE_LEAVE_CONFIRM_TEXT
                                .getText
                                        ().replaceAll("#", Utility.getTimerString(timeBeforeResume)), WidgetId.ALLIANCE_LEAVE_COOL_DOWN_BUTTON, UiText
                                .CONFIRM.getText(), this, true);
                    } else {
                        messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), UiText
                                .ALLIANCE_LEAVE_MESSAGE.getText(),
                                WidgetId.ALLIANCE_LEAVE_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
                    }
                    PopupGroup.addPopUp(messagepopup);
                    // Pending request logs are cleared as soon as a leave popup is shown, before
                    // the user confirms.
                    User.userAllianceRequestLogs.clear();
                } else {
                    messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_CANNOT_LEAVE_TITLE.getText(), UiText.ALLIANCE_CANNOT_LEAVE_TEXT.getText(), WidgetId.ALLIANCE_CANNOT_LEAVE_BUTTON);
                    PopupGroup.addPopUp(messagepopup);
                }
            }
            break;
            // Both confirmation ids fall through to the same leave handling.
            case ALLIANCE_LEAVE_COOL_DOWN_BUTTON:
            case ALLIANCE_LEAVE_CONFIRM_BUTTON:
                User.getUserAlliance().leaveAlliance();
                // Once the user has no alliance, the alliance menu is brought back: an open one is
                // reactivated, otherwise a new one is created.
                if (!User.hasAlliance()) {
                    PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
                    if (allianceHQ == null) {
                        AllianceHQMenu alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceHQMenu.class, null);
                        PopupGroup.addPopUp(alliancemenupopup);
                    } else {
                        allianceHQ.activate();
                    }
                }
                if (messagepopup != null)
                    messagepopup.stash();
                stash();
                break;
            case VISIT_ENEMY_BUTTON:
                // The suffix carries the member's user id set on the row's visit button.
                User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_VISIT, false);
                stash();
                break;
            case SEND_TROOPS_BUTTON:
                UnitRequest unitRequest = new UnitRequest();
                // The suffix must be a decimal user id, otherwise Long.parseLong throws
                // NumberFormatException.
                unitRequest.fromUserId = Long.parseLong(widgetId.getSuffix());
                PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(AllianceSendUnitPopup.class, new Object[] { unitRequest }, UnitRequest.class));
                break;
            case BACK_BUTTON:
                stash();
                break;
            case CLOSE_BUTTON:
                // Hides the on-screen keyboard before closing, and also stashes any open message
                // popup.
                Gdx.input.setOnscreenKeyboardVisible(false);
                if (messagepopup != null)
                    messagepopup.stash();
                stash();
                break;
        }
    }

    /**
     * One member row. background holds either front (inset background with rank, name, level and
     * medal count) or back (action buttons), and starts with front.
     */
    public class AllianceRequestMenu extends Container implements IClickListener {

        boolean flipped = false;
        Container background = new Container(getBackBgAsset());
        Container front;
        Container back;


        public AllianceRequestMenu(WidgetId widget, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
            super(widget);
            front = new Container(getFrontBgAsset(), widget);
            back = new Container(widget);
            front.setListener(listener);
            back.setListener(listener);
            setListener(this);
            // Only with the join-open or manage popup id does the row add its listener and fill
            // the back view; for other ids, back stays an empty container.
            if (widget.equals(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) || widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP)) {
                addListener(getListener());
                // The kick button is shown only when the current user is the leader of their own
                // alliance and that alliance is the one shown here.
                initializeBackView(back, userId, User.hasAlliance()?User.getUserId().equals(User.getUserAlliance().getLeaderId()) && User.getUserId().equals(alliance.getLeaderId()):false);
            }
            // The front is always built; the back stays detached until flip swaps it in.
            initializeFrontView(widget, front, true, userId, rank, name, level, medalCount, bIsLeader, listener);
            background.add(front);
            super.add(background);

        }

        private UiAsset getFrontBgAsset() {
            // Both row backgrounds use a 421 by 76 region at the origin of their texture.
            return UiAsset.get("ui/allianceinfo/bgallianceinforowinset.png", 0, 0, 421, 76, false);
        }

        private UiAsset getBackBgAsset() {
            return UiAsset.get("ui/allianceinfo/bgallianceinforow.png", 0, 0, 421, 76, false);
        }

        /**
         * For ALLIANCE_REQUEST_POPUP the rank column is left out and reject and accept buttons are
         * added; the detail column then gets ten units of left padding in place of the rank.
         */
        private void initializeFrontView(WidgetId widgit, Container front, boolean bRequestMenu, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
            boolean isRankContainerAdded = false;
            if (!widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)) {
                isRankContainerAdded = true;
                Container rankContainer = new Container();
                Label rankLabel = new CustomLabel(rank + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32));
                rankLabel.setAlignment(1);
                rankContainer.add(rankLabel).width(UIProperties.FIFTY.getValue()).center();
                front.add(rankContainer).center().padBottom(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TEN.getValue());
            }

            VerticalContainer detailMenu = new VerticalContainer();
            Label nameLabel = new CustomLabel(name + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            // For level "12" on the leader, the text is the LEVEL text, then "12 - ", the LEADER
            // text and a trailing space; non-leaders get only the level.
            Label detailLabel = new CustomLabel(UiText.LEVEL.getText() + level + (bIsLeader ? " - " + UiText.LEADER.getText() + " " : ""), KiwiGame.getSkin
                    ().getHybrea11LabelStyle
                    (CustomSkin
                            .FontColor.WHITE));
            detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.TEN.getValue());
            detailMenu.add(detailLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR.getValue());
            front.add(detailMenu).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).expand().left().padBottom(UIProperties.TEN.getValue()).padLeft
                  (isRankContainerAdded ? 0 : UIProperties.TEN
                          .getValue());

            Container medalContainer = new Container();
            medalContainer.addImage(TournamentType.getTournamentTypeIcon()).padTop(UIProperties.FOUR.getValue());
            // medalCount comes in as a string and is parsed back to an int for locale grouping, so
            // it must be a decimal integer within int range.
            Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(Integer.parseInt(medalCount)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            medalLabel.setAlignment(8);
            medalContainer.add(medalLabel);
            front.add(medalContainer).expand().right().padBottom(UIProperties.TWELVE.getValue()).padRight(UIProperties.THIRTY_SIX.getValue());
            if (widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)) {
                Container addRejectButton = new Container(this);
                addRejectButton.addButton(UiAsset.BUTTON_RED_REJECT, UiAsset.BUTTON_RED_REJECT_H, WidgetId.ALLIANCE_REQUEST_REJECT_BUTTON.
                        setSuffix(userId));

                addRejectButton.addButton(UiAsset.BUTTON_GREEN_ACCEPT, UiAsset.BUTTON_GREEN_ACCEPT_H, WidgetId.ALLIANCE_REQUEST_APPROVE_BUTTON.
                        setSuffix(userId));
                front.add(addRejectButton).expand().fill().left().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.FIFTEEN.getValue());

            }
        }

        /**
         * Default variant, using a short blue visit button and a medium blue send-troops button.
         */
        protected void initializeBackView(Container back, String userId, boolean bShowKickButton) {
            initializeBackView(back, userId, bShowKickButton, UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H);
        }

        /**
         * Each button id carries the member's user id as suffix, which the click handlers read
         * back.
         */
        protected void initializeBackView(Container back, String userId, boolean bShowKickButton, UiAsset visitButton, UiAsset visitButtonH, UiAsset sendButton, UiAsset sendButtonH) {
            if (bShowKickButton) {
                Container kickButtonContainer = new Container();
                kickButtonContainer.setListener(this);
                kickButtonContainer.getListener().setReceiveParentEvents(false);
                kickButtonContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.ALLIANCE_KICK_BUTTON.setSuffix(userId), UiText.ALLIANCE_KICK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight
                        (UIProperties.FOURTY_FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
                // Touchable.childrenOnly means the kick container itself takes no touches and only
                // its button does.
                kickButtonContainer.setTouchable(Touchable.childrenOnly);
                back.add(kickButtonContainer);
            }
            back.addTextButton(visitButton, visitButtonH, WidgetId.VISIT_ENEMY_BUTTON.setSuffix(userId), UiText.ALLIANCE_VISIT_MEMBER.getText(),
                    KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.NINETY_FIVE.getValue()).padRight(UIProperties.FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
            // padRight is set twice on this cell; the later value, twenty, applies.
            back.addTextButton(sendButton, sendButtonH, WidgetId.SEND_TROOPS_BUTTON.setSuffix(userId), UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
            // Align 16 pushes the buttons to the right edge of the row.
            back.align(16);
        }

        /**
         * Swaps which side is attached to background; clear is needed first because background
         * holds one side at a time.
         */
        public void flip() {
            if (flipped) {
                background.clear();
                background.add(front);
            } else {
                background.clear();
                background.add(back).expand().right();
            }
            flipped = !flipped;
        }

        // Keeps at most one member row flipped at a time; the own row never flips
        private void flipSingleContainer() {
            // Rows whose suffix is the current user's id never flip. Tapping A flips A; tapping B
            // then flips A back and B over; tapping B again sets the field to null and flips B
            // back.
            if (back != null && !widgetId.getSuffix().equals(User.getUserId())) {
                if (flippedRequestMenu == null) {
                    flippedRequestMenu = this;
                    flip();
                } else {
                    if (flippedRequestMenu != this) {
                        flippedRequestMenu.flip();
                        flippedRequestMenu = this;
                    } else {
                        flippedRequestMenu = null;
                    }
                    flip();
                }
            }
        }

        @Override
        public void click(WidgetId widgetId) {
            switch (widgetId) {
                // Closes the kick confirmation this row opened.
                case CLOSE_BUTTON:
                    allianceKickPopup.stash();
                    break;
                // Sends the approval for the member in the suffix, drops that member from the
                // local request list, and clears this row from view.
                case ALLIANCE_REQUEST_APPROVE_BUTTON: {
                    ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(), UserAllianceRequestLog.RequestStatus.APPROVED);
                    UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
                    clear();
                }
                break;
                // Same as approve, but sends REJECTED.
                case ALLIANCE_REQUEST_REJECT_BUTTON: {
                    ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId() + "&member_id=" + widgetId.getSuffix(), UserAllianceRequestLog.RequestStatus.REJECTED);
                    UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
                    clear();
                }
                break;
                case ALLIANCE_KICK_BUTTON: {
                    if (User.getUserAlliance().canKickFromAlliance()) {
                        // Copies the member id onto the confirm button's id so that the confirm
                        // case below can read which member to kick.
                        WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON.setSuffix(widgetId.getSuffix());
                        allianceKickPopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_KICK_TITLE.getText(),
                                UiText.ALLIANCE_KICK_TEXT.getText().replaceAll("#", AssetHelper.getAllianceMemberKickDuration() / 3600 + UiText.HR_TEXT.getText()), WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON, this, true);
                        PopupGroup.addPopUp(allianceKickPopup);
                    } else {
                        messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_CANNOT_REMOVE_TITLE.getText(), UiText.ALLIANCE_CANNOT_REMOVE_TEXT.getText(), WidgetId.ALLIANCE_CANNOT_REMOVE_BUTTON);
                        PopupGroup.addPopUp(messagepopup);
                    }
                }
                break;
                case ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON: {
                    // When the kick succeeds, the row is cleared; otherwise the leader is told how
                    // long to wait before kicking again.
                    boolean kickStatus = User.allianceHQ.kickAllianceUser(widgetId.getSuffix());
                    if (kickStatus) {
                        allianceKickPopup.stash();
                        clear();
                    } else {
                        allianceKickPopup.stash();
                        // Remaining wait equals the duration minus the time since the last kick,
                        // e.g. 3600 − (5000 − 4000) = 2600 seconds.
                        Long timeLeftBeforeKick = AssetHelper.getAllianceMemberKickDuration() - (Utility.getCurrentEpochTimeOnServer() - User.allianceHQ.userAsset.getLongProperty("memberkicktime"));
                        PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText
                                .ALLIANCE_WAIT_TO_KICK_TITLE.getText(), UiText
                                .ALLIANCE_WAIT_TO_KICK_TEXT.getText().replaceAll("#", Utility.getTimerString(timeLeftBeforeKick)), WidgetId.ALLIANCE_WAIT_TO_KICK_BUTTON));
                    }
                }
                break;
                default:
                    flipSingleContainer();
                    break;
            }

        }

        @Override
        public void unfocus() {
        }

        @Override
        public void focus() {
        }

        @Override
        public void doubleClick(WidgetId widgetId) {
        }
    }
}
