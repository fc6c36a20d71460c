/*
 * Builds a popup for a placeable actor's running activity. It shows the activity text, an icon, a
 * countdown and the asset's image, with an abandon button and a finish button that pays to
 * complete the activity at once. populateBackedResource captures the paying resource and the cost
 * once, and the click handler then charges exactly those stored values. updateTimerValue takes
 * remaining time from its caller and stashes the popup shortly before the activity ends. The
 * static performSpeedUp runs the same balance check without building the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.common.CompositeButton;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.GameStack;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ServerAction;

import java.util.Map;

public class SpeedUpPopup extends PopUp implements IClickListener {


	/**
	 * Placeholder only: populateBackedResource replaces it with the asset category's resource
	 * before any layout or click reads it.
	 */
	private DbResource.Resource speedupResource = DbResource.Resource.GOLD;
	private Label timerLabel = null;
	private MyPlaceableActor placeableParent;

	/**
	 * Fixed at construction and never refreshed, so both the button text and the amount charged
	 * stay at the opening-time price.
	 */
	private int speedCost;

	public SpeedUpPopup(MyPlaceableActor parent) {
		super(UiAsset.BACKGROUND_MEDIUM, WidgetId.SPEED_UP_POPUP);
		placeableParent = parent;

		// titleStack is kept so populateBackedResource can swap the title text for fuel-paid
		// speed-ups.
		GameStack titleStack = initTitleAndCloseButton(UiText.SPEEDUP_POPUP_TITLE.getText(), (int)this.getHeight() - 57 , (int)this.getWidth(), UiAsset.CLOSE_BUTTON_SMALL, UiAsset.CLOSE_BUTTON_SMALL_H,
				LabelStyleName.SPEEDUP_POPUP_TITLE);

		getCell(WidgetId.CLOSE_BUTTON).padTop(10).padRight(17);
		
		// Order matters: initializeLayout builds the finish button from speedCost and picks its
		// art from speedupResource, so both must be set first.
		populateBackedResource(titleStack);
		initializeLayout();
	}
	
	/**
	 * Reads the cost for the actor's current elapsed time from the user asset, so the price
	 * depends on the moment the popup opens.
	 */
	private void populateBackedResource(GameStack titleStack){
		long elapsedTime = placeableParent.getElapsedTime();
		speedupResource = placeableParent.userAsset.getAsset().getAssetCategory().getSpedResource();
		speedCost = placeableParent.userAsset.getSpeedCost(elapsedTime);
		// Only FUEL changes the title; every other resource keeps the generic speed-up title.
		if(speedupResource.equals(DbResource.Resource.FUEL)){
			Label title =(Label) titleStack.findActor(POPUP_TITLE);
			title.setText(UiText.FUEL_SPEEDUP_POPUP_TITLE.getText());
		}
		
	}
	
	private void initializeLayout() {
		Container announcement = new Container(UiAsset.BACKGROUND_WINDOW_BROWN_MEDIUM);
		this.add(announcement);
		Container leftContainer = new VerticalContainer();

		announcement.add(leftContainer).pad(5).padLeft(20).padBottom(10);
		Activity activity = placeableParent.userAsset.getState().getActivity();
		// Two lines: the activity description, then the asset's display name.
		String labeltext = activity.description + "\n" + placeableParent.userAsset.getAsset().name;
		
		TextureAssetImage speedUpActionIcon = new TextureAssetImage(placeableParent.userAsset.getState().getActivity() 
												.getSpeedPopupActionIconTextureAsset());

		Label label = null;
		if (Utility.toLowerCase(placeableParent.userAsset.getAsset().id).contains(Config.FIRST_BORDER_NAME)) {
			label = new CustomLabel(labeltext, KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
		} else {
			label = new CustomLabel(labeltext, KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_ACTIVITY_NAME));
		}

		label.setAlignment(1, 1);
		leftContainer.add(label);
		leftContainer.add(speedUpActionIcon);
		setRequiredImage(speedUpActionIcon);

		Container timerContainer = new Container();
		TextureAssetImage timerIcon = new TextureAssetImage(UiAsset.SPEEDUP_POPUP_TIMER_ICON);
		timerContainer.add(timerIcon);
		setRequiredImage(timerIcon);
		
		timerLabel = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.SPEEDUP_POPUP_TIMER));
		// Starts empty and is filled on each updateTimerValue call; minWidth keeps room for the
		// text before the first update.
		timerContainer.add(timerLabel).expand().left().minWidth(50);
		leftContainer.add(timerContainer);

		TextureAssetImage marketImage  = new TextureAssetImage(placeableParent.userAsset.getAsset().getPopupTextureAsset(), Asset.getDefaultMarketAsset(),true);

		announcement.add(marketImage).expand();
		setRequiredImage(marketImage);

		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		// Abandon only stashes the popup in click; the activity itself is left untouched.
		Cell<Button> nextButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_D, WidgetId.SPEED_POPUP_ABANDON_TASK_BUTTON, UiText.ABANDON_TASK_TEXT.getText().toUpperCase(), KiwiGame.getSkin().getStyle(TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_BUTTON)).left().padRight(20);
		((TextButton)nextButtonCell.getWidget()).getCells().get(0).padBottom(10);

		// Auto activities hide the abandon button, leaving finish as the only visible action.
		if(placeableParent.isCurrentActivityAuto()) {
			nextButtonCell.getWidget().setVisible(false); //hide earlier text button for Auto
		}
		
		// Art is looked up by name, e.g. a resource whose getAbsoluteName() is "fuel" resolves
		// FUEL_BUTTON and FUEL_BUTTON_H, so each speed-up resource needs matching UiAsset entries.
		UiAsset resButton =UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName()) + "_BUTTON");
		UiAsset resButton_h = UiAsset.getAssetByName(Utility.toUpperCase(speedupResource.getAbsoluteName()) + "_BUTTON_H");
		// The composite button shows speedCost as text and holds a SUB_BUTTON; both ids reach the
		// same case in click.
		Cell<CompositeButton> compositeButtonCell = buttonContainer.add(new CompositeButton(UiAsset.BUTTON_BLUE_LONG,UiAsset.BUTTON_BLUE_LONG_H, LabelStyleName.SPEEDUP_POPUP_MAIN_BUTTON , resButton,resButton_h,TextButtonStyleName.SPEEDUP_POPUP_CONFIRM_SUB_BUTTON, WidgetId.SPEED_POPUP_FINISH_BUTTON, WidgetId.SPEED_POPUP_FINISH_LABEL, ""+speedCost , UiText.SPEEDUP_POPUP_BUTTON2.getText(), this)).right();
		compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(17).padTop(4);
		((Button)compositeButtonCell.getWidget().getCell(WidgetId.SUB_BUTTON).getWidget()).getCells().get(0).center().padLeft(20).padTop(2);
		compositeButtonCell.getWidget().getCell(WidgetId.SPEED_POPUP_FINISH_LABEL).padRight(11);


		// Also attaches the button container's listener, so clicks on the composite button are
		// delivered there as well.
		compositeButtonCell.getWidget().addListener(buttonContainer.getListener());
		this.add(buttonContainer).bottom().expand().padBottom(25);
	}
	
	/**
	 * Remaining time is in milliseconds; under 1500 ms the popup closes itself, and the isVisible
	 * check keeps later ticks from stashing it again.
	 */
	public void updateTimerValue(long remainingTimeInMillis) {
		this.timerLabel.setText(Utility.getTimeTextFromDuration(remainingTimeInMillis));
		if (remainingTimeInMillis < 1500 && this.isVisible()) {
			this.stash();
		}
	}

	public static void performSpeedUp(final MyPlaceableActor actor){
		// Unlike the popup's own click path, this static entry point recomputes the cost from the
		// actor's current elapsed time. It checks against the category's speed-up resource and
		// then performs the transitions directly.
		int speedCost = actor.userAsset.getSpeedCost(actor.getElapsedTime());
		DbResource.Resource resource = actor.userAsset.getAsset().getAssetCategory().getSpedResource();
		// Strict comparison: a balance equal to the cost is enough, e.g. 10 held against a cost of
		// 10 proceeds.
		if(User.getResourceCount(resource) < speedCost){
			Gdx.app.debug(SpeedUpPopup.class.getName(), "\n Don't have enough resources");
			JamPopup.show(actor.userAsset.getAsset()	, resource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", actor.userAsset.getAssetStateActivityName());
		}
		else {
			actor.speedUpStateTransitions();
		}
	}
	

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// Close and abandon behave the same here: hide the popup without touching the activity.
		case CLOSE_BUTTON:
			this.stash();
			break;
		case SPEED_POPUP_ABANDON_TASK_BUTTON:
			this.stash();
			break;
		// Finish and its sub-button share one path so either part of the composite button pays.
		case SPEED_POPUP_FINISH_BUTTON:
		case SUB_BUTTON:{
			if(User.getResourceCount(speedupResource) < speedCost){
				Gdx.app.debug(SpeedUpPopup.class.getName(), "\n Don't have enough resources");
				JamPopup.show(placeableParent.userAsset.getAsset()	, speedupResource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", placeableParent.userAsset.getAssetStateActivityName());
			}
			else {
    			// The map carries only the negative cost, e.g. a cost of 25 becomes -25 for this
    			// resource; the same map goes to the server and to the local counts so both apply
    			// the same change.
    			Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
    			resourcesDifference.put(speedupResource, -speedCost);
    			ServerApi.takeAction(ServerAction.SPEED_UP, placeableParent, resourcesDifference, true);
				User.updateResourceCount(resourcesDifference);
				// Quest progress is reported with the asset and its next activity before the
				// transition completes.
				QuestTask.notifyAction(ActivityTaskType.SPEED_UP, placeableParent.userAsset.getAsset(), placeableParent.userAsset.getNextActivity());
				// Completion happens only after payment is recorded, then the popup closes.
				placeableParent.completeStateTransition();
				this.stash();
			}
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void unfocus() {

	}

	@Override
	public void focus() {

	}

	@Override
	protected void pushRequiredTextureAssets() {
	}

}
