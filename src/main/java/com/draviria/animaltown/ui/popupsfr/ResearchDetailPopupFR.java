/*
 * French variant of the research detail popup that rebuilds the start button and the
 * ongoing-research panel. The panel reads elapsed and total time from underResearchActor once. It
 * shows the remaining time as text and the elapsed share as a progress bar, then overlays the gold
 * speed-up cost on the instant button.
 */
package com.draviria.animaltown.ui.popupsfr;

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

public class ResearchDetailPopupFR extends ResearchDetailPopup {
    public ResearchDetailPopupFR(ResearchCenter researchCenter, Asset researchTechnologyAsset) {
        super(researchCenter, researchTechnologyAsset);
    }

    @Override
    protected Container getStartButtonContainer(boolean enable) {
        Container container = new Container();
        // With enable false, the container listens to this popup and the button stays active. With
        // enable true, no listener is set and the button is disabled.
        if (!enable) {
            container.setListener(this);
        }
        CustomDisablingTextButton btn = container.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.BUTTON_START, UiText.START.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).getWidget();
        if (enable) {
            btn.setDisabled(true);
        }
        return container;
    }

    @Override
    protected Container getOnGoingResearchContainer() {
        // The popup registers on the researching actor before any of its timings are read.
        underResearchActor.addStateListener(this);
        Container container = new Container();
        container.setListener(this);

        long elapsed = underResearchActor.getElapsedTime();
        long total = underResearchActor.getCurrentStateTransitionDuration();
        // Example: total 3600 and elapsed 900 give remaining 2700, which is multiplied by 1000
        // before formatting, so the timer text is built from 2700000.
        long remaining = total - elapsed;

        VerticalContainer progressBarContainer = new VerticalContainer(getOnGoingResearchBG());
        researchProgressBarLabel = (Label) progressBarContainer.
                addLabel(Utility.getTimeTextFromDuration(remaining * 1000), KiwiGame.getSkin().get(LabelStyleName.HYBREA_21.getName(), Label.LabelStyle.class)).expandX().getWidget();
        researchProgressBarLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));
        // The bar runs from 0 to total and starts at elapsed, so in the example it is one quarter
        // full; the casts narrow both longs to int.
        researchProgressBar = new ProgressBar(getResearchProgressBarBG(), getResearchProgressBarFill(), getResearchProgressBarFill(), getResearchProgressBarFill(), 0, (int) total, (int) elapsed, UIProperties.ONE.getValue(), 0, true);
        progressBarContainer.add(researchProgressBar).expand().top();


        // fill lets the timer panel take the free width, and the right padding of thirty leaves a
        // gap before the instant button.
        container.add(progressBarContainer).expand().fill().padRight(UIProperties.THIRTY.getValue());

        Cell<CustomDisablingTextButton> instantBtnCell = container.
                addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, UiAsset.BUTTON_BLUE, WidgetId.BUTTON_INSTANT, UiText.INSTANT.getText(),
                        KiwiGame.getSkin().get(TextButtonStyleName.HYBREA_14.getName(), TextButton.TextButtonStyle.class));

        instantBtnCell.getWidget().getLabelCell().padLeft(UIProperties.TWENTY_FIVE.getValue());
        // 8 = left alignment
        instantBtnCell.getWidget().getLabel().setAlignment (8);

        Container goldIconCont = new Container();
        goldIconCont.setListener(this);
        goldIconCont.addImage(UiAsset.POPUP_GOLD_ICON).size(UIProperties.SIXTEEN.getValue(), UIProperties.FOURTEEN.getValue());
        // The cost uses the same elapsed reading as the timer and the bar.
        int speedUpCost = underResearchActor.userAsset.getSpeedCost(elapsed);

        speedUpLabel = (Label) goldIconCont.addLabel("" + speedUpCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14)).padLeft(UIProperties.ONE.getValue()).getWidget();
        // Costs of 1000 and up are drawn at 90% width, while 999 keeps full size.
        if (speedUpCost > 999) {
            speedUpLabel.setFontScale(0.90f, 1);
        }
        speedUpLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
        // addActor places the icon and cost on top of the button instead of in a table cell. The
        // container's own left alignment and paddings position them.
        instantBtnCell.getWidget().addActor(goldIconCont.left().padLeft(UIProperties.ONE_HUNDRED_AND_EIGHT.getValue()).padBottom(UIProperties.SIXTY.getValue()));
        return container;
    }
}
