/*
 * A tournament standings popup that sets its own title row and rebuilds the league-and-timer strip
 * at the top. addLeagueAndProgressBar finds the alliance league, using league id 1 as the
 * fallback, and shows its icon and name. Next to them it stacks a progress bar over a label, and
 * the bar spans the tournament's start and end times. The label shows a countdown to the start, an
 * ended notice, or the time remaining. Times are server epoch values narrowed to int, and the
 * rules button is shown only while the tournament is running.
 */
package com.draviria.animaltown.ui.popupsru;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.util.Utility;

public class TournamentPopUpRU extends TournamentPopUp {
    
    public TournamentPopUpRU(Tournament tournament) {
        super(tournament);
    }
    
    @Override
    protected void initializeAll() {
        // The title uses the tournament standing text and the blue close button, with UIProperties
        // values 24, 16 and 12 passed as offsets. initialize then builds the rest of the popup.
        initTitleAndCloseButton(UiText.TOURNAMENT_STANDING.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(),
                UIProperties.TWELVE.getValue());
        initialize();
    }
    
    @Override
    protected void addLeagueAndProgressBar() {
        String leagueId ="";
        // If the alliance is missing, or its league id is null or empty, league "1" is used. The
        // id must be numeric, because it is parsed with Integer.parseInt to choose the league
        // icon.
        if(alliance != null && alliance.getLeagueId() != null && !alliance.getLeagueId().equals("")){
            leagueId = alliance.getLeagueId();    
            }else {
                leagueId = "1";
            }
            league = AssetHelper.getLeague(leagueId);
            Container leagueAndProgressBarContainer = new Container(this);
            Container leagueContainer = new Container(getLeagueIcon(Integer.parseInt(leagueId)));
            CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
            // The league name is drawn in black with a white shadow, above the league icon
            // background.
            leagueText.setText(league.name,true, true, false);
            leagueText.setColor(Color.BLACK);
            leagueText.drawShadow(Color.WHITE);
            leagueText.setAlignment(2);
            leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
            leagueAndProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());
            
            int tournamentStartTime = tournament.getStartTime();
            int tournamentEndTime = tournament.getEndTime();
            // The server's current epoch time is cast to int, so it can be compared directly with
            // the tournament's int start and end times.
            int currentTime = (int)Utility.getCurrentEpochTimeOnServer();
            Stack progressBarStack = new Stack();
            // The bar runs from the start time to the end time, and its current value is now. The
            // two extra integers are 10 and -6 units.
            tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(),
                    getProgressBarLeft(), getProgressBarRight(), tournamentStartTime, tournamentEndTime, currentTime, 
                    (int)UIProperties.TEN.getValue(), -(int)UIProperties.SIX.getValue(), true);
            Container timerContainer = new Container();
            Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
            // If the start is still ahead, the label counts down to the start. For example, start
            // 1000 and now 900 give a 100-second timer string, which replaces every "?" in the
            // starting-in text.
            if(tournamentStartTime > currentTime){
                int startingTime = tournamentStartTime - currentTime;
                String timerString = Utility.getTimerString(startingTime);
                remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?",timerString),timeLabelStyle);
            }else if(currentTime > tournamentEndTime){
                remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_ENDED.getText(),timeLabelStyle);
            }else{
                int remainingTime = tournamentEndTime - currentTime;
                String timerString = Utility.getTimerString(remainingTime);
                remainingTimeLabel = new CustomLabel(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText() ,timeLabelStyle);
            }
            // The label is drawn over the bar in the same Stack, so the text sits on top of the
            // progress fill.
            remainingTimeLabel.setAlignment(2,1);
            timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.FOUR.getValue());
            progressBarStack.add(tournamentTimerProgressBar);
            progressBarStack.add(timerContainer);
            
            leagueAndProgressBarContainer.add(progressBarStack).expand().padLeft(UIProperties.TWENTY.getValue());
            
            
            
            // Both comparisons are strict, so the rules button is hidden at the exact start and
            // end seconds as well as outside the running window.
            if(currentTime> tournamentStartTime && currentTime < tournamentEndTime){
                leagueAndProgressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.TOURNAMENT_RULES_BUTTON, UiText.TOURNAMENT_RULES.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
            }
            add(leagueAndProgressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
    }
}
