/*
 * Shows a character-styled speed-up offer for building, removing or upgrading a placeable, with a
 * message, a timer and a button that shows the current price. initializeLayout reads the elapsed
 * time once to set the timer text, the paying resource and the cost, and updateTimerValue
 * re-prices about once a minute while the popup is open. A finish click checks the balance and
 * opens JamPopup when it is short. When the price is above a threshold it opens a confirmation
 * popup whose confirm id comes back to this click handler. Otherwise it pays straight away through
 * deductSpeedupCostForCompleteTransaction.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.DebrisActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

public class SpeedupUpgradePopup extends PopUp {

	// ui elements
	private String DEFAULT_CHARACTER_NAME ="averyneutral";
	private String titleString;
	private String messageString;
	private String characterName;
	private Label messageTextLabel;
	private Label timerLabel;
	private Container speedupContainer;
	private CustomDisablingTextButton speedUpButton;
	private Label speedUpCost;
	
	// state related
	private DbResource.Resource speedupResource;
	private int speedCost;

	/**
	 * Starts at 0, so the first re-price happens once the elapsed time passes 60.
	 */
	long lastGoldPriceUpdateTime = 0 ;
	
	private MyPlaceableActor placeableParent;
	/**
	 * Exists only while a high-cost confirmation is pending; CLOSE_BUTTON clears it.
	 */
	protected GenericCharacterMessagePopup confirmSpeedupCostPopup;

	public SpeedupUpgradePopup(MyPlaceableActor actor) {
		super(GenericCharacterMessagePopup.getBgAsset(), WidgetId.ABOUT_KIWI_POPUP);
		
		placeableParent = actor;
		titleString = UiText.SPEEDUP_POPUP_TITLE.getText();
		// The "?" becomes removal for debris or construction for other actors in their first
		// state, and upgrade in any later state; "#" becomes the asset name.
		messageString = UiText.SPEEDUP_POPUP_MESSAGE.getText().replaceAll("\\?", placeableParent.userAsset.getState().isFirstState() ? ((actor instanceof DebrisActor) ? UiText.REMOVAL_OF.getText():UiText.CONSTRUCTION_OF.getText()) : UiText.UPGRADE_OF.getText()).replaceAll("#", placeableParent.userAsset.getAsset().name);
		
		characterName = DEFAULT_CHARACTER_NAME;
		
		speedupContainer = new Container();
		initTitleAndCloseButton(titleString, titleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				UIProperties.THIRTY.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_FIVE.getValue());
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		setListener(this);
		// Must run before speedupContainer is added, since initializeLayout stacks its content
		// into it.
		initializeLayout();
		this.add(speedupContainer).expand().top().padTop(-UIProperties.TWELVE.getValue());
		
	}
	
	protected void initializeLayout() {
		initializeLayout(false);
	}
	
	/**
	 * The flag is handed only to the speed-up button's text style lookup.
	 */
	protected void initializeLayout(boolean useOrigianl) {
		Container backgroundImageContainer  = new Container();
		backgroundImageContainer.addImage(GenericCharacterMessagePopup.getBlackBgAsset());
		
		Container characterAndMessageContainer = new Container();
		Container imageContainer  = new Container();
		imageContainer.addImage(GenericCharacterMessagePopup.getCharacter(characterName));
		characterAndMessageContainer.add(imageContainer).left().padLeft(-UIProperties.FIFTY.getValue()).padBottom(UIProperties.TWENTY_NINE.getValue());
		
		VerticalContainer messageAndButtonContainer = new VerticalContainer(GenericCharacterMessagePopup.getmessageBorder());
		messageAndButtonContainer.setListener(this);
		
		Container messageContainer = new Container();
		messageTextLabel = new CustomLabel(messageString,
				KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
		messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		messageTextLabel.setAlignment(1);
		messageTextLabel.setWrap(true);
		messageContainer.add(messageTextLabel)
			.expand()
			.fill()
			.center()
			.width(UIProperties.THREE_HUNDRED_TWENTY.getValue())
			.top()
			.padTop(UIProperties.FIFTEEN.getValue());
		messageAndButtonContainer
			.add(messageContainer)
			.expand()
			.fill()
			.center()
			.width(UIProperties.THREE_HUNDRED_FIFTY.getValue())
			.height(100f);
		
		Container timerContainer = new Container();
		Container clockContainer = new Container();
		clockContainer.addImage(UiAsset.POPUP_TIME_ICON);
		Container eclipsedTimeContainer = new Container();
		// Elapsed time is in seconds, as the ×1000 for the millisecond formatter shows; one read
		// feeds both the timer and the cost so they agree.
		long elapsedTime = placeableParent.getElapsedTime();
		
		timerLabel = new CustomLabel(Utility.getTimeTextFromDuration(elapsedTime * 1000),
				KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		timerLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.TIMERBLUE));
		eclipsedTimeContainer.add(timerLabel).padLeft(UIProperties.FOURTY.getValue());
		timerContainer.add(clockContainer).height(UIProperties.FOURTY.getValue());
		timerContainer.add(eclipsedTimeContainer).width(UIProperties.SIXTY.getValue()).height(UIProperties.FOURTY.getValue());
		messageAndButtonContainer.add(timerContainer).expand().center().padRight(UIProperties.FIFTY.getValue());
		// The container uses this popup as its listener, so the button's id reaches click.
		Container speedupButtonContainter = new Container(this);
		speedUpButton = speedupButtonContainter.addTextButton(UnitTrainingMenu.getSpeedUpButton(), WidgetId.SPEED_POPUP_FINISH_BUTTON, UiText.SPEED_UP.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21, useOrigianl)).getWidget();
		speedUpButton.getLabel().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		speedUpButton.setPressedImage(speedUpButton.getWhiteImage((int)UIProperties.TWO_HUNDRED_THIRTY_THREE.getValue(), (int)UIProperties.FIFTY_SEVEN.getValue()), 0f, 0f);
		
		
		// Resource and cost are set only here, so click depends on initializeLayout having run.
		speedupResource = placeableParent.userAsset.getAsset().getAssetCategory().getSpedResource();
		speedCost = placeableParent.userAsset.getSpeedCost(elapsedTime);
		speedUpButton.getLabel().setAlignment(8);
		speedUpButton.getLabelCell().padLeft(UIProperties.TWENTY_SIX.getValue());
		speedUpCost = new CustomLabel(""+speedCost, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18,true));
		speedUpCost.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
		speedUpCost.setAlignment(8);
		// Icon and price are placed at fixed offsets inside the button rather than through table
		// layout.
		speedUpCost.setX(UIProperties.ONE_HUNDRED_AND_SIXTY_FOUR.getValue());
		speedUpCost.setY(UIProperties.EIGHTEEN.getValue());
		TextureAssetImage goldImage  = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
		goldImage.setX(UIProperties.ONE_HUNDRED_AND_TWENTY_FIVE.getValue());
		goldImage.setY(UIProperties.TEN.getValue());
		goldImage.size(UIProperties.THIRTY_TWO.getValue(), UIProperties.THIRTY_TWO.getValue());
		speedUpButton.addActor(goldImage);
		speedUpButton.addActor(speedUpCost);
		messageAndButtonContainer.add(speedupButtonContainter).padBottom(UIProperties.TEN.getValue());
		characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padTop(UIProperties.TWENTY_EIGHT.getValue()).padRight(UIProperties.FOURTY.getValue());
		speedupContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
	}

	
	public void updateTimerValue(long remainingTimeInMillis) {
		timerLabel.setText(Utility.getTimeTextFromDuration(remainingTimeInMillis));
		
		// Re-prices only after more than 60 seconds, e.g. last 0 and elapsed 61 refreshes and
		// stores 61, and the next refresh needs more than 121.
		if((placeableParent.getElapsedTime() - lastGoldPriceUpdateTime) > 60 ){ // every 1 minute
			lastGoldPriceUpdateTime = placeableParent.getElapsedTime();
			speedCost = placeableParent.userAsset.getSpeedCost(placeableParent.getElapsedTime());
			speedUpCost.setText(""+speedCost);
		}
		
		// Same auto-close rule: below 1500 ms remaining while visible.
		if (remainingTimeInMillis < 1500 && this.isVisible()) {
			this.stash();
		}
	}


	@Override
	protected void pushRequiredTextureAssets() {
	}
	
	protected Label getTitleLabel() {
		return this.titleLabel;
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
		// Deducts only when a confirmation popup exists; this popup closes either way.
		case CONFIRM_SPEEDUP_COST_BUTTON:
			if( confirmSpeedupCostPopup != null) {
				confirmSpeedupCostPopup.stash();
				placeableParent.deductSpeedupCostForCompleteTransaction(speedCost);
			}
			this.stash();
			break;
		case SPEED_POPUP_FINISH_BUTTON:
			// Strict comparison, so an exact balance is enough.
			if(User.getResourceCount(speedupResource) < speedCost){
				Gdx.app.debug(SpeedupUpgradePopup.class.getName(), "\n Don't have enough resources");
				JamPopup.show(placeableParent.userAsset.getAsset()	, speedupResource, speedCost, JamPopup.JamPopupSource.SPEED_UP, "", placeableParent.userAsset.getAssetStateActivityName());
				// Unchecks the button so it doesn't stay pressed after the shortfall popup.
				speedUpButton.setChecked(false);
			}
			else{
				// Uses the latest re-priced cost; a cost equal to the threshold pays without
				// asking.
				if( speedCost > AssetHelper.getConfirmThresholdSpeedupCost()  ) {
					// Passing this as listener lets the confirm button come back to the
					// CONFIRM_SPEEDUP_COST_BUTTON case.
					confirmSpeedupCostPopup =  new GenericCharacterMessagePopup(UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(), WidgetId.CONFIRM_SPEEDUP_COST_BUTTON, null, this, WidgetId.SPEED_UP_UPGRADE_CONFIRM_POPUP,true,false);
					PopupGroup.addPopUp(confirmSpeedupCostPopup);
				} else {
					placeableParent.deductSpeedupCostForCompleteTransaction(speedCost);
					this.stash();
				}
			}
			break;
			
		// Clearing the reference stops a later confirm click from deducting after the user has
		// closed this popup.
		case CLOSE_BUTTON:
			this.stash();
			if(confirmSpeedupCostPopup !=null) {
				confirmSpeedupCostPopup.stash();
				confirmSpeedupCostPopup = null;
			}
			break;
		default:
			break;
		}
	}

}
