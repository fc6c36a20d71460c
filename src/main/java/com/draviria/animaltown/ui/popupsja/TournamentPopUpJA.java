/*
 * A tournament standings popup that builds a header row holding the league icon and name, a time
 * progress bar with a status label over it, and, while the tournament is running, a rules button.
 * initializeAll adds the title and close button and then calls the parent's initialize.
 * addLeagueAndProgressBar chooses the league from the alliance and stores the league,
 * tournamentTimerProgressBar and remainingTimeLabel fields. Start, end and current time are read
 * once, so the label and button reflect the moment the row was built.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class TournamentPopUpJA extends TournamentPopUp {
    public TournamentPopUpJA(Tournament tournament) {
        super(tournament);
    }

    @Override
    protected void initializeAll() {
        initTitleAndCloseButton(UiText.TOURNAMENT_STANDING.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
        // The title must be added before initialize so that it comes first in this popup's layout.
        initialize();
    }

    @Override
    protected void addLeagueAndProgressBar() {
        String leagueId;
        // A null alliance, a null league id and an empty league id all fall through to the default
        // below.
        if (alliance != null && alliance.getLeagueId() != null && !alliance.getLeagueId().equals("")) {
            leagueId = alliance.getLeagueId();
        } else {
            // Default league when there is no alliance league
            leagueId = "1";
        }
        // league.name is read below without a null check, so getLeague must return a league for
        // the chosen id, including the default "1".
        league = AssetHelper.getLeague(leagueId);
        Container leagueAndProgressBarContainer = new Container(this);
        // The id is parsed as an integer for the icon, so a non-numeric alliance league id throws
        // NumberFormatException here.
        Container leagueContainer = new Container(getLeagueIcon(Integer.parseInt(leagueId)));
        CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        leagueText.setText(league.name, true, true, false);
        // The league name is drawn in black with a white shadow.
        leagueText.setColor(Color.BLACK);
        leagueText.drawShadow(Color.WHITE);
        leagueText.setAlignment(2);
        leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
        leagueAndProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue(), UIProperties.TWENTY_FIVE.getValue()).padBottom(UIProperties.THREE.getValue());
        int tournamentStartTime = tournament.getStartTime();
        int tournamentEndTime = tournament.getEndTime();
        // Server epoch time is narrowed to int so it can be compared with the tournament's int
        // start and end times.
        int currentTime = (int) Utility.getCurrentEpochTimeOnServer();
        final Stack progressBarStack = new Stack();
        // The bar gets the start, end and current times, along with TEN and minus SIX cast to int.
        tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), getProgressBarLeft(), getProgressBarRight(), tournamentStartTime, tournamentEndTime, currentTime, (int) UIProperties.TEN.getValue(), -(int) UIProperties.SIX.getValue(), true);
        Container timerContainer = new Container();
        Label.LabelStyle timeLabelStyle = KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);

        // Three cases follow: before the start, a countdown to the start; after the end, the ended
        // text; otherwise, the time left. Exactly at the start or end the last branch runs. For
        // example, start 1000, end 5000 and now 1000 give 4000 remaining.
        if (tournamentStartTime > currentTime) {
            int startingTime = tournamentStartTime - currentTime;
            String timerString = Utility.getTimerString(startingTime);
            // '\\?' escapes the question mark for the regex, so every literal '?' in the template
            // becomes the countdown string.
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_STARTING_IN.getText().replaceAll("\\?", timerString), timeLabelStyle);

        } else if (currentTime > tournamentEndTime) {
            remainingTimeLabel = new CustomLabel(UiText.TOURNAMENT_ENDED.getText(), timeLabelStyle);
        } else {
            int remainingTime = tournamentEndTime - currentTime;
            String timerString = Utility.getTimerString(remainingTime);
            // Here the timer string is placed in front of the remaining-time text rather than
            // substituted into it.
            remainingTimeLabel = new CustomLabel(timerString + UiText.TOURNAMENT_TIME_REMAINING.getText(), timeLabelStyle);
        }
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill().padTop(UIProperties.FOUR.getValue());
        // A Stack draws children in the order they were added, so adding the bar first puts the
        // timer label on top of it.
        progressBarStack.add(tournamentTimerProgressBar);
        progressBarStack.add(timerContainer);
        leagueAndProgressBarContainer.add(progressBarStack).expand().padLeft(UIProperties.TWENTY.getValue());

        // Rules button only while the tournament is running
        if (currentTime > tournamentStartTime && currentTime < tournamentEndTime) {
            // The strict comparisons above mean that exactly at the start or end time no rules
            // button is added, although the label treats those moments as running.
            leagueAndProgressBarContainer.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, WidgetId.TOURNAMENT_RULES_BUTTON, UiText.TOURNAMENT_RULES.getText(), KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.TWENTY.getValue());
        }
        // The whole row is added to this popup, anchored top-left and padded FIVE from the top and
        // FOURTY from the left.
        add(leagueAndProgressBarContainer).left().top().padTop(UIProperties.FIVE.getValue()).padLeft(UIProperties.FOURTY.getValue());
    }
}
