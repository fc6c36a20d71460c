/*
 * Shows a boss raid damage leaderboard in a popup. On construction it puts up a loading actor and
 * asks the server for the leaderboard, passing itself as the async callback. The response stores
 * the leaderboard and the player's raid detail on User and raises dataFetched. The next act call
 * then removes the loader and builds a header (boss name, timed progress bar, status label) and a
 * body (ranked rows, reward tiers, the player's own row and a battle button) from that stored
 * data. After that, act refreshes the bar and timer text, and click routes the battle, rules and
 * close buttons.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.CompetitionReward;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserBossRaidDetail;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements GameAsyncTaskNotifier itself, so the leaderboard request reports back to this same
 * instance.
 */
public class BossRaidLeaderBoardPopup extends PopUp implements GameAsyncTaskNotifier {

    /**
     * Assigned only when the body is built, so it is null until the first response has been
     * rendered.
     */
    private CustomDisablingTextButton attackButton;
    private ArrayList<UserBossRaidDetail> bossRaidLeaderBoardList;
    private PopUp parentPopup;
    /**
     * Handoff from the server callback to act. It is set when any response arrives, even a null
     * one, and cleared once act starts building, so each response builds the board once.
     */
    private boolean dataFetched = false;
    private static CustomNinePatch getBgAsset(){
        return UiAsset.get("ui/tournament/bg/bgtournament", 49, 50, 738, 416, 13, 14,false);
    }
    /**
     * The path is built from the index, so leagueIndex 2 loads leagueicon2.png.
     */
    public static UiAsset getLeagueIcon(int leagueIndex){
        return UiAsset.get("ui/tournament/leagueicon/leagueicon"+leagueIndex+".png",0, 0, 144, 31,false);
    }
    public static UiAsset getProgressBarBg(){
        return  UiAsset.get("ui/tournament/bgtournamentbarbase.png", 0, 0, 482, 32,false);
    }
    public static UiAsset getProgressBarFill(){
        return  UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0,15, 19,false);
    }
    /**
     * The left cap loads the same bgtournamentbarfill1.png as the fill, while the right cap uses
     * bgtournamentbarfill2.png.
     */
    public static UiAsset getProgressBarLeft(){
        return  UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0,15, 19,false);
    }
    public static UiAsset getProgressBarRight(){
        return  UiAsset.get("ui/tournament/bgtournamentbarfill2.png", 0, 0,17, 19,false);
    }

    protected static UiAsset getRowBg(){
        return  UiAsset.get("ui/tournament/bgtournamenttile.png", 0, 0,422, 67,false);
    }
    protected static UiAsset getBlueOctagonBg(){
        return  UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0,64, 37,false);
    }
    /**
     * Rank 1 loads bgrank1.png. Reward tiers that span several ranks always pass 3 here, so
     * bgrank3.png serves as the background for every range.
     */
    public static UiAsset getRankBg(int rank){
        return  UiAsset.get("ui/tournament/bgrank"+rank+".png", 0, 0,65, 50,false);
    }
    protected static UiAsset getRewardDetailBg(){
        return  UiAsset.get("ui/tournament/bgrankright.png", 0, 0,195, 50,false);
    }
    public static UiAsset getButtonShadowBg(){
        return  UiAsset.get("ui/buttons/redglowbtn.png", 0, 0,294, 114,false);
    }
    private BossDetail currentBossDetail;
    /**
     * Runs initializeAll before storing parentPopup, so the request is already sent when the field
     * is set. parentPopup must be a BossRaidPopup, because click casts it to that type.
     */
    public BossRaidLeaderBoardPopup(PopUp parentPopup) {
        super(getBgAsset(), WidgetId.BOSS_WAR_LEADERBOARD_POPUP);
        initializeAll();
        this.parentPopup = parentPopup;
    }

    /**
     * Only sets the background and id. currentBossDetail, the server request and parentPopup are
     * all left unset by this constructor.
     */
    public BossRaidLeaderBoardPopup(WidgetId widgetId) {
        super(getBgAsset(), widgetId);
    }

    private void initializeAll() {
        // Caches the current boss once; the header and every later timer refresh read start and
        // end times from this object.
        currentBossDetail = BossDetail.getCurrentBoss();
        initTitleAndCloseButton(UiText.BOSS_WAR_DAMAGE_TITLE.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(),UIProperties.TWELVE.getValue());
        initialize();
    }

    /**
     * The loader goes up before the request, so it is on screen while the request is in flight;
     * the result arrives through onGameAsyncServerResponse.
     */
    protected void initialize() {
        addLoadingActor();
        ServerApi.getBossRaidLeaderboard(this);
    }

    /**
     * Builds the header from currentBossDetail and creates bossWarTournamentProgressBar and
     * remainingTimeLabel, which updateProgressBar later mutates in place.
     */
    private void addLeagueAndProgressBar() {
        Container leagueAndProgressBarContainer  = new Container(this);
        Container leagueContainer = new Container();

        CustomLabel bossName = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        bossName.setText(currentBossDetail.getName(), true, true, false);
        bossName.setColor(Color.BLACK);
        bossName.drawShadow(Color.WHITE);
        // Align value 2 is top in libGDX.
        bossName.setAlignment(2);
        leagueContainer.add(bossName).expand().padBottom(UIProperties.THREE.getValue());
        leagueAndProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());

        long tournamentStartTime = currentBossDetail.getStartTime();
        long tournamentEndTime = currentBossDetail.getEndTime();
        // Server time is narrowed to int and compared against the long start and end times; the
        // progress bar takes all three as ints.
        int currentTime =  (int) Utility.getCurrentEpochTimeOnServer();

        Stack progressBarStack = new Stack();
        bossWarTournamentProgressBar = new ProgressBar(getProgressBarBg(),getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(),(int) tournamentStartTime, (int)tournamentEndTime, currentTime, (int) UIProperties.TEN.getValue(), -(int) UIProperties.FOUR.getValue(), true);

        Container timerContainer = new Container();
        Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
        // Three states. Before start, every '?' in the starting text is replaced by the countdown.
        // After end, the ended text is shown. Otherwise, including exactly at start or end, the
        // remaining time is shown. Example with start 100 and end 200: current 50 shows starting
        // in 50, current 200 shows 0 remaining, and current 201 shows ended.
        if (tournamentStartTime > currentTime) {
            long startingTime = tournamentStartTime - currentTime;
            String timerString = Utility.getTimerString(startingTime);
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString), timeLabelStyle);
        } else if(currentTime > tournamentEndTime) {
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_ENDED.getText(), timeLabelStyle);
        }
        else {
            long remainingTime = tournamentEndTime - currentTime;
            String timerString = Utility.getTimerString(remainingTime);
            remainingTimeLabel = new CustomLabel(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText(), timeLabelStyle);
        }
        // Top alignment for the label with centred lines (libGDX Align values 2 and 1).
        remainingTimeLabel.setAlignment(2, 1);

        timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());
        // Stack order draws the bar underneath and the timer text over it.
        progressBarStack.add(bossWarTournamentProgressBar);
        progressBarStack.add(timerContainer);
        leagueAndProgressBarContainer.add(progressBarStack).expand().padLeft(UIProperties.TWENTY.getValue());
        // Comparisons are strict, so at exactly the start or end time the rules button is left out
        // even though the label shows time remaining. Whether the button appears is decided only
        // here; updateProgressBar never adds or removes it.
        if(currentTime > tournamentStartTime && currentTime < tournamentEndTime){
            leagueAndProgressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.TOURNAMENT_RULES_BUTTON, UiText.TOURNAMENT_RULES.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
        }
        add(leagueAndProgressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
    }

    /**
     * Builds the body from User.userBossRaidLeaderboardList and User.getUserBossRaidDetail, as
     * stored by the server callback, plus the reward tiers from AssetHelper.
     */
    private void addBossWarTournamentDetails() {
        Container bottomContainer = new Container();
        VerticalContainer leftContainer = new VerticalContainer();
        VerticalContainer topLeftContainer = new VerticalContainer();

        /*Leaderboard rows for the left side of the board start here*/
        if(User.userBossRaidLeaderboardList.size()>0) {
            for (int i = 0; i < User.userBossRaidLeaderboardList.size(); i++) {
                topLeftContainer.add(getRowContainer(User.userBossRaidLeaderboardList.get(i))).top().left().padLeft(UIProperties.TEN.getValue());
            }
        } else {
            //when there are no users on the leaderboard
            Label NoTournamentDescription = new CustomLabel(UiText.NO_USERS_ON_LEADERBOARD.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            NoTournamentDescription.setAlignment(1);
            topLeftContainer.add(NoTournamentDescription).expand().center();
        }
        // This empty expanding filler at the end pushes the rows to the top when they do not fill
        // the scroll area.
        topLeftContainer.add(new Container()).expand().top();
        // One style serves both scroll panes; only the vertical scroll bar and knob images are
        // given, with no background or horizontal bar.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(topLeftContainer), SettingsPopUp.getScrollBarBody(topLeftContainer));
        ScrollPane scrollPane = new ScrollPane(topLeftContainer, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is disabled; vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);

        leftContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_FOURTY_SIX.getValue()).fill().padTop(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TWENTY.getValue());
        bottomContainer.add(leftContainer).expand().top();
        /*Rewards and the user's own details on the right side of the board start here*/
        VerticalContainer rightContainer = new VerticalContainer(this);

        VerticalContainer rightTopRewardContainer = new VerticalContainer(this);
        Container userBossWarInfoContainer = new Container();

        ScrollPane rightTopScrollPane = new ScrollPane(rightTopRewardContainer, scrollStyle);
        rightTopScrollPane.setFadeScrollBars(false);
        rightTopScrollPane.setScrollingDisabled(true, false);

        List<CompetitionReward> bossWartournamentRewards = AssetHelper.getBossWarTournamentReward();

        for (int i = 0; i< bossWartournamentRewards.size();i++){
            CompetitionReward eachReward = bossWartournamentRewards.get(i);
            int startRank = eachReward.getStartRank();
            int endRank = eachReward.getEndRank();
            Container rowRankContainer = new Container();
            // A single-rank tier gets its own numbered background and the larger font; a range is
            // shown on bgrank3 with the smaller font. Example: start 1 and end 1 give '1st' on
            // bgrank1, while start 4 and end 10 give '4~10th'.
            Container rankLabelContainer = new Container(getRankBg(startRank==endRank?endRank:3));
            Label rankLabel = new CustomLabel(startRank==endRank?getRankString(endRank):startRank+"~"+getRankString(endRank), KiwiGame.getSkin().getStyle(startRank==endRank? LabelStyleName.HYBREA_21:LabelStyleName.HYBREA_14,true));
            rankLabel.setAlignment(1);
            rankLabel.setColor(Color.BLACK);
            rankLabelContainer.add(rankLabel);
            rowRankContainer.add(rankLabelContainer);
            Container rewardsDetailContainer = new Container(getRewardDetailBg());
            // Tiers with a zero or negative quantity keep an empty reward background.
            if(eachReward.quantity > 0){
                Container rewardUnitImage = new Container();
                Container rewardunitCount = new Container();
                // Type 'asset' shows the unit icon for rewardid; any other type shows the gold
                // image.
                if(eachReward.type.equals("asset")){
                    rewardUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(eachReward.rewardid, 1), 0.85f, 0.85f, false);
                } else {
                    rewardUnitImage.addImage(new TextureAssetImage(DailyBonusPopup.getGoldImage()), 0.8f, 0.8f);
                }
                Label killedUnitLabel = new CustomLabel("x"+eachReward.quantity, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
                rewardunitCount.add(killedUnitLabel).padTop(UIProperties.TWENTY.getValue());
                // The icon and the 'xN' count are stacked, with the count padded from the top so
                // it sits low over the icon.
                rewardsDetailContainer.stack(rewardUnitImage, rewardunitCount).padRight(UIProperties.EIGHT.getValue());
            }
            rowRankContainer.add(rewardsDetailContainer).expand().left().padLeft(UIProperties.FOUR.getValue());
            rightTopRewardContainer.add(rowRankContainer).expandX().fillX().top().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padRight(UIProperties.SIX.getValue()).padTop(UIProperties.FIVE.getValue());
        }

        // The player's own row uses the detail stored on User. The callback only replaces it when
        // the response carries one, so otherwise an earlier stored detail is shown.
        UserBossRaidDetail userBossRaidDetail = User.getUserBossRaidDetail();
        Container userBossWarDetails = new Container(getRowBg());
        userBossWarDetails.setListener(this);
        Label rankLabel = new CustomLabel(userBossRaidDetail.getRank()+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
        rankLabel.setAlignment(1);
        rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        userBossWarDetails.add(rankLabel).width(UIProperties.FIFTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        Label userName = new CustomLabel(User.getBaseName()+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        userBossWarDetails.add(userName).width(UIProperties.ONE_HUNDRED_AND_TWENTY.getValue()).padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.FIVE.getValue());
        // NumberFormat uses the default locale, so grouping follows the device; for example,
        // 1234567 shows as 1,234,567 in an English locale.
        Label damageDone = new CustomLabel(NumberFormat.getInstance().format(userBossRaidDetail.getDamageDone()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        damageDone.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        userBossWarDetails.add(damageDone).padBottom(UIProperties.TEN.getValue()).width(UIProperties.FOURTY_FIVE.getValue());
        // Right alignment (libGDX Align 16).
        damageDone.setAlignment(16);
        Label dmgLabel = new CustomLabel("DMG", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        userBossWarDetails.add(dmgLabel).padRight(UIProperties.SEVEN.getValue()).expand();

        userBossWarInfoContainer.add(userBossWarDetails).expand().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue());

        rightContainer.add(rightTopScrollPane).height(UIProperties.ONE_HUNDRED_AND_NINETY.getValue()).width(UIProperties.THREE_HUNDRED.getValue()).padTop(UIProperties.FIVE.getValue());
        rightContainer.add(userBossWarInfoContainer).padTop(UIProperties.TEN.getValue());
        // Battle button
        Container buttonContainer = new Container(getButtonShadowBg());
        buttonContainer.setListener(this);
        // The button's container has this popup as its listener, so presses reach click as
        // BOSS_RAID_BATTLE_BUTTON.
        attackButton = buttonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.BOSS_RAID_BATTLE_BUTTON, UiText.BATTLE_NOW.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()),0f,0f);
        rightContainer.add(buttonContainer);
        bottomContainer.add(rightContainer).expand().fill().padLeft(UIProperties.EIGHTEEN.getValue());
        add(bottomContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()).padTop(UIProperties.THREE.getValue());
    }

    /**
     * Builds one leaderboard row: the rank in a blue octagon, an optional alliance insignia, the
     * name, the damage and a 'DMG' tag.
     */
    public Container getRowContainer(UserBossRaidDetail userDetail) {
        Container rowContainer = new Container(getRowBg());
        Container octContainer = new Container(getBlueOctagonBg());
        Label rankLabel = new CustomLabel(userDetail.getRank()+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        rankLabel.setAlignment(2);
        rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        octContainer.add(rankLabel).expand().fill();
        rowContainer.add(octContainer).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        String insigniaImageIndex = userDetail.getUser().getAllianceFlag();
        // A non-blank flag must parse as an int, or parseInt throws. Rows without a flag pad the
        // name by 63 instead, which equals 16 + 42 + 5 from the insignia branch, so names line up
        // across both kinds of row.
        if(insigniaImageIndex != null && !insigniaImageIndex.trim().equals("")) {
            UiAsset insigniaImage = AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(insigniaImageIndex));
            rowContainer.addImage(insigniaImage).size(UIProperties.FOURTY_TWO.getValue(), UIProperties.FOURTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.SIXTEEN.getValue());
            Label leaderboardMemberName = new CustomLabel(userDetail.getUser().getBaseName()+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            leaderboardMemberName.setAlignment(8);

            rowContainer.add(leaderboardMemberName).width(UIProperties.ONE_HUNDRED.getValue()).padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.FIVE.getValue());
        } else {
            Label leaderboardMemberName = new CustomLabel(userDetail.getUser().getBaseName()+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            leaderboardMemberName.setAlignment(8);
            rowContainer.add(leaderboardMemberName).width(UIProperties.ONE_HUNDRED.getValue()).padBottom(UIProperties.TWELVE.getValue()).padLeft(UIProperties.SIXTY_THREE.getValue());
        }
        Label damageDone = new CustomLabel(NumberFormat.getInstance().format(userDetail.getDamageDone()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        damageDone.setAlignment(16);
        damageDone.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        rowContainer.add(damageDone).padBottom(UIProperties.TEN.getValue()).width(UIProperties.ONE_HUNDRED.getValue());
        Label dmgLabel = new CustomLabel("DMG", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
        rowContainer.add(dmgLabel).padBottom(UIProperties.TEN.getValue()).expand();
        return rowContainer;
    }

    @Override
    protected void pushRequiredTextureAssets() {

    }

    @Override
    public void onGameAsyncServerResponse(Object obj) {
        LeaderBoardData data = (LeaderBoardData) obj;
        if(data != null){
            data.updateBossLeaderBoard();
            if(data.userBossRaidDetail != null) {
                User.setUserBossRaidDetail(data.userBossRaidDetail);
            }
        }
        dataFetched = true;
    }

    @Override
    public void onGameAsyncRequestFailure() {

    }

    /**
     * Picks the suffix from the last digit, then forces 'th' when the last two digits are 11, 12
     * or 13. Examples: 1 gives 1st, 22 gives 22nd, 13 gives 13th, 112 gives 112th and 0 gives 0th.
     * Negative ranks leave a negative remainder and get 'th'.
     */
    protected String getRankString(int rank){
        String toAppend = "";
        switch(rank % 10){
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
                toAppend = "th";
                break;
        }
        int lastTwoDigit = rank % 100;
        if (lastTwoDigit == 11 || lastTwoDigit == 12 || lastTwoDigit == 13) {
            toAppend = "th";
        }

        return rank + toAppend;
    }

    /**
     * Created by addLeagueAndProgressBar; act relies on it being null until then to decide whether
     * to call updateProgressBar.
     */
    protected ProgressBar bossWarTournamentProgressBar;
    protected Label remainingTimeLabel;
    /**
     * Starts at 0, so the first refresh runs on the first act after the header exists.
     */
    private int lastUpdateTime;
    private void updateProgressBar() {
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer() ;
        // Throttle: with lastUpdateTime at 1000, times up to 1010 do nothing and 1011 refreshes
        // the bar and text.
        if(currentTime - lastUpdateTime > 10) {
            long tournamentStartTime = currentBossDetail.getStartTime();
            long tournamentEndTime = currentBossDetail.getEndTime();
            lastUpdateTime = currentTime;
            bossWarTournamentProgressBar.updateProgress(currentTime);
            if (tournamentStartTime > currentTime) {
                long startingTime = tournamentStartTime - currentTime;
                String timerString = Utility.getTimerString(startingTime);
                // Under 60, the timer string is replaced by getTimeTextFromDuration, which is
                // passed the value scaled by 1000; the initial header text never takes this
                // branch.
                if (startingTime < 60) {
                    timerString = Utility.getTimeTextFromDuration(startingTime * 1000);
                }
                remainingTimeLabel.setText(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString));
            } else if (currentTime > tournamentEndTime) {
                remainingTimeLabel.setText(UiText.TOURNAMENT_ENDED.getText());
            } else {
                long remainingTime = tournamentEndTime - currentTime;
                String timerString = Utility.getTimerString(remainingTime);
                if (remainingTime < 60) {
                    timerString = Utility.getTimeTextFromDuration(remainingTime * 1000);
                }
                remainingTimeLabel.setText(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText());
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(dataFetched) {
            removeLoadingActor();
            addLeagueAndProgressBar();
            dataFetched = false;
            addBossWarTournamentDetails();
        }
        if(bossWarTournamentProgressBar != null) {
            updateProgressBar();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case BOSS_RAID_BATTLE_BUTTON:
                ((BossRaidPopup) parentPopup).click(widgetId);
                if(((BossRaidPopup) parentPopup).isBossWarOn && User.initializeAndCheckCombatAssets()) {
                    stash();
                }
                break;
            // There is no break, so after showRules control falls into CLOSE_BUTTON and opening
            // the rules also stashes this popup.
            case TOURNAMENT_RULES_BUTTON:
                showRules();
            case CLOSE_BUTTON:
                stash();
                break;
            default:
                break;

        }
    }

    /**
     * Looks the boss up again rather than reusing currentBossDetail, and each call pushes a new
     * RulesPopUp onto PopupGroup.
     */
    private void showRules(){
        RulesPopUp rulesPopup = new RulesPopUp(BossDetail.getCurrentBoss().getRules());
        PopupGroup.addPopUp(rulesPopup);
    }
}
