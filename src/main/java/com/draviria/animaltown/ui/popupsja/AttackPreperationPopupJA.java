/*
 * Builds the attack-preparation popup from top to bottom: a title, a supply bar with its count
 * laid over it, a scrolling grid of the user's combat units, and a row holding the description and
 * the attack button. initializeAll must create attackPrepContainer before it calls
 * initializeLayout, because every section is added to that container. The layout also uses
 * inherited members: description, getCombatAssetMap and initializeUnitDetailLayout.
 */
package com.draviria.animaltown.ui.popupsja;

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

public class AttackPreperationPopupJA extends AttackPreperationPopup {

	public AttackPreperationPopupJA(String userId, Config.SwitchMode switchMode) {
		super(userId, switchMode);
	}

	@Override
	protected void initializeAll()
	{
		// While the guided task group has a forced task, only the title is drawn and no close
		// button is added.
		if (KiwiGame.uiStage.getGuidedTaskGroup().hasForcedTask())
			initTitle(UiText.ATTACK.getText(),titleLabelStyle, (int)UIProperties.TWENTY_SIX.getValue());
		else
			initTitleAndCloseButton(UiText.ATTACK.getText(),titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int)UIProperties.TWENTY_SIX.getValue(), (int)UIProperties.SIXTEEN.getValue(), (int) UIProperties.TWELVE.getValue());

		// This container has to exist before initializeLayout runs, since that method adds every
		// section to it.
		attackPrepContainer = new VerticalContainer();
		initializeLayout();
		add(attackPrepContainer).expand().top();
	}

	@Override
	protected void initializeLayout()
	{
		Container progressBarContainer = new Container(getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON)
				.size(UIProperties.THIRTY.getValue(),UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		Stack progressBarStack = new Stack();
		Container progressBar = new Container();
		// The bar runs from 0 to the SUPPLY max limit and is filled to the user's current SUPPLY
		// count.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(getProgressBarBg(), getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(),0,DbResource.Resource.SUPPLY.getMaxLimit(),User.getResourceCount(DbResource.Resource.SUPPLY).intValue(),UIProperties.ONE.getValue(),(float) 0, false);

		Container timerContainer = new Container();
		// replaceAll takes a regex, so "?" is escaped while "#" needs no escape. For a count of 40
		// and a limit of 100, every "#" becomes 40 and every "?" becomes 100.
		Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", ""+User.getResourceCount(DbResource.Resource.SUPPLY)).replaceAll("\\?",""+ DbResource.Resource.SUPPLY.getMaxLimit()),KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		// In libGDX Align, 2 is top and 1 is center, so the text sits at the top and each line is
		// centered.
		remainingTimeLabel.setAlignment(2, 1);

		timerContainer.add(remainingTimeLabel).expand().fill();
		progressBar.add(tournamentTimerProgressBar);
		// A Stack draws its children in the order they are added, so the count label is drawn over
		// the bar.
		progressBarStack.add(progressBar);
		progressBarStack.add(timerContainer);

		// The negative left pad pulls the bar back toward the glow icon.
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());

		attackPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());


		Container userTotalUnitsContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is turned off and vertical scrolling stays on.
		scrollPane.setScrollingDisabled(true, false);
		// This counts every tile across both loops, not per row. Breaking the row after each
		// multiple of five gives the grid five columns.
		int countUnitsInRow = 0;

		for(Map.Entry<Asset, Integer> entry : getCombatAssetMap(User.getNonAllianceAssets(User.combatAssets)).entrySet()) {
			userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(),false)).top().padTop(UIProperties.THREE.getValue());
			countUnitsInRow++;
			if(countUnitsInRow % 5 == 0 )
				userTotalUnitsContainer.row();
		}

		// Alliance units go into the same grid after the non-alliance units, with the flag set to
		// true, and the shared counter keeps the five-column wrap going.
		for(Map.Entry<Asset, Integer> entry : getCombatAssetMap(User.getAllianceAssets(User.combatAssets)).entrySet()) {
			userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey(), entry.getValue(),true)).top().padTop(UIProperties.THREE.getValue());
			countUnitsInRow++;
			if(countUnitsInRow % 5 == 0 )
				userTotalUnitsContainer.row();
		}

		// The expanding filler pushes the tiles to the top. With 3 tiles it spans the 2 free
		// columns. With 5 or more it goes on a new row and spans all 5 columns.
		if(countUnitsInRow < 5)
			userTotalUnitsContainer.add(new Container()).colspan(5-countUnitsInRow).expand().top();
		else
		{
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
		}

		attackPrepContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());

		Container textAndButtonContainer = new Container();

		// Alignment 8 is Align.left. Wrapping keeps the text within the 430 width set below.
		Label memberLabel = new CustomLabel(description.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		memberLabel.setAlignment(8);
		memberLabel.setWrap(true);

		Container attackButtonContainer = new Container(TournamentPopUp.getButtonShadowBg());
		// This popup is set as the listener of the container that holds the ATTACK_ENEMY_BUTTON.
		attackButtonContainer.setListener(this);
		CustomDisablingTextButton attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_NO_SHADOW_RED, WidgetId.ATTACK_ENEMY_BUTTON, UiText.ATTACK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
		// The pressed state uses a white image sized 205 by 57.
		attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()),0,0);


		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
		attackPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());

	}
}
