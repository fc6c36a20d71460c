/*
 * Builds a popup for requesting units from the alliance. It shows a supply bar with the alliance
 * HQ's current supply count against its capacity, a scrollable five-column grid of unlocked unit
 * icons, and a request button. The request button and its text row report clicks to the listener
 * given to the constructor, not to this popup. The popup's own click handler closes it on any
 * widget, then passes the click to PopUp. All content is read from User state once, at
 * construction.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAsset;

import java.util.List;

public class AllianceRequestUnitPopup extends PopUp implements IClickListener, IStateTransitionListener{

	/**
	 * Holds the supply bar, the unit grid and the button row in that order. It is created in
	 * initializeAll before initializeLayout fills it.
	 */
	protected VerticalContainer allianceRequestPrepContainer;
	/**
	 * Receives the Request button's ALLIANCE_UNIT_RECEIVED_BUTTON click.
	 */
	private IClickListener listner;
	
	public AllianceRequestUnitPopup(IClickListener listner) {
		super(UnitRepairPopup.getBgAsset(), WidgetId.ALLIANCE_REQUEST_POPUP);
		this.listner = listner;
		initializeAll();
	}
	
	protected void initializeAll() {
		initializeAll(UIProperties.EIGHTEEN.getValue());
	}
	
	protected void initializeAll(float padding) {
		// The padding is truncated to int for the title and close button setup. The default 18
		// comes from the no-argument overload.
		initTitleAndCloseButton(UiText.ALLIANCE_REQUEST_UNITS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,
				UiAsset.CLOSE_BUTTON_BLUE_H, (int)padding, (int)UIProperties.SIXTEEN.getValue(), (int)UIProperties.TWELVE.getValue());
		allianceRequestPrepContainer = new VerticalContainer();
		initializeLayout();
		add(allianceRequestPrepContainer).expand().top();
	}
	
	protected void initializeLayout() {
		// A negative top pad of 2 moves the supply count text up over the bar.
		initializeLayout(-UIProperties.TWO.getValue());
	}
	
	protected void initializeLayout(float supplyPadding) {
		Container progressBarContainer = new Container(NewAttackPreperationPopup.getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue()).
				padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		Stack progressBarStack = new Stack();
		Container progressBar = new Container();
		// The bar runs from 0 to the HQ capacity, filled to the current supply count, the same two
		// values the label prints.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(NewAttackPreperationPopup.getProgressBarBg(), NewAttackPreperationPopup.getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(), AllianceSendUnitPopup.getBarRight(), 0, User.allianceHQ.getCapacity(), User.allianceHQ.getCurrentAllianceSupplyCount(), UIProperties.ONE.getValue(), 0.0f, false);
		Container timerContainer = new Container();
		// In the template, '#' becomes the current count and '?' the capacity. '?' is escaped
		// because replaceAll takes a regex. For example "#/?" with 12 and 40 gives "12/40".
		Label remainingTimeLabel = new CustomLabel(UiText.SUPPLY_COUNT.getText().replaceAll("#", ""+User.allianceHQ.getCurrentAllianceSupplyCount()).replaceAll("\\?", ""+User.allianceHQ.getCapacity()), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		// Align.top for the label and Align.center for its lines.
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(supplyPadding);
		progressBar.add(tournamentTimerProgressBar);
		
		progressBarStack.add(progressBar);
		progressBarStack.add(timerContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
		
		allianceRequestPrepContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());
		Container unitDetailsContainer = new Container();
		
		Container userTotalUnitsContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		Container userAttackUnitsContainer = new Container();
		// Unit icons are laid out five per row; the filler cell keeps the grid top-aligned
		int countUnitsInRow = 0;
		// Units for which isLE() is true are skipped and not counted, so they leave no gap in the
		// grid.
		for(Asset asset : User.getUnLockedUnits()) {
			if(!asset.isLE()) {
				userTotalUnitsContainer.add(initializeUnitDetailLayout(asset)).top().padTop(UIProperties.FIVE.getValue());
				countUnitsInRow++;
				if(countUnitsInRow % 5 == 0) userTotalUnitsContainer.row();
			}
		}
		// With fewer than five units, the filler spans the rest of the first row, for example 3
		// units give colspan 2. Otherwise it goes on a new row spanning all five columns, for
		// example after 7 units laid out as 5 and 2.
		if(countUnitsInRow < 5)
			userTotalUnitsContainer.add(new Container()).colspan(5-countUnitsInRow).expand().top();
		else {
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
		}
		// The left column is a 430-wide scroll pane for the grid; the right column reserves 340
		// width.
		unitDetailsContainer.add(scrollPane).expand().fill().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).padTop(UIProperties.TEN.getValue()).padLeft(UIProperties.EIGHT.getValue()).padRight(UIProperties.EIGHT.getValue());
		unitDetailsContainer.add(userAttackUnitsContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill().bottom().left();
		
		
		allianceRequestPrepContainer.add(unitDetailsContainer).width(UIProperties.SEVEN_HUNDRED_SEVENTY.getValue()).height(UIProperties.TWO_HUNDRED_SEVENTY.getValue()).expand().fill();
		
		// Both containers are built with the caller's listener, which is how the Request button's
		// click reaches the caller.
		Container textAndButtonContainer = new Container(listner);
		Label memberLabel = new CustomLabel(UiText.ALLIANCE_REQUEST_TROOPS.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		// 8 is libGDX Align.left.
		memberLabel.setAlignment(8);
		Container attackButtonContainer = new Container(listner);
		attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.ALLIANCE_UNIT_RECEIVED_BUTTON, 
				UiText.REQUEST.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).padTop(UIProperties.TWENTY.getValue());
		
		
		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).expand().padBottom(UIProperties.SIXTEEN.getValue());
		
		allianceRequestPrepContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().left();
		
	}

	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	/**
	 * Builds one grid cell. The icon level is 1 unless the user owns the asset and an actor exists
	 * in its last state, in which case the first actor's level is used.
	 */
	private Container initializeUnitDetailLayout(Asset asset) {
		
		Container unitDetail = new Container(UnitTrainingMenu.getTrainingQueueBgAsset());
		
		Stack stack = new Stack();
		Container bgContainer = new Container();
		int currentLevel = 1;
		if (UserAsset.getAssetCount(asset) > 0) {
			List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
			if (actor.size() > 0) {
				currentLevel = actor.get(0).userAsset.getLevel();
			}
		}
		TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);
		bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
		
		stack.addActor(bgContainer);	
		unitDetail.add(stack).expand().fill();
		
		return unitDetail;
	}
	
	/**
	 * The switch has no cases, so every click closes the popup before the base PopUp handling
	 * runs.
	 */
	@Override
	public void click(WidgetId widgetId) {
		switch(widgetId) {
		default:
			break;
		}
		
		this.stash();
		
		super.click(widgetId);
	}

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) {
		
	}
}
