/*
 * Builds the attack preparation popup with its own layout values. initializeAll sets the title,
 * dropping the close button while a forced guided task runs, then creates attackPrepContainer and
 * calls initializeLayout to fill it. initializeLayout stacks three parts from top to bottom. First
 * comes a supply bar with a count label drawn over it. Next is a scrollable five-column grid of
 * the user's combat units, non-alliance ones first and then alliance ones. Last comes the
 * description text beside the attack button, whose clicks go to this popup as listener.
 */
package com.draviria.animaltown.ui.popupsko;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class AttackPreperationPopupKO extends AttackPreperationPopup {
    public AttackPreperationPopupKO(String userId, Config.SwitchMode switchMode)
    {
        super(userId,switchMode);
    }

    @Override
    protected void initializeAll()
    {
        // no close button while a forced guided task is running
        if(KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask()) {
            initTitle(UiText.ATTACK.getText(), titleLabelStyle, (int)UIProperties.TWENTY_SIX.getValue());
        } else {
            initTitleAndCloseButton(UiText.ATTACK.getText(), titleLabelStyle,this,UiAsset.CLOSE_BUTTON_BLUE,UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.TWENTY_SIX.getValue(),(int)UIProperties.SIXTEEN.getValue(),(int)UIProperties.TWELVE.getValue());
        }
        // Must exist before initializeLayout runs, since that method adds every part into it.
        attackPrepContainer = new VerticalContainer();
        initializeLayout();
        add(attackPrepContainer).expand().top();
    }

    @Override
    protected void initializeLayout()
    {
        Container progressBarContainer = new Container(getAttackPrepBg());
        progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(),UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
        Stack progressBarStack = new Stack();
        Container progressBar = new Container();
        // The bar runs from 0 to the supply cap and is filled to the user's current supply, taken
        // as an int.
        ProgressBar tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(),getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), 0, DbResource.Resource.SUPPLY.getMaxLimit(),((User.getResourceCount(DbResource.Resource.SUPPLY)).intValue()), UIProperties.ONE.getValue(), 0, false);
        Container timerContainer = new Container();
        // Same templating as the counter label: with 40 supply and a cap of 100, "# / ?" reads "40
        // / 100"; "?" is escaped because replaceAll takes a regex.
        Label remainingTimeLabel		= new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#",(""+User.getResourceCount(DbResource.Resource.SUPPLY))).replaceAll("\\?",(""+DbResource.Resource.SUPPLY.getMaxLimit())), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
        // label aligned to the top, lines centered
        remainingTimeLabel.setAlignment(2, 1);
        timerContainer.add(remainingTimeLabel).expand().fill();
        progressBar.add(tournamentTimerProgressBar);
        // Stack layers its children in the order added, so the label added next is drawn over the
        // bar.
        progressBarStack.add(progressBar);
        progressBarStack.add(timerContainer);

        progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
        attackPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());

        Container userTotalUnitsContainer = new Container();
        ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
        // Scroll bars stay visible, and only vertical scrolling is allowed, since the horizontal
        // axis is disabled.
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollingDisabled(true,false);
        // One counter serves both loops, so alliance units carry on the same grid row where the
        // non-alliance ones stopped.
        int countUnitsInRow = 0;
        for (Map.Entry<Asset,Integer> entry : getCombatAssetMap(User.getNonAllianceAssets(User.combatAssets)).entrySet() ) {
            userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(), false)).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            // A new row starts after every fifth cell: with 3 non-alliance and 4 alliance units,
            // the row breaks after the second alliance unit and the last 2 go on row two.
            if(countUnitsInRow % 5 == 0)
            {
                userTotalUnitsContainer.row();
            }
        }
        for (Map.Entry<Asset,Integer> entry : getCombatAssetMap(User.getAllianceAssets(User.combatAssets)).entrySet() ) {
            // The final true marks these cells as alliance units, unlike the false passed in the
            // loop above.
            userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(),entry.getValue(),true)).top().padTop(UIProperties.THREE.getValue());
            countUnitsInRow++;
            if(countUnitsInRow % 5 == 0)
            {
                userTotalUnitsContainer.row();
            }
        }
        // Filler cell: with 2 units it spans the 3 empty columns of the first row; with none it
        // spans all 5. With 5 or more it goes on its own full-width row. Its expand takes up spare
        // height so the units sit at the top.
        if(countUnitsInRow < 5) {
            userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
        } else {
            userTotalUnitsContainer.row();
            userTotalUnitsContainer.add(new Container()).colspan(5 ).expand().top();
        }
        attackPrepContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());

        Container textAndButtonContainer = new Container();
        Label memberLabel			= new CustomLabel(description.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
        // left aligned
        memberLabel.setAlignment(8);
        memberLabel.setWrap(true);
        Container attackButtonContainer = new Container(TournamentPopUp.getButtonShadowBg());
        // This popup receives the attack button's events.
        attackButtonContainer.setListener(this);
        CustomDisablingTextButton attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText() , KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
        // The pressed image is a white image sized to the button area given here.
        attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()),0,0);

        textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
        textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
        attackPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
    }
}
