/*
 * Builds the row shown while a unit is being researched. On the left sit a countdown label and a
 * progress bar; on the right is an Instant button overlaid with a gold icon and the current
 * speed-up cost. Elapsed and total times come from underResearchActor. The popup registers as that
 * actor's state listener and as the listener of both containers. The countdown label, progress bar
 * and cost label are kept in fields, so later code can update them after the row is built.
 */
package com.draviria.animaltown.ui.popupses;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomDisablingTextButton;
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

public class ResearchDetailPopupES extends ResearchDetailPopup {

    public ResearchDetailPopupES(ResearchCenter researchCenter, Asset unit) {
        super(researchCenter, unit);
    }

    @Override
    protected Container getOnGoingResearchContainer() {
        underResearchActor.addStateListener(this);
        Container buttonContainer = new Container();
        buttonContainer.setListener(this);
        long elapsedTimeInSec = underResearchActor.getElapsedTime();
        long totalResearchTime = underResearchActor.getCurrentStateTransitionDuration();
        // The times are in seconds. For example, 600 total and 150 elapsed leave 450, and the
        // formatter receives that value times 1000, as milliseconds.
        long timeRemaining = totalResearchTime - elapsedTimeInSec;
        VerticalContainer progressBarContainer = new VerticalContainer(getOnGoingResearchBG());
        researchProgressBarLabel = (Label) progressBarContainer.addLabel(Utility.getTimeTextFromDuration(1000 * timeRemaining) , KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class)).expandX().getWidget();
        researchProgressBarLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));
        // The bar runs from 0 to the total time, with the elapsed time as its current value; both
        // are cast from long to int.
        researchProgressBar = new ProgressBar(getResearchProgressBarBG(), getResearchProgressBarFill(), getResearchProgressBarFill(), getResearchProgressBarFill(), 0, (int) totalResearchTime, (int) elapsedTimeInSec, UIProperties.ONE.getValue(), 0, true);
        progressBarContainer.add(researchProgressBar).expand().top();
        buttonContainer.add(progressBarContainer).expand().fill().padRight(UIProperties.THIRTY.getValue());
        Cell<CustomDisablingTextButton> instantButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE, WidgetId.BUTTON_INSTANT, UiText.INSTANT.getText(),
                KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_14.getName(), TextButton.TextButtonStyle.class));
        instantButtonCell.getWidget().getLabelCell().padLeft(UIProperties.TWENTY_FIVE.getValue());
        // In libGDX's Align, 8 is the left flag, so the caption sits at the left of the button
        // after its left padding.
        instantButtonCell.getWidget().getLabel().setAlignment(8);
        Container iconTextContainer = new Container();
        iconTextContainer.setListener(this);
        iconTextContainer.addImage(UiAsset.POPUP_GOLD_ICON).size(UIProperties.EIGHTEEN.getValue(), UIProperties.SIXTEEN.getValue());
        // The asset computes the cost from the seconds already elapsed.
        int speedUpCost = underResearchActor.userAsset.getSpeedCost(elapsedTimeInSec);
        speedUpLabel = (Label) iconTextContainer.addLabel("" + speedUpCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18)).padLeft(1).getWidget();
        // Costs above 999 are squeezed horizontally to 90 percent; the height stays at full scale.
        if(speedUpCost > 999) {
            speedUpLabel.setFontScale(0.9f, 1f);
        }
        speedUpLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        // The icon-and-cost container is added to the button as an extra child, and its left and
        // bottom padding shift it within the button.
        instantButtonCell.getWidget().addActor(iconTextContainer.left().padLeft(UIProperties.NINETY_EIGHT.getValue()).padBottom(UIProperties.SIXTY.getValue()));
        return buttonContainer;
    }
    
}
