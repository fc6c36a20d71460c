/*
 * Builds an alliance tournament standings pop-up with a league badge and countdown bar, a
 * scrolling leaderboard of alliances, the rewards for ranks one to three, the player's own
 * alliance row and an attack button. The tournament constructor records the user's alliance, then
 * builds the title and content. If the user has an alliance but the shared leaderboard list in
 * User is empty, it shows a loading actor and asks the server instead. Server callbacks store the
 * reply in User and raise dataFetched, and the next act call builds the content. Each act then
 * refreshes the countdown at most once per minute of server time.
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
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.TournamentReward;
import com.draviria.animaltown.db.TournamentType;
import com.draviria.animaltown.db.UserAllianceWrapper;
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
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.List;

public class TournamentPopUp extends PopUp implements GameAsyncTaskNotifier {
    /**
     * Created in addTournamentDetails, so it stays null until the details are built; the enable
     * and disable helpers check for that.
     */
    private CustomDisablingTextButton attackButton;
    /**
     * Server epoch seconds of the last countdown refresh. It starts at 0, so the first act after
     * the bar exists always refreshes.
     */
    private int lastUpdateTime;
    /**
     * Set by addLeagueAndProgressBar and read by addTournamentDetails for the reward lookups, so
     * the league section must be built first.
     */
    protected League league;
    protected Label remainingTimeLabel;
    protected ProgressBar tournamentTimerProgressBar;
    /**
     * Set by both server callbacks and consumed by act, so the content is built on the next frame
     * rather than inside the callback.
     */
    private boolean dataFetched = false;
    protected Tournament tournament;
    protected UserAlliance alliance;

    /**
     * Nine-patch background for both constructors; the numbers are passed through to UiAsset.get
     * as given.
     */
    private static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/tournament/bg/bgtournament", 49, 50, 738, 416, 13, 14, false);
    }

    /**
     * The league id is put straight into the file name, so league 3 loads
     * ui/tournament/leagueicon/leagueicon3.png.
     */
    public static UiAsset getLeagueIcon(int manager_leagueId) {
        return UiAsset.get("ui/tournament/leagueicon/leagueicon" + manager_leagueId+".png", 0, 0, 144, 31, false);
    }

    public static UiAsset getProgressBarBg(){
        return UiAsset.get("ui/tournament/bgtournamentbarbase.png", 0, 0, 482, 32, false);
    }
    public static UiAsset getProgressBarFill(){
        return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
    }
    public static UiAsset getProgressBarLeft(){
        return UiAsset.get("ui/tournament/bgtournamentbarfill1.png", 0, 0, 15, 19, false);
    }
    public static UiAsset getProgressBarRight(){
        return UiAsset.get("ui/tournament/bgtournamentbarfill2.png", 0, 0, 17, 19, false);
    }

    protected static UiAsset getRowBg() {
        return UiAsset.get("ui/tournament/bgtournamenttile.png", 0, 0, 422, 67, false);
    }
    protected static UiAsset getBlueOctagonBg() {
        return UiAsset.get("ui/tournament/bgblueoctegon.png", 0, 0, 64, 37, false);
    }

    /**
     * Same pattern as the league icon; this class only calls it for ranks 1 to 3, giving
     * bgrank1.png to bgrank3.png.
     */
    public static UiAsset getRankBg(int rank) {
        return UiAsset.get("ui/tournament/bgrank"+rank+".png", 0, 0, 65, 50, false);
    }
    protected static UiAsset getRewardDetailBg() {
        return UiAsset.get("ui/tournament/bgrankright.png", 0, 0, 195, 50, false);
    }
    public static UiAsset getButtonShadowBg(){
        return UiAsset.get("ui/buttons/redglowbtn.png", 0, 0, 294, 114, false);
    }

    /**
     * Sets only the background and widget id; tournament and alliance stay null and no content is
     * built here.
     */
    public TournamentPopUp(WidgetId widgetId) {
        super(getBgAsset(), widgetId);
    }


    public TournamentPopUp( Tournament tournament) {
        super(getBgAsset(), WidgetId.ALLIANCE_TOURNAMENT_DETAILS_POP_UP);
        this.tournament = tournament;
        alliance = User.getUserAlliance();
        // Empties the pop-up before initializeAll builds the title and body, so nothing is added
        // twice.
        clear();
        initializeAll();
    }

    protected void initializeAll() {
        initTitleAndCloseButton(UiText.TOURNAMENT_STANDING.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
                UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        initialize();
    }

    /**
     * Fetches only when the user has an alliance and the shared leaderboard is empty. With no
     * alliance, or with a cached list, the content is built at once from what User already holds.
     */
    protected void initialize() {
        if ((alliance!=null) && User.allianceTournamentLeaderBoardList.size() == 0) {
            // Cleared before the request so act waits for a callback before it builds anything.
            dataFetched = false;
            addLoadingActor();
            ServerApi.fetchTournamentLeaderBoard(this);
        } else {
            addLeagueAndProgressBar();
            addTournamentDetails();
        }
    }

    /**
     * Shows the league badge and a bar of server time across the tournament window, with a label
     * that depends on whether the tournament has not started, has ended or is running. It requires
     * a non-null tournament.
     */
    protected void addLeagueAndProgressBar() {
        String leagueId;
        // Without an alliance, or when its league id is null or empty, league "1" is used. The id
        // must be numeric because it is parsed for the icon path.
        if ((alliance!=null) && (alliance.getLeagueId()!=null) && !alliance.getLeagueId().equals("")) {
            leagueId = alliance.getLeagueId();
        } else {
            leagueId = "1";
        }

        league = AssetHelper.getLeague(leagueId);

        Container leagueAndProgressBarContainer = new Container(this);
        Container leagueContainer = new Container(getLeagueIcon(Integer.parseInt(leagueId)));
        CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        leagueText.setText(league.name, true, true, false);
        leagueText.setColor(Color.BLACK);
        leagueText.drawShadow(Color.WHITE);
        leagueText.setAlignment(2);
        leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
        leagueAndProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());

        int tournamentStartTime = tournament.getStartTime();
        int tournamentEndTime = tournament.getEndTime();
        // Server time in epoch seconds, cut to int so it can be compared with the int start and
        // end times.
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer();

        Stack progressBarStack = new Stack();

        tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(),
                tournamentStartTime, tournamentEndTime, currentTime, (int)UIProperties.TEN.getValue(), -(int)UIProperties.FOUR.getValue(), true);
        Container timerContainer = new Container();

        Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);

        // Worked example with start 1000 and end 5000: at 800 the label says starting in, built
        // from 200 seconds; at 5001 it says ended; at 3000 it shows 2000 seconds remaining. At
        // exactly 1000 or 5000 the remaining-time branch is taken.
        if (tournamentStartTime > currentTime) {
            int startingTime =  tournamentStartTime - currentTime;
            String timerString = Utility.getTimerString(startingTime);
            // replaceAll swaps every literal question mark in the localized text for the timer
            // string.
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString), timeLabelStyle);
        } else if(currentTime > tournamentEndTime){
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_ENDED.getText(), timeLabelStyle);
        } else {
            int remainingTime = tournamentEndTime - currentTime;
            String timerString = Utility.getTimerString(remainingTime);
            remainingTimeLabel = new CustomLabel(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText(), timeLabelStyle);
        }

        // The bar and the timer label sit in one Stack, so the label is drawn over the bar.
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.ONE.getValue());

        progressBarStack.add(tournamentTimerProgressBar);
        progressBarStack.add(timerContainer);

        leagueAndProgressBarContainer.add(progressBarStack).expand().padLeft(UIProperties.TWENTY.getValue());
        // The bounds are strict, so at exactly the start or end second the rules button is left
        // out even though the label shows remaining time.
        if(currentTime > tournamentStartTime && currentTime < tournamentEndTime){
            leagueAndProgressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.TOURNAMENT_RULES_BUTTON, UiText.TOURNAMENT_RULES.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
        }
        add(leagueAndProgressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
    }

    /**
     * Runs from act on every frame but does work only when more than 60 server seconds have
     * passed. With a last update at 1000, a call at 1060 does nothing and one at 1061 refreshes.
     * The three label branches match those in addLeagueAndProgressBar and should change together.
     */
    private void updateProgressBar(){
        int currentTime = (int)Utility.getCurrentEpochTimeOnServer();
        if(currentTime - lastUpdateTime > 60) {
            int tournamentStartTime = tournament.getStartTime();
            int tournamentEndTime = tournament.getEndTime();
            // Recorded before the refresh so the next minute is counted from this call.
            lastUpdateTime = currentTime;
            tournamentTimerProgressBar.updateProgress(currentTime);
            if (tournamentStartTime > currentTime) {
                int startingTime = tournamentStartTime - currentTime;
                String timerString = Utility.getTimerString(startingTime);
                remainingTimeLabel.setText(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString));
            } else if (currentTime > tournamentEndTime) {
                remainingTimeLabel.setText(UiText.TOURNAMENT_ENDED.getText());
            } else {
                int remainingTime = tournamentEndTime - currentTime;
                String timerString = Utility.getTimerString(remainingTime);
                remainingTimeLabel.setText(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText());
            }
        }
    }

    /**
     * Builds the two lower columns: the leaderboard on the left, and on the right the rank
     * rewards, the player's alliance state and the attack button. It reads league, so
     * addLeagueAndProgressBar must run before it.
     */
    private void addTournamentDetails() {
        Container bottomContainer = new Container();

        VerticalContainer leftContainer = new VerticalContainer();
        VerticalContainer topLeftContainer = new VerticalContainer();
        VerticalContainer bottomLeftContainer = new VerticalContainer();

        // Rows follow the order of the shared list, which onGameAsyncServerResponse fills in
        // server order.
        if(User.allianceTournamentLeaderBoardList.size()>0) {
            for (int i = 0; i < User.allianceTournamentLeaderBoardList.size(); i++) {
                topLeftContainer.add(getRowContainer(User.allianceTournamentLeaderBoardList.get(i))).top().left().padLeft(UIProperties.TEN.getValue());
            }
        } else {
            // The empty-list text depends on whether the user has an alliance.
            Label NoTournamentDescription = new CustomLabel(alliance != null ? UiText.CHECK_FOR_TOURNAMENT_LATER.getText()
                                                                             : UiText.ALLIANCE_NOT_JOINED.getText(),
                                                            KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
            NoTournamentDescription.setAlignment(1);
            topLeftContainer.add(NoTournamentDescription).expand().center().padTop(UIProperties.NINETY.getValue());
        }
        // An expanding filler under the rows keeps them pinned to the top of the scroll area.
        topLeftContainer.add(new Container()).expand().top();

        // The scroll-bar images are built against the left column, and this style is reused for
        // the right pane as well.
        ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(topLeftContainer), SettingsPopUp.getScrollBarBody(topLeftContainer));
        ScrollPane scrollPane = new ScrollPane(topLeftContainer, scrollStyle);
        scrollPane.setFadeScrollBars(false);
        // Disables horizontal scrolling only, so both panes scroll vertically.
        scrollPane.setScrollingDisabled(true, false);
        leftContainer.add(scrollPane).width(UIProperties.FOUR_HUNDRED_FOURTY_SIX.getValue()).fill().padTop(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TWENTY.getValue());
        bottomContainer.add(leftContainer);

        VerticalContainer rightContainer = new VerticalContainer(this);
        VerticalContainer rightTopContainer = new VerticalContainer(this);
        ScrollPane rightTopScrollPane = new ScrollPane(rightTopContainer, scrollStyle);
        rightTopScrollPane.setFadeScrollBars(false);
        rightTopScrollPane.setScrollingDisabled(true, false);


        String tournamentId;
        // Without a tournament the rewards for tournament "1" are looked up.
        if(tournament==null){
            tournamentId = "1";
        } else {
            tournamentId = ""+tournament.id;
        }
        // One row per rank 1, 2 and 3. Each reward lookup passes the league id, the tournament id
        // and the rank as strings.
        for (int i = 1; i <= 3; i++) {
            List<TournamentReward> tournamentRewards = AssetHelper.getTournamentRewards(""+league.id, tournamentId, ""+i);
            Container rowRankContainer = new Container();

            Container rankLabelContainer = new Container(getRankBg(i));
            Label rankLabel = new CustomLabel(getRankString(i), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21, true));
            rankLabel.setAlignment(1);
            rankLabel.setColor(Color.BLACK);
            rankLabelContainer.add(rankLabel);
            rowRankContainer.add(rankLabelContainer);


            Container rewardsDetailContainer = new Container(getRewardDetailBg());

            for (int rewardIndex = 0; rewardIndex < tournamentRewards.size(); rewardIndex++) {
                // Rewards whose count is zero or below are skipped, so a rank with none shows only
                // its badge and an empty panel.
                if (tournamentRewards.get(rewardIndex).rewardCount > 0) {
                    Container rewardUnitImage = new Container();
                    Container rewardunitCount = new Container();

                    // An "asset" reward shows the unit icon for its rewardid; any other type shows
                    // the gold image.
                    if (tournamentRewards.get(rewardIndex).rewardType.equals("asset")) {
                        rewardUnitImage.addImage(ResearchBuildingPopUp.getTextureUnitIcon(tournamentRewards.get(rewardIndex).rewardid,1), 0.85f, 0.85f, false);
                    } else {
                        rewardUnitImage.addImage(new TextureAssetImage(DailyBonusPopup.getGoldImage()), 0.8f, 0.8f);
                    }

                    // The count label is stacked over the icon and padded down and right so it
                    // sits at the icon's lower corner, for example "x5".
                    Label killedUnitLabel = new CustomLabel("x" + tournamentRewards.get(rewardIndex).rewardCount,
                            KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE, true));
                    rewardunitCount.add(killedUnitLabel).padTop(UIProperties.TWENTY.getValue()).padLeft(UIProperties.THIRTY_FIVE.getValue());

                    rewardsDetailContainer.stack(rewardUnitImage, rewardunitCount).left().padLeft(UIProperties.FOURTY_FIVE.getValue()).padRight(UIProperties.EIGHT.getValue());
                }
            }

            // An expanding filler after the rewards keeps them aligned to the left of the panel.
            rewardsDetailContainer.add(new Container()).expand().left();
            rowRankContainer.add(rewardsDetailContainer).expand().left().padLeft(UIProperties.FOUR.getValue());

            rightTopContainer.add(rowRankContainer).expandX().fillX().top().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue()).padRight(UIProperties.SIX.getValue());
        }

        Label currenRankDescLabel = new CustomLabel(UiText.ALLIANCE_DETAILS_MESSAGE.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));

        // The attack button is disabled with no alliance or with a tournament rank of 0; any other
        // case leaves it enabled.
        boolean enableAttackButton = true;
        if(alliance ==null){
            Label noalliancelabel = new CustomLabel(UiText.ALLIANCE_NOT_IN_ANY_ALLIANCE.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            currenRankDescLabel.setAlignment(8);
            rightTopContainer.add(noalliancelabel).expandX().fillX().padTop(UIProperties.SIXTEEN.getValue());
            enableAttackButton = false ;
        }

        if(alliance !=null && alliance.getTournamentRank()==0){
            Label notournament = new CustomLabel(UiText.ALLIANCE_NOT_IN_TOURNAMENT.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
            currenRankDescLabel.setAlignment(8);
            rightTopContainer.add(notournament).expandX().fillX().padTop(UIProperties.SIXTEEN.getValue());
            enableAttackButton = false ;
        }

        // A positive rank shows the alliance's own row with its medal count and a details button
        // that opens member info through click.
        if(alliance !=null && alliance.getTournamentRank()>0) {
            Container rowContainer = new Container(getRowBg());
            rowContainer.setListener(this);

            Label rankLabel = new CustomLabel(""+alliance .getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21));
            rankLabel.setAlignment(1);
            rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            rowContainer.add(rankLabel).width(UIProperties.FOURTY.getValue()).expand().left().padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());

            Container medalContainer = new Container();
            // NumberFormat uses the default locale, so 12345 may show as "12,345".
            Label medalCountLabel = new CustomLabel(NumberFormat.getInstance().format(alliance.getTournamentMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            medalCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
            medalContainer.add(medalCountLabel).expand().center().padBottom(UIProperties.TEN.getValue());
            medalContainer.addImage(TournamentType.getTournamentTypeIcon()).center().padBottom(UIProperties.SEVEN.getValue()).padLeft(UIProperties.TWO.getValue());
            rowContainer.add(medalContainer).expand().padLeft(UIProperties.TEN.getValue());
            rowContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON, UiText.DETAILS.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.TWENTY.getValue()).padBottom(UIProperties.FIVE.getValue());
            rightTopContainer.add(rowContainer).expand().left().width(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue()).padTop(UIProperties.TEN.getValue());
        }

        rightContainer.add(rightTopScrollPane).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY_FIVE.getValue()).padTop(UIProperties.FIVE.getValue());
        Container buttonContainer = new Container(getButtonShadowBg());
        buttonContainer.setListener(this);
        attackButton = buttonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        // The pressed image is a white image of 205 by 57 units at offset 0,0.
        attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0, 0);
        if(enableAttackButton){
            enableAttackButton();
        } else {
            disableAttackButton();
        }
        rightContainer.add(buttonContainer);
        bottomContainer.add(rightContainer).expand().fill().padLeft(UIProperties.EIGHTEEN.getValue());
        add(bottomContainer).expand().fill().padLeft(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.SIXTEEN.getValue()).padTop(UIProperties.THREE.getValue());
    }

    /**
     * Checked and disabled are set together; click also reads isDisabled before attacking.
     */
    private void disableAttackButton(){
        if(attackButton!=null){
            attackButton.setChecked(true);
            attackButton.setDisabled(true);
        }
    }

    private void enableAttackButton(){
        if(attackButton!=null) {
            attackButton.setChecked(false);
            attackButton.setDisabled(false);
        }
    }

    /**
     * The suffix comes from the last digit, and a last two digits of 11, 12 or 13 force "th". So 1
     * gives 1st, 22 gives 22nd, 13 gives 13th, 112 gives 112th, and 0 gives 0th. A negative rank
     * has a negative remainder and falls to "th".
     */
    protected String getRankString(int rank) {
        String toAppend ;
        int lastDigit = rank%10;
        switch(lastDigit){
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

        int lastTwoDigit = rank%100;
        if(lastTwoDigit==11||lastTwoDigit==12||lastTwoDigit==13){
            toAppend = "th";
        }

        return rank + toAppend;
    }

    /**
     * Builds one leaderboard row showing the alliance's rank in an octagon, its insignia, its name
     * and its medal count with the tournament-type icon.
     */
    public Container getRowContainer(UserAlliance tournamentAlliance) {
        Container rowContainer = new Container(getRowBg());
        Container octContainer = new Container(getBlueOctagonBg());

        Label rankLabel = new CustomLabel(""+tournamentAlliance.getTournamentRank(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
        rankLabel.setAlignment(2);
        rankLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        octContainer.add(rankLabel).expand().fill();
        rowContainer.add(octContainer).padLeft(UIProperties.TWELVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        // The flag string is parsed as an int to pick the insignia, so it must be numeric.
        rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(tournamentAlliance.getFlag()))).size(UIProperties.FOURTY_TWO.getValue(), UIProperties.FOURTY_TWO.getValue()).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.SIXTEEN.getValue());

        Label allianceNameLabel = new CustomLabel(""+tournamentAlliance.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        allianceNameLabel.setAlignment(8);
        rowContainer.add(allianceNameLabel).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padBottom(UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue());

        Label medalCountLabel = new CustomLabel( NumberFormat.getInstance().format(tournamentAlliance.getTournamentMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        medalCountLabel.setAlignment(8);
        medalCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        rowContainer.add(medalCountLabel).expand().right().padTop(UIProperties.TEN.getValue()).padRight(UIProperties.TEN.getValue());
        rowContainer.addImage(TournamentType.getTournamentTypeIcon()).left().padTop(UIProperties.FOURTEEN.getValue()).padRight(UIProperties.TWENTY.getValue());
        return rowContainer;
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs once per server reply or failure. The flag is cleared before addTournamentDetails,
        // and a later callback would set it again.
        if (dataFetched) {
            removeLoadingActor();
            addLeagueAndProgressBar();
            dataFetched = false;
            addTournamentDetails();
        }

        // The bar exists only after addLeagueAndProgressBar has run, so no countdown work happens
        // while loading.
        if(tournamentTimerProgressBar!=null){
            updateProgressBar();
        }
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case CLOSE_BUTTON:
                stash();
                break;
            // Attack does nothing when the button is disabled or the user's experience check
            // fails. Otherwise it starts matchmaking against a random enemy and stashes this
            // pop-up.
            case ATTACK_ENEMY_BUTTON:
                if (!attackButton.isDisabled()) {
                    if (User.isUserExperienceEnough()) {
                        User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING, false);
                        stash();
                    }
                }
                break;
            case ALLIANCE_TOURNAMENT_MEMBER_INFO_BUTTON:
                // The factory is given this pop-up, the current alliance from User and the details
                // widget id, matching the PopUp, UserAlliance and WidgetId parameter types listed
                // after the array.
                AllianceTournamentMemberInfoPopUp alliancememberdetailspopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceTournamentMemberInfoPopUp.class, new Object[]{this,
                        User.getUserAlliance(), WidgetId.ALLIANCE_TOURNAMENT_MEMBER_DETAILS_POP_UP}, PopUp.class, UserAlliance.class, WidgetId.class);
                PopupGroup.addPopUp(alliancememberdetailspopup);
                break;
            case TOURNAMENT_RULES_BUTTON:
                // Generic rules text is the default. It is replaced by the title and description
                // of the tournament type from User.getTournament, not the tournament field, when
                // that type id resolves to an asset.
                String Title = UiText.TOURNAMENT_RULES_TITLE.getText();
                String Message = UiText.TOURNAMENT_RULES_MESSAGE.getText();
                if (User.getTournament() != null && User.getTournament().getTournamentTypeId() != null) {
                    TournamentType instance = AssetHelper.getInstance(TournamentType.class, User.getTournament().getTournamentTypeId());
                    if(instance != null){
                        Title = instance.title;
                        Message = instance.description;
                    }
                }
                GenericCharacterMessagePopup purchaseSuccessPopUp = new GenericCharacterMessagePopup(Title, Message, WidgetId.TOURNAMENT_RULES_POPUP);
                PopupGroup.addPopUp(purchaseSuccessPopUp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGameAsyncServerResponse(Object data) {
        // A null reply skips all updates but still raises dataFetched, so the loader is removed
        // and the content is built from the existing data.
        UserAllianceWrapper obj = (UserAllianceWrapper) data;
        if(obj!=null) {
            // Locks the shared leaderboard list while the alliance and the list are replaced.
            synchronized (User.allianceTournamentLeaderBoardList){
                // The stored alliance is replaced only when the reply carries at least one member.
                // Before it is stored, its type is derived and equal medal counts are given equal
                // ranks.
                if(obj.userAlliance.getAllianceMembers()!=null && obj.userAlliance.getAllianceMembers().length>0){
                    obj.userAlliance.setAllianceTypeFromType();
                    if(obj.userAlliance.getAllianceMembers()!=null) {
                        UserNeighbour.updateSameMedalRanks(obj.userAlliance.getAllianceMembers());
                    }
                    User.setUserAlliance((obj.userAlliance));
                    this.alliance = User.getUserAlliance();
                }
                // The list is rebuilt from the reply array in order, and tournament ranks are then
                // set from that list.
                if (obj.allianceTournamentLeaderBoardList != null) {
                    User.allianceTournamentLeaderBoardList.clear();
                    for (int i = 0; i < obj.allianceTournamentLeaderBoardList.length; i++) {
                        User.allianceTournamentLeaderBoardList.add(obj.allianceTournamentLeaderBoardList[i]);
                    }
                    UserAlliance.setTournamentRanks(User.allianceTournamentLeaderBoardList);
                }
            }
        }
        // Set last, so act builds only after the alliance and leaderboard have been stored.
        dataFetched = true;
    }

    @Override
    public void onGameAsyncRequestFailure() {
        // On failure a no-tournament message pop-up is shown. Raising dataFetched still removes
        // the loader and builds the content, where an empty list shows the fallback text.
        GenericCharacterMessagePopup notournament = new GenericCharacterMessagePopup(UiText.NO_TOURNAMENT.getText(), UiText.NO_TOURNAMENT_MESSAGE.getText(), WidgetId.TOURNAMENT_NOT_ACTIVE_BUTTON);
        PopupGroup.addPopUp(notournament);
        dataFetched = true;
    }
}
