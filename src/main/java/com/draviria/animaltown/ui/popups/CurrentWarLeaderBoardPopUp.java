/*
 * Builds and refreshes a popup for the current alliance war: a header row and a two-column body.
 * The header shows the current map's name on the user's alliance flag, and a timer bar that runs
 * from the map's start to its end. The body holds a scrollable alliance leaderboard, a scrollable
 * list of reward tiers grouped into rank ranges, the user's own alliance row and a battle button.
 * The constructor snapshots the current map, then initializeAll builds the header and then the
 * body. addWarDetails can rebuild the body later, and cleanInnerContainers shows a loading actor
 * in the meantime. Rules and battle clicks go to the GlobalConflictPopUp given at construction,
 * which also supplies the battle button's text.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.AllianceWarReward;
import com.draviria.animaltown.db.CompetitionReward;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The header and body share the fields below, so the constructor's order matters: conflictPopUp
 * and currentMap must be set before initializeAll reads them.
 */
public class CurrentWarLeaderBoardPopUp extends PopUp {
    /**
     * Created in addProgressBar and rewritten by updateProgressBar, so updateProgressBar is only
     * usable after the header has been built.
     */
    protected Label remainingTimeLabel;
    protected UserAlliance alliance;
    protected League league;
    /**
     * Snapshot taken once in the constructor; the timer bar and countdown use its dates even if
     * AllianceWarMap.getCurrentMap later returns another map.
     */
    private AllianceWarMap currentMap;
    private GlobalConflictPopUp conflictPopUp;
    /**
     * Stays null until initializeAll runs; addWarDetails and cleanInnerContainers both dereference
     * it.
     */
    private Container bottomContainer = null;
    protected ProgressBar warTimerProgressBar;
    /**
     * Set by addWarDetails; refreshBattleNowState reads it, so the body must exist first.
     */
    private Cell<CustomDisablingTextButton> battleNowButton;
    /**
     * Starting at zero makes the first updateProgressBar call refresh immediately, as long as
     * server time is above 60.
     */
    private long lastUpdateTime = 0l;
    private Tournament tournament;

    /**
     * Assigning conflictPopUp before initializeAll is required, because addWarDetails calls
     * conflictPopUp.getBattleStatusButtonTxt while building the battle button.
     */
    public CurrentWarLeaderBoardPopUp(GlobalConflictPopUp conflictPopUp) {
        super(CurrentWarLeaderBoardPopUp.getBgAsset(), WidgetId.CURRENT_WAR_LEADER_POPUP);
        this.conflictPopUp = conflictPopUp;
        currentMap = AllianceWarMap.getCurrentMap();
        clear();
        initializeAll();
    }


    /**
     * Static because it is evaluated inside the super call, before the instance exists.
     */
    private static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/tournament/bg/bgtournament", 49, 50, 738, 416, 13, 14, false);
    }

    private static CustomNinePatch getContainerBg() {
        return UiAsset.getAllPng("ui/container_tile/PopupTile", 34, 44, 56, 56, 45, 35, false);
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Clicks with any other id are ignored.
     */
    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            case ALLIANCE_WAR_RULES:
                conflictPopUp.click(widgetId);
                break;
            // The label is refreshed right after forwarding so that the button text follows
            // whatever state the conflict popup changed.
            case ALLIANCE_BATTLE_BUTTON:
                conflictPopUp.click(widgetId);
                refreshBattleNowState();
                break;
            default:
                break;
        }
    }


    /**
     * Rows are added top to bottom in this order: title, timer header, then the 350-high body
     * container, which must exist before addWarDetails fills it.
     */
    protected void initializeAll() {
        initTitleAndCloseButton(UiText.GLOBAL_CONFLICT_LEADERBOARD.getText(), this.skin.getStyle(LabelStyleName.POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        addProgressBar();
        bottomContainer = new Container();
        add(bottomContainer).height(UIProperties.THREE_HUNDRED_FIFTY.getValue()).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue());
        addWarDetails();
    }


    /**
     * Pairs with addWarDetails, which removes this loading actor before rebuilding the body.
     */
    public void cleanInnerContainers() {
        bottomContainer.clear();
        addLoadingActor(bottomContainer);
    }

    // bgAsset and rankBg replace the default row and rank backgrounds when not null
    public Container getRowContainer(int rank, String flag, String name, Label.LabelStyle namelabLabelStyle, String points, Label.LabelStyle pointsLabelStyle, UiAsset bgAsset, UiAsset rankBg) {
        // align(8) is libGDX Align.left, so the row's cells pack to its left edge.
        Container rowContainer = new Container(bgAsset == null ? getRowBg() : bgAsset);
        rowContainer.align(8);

        Container octContainer;
        if (rankBg == null) {
            octContainer = new Container();
        } else {
            octContainer = new Container(rankBg);
        }
        Label rankLabel = new CustomLabel(rank + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        rankLabel.setAlignment(1);
        rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        octContainer.add(rankLabel).expand().fill();
        // The minimum width keeps the rank column the same for one-, two- and three-digit ranks.
        Cell rankCell = rowContainer.add(octContainer).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        rankCell.minWidth(UIProperties.FOURTY_FIVE.getValue());
        if (flag != null) {
            // Integer.parseInt throws NumberFormatException unless flag is a decimal integer.
            rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(flag))).size(UIProperties.FOURTY_TWO.getValue(), UIProperties.FOURTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.SIXTEEN.getValue());
        }
        if (name != null) {
            Label allianceNameLabel = new CustomLabel(name + "", namelabLabelStyle);
            rowContainer.add(allianceNameLabel).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padBottom(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.FIVE.getValue());
        }
        if (points != null) {
            Label medalCountLabel = new CustomLabel(points, pointsLabelStyle);
            medalCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            rowContainer.add(medalCountLabel).expand().right().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue());
        }
        // The victory-points icon is appended even when points is null.
        rowContainer.addImage(UiAsset.POPUP_VICTORYPOINTS_GLOW_ICON).left().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
        return rowContainer;
    }


    protected void addProgressBar() {
        // The map name comes from a fresh getCurrentMap call, but the dates below come from the
        // currentMap snapshot.
        AllianceWarMap activeAllianceWarMap = AllianceWarMap.getCurrentMap();
        UserAlliance userAlliance = User.getUserAlliance();
        Container progressBarContainer = new Container(this);
        // The alliance's flag is used as the background for the current map's name. Without an
        // alliance the name is shown with no background.
        Container allianceImageContainer = userAlliance != null ? new Container(userAlliance.getFlag()) : new Container();
        CustomLabel allianceName = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        allianceName.setText(activeAllianceWarMap.name, true, true, false);
        allianceName.setColor(Color.WHITE);
        allianceName.setAlignment(2);
        allianceImageContainer.add(allianceName).expand().padBottom(UIProperties.THREE.getValue());
        progressBarContainer.add(allianceImageContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());
        // ProgressBar takes int bounds, so start, end and now are narrowed here; updateProgressBar
        // later passes a long now.
        int warStartTime = (int) currentMap.startDate.longValue();
        int warEndTime = (int) currentMap.endDate.longValue();
        int currentTime = (int) (Utility.getCurrentEpochTimeOnServer());
        Stack progressBarStack = new Stack();
        warTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(), warStartTime, warEndTime, currentTime, (int) UIProperties.TEN.getValue(), -(int) UIProperties.FOUR.getValue(), true);
        Container timerContainer = new Container();
        Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        // Three cases pick the label. Before the start, it shows the time left until the start:
        // with start 1000 and now 400, getTimerString(600) replaces every "?" in the starting
        // text. After the end it shows the ended text. Otherwise it shows the time left until the
        // end.
        if (warStartTime > currentTime) {
            int startingTime = warStartTime - currentTime;
            String timerString = Utility.getTimerString(startingTime);
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString), timeLabelStyle);
        } else if (currentTime > warEndTime) {
            remainingTimeLabel = new CustomLabel(UiText.WAR_ENDED.getText(), timeLabelStyle);
        } else {
            int remainingTime = warEndTime - currentTime;
            String timerString = Utility.getTimerString(remainingTime);
            remainingTimeLabel = new CustomLabel(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText(), timeLabelStyle);
        }
        // Aligns the text to the top (Align.top = 2) and centres each line (Align.center = 1).
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());
        // The label is stacked after the bar, so it draws over it.
        progressBarStack.add(warTimerProgressBar);
        progressBarStack.add(timerContainer);
        progressBarContainer.add(progressBarStack).expand().padLeft(UIProperties.TWENTY.getValue());
        // Both comparisons are strict, so the rules button is left out at the exact start or end
        // instant as well as outside the war.
        if (currentTime > warStartTime && currentTime < warEndTime) {
            progressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.ALLIANCE_WAR_RULES, UiText.TOURNAMENT_RULES.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
        }
        add(progressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
    }


    /**
     * The league id is put straight into the file name, so each league needs its own
     * leagueicon<id>.png.
     */
    public static UiAsset getLeagueIcon(int leagueId) {
        return UiAsset.get("ui/tournament/leagueicon/leagueicon" + leagueId + ".png", 0, 0, 144, 31, false);
    }

    public static UiAsset getProgressBarBg() {
        return UiAsset.get("ui/tournament/bgtournamentbarbase.png", 0, 0, 482, 32, false);
    }

    public static UiAsset getProgressBarFill() {
        return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
    }

    public static UiAsset getProgressBarLeft() {
        return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
    }

    public static UiAsset getProgressBarRight() {
        return UiAsset.get("ui/tournament/bgtournamentbarfill2.png", 0, 0, 17, 19, false);
    }

    protected static UiAsset getRowBg() {
        return UiAsset.get("ui/tournament/bgtournamenttile.png", 0, 0, 422, 67, false);
    }

    protected static UiAsset getBlueOctagonBg() {
        return UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0, 64, 37, false);
    }

    /**
     * Ranks below 4 each get their own bgrank<rank> image; every higher rank reuses the rank-3
     * image.
     */
    public static UiAsset getRankBg(int rank) {
        return rank < 4 ? UiAsset.get("ui/tournament/bgrank" + rank + ".png", 0, 0, 65, 50, false) : UiAsset.get("ui/tournament/bgrank3.png", 0, 0, 65, 50, false);
    }

    protected static UiAsset getRewardDetailBg() {
        return UiAsset.get("ui/tournament/bgrankright.png", 0, 0, 195, 50, false);
    }

    public static UiAsset getButtonShadowBg() {
        return UiAsset.get("ui/buttons/redglowbtn.png", 0, 0, 294, 114, false);
    }

    /**
     * The suffix follows the last digit, except that 11, 12 and 13 in the last two digits always
     * take "th". For example, 21 gives "21st", 112 gives "112th" because 112 % 100 = 12, and 0
     * gives "0th".
     */
    protected static String getRankString(int rank) {
        String toAppend = "th";
        switch (rank % 10) {
            case 1:
                toAppend = "st";
                break;
            case 2:
                toAppend = "nd";
                break;
            case 3:
                toAppend = "rd";
                break;
            default:
        }
        int lastTwoDigit = rank % 100;
        if (lastTwoDigit == 11 || lastTwoDigit == 12 || lastTwoDigit == 13) {
            toAppend = "th";
        }
        return rank + toAppend;
    }


    public void addWarDetails() {
        // Removing the loading actor and clearing first lets repeated calls replace the body
        // instead of appending to it.
        removeLoadingActor(bottomContainer);
        bottomContainer.clear();
        VerticalContainer leftContainer = new VerticalContainer();
        VerticalContainer topLeftContainer = new VerticalContainer();
        VerticalContainer bottomLeftContainer = new VerticalContainer();
        if (User.allianceWarLeaderBoardList.size() > 0) {
            // Ranks shown are list position plus one, so the list order is taken as the standing.
            for (int i = 0; i < User.allianceWarLeaderBoardList.size(); i++) {
                topLeftContainer.add(getRowContainer(i + 1, User.allianceWarLeaderBoardList.get(i).getFlag(), User.allianceWarLeaderBoardList.get(i).getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), java.text.NumberFormat.getInstance().format(User.allianceWarLeaderBoardList.get(i).getAllianceWarDetail().getWarVictoryPoints()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18), null, getBlueOctagonBg())).top().left().padLeft(UIProperties.TEN.getValue());
            }
        } else {
            // An empty leaderboard shows one of two messages, depending on whether the user
            // belongs to an alliance.
            Label NoTournamentDescription = new CustomLabel(User.getUserAlliance() != null ? UiText.CHECK_FOR_TOURNAMENT_LATER.getText() : UiText.ALLIANCE_NOT_JOINED.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            NoTournamentDescription.setAlignment(1);
            topLeftContainer.add(NoTournamentDescription).expand().center().padTop(UIProperties.NINETY.getValue());
        }
        // The empty expanding cell takes up the leftover height, which keeps the rows pinned to
        // the top of the scroll pane.
        topLeftContainer.add(new Container()).expand().top();
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(topLeftContainer), SettingsPopUp.getScrollBarBody(topLeftContainer));
        ScrollPane scrollPane = new ScrollPane(topLeftContainer, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is disabled and vertical scrolling kept; both panes share this
        // style.
        scrollPane.setScrollingDisabled(true, false);
        leftContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_FOURTY_SIX.getValue()).fill().padTop(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TWENTY.getValue());
        bottomContainer.add(leftContainer);
        VerticalContainer rightContainer = new VerticalContainer(this);
        rightContainer.align(2);
        VerticalContainer rightTopContainer = new VerticalContainer(this);

        ScrollPane rightTopScrollPane = new ScrollPane(rightTopContainer, scrollStyle);
        rightTopScrollPane.setFadeScrollBars(false);
        rightTopScrollPane.setScrollingDisabled(true, false);
        List<AllianceWarReward> allAllianceWarRewards = AllianceWarReward.getAllRewards();
        List<AllianceWarReward> allianceWarRewards = new ArrayList<AllianceWarReward>();
        // The same parameter caps the tier search in getAwardsListAndMaximumRange, and ranks at or
        // beyond it are never listed.
        int maxRewards = GameParameter.GameParam.AW_WAR_REWARDS_SIZE.getIntValue(100);
        int endRank;
        // Each pass turns one rank range into a row. With tiers 1-1, 2-3 and 4-10 and a cap of
        // 100, the passes are: i=1 returns 1 and adds "1st", then endRank becomes 2; i=2 returns 3
        // and adds "2~3rd"; i=4 returns 10 and adds "4~10th". At i=11 nothing matches, so 100 is
        // returned with an empty list and the loop stops.
        for (int i = 1; i < maxRewards; i = endRank) {
            int startRank = i;
            // The returned range end is also the next start candidate; i is reassigned here and
            // again by the loop update.
            i = endRank = getAwardsListAndMaximumRange(i, allAllianceWarRewards, allianceWarRewards);
            if (!allianceWarRewards.isEmpty()) {
                Container rowRankContainer = new Container();
                // The background is chosen by the range's last rank, so ranges ending past 3 all
                // share the rank-3 image.
                Container rankLabelContainer = new Container(getRankBg(endRank));
                Label rankLabel = new CustomLabel(startRank == endRank ? getRankString(endRank) : (startRank + "~" + getRankString(endRank)), KiwiGame.getSkin().getStyle(startRank == endRank ? LabelStyleName.HYBREA_21 : LabelStyleName.HYBREA_14, true));
                rankLabel.setAlignment(1);
                rankLabel.setColor(Color.BLACK);
                rankLabelContainer.add(rankLabel);
                rowRankContainer.add(rankLabelContainer);
                Container rewardsDetailContainer = new Container(getRewardDetailBg());
                for (int j = 0; j < allianceWarRewards.size(); j++) {
                    // Rewards with a zero or negative quantity are skipped, so a tier can end up
                    // with an empty detail strip.
                    if (allianceWarRewards.get(j).quantity > 0) {
                        Container rewardUnitImage = new Container();
                        Container rewardunitCount = new Container();
                        // Only the type "asset" maps rewardid to a unit icon; every other type is
                        // drawn as gold.
                        if (allianceWarRewards.get(j).type.equals("asset")) {
                            rewardUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(allianceWarRewards.get(j).rewardid, 1), 0.85f, 0.85f, false);
                        } else {
                            rewardUnitImage.addImage(new TextureAssetImage(DailyBonusPopup.getGoldImage()), 0.8f, 0.8f);
                        }
                        Label killedUnitLabel = new CustomLabel("x" + allianceWarRewards.get(j).quantity, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
                        rewardunitCount.add(killedUnitLabel).padTop(UIProperties.TWENTY.getValue());
                        rewardsDetailContainer.stack(rewardUnitImage, rewardunitCount).padRight(UIProperties.EIGHT.getValue());
                    }
                }
                rowRankContainer.add(rewardsDetailContainer).expand().left().padLeft(UIProperties.FOUR.getValue());
                rightTopContainer.add(rowRankContainer).expandX().fillX().top().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padRight(UIProperties.SIX.getValue()).padTop(UIProperties.FIVE.getValue());
            }
            // The increment happens only after a matched tier. Without it, a tier ending where it
            // starts would return the same i forever. After a gap, the returned value is already
            // the next tier's start.
            if (!allianceWarRewards.isEmpty()) {
                ++endRank;
            }
        }
        Label rewardsDetailLabel = new CustomLabel(UiText.ALLIANCE_DETAILS_MESSAGE.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // getAllianceWarDetail is read only when the user is in an alliance; otherwise the detail
        // stays null.
        AllianceWar.AllianceWarDetail allianceCurrentWardetail = User.getUserAlliance() != null ? User.getUserAlliance().getAllianceWarDetail() : null;
        rightContainer.add(rightTopScrollPane).padLeft(UIProperties.TWENTY.getValue());
        // The user's own row is shown only when the alliance has war details; its rank comes from
        // those details, and no flag is passed.
        if (User.getUserAlliance() != null && allianceCurrentWardetail != null) {
            rightContainer.add(getRowContainer(allianceCurrentWardetail.getRank(),null, User.getUserAlliance().getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14), java.text.NumberFormat.getInstance().format(User.getUserAlliance().getAllianceWarDetail().getWarVictoryPoints()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14), null, null)).fill().padTop(UIProperties.FIFTEEN.getValue()).left().padLeft(UIProperties.TWENTY_FIVE.getValue()).maxWidth(UIProperties.TWO_HUNDRED_EIGHTY.getValue());
        }
        Container buttonContainer = new Container(getButtonShadowBg());
        buttonContainer.setListener(this);
        battleNowButton = buttonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ALLIANCE_BATTLE_BUTTON, conflictPopUp.getBattleStatusButtonTxt(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
        // The pressed state swaps in a 205×57 white image with no offset.
        battleNowButton.getWidget().setPressedImage(battleNowButton.getWidget().getWhiteImage((int) UIProperties.TWO_HUNDRED_FIVE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0f, 0f);
        // The negative bottom padding lets the button's shadow background hang below the right
        // column.
        rightContainer.add(buttonContainer).padBottom(-UIProperties.FIFTEEN.getValue());
        bottomContainer.add(rightContainer).expand().fill().padLeft(UIProperties.FIVE.getValue());

    }

    /**
     * Fills the cleared output list with every reward whose range covers startIndex, and returns
     * where that tier ends. If any reward covers startIndex, the result is the largest endRank
     * among them. If none does, the result is the smallest startRank above startIndex, or the
     * AW_WAR_REWARDS_SIZE cap when no reward starts above it. For example, with tiers 1-1 and
     * 20-30, startIndex 5 returns 20 with an empty list.
     */
    public static int getAwardsListAndMaximumRange(int startIndex, List<AllianceWarReward> allAllianceWarRewards, List<AllianceWarReward> allianceWarRewards) {
        allianceWarRewards.clear();
        int maxEndRank = startIndex;
        int minNextFound = GameParameter.GameParam.AW_WAR_REWARDS_SIZE.getIntValue(100);
        for (AllianceWarReward reward : allAllianceWarRewards) {
            if (startIndex >= reward.startRank && startIndex <= reward.endRank) {
                allianceWarRewards.add(reward);
                if (maxEndRank < reward.endRank) {
                    maxEndRank = reward.endRank;
                }
                // A covering reward's startRank is at most startIndex, so after a match no later
                // non-covering reward can lower minNextFound, and the check below leaves
                // maxEndRank unchanged.
                minNextFound = reward.startRank;
            } else if (startIndex < reward.startRank && minNextFound > reward.startRank) {
                minNextFound = reward.startRank;
            }
        }
        if (maxEndRank <= minNextFound)
            maxEndRank = minNextFound;
        return maxEndRank;
    }

    /**
     * Same algorithm as getAwardsListAndMaximumRange, for CompetitionReward, but with a fixed cap
     * of 100 instead of the game parameter.
     */
    public static int getGenericAwardsListAndMaximumRange(int startIndex, List<CompetitionReward> allRewards, List<CompetitionReward> rewards) {
        rewards.clear();
        int maxEndRank = startIndex;
        int minNextFound = 100;
        for (CompetitionReward reward : allRewards) {
            if (startIndex >= reward.startRank && startIndex <= reward.endRank) {
                rewards.add(reward);
                if (maxEndRank < reward.endRank) {
                    maxEndRank = reward.endRank;
                }
                minNextFound = reward.startRank;
            } else if (startIndex < reward.startRank && minNextFound > reward.startRank) {
                minNextFound = reward.startRank;
            }
        }
        if (maxEndRank <= minNextFound)
            maxEndRank = minNextFound;
        return maxEndRank;
    }

    /**
     * Rewrites only the label text, keeping the existing button; the label cell's widget is cast
     * to Label.
     */
    public void refreshBattleNowState() {
        ((Label) battleNowButton.getWidget().getLabelCell().getWidget()).setText(conflictPopUp.getBattleStatusButtonTxt());
    }

    /**
     * Meant for repeated calls: nothing happens until more than 60 has passed on the server epoch
     * clock since the last refresh. It then moves the bar and picks the label with the same three
     * cases as addProgressBar, using long arithmetic.
     */
    public void updateProgressBar() {
        long currentTime = Utility.getCurrentEpochTimeOnServer();
        if (currentTime - lastUpdateTime > 60) {
            long warStartTime = this.currentMap.startDate;
            long warEndTime = this.currentMap.endDate;
            // Recording the time before updating means a refresh that throws is not retried until
            // the next 60 has passed.
            lastUpdateTime = currentTime;
            warTimerProgressBar.updateProgress(currentTime);
            if (warStartTime > currentTime) {
                long startingTime = warStartTime - currentTime;
                String timerString = Utility.getTimerString(startingTime);
                remainingTimeLabel.setText(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString));
            } else if (currentTime > warEndTime) {
                remainingTimeLabel.setText(UiText.WAR_ENDED.getText());
            } else {
                long remainingTime = warEndTime - currentTime;
                String timerString = Utility.getTimerString(remainingTime);
                remainingTimeLabel.setText(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText());
            }
        }
    }
}
