/*
 * Shows alliance units in one of two modes: accepting the units of a UnitRequest (first
 * constructor), or listing the user's current alliance units so they can be sold (boolean
 * constructor). The constructors set the mode and description text, then initializeAll adds the
 * title and calls initializeLayout. initializeLayout stacks a supply-count bar, a scrollable grid
 * of unit tiles five per row, and a description next to one action button. In click, the accept
 * button hands the request to the alliance HQ, and the sell button sells every alliance unit.
 * Every branch stashes the popup and then forwards the id to the superclass.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.combat.actors.AttackingCombatActor;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UnitRequestDetail;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CalloutMenu;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllianceAcceptUnitPopup extends PopUp implements IClickListener,  IStateTransitionListener
{
	protected VerticalContainer allianceAcceptUnitContainer;
	/**
	 * When true, initializeAll, initializeLayout and click take the sell path: different title,
	 * unit source and button id. The boolean constructor sets it to true whatever its argument is.
	 */
	protected boolean		    isAllianceUnitKill = false;
	/**
	 * Only read on the accept path. The boolean constructor leaves it null, so the accept branch
	 * of click relies on the first constructor having been used.
	 */
	protected UnitRequest	      acceptRequestDetails;
	protected CalloutMenu		allianceCallout;
	protected UiText				description;
	
	public AllianceAcceptUnitPopup(UnitRequest requestDetails,CalloutMenu callOutMenu)
	{
		super(UnitRepairPopup.getBgAsset(), WidgetId.ALLIANCE_ACCEPT_UNIT_POPUP);
		this.acceptRequestDetails = requestDetails;
		this.allianceCallout = callOutMenu;
		this.description     = UiText.ALLIANCE_RECEIVED_TEXT;
		this.initializeAll();
	}

	public AllianceAcceptUnitPopup(boolean isAllianceUnitKill)
	{
		super(UnitRepairPopup.getBgAsset(), WidgetId.ALLIANCE_ACCEPT_UNIT_POPUP);
		this.isAllianceUnitKill = true;
		// Only the description text depends on the argument here.
		if(!isAllianceUnitKill)
		{
			this.description        = UiText.ALLIANCE_RECEIVED_TEXT;
		}else
		{
			this.description        = UiText.ALLIANCE_RECEIVED_UNIT_KILL_TEXT;
		}
		this.initializeAll();
	}
	
	protected void initializeAll()
	{
		String titleName = UiText.ALLIANCE_RECEIVED_UNITS.getText();
		if(isAllianceUnitKill)
		{
			titleName = UiText.ALLIANCE_RECEIVED_UNITS_KILL.getText();
		}
		// titleLabelStyle is an inherited field. This popup is registered as the click listener,
		// so the close button is routed to click.
		initTitleAndCloseButton(titleName, this.titleLabelStyle,
				this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, (int) UIProperties.EIGHTEEN.getValue(),
				(int) UIProperties.SIXTEEN.getValue(), (int) UIProperties.TWELVE.getValue());

		allianceAcceptUnitContainer = new VerticalContainer();
		this.initializeLayout();
		add(allianceAcceptUnitContainer).expand().top();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void initializeLayout()
	{
		Container progressBarContainer = new Container(AttackPreperationPopup.getAttackPrepBg());
		progressBarContainer.addImage(UiAsset.POPUP_STORAGE_GLOW_ICON).size(UIProperties.THIRTY.getValue(), UIProperties.THIRTY.getValue())
			.padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.EIGHT.getValue());
		Stack progressBarStack = new Stack();
		Container progressBar = new Container();
		// The bar runs from 0 to the HQ capacity and is filled to the current alliance supply
		// count.
		ProgressBar tournamentTimerProgressBar = new ProgressBar(AttackPreperationPopup.getProgressBarBg(), AttackPreperationPopup.getProgressBarFill(), AllianceSendUnitPopup.getBarLeft(),
				AllianceSendUnitPopup.getBarRight(), 0, User.allianceHQ.getCapacity(), User.allianceHQ.getCurrentAllianceSupplyCount(), UIProperties.ONE.getValue(), 0, false);
		Container timerContainer = new Container();
		// "#" is replaced with the current supply count and "?" with the capacity; "?" must be
		// escaped because replaceAll takes a regex. For example, a template "#/?" with 12 units
		// and capacity 20 becomes "12/20".
		Label remainingTimeLabel = new CustomLabel(UiText.ALLIANCE_SUPPLY_COUNT.getText().replaceAll("#", ""+User.allianceHQ.getCurrentAllianceSupplyCount()).replaceAll("\\?", ""+User.allianceHQ.getCapacity()),
				KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		// In libGDX, 2 is Align.top and 1 is Align.center.
		remainingTimeLabel.setAlignment(2, 1);
		timerContainer.add(remainingTimeLabel).expand().fill().padTop(-UIProperties.TWO.getValue());
		progressBar.add(tournamentTimerProgressBar);
		progressBarStack.add(progressBar);
		progressBarStack.add(timerContainer);
		progressBarContainer.add(progressBarStack).expand().top().padTop(UIProperties.FIVE.getValue()).padLeft(-UIProperties.TEN.getValue());
		allianceAcceptUnitContainer.add(progressBarContainer).height(UIProperties.FOURTY.getValue()).padTop(UIProperties.SIX.getValue());
		
		Container userTotalUnitsContainer = new Container();
		ScrollPane scrollPane = new ScrollPane(userTotalUnitsContainer);
		scrollPane.setFadeScrollBars(false);
		// The first argument disables horizontal scrolling and the second keeps vertical
		// scrolling, so tiles wrap into rows and the list scrolls down.
		scrollPane.setScrollingDisabled(true,false);
		// This counts every tile added, not only those in the current row; the modulo below uses
		// it to start a new row after every fifth tile.
		int countUnitsInRow = 0;
		Map<Asset,Integer> combatAssetMap;
		if(!isAllianceUnitKill)
		{
			 combatAssetMap = acceptRequestDetails.getRequestDetails();
		}else
		{
			 combatAssetMap = AttackPreperationPopup.getCombatAssetMap(User.getAllianceAssets(AttackingCombatActor.allActors));
		}
		for(Map.Entry<Asset, Integer> entry : combatAssetMap.entrySet())
		{
			userTotalUnitsContainer.add(this.initializeUnitDetailLayout(entry.getKey() , entry.getValue())).top().padTop(UIProperties.THREE.getValue());
			countUnitsInRow++;
			// With 7 unit types, the table row breaks after the 5th tile, and the 6th and 7th
			// tiles start the second row.
			if(countUnitsInRow%5 == 0)
			{
				userTotalUnitsContainer.row();
			}
		}
		// The trailing empty container expands to take up the leftover space so that the tiles
		// stay at the top left. With 3 tiles, it spans the 2 unused columns of the first row. With
		// 5 or more tiles, it gets its own full-width row below the grid.
		if(countUnitsInRow<5)
		{
			userTotalUnitsContainer.add(new Container()).colspan(5-countUnitsInRow).expand().top();
		}else
		{
			userTotalUnitsContainer.row();
			userTotalUnitsContainer.add(new Container()).colspan(5).expand().top();
		}
		
		allianceAcceptUnitContainer.add(scrollPane).left().width(UIProperties.FOUR_HUNDRED_TWENTY_FOUR.getValue())
				.height(UIProperties.TWO_HUNDRED_FIFTY_TWO.getValue()).padTop(UIProperties.EIGHT.getValue()).padLeft(UIProperties.TWENTY_TWO.getValue());
		
		Container textAndButtonContainer = new Container();
		Label memberLabel = new CustomLabel(description.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(),Label.LabelStyle.class));
		// In libGDX, 8 is Align.left.
		memberLabel.setAlignment(8);
		memberLabel.setWrap(true);
		Container attackButtonContainer =  new Container();
		// Routes the button click in this container to this popup's click method.
		attackButtonContainer.setListener(this);
		CustomDisablingTextButton attackButton ;
		if(!isAllianceUnitKill)
		{
		    attackButton =  attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.ALLIANCE_ACCEPT_UNIT_BUTTON,
					UiText.ACCEPT.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget(); 
		}else
		{
			attackButton =  attackButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, WidgetId.ALLIANCE_ACCEPTED_UNIT_KILL_BUTTON,
					UiText.SELL_BUTTON.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32)).getWidget(); 
			
		}

		attackButton.setPressedImage(attackButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_FIVE.getValue(), (int)UIProperties.FOURTY_FIVE.getValue()), 0, 0);
		textAndButtonContainer.add(memberLabel).expand().width(UIProperties.FOUR_HUNDRED_THIRTY.getValue()).padLeft(UIProperties.THIRTY.getValue());
		textAndButtonContainer.add(attackButtonContainer).width(UIProperties.THREE_HUNDRED_FOUTRY.getValue()).padTop(UIProperties.FIVE.getValue());
		allianceAcceptUnitContainer.add(textAndButtonContainer).height(UIProperties.EIGHTY.getValue()).expand().top().left().padTop(UIProperties.TEN.getValue());
	}
	
	/**
	 * Counts how many of each asset the given request details hold, so {A, A, B} gives A→2, B→1.
	 * Entries merge when AssetHelper.getAsset returns equal keys for the same id. A null array
	 * throws on the for-each loop.
	 */
	public Map<Asset,Integer> getReceivedUnitAssetMap(UnitRequestDetail[]  receivedUnits)
	{
		Map<Asset,Integer> combatAssetMap = new HashMap<Asset, Integer>();
		for(UnitRequestDetail unit : receivedUnits )
		{
			Asset combatAsset = AssetHelper.getAsset(unit.assetId);
			if(combatAssetMap.containsKey(combatAsset))
			{
				int count = combatAssetMap.get(combatAsset);
				combatAssetMap.put(combatAsset, (count+1));
			}else
			{
				combatAssetMap.put(combatAsset, 1);
			}
		}
		return combatAssetMap;
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
		
	}

	/**
	 * Builds one grid tile: the unit icon at 0.9 scale, with the count label in the top-left
	 * corner drawn over it by a Stack.
	 */
	protected Container initializeUnitDetailLayout(Asset asset, int count)
	{
		Container unitDetail = new Container(UnitTrainingMenu.getTrainingGoldQueueBgAsset());
		Stack stack = new Stack();
		Container bgContainer = new Container();
		// Defaults to level 1 when the user owns no asset of this type or no actor is found in its
		// last state. Otherwise it uses the level of the first such actor, so the icon matches the
		// user's own unit level.
		int currentLevel = 1;
		if(UserAsset.getAssetCount(asset)>0)
		{
			List<MyPlaceableActor> actor = UserAsset.getActors(asset.getLastState(), 1);
			if(actor.size()>0)
			currentLevel = actor.get(0).userAsset.getLevel();
		}
		TextureAssetImage unitImage = ResearchBuildingPopUp.getTextureUnitIcon(asset.id, currentLevel);
		bgContainer.addImage(unitImage, 0.9f, 0.9f, false);
		stack.addActor(bgContainer);
		VerticalContainer contentContainer = new VerticalContainer();
		Label countLabel = new CustomLabel((count+""), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		contentContainer.add(countLabel).expand().top().left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.ONE.getValue());
		stack.addActor(contentContainer);
		unitDetail.add(stack).expand().fill();
		return unitDetail;
	}
	
	@Override
	public void click(WidgetId widgetId)
	{
		
		switch (widgetId) {
			case ALLIANCE_ACCEPT_UNIT_BUTTON:
				// The callout is only deactivated when the HQ accepts the units, but the popup is
				// stashed either way.
				if(User.allianceHQ.acceptUnits(acceptRequestDetails)){
					allianceCallout.deactivate();
				}
				stash();
				break;
			case ALLIANCE_ACCEPTED_UNIT_KILL_BUTTON:
				// Each alliance unit gets a fresh resource difference map filled with its resale
				// value. The map is sent to the server with the sale and then added to the local
				// resource counts, so one unit's value never leaks into the next.
				for(UserAsset units : User.getAllianceAssets(AttackingCombatActor.allActors))
				{	
					Map<DbResource.Resource, Integer> resaleResourceMap = User.getNewResourceDifferenceMap();
					units.getResaleValue(resaleResourceMap);
					ServerApi.sellActor(units.associatedActor, resaleResourceMap);
					User.updateResourceCount(resaleResourceMap, true,false);
				}
				stash();
				break;
			default:
				// Covers the close button and any other id: it just stashes the popup.
				stash();
				break;
		}
		// Runs after every branch, so the superclass handling always follows this popup's own
		// handling.
		super.click(widgetId);
	}
	
	@Override public void afterStateTransition(AssetState prevState, MyPlaceableActor actor)
	{
	}
}
