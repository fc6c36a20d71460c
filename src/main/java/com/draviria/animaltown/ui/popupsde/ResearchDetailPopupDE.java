/*
 * Replaces two layout pieces of the research detail popup. getOnGoingResearchContainer builds the
 * row shown while research runs: a countdown label and a progress bar, both derived from the
 * actor's elapsed time and total transition duration, beside an Instant button that carries the
 * gold speed-up cost. getStatsRow builds one comparison line with a caption, an optional bar, and
 * current and next values. The countdown label, the bar and the cost label are kept in inherited
 * fields, and the popup registers itself as the actor's state listener and as the listener of each
 * container it builds.
 */
package com.draviria.animaltown.ui.popupsde;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.ResearchCenter;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.ResearchDetailPopup;
import com.draviria.animaltown.util.Utility;

public class ResearchDetailPopupDE extends ResearchDetailPopup {

    public ResearchDetailPopupDE(ResearchCenter researchCenter, Asset unit){
        super(researchCenter, unit);
    }

    @Override
    protected Container getOnGoingResearchContainer(){

        underResearchActor.addStateListener(this);
        Container buttonContainer = new Container();
        buttonContainer.setListener(this);

        // Both values are in seconds, while the time text helper below is given milliseconds.
        long elapsedTimeInSec = underResearchActor.getElapsedTime();
        long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
        // For example, a total of 600 and an elapsed time of 150 give 450 seconds left, which is
        // passed on as 450000 ms.
        long timeRemaining = totalResearchTime - elapsedTimeInSec;
        VerticalContainer progressBarContainer = new VerticalContainer(getOnGoingResearchBG());
        researchProgressBarLabel = (Label)progressBarContainer.addLabel(Utility.getTimeTextFromDuration(timeRemaining * 1000L), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), LabelStyle.class)).expandX().getWidget();
        researchProgressBarLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));

        // The bar runs from 0 to the total duration with the elapsed time as its value, so 150 of
        // 600 fills a quarter. Both longs are cast to int, which truncates values beyond the int
        // range.
        researchProgressBar = new ProgressBar(getResearchProgressBarBG(), getResearchProgressBarFill(), getResearchProgressBarFill(), getResearchProgressBarFill(), 0, (int) totalResearchTime, (int) elapsedTimeInSec, UIProperties.ONE.getValue(), 0f, true);
        progressBarContainer.add(researchProgressBar).expand().top();
        buttonContainer.add(progressBarContainer).expand().fill().padRight(UIProperties.THIRTY.getValue());

        Cell<CustomDisablingTextButton> instantButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE, WidgetId.BUTTON_INSTANT, UiText.INSTANT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
        instantButtonCell.getWidget().getLabelCell().padLeft(UIProperties.TWENTY_FIVE.getValue());
        // Alignment 8 is the libGDX left constant, so the button text starts at the padded left
        // edge of its label cell.
        instantButtonCell.getWidget().getLabel().setAlignment(8);

        Container iconTextContainer = new Container();
        iconTextContainer.setListener(this);
        iconTextContainer.addImage(UiAsset.POPUP_GOLD_ICON).size(UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue());
        // The cost is computed from the elapsed seconds, not from the remaining time.
        int speedUpCost = underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec);
        speedUpLabel = (Label)iconTextContainer.addLabel(speedUpCost + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padLeft(UIProperties.FOUR.getValue()).getWidget();

        // Costs of four digits or more are squeezed to 90% width at full height, so 999 keeps its
        // normal size and 1000 is narrowed.
        if(speedUpCost>999){
            speedUpLabel.setFontScale(0.9f,1);
        }

        speedUpLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));

        // The gold icon and cost are attached as a child actor of the button rather than as a
        // table cell of buttonContainer, so they are drawn on the button and placed by their own
        // left and bottom padding.
        instantButtonCell.getWidget().addActor(iconTextContainer.left().padLeft(UIProperties.NINETY_EIGHT.getValue()).padBottom(UIProperties.SIXTY.getValue()));
        return buttonContainer;
    }

    @Override
    protected Container getStatsRow(UiAsset bgUiAsset, String leftText, int currentProgress, int nextLevel, int maxProgress){

        // A null background asset gives a plain container with no background image.
        Container statsRow = (bgUiAsset!=null)?(new Container(bgUiAsset)):(new Container());

        Label leftLabel = new CustomLabel(leftText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class));
        leftLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
        statsRow.add(leftLabel).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(0).top();

        Container progressBarContainer = new Container();
        // The bar is added only for a positive maximum. Otherwise the container stays empty but
        // still gets the fixed width below, so the value columns stay aligned across rows.
        if(maxProgress>0){
            progressBarContainer.add(getRowProgressBar(maxProgress, currentProgress, nextLevel)).expand().left();
        }
        statsRow.add(progressBarContainer).width(UIProperties.ONE_HUNDRED_AND_FOURTY.getValue()).left().padLeft(UIProperties.TWO.getValue());

        Label currentLevelText = new CustomLabel(currentProgress + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        currentLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        // Zero or negative values are shown as NA instead of the number.
        if(currentProgress<=0){
            currentLevelText.setText("NA");
        }
        // Alignment 16 is the libGDX right constant, so the numbers line up on the right of their
        // fixed-width columns.
        currentLevelText.setAlignment(16);
        statsRow.add(currentLevelText).width(UIProperties.SIXTY_SIX.getValue()).padRight(UIProperties.SIX.getValue());

        Label nextLevelText = new CustomLabel(nextLevel + "", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
        nextLevelText.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
        if(nextLevel<=0){
            nextLevelText.setText("NA");
        }
        nextLevelText.setAlignment(16);
        statsRow.add(nextLevelText).width(UIProperties.EIGHTY_TWO.getValue());
        return statsRow;
    }
}
