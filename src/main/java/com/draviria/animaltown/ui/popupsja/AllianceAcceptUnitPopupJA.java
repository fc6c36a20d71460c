/*
 * Builds the Japanese layout of the popup that shows alliance units received, or units to be sold
 * when the popup is opened in its kill mode. The isAllianceUnitKill flag set by the constructors
 * chooses the title, where the unit counts come from and which button is shown. initializeAll sets
 * the title and creates the shared vertical container, then initializeLayout fills it from top to
 * bottom: a supply bar, a scrolling grid of units, and a row with the description text and the
 * action button.
 */
package com.draviria.animaltown.ui.popupsja;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AllianceAcceptUnitPopup;
import com.draviria.animaltown.ui.popups.AllianceSendUnitPopup;
import com.draviria.animaltown.ui.popups.AttackPreperationPopup;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.User;

import java.util.Map;

public class AllianceAcceptUnitPopupJA extends AllianceAcceptUnitPopup {

	public AllianceAcceptUnitPopupJA(UnitRequest acceptRequestDetail, CalloutMenu allianceCallout) {
		super(acceptRequestDetail,allianceCallout);
	}

	public AllianceAcceptUnitPopupJA(boolean isAllianceKill) {
		super(isAllianceKill);
	}

	@Override
	protected void initializeAll() {
		// The kill flag only swaps the title text; the close button and sizes stay the same.
		String title = UiText.ALLIANCE_RECEIVED_UNITS.getText();
		if(isAllianceUnitKill){
			title = UiText.ALLIANCE_RECEIVED_UNITS_KILL.getText();
		}
		initTitleAndCloseButton(title, titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H ,(int) UIProperties.TWENTY_SIX.getValue(),(int) UIProperties.SIXTEEN.getValue(), (int) UIProperties.TWELVE.getValue());		
		// The container must exist before initializeLayout runs, because every section of the
		// layout is added to it.
		allianceAcceptUnitContainer = new VerticalContainer();
	    initializeLayout();
		add(allianceAcceptUnitContainer).expand().top();
		
	}
	@Override
	protected void initializeLayout() {
//		supply count bar
		Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		Stack progressBarStack = new Stack();
		
		Container progressBar = new Container();
		// The bar runs from 0 to the HQ capacity and is filled to the current supply count, so a
		// count of 12 with capacity 30 fills 40 percent of it.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(AttackPreperationPopup.getProgressBarBg(), AttackPreperationPopup.getProgressBarFill(), 		
			AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), 0, User.allianceHQ.getCapacity(), 
			User.allianceHQ.getCurrentAllianceSupplyCount(), UIProperties.ONE.getValue(), 0f, false);
		
		Container timerContainer = new Container();
		
		// The '#' in the template is replaced by the current supply count and '?' by the capacity;
		// '?' is escaped because replaceAll treats its first argument as a regular expression.
		Label remainingTimeLabel = new CustomLabel(UiText.ALLIANCE_SUPPLY_COUNT.getText().replaceAll("#", ""+User.allianceHQ.getCurrentAllianceSupplyCount()).replaceAll("\\?", ""+User.allianceHQ.getCapacity()),KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		// In libGDX alignment values, 2 is top and 1 is center, so the text sits at the top and
		// each line is centered.
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill();
		
		progressBar.add(tournamentTimerProgressBar);
		progressBarStack.add(progressBar);
		// The label container is added after the bar, so the Stack draws the text on top of the
		// bar.
		progressBarStack.add(timerContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
		allianceAcceptUnitContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());
		
//		total troops ui
		Container userTotalUnitsContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is turned off and vertical scrolling is kept, so the grid can only
		// grow downward.
		scrollPane.setScrollingDisabled(true, false);
		int countUnitsInRow = 0;
		Map<Asset, Integer> combatAssetMap;
		// Normal mode lists the units in the accepted request, while kill mode builds the map from
		// the alliance assets found among all attacking combat actors.
		if(!isAllianceUnitKill){
		 combatAssetMap = acceptRequestDetails.getRequestDetails();
		}
		else{
			combatAssetMap = AttackPreperationPopup.getCombatAssetMap(User.getAllianceAssets(AttackingCombatActor.allActors));
		}
		for(Map.Entry<Asset, Integer> entry : combatAssetMap.entrySet()) {
			userTotalUnitsContainer.add(initializeUnitDetailLayout(entry.getKey() , entry.getValue())).top().padTop(UIProperties.THREE.getValue());
			countUnitsInRow++;
			// The grid has five cells per row, so a new row starts after every fifth unit.
			if (countUnitsInRow % 5 == 0) 
				userTotalUnitsContainer.row();
		}
		// An empty filler fills the rest of the grid and pushes the cells to the top. With 3 units
		// it spans the 2 free columns; with 7 units the count is not below 5, so a new row starts
		// and the filler spans all 5 columns.
		if(countUnitsInRow < 5)
			userTotalUnitsContainer.add(new Container()).colspan(5 - countUnitsInRow).expand().top();
		else
			{
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
			}
		allianceAcceptUnitContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue()).height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
		
		
		
		Container textAndButtonContainer = new Container();
		Label memberLabel = new CustomLabel(description.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		// Alignment 8 is left in libGDX, so the wrapped description lines start at the left edge.
		memberLabel.setAlignment(8);
		memberLabel.setWrap(true);
		
		Container attackButtonContainer = new Container(TournamentPopUp.getButtonShadowBg());
		
		// The button's container uses this popup as its listener.
		attackButtonContainer.setListener(this);
		
		CustomDisablingTextButton attackButton ;
		// Each mode gets its own widget id and caption: accept for received units, sell for the
		// kill mode.
		if(!isAllianceUnitKill){
		 attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.ALLIANCE_ACCEPT_UNIT_BUTTON, UiText.ACCEPT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
		}
		else{
			 attackButton = attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM,  WidgetId.ALLIANCE_ACCEPTED_UNIT_KILL_BUTTON , UiText.SELL_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget();
	}
		// Sets a white image of the given width and height as the pressed look of the button.
		attackButton.setPressedImage(attackButton.getWhiteImage((int) UIProperties.TWO_HUNDRED_FIVE.getValue(), (int) UIProperties.FIFTY_SEVEN.getValue()), 0f, 0f);
		
		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
		allianceAcceptUnitContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
		
	}

}
