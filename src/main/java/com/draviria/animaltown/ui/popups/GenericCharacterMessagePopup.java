/*
 * Shows a popup with a character portrait. It holds a framed message, a main button and a hidden
 * cancel button over an inset background, with a title that has a close button, or none when the
 * popup is forced. Title, message and character come from the caller, or from Genericpopup records
 * keyed by the main button's widget id unless the caller overrides them. Every constructor except
 * the widget-id-only one chains into one of two builders: the eight-argument constructor or
 * initializeall. Each builder sets the fields, builds the title, runs initializeLayout and then
 * places the character image. Afterwards, updatePopupDetails and enableCancelButton change what is
 * shown, and every path through click stashes the popup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.db.Genericpopup;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.List;

public class GenericCharacterMessagePopup extends PopUp {
	
	/**
	 * Portrait used when no stored record names a character; getCharacter turns it into a file
	 * path.
	 */
	protected String DEFAULT_CHARACTER_NAME = "averyneutral";
	protected String characterName;
	
	protected WidgetId widgetId;
	protected String buttonText;
	protected String titleString;
	protected String messageString;
	protected IClickListener listner;
	/**
	 * Cell of a cancel button that initializeLayout creates hidden and excluded from layout;
	 * enableCancelButton reverses both.
	 */
	Cell<CustomDisablingTextButton> cancelButtonCell;
	
	public Container messageContainer;
	protected Label messageTextLabel;
	Container genericMessageAndCharacterContainer;
	//Bit flag to indicate whether the popup is forced or not
	//if it is forced the click of home button is disabled
	protected boolean isForced = false;

	/**
	 * When set, this listener receives main-button clicks just before the popup stashes, and the
	 * switch in click is skipped.
	 */
	private IClickListener widgetIdListener = null;

	/**
	 * Static because every constructor evaluates it as an argument to super, before instance
	 * fields exist.
	 */
	public static CustomNinePatch getBgAsset() {
		return UiAsset.getGenericCharacterMessageBg("ui/genericmessagecharacter/bg/bggenericcharacter", 67, 67, 569, 251, 28, 28, false);
	}
	
	public static UiAsset getmessageBorder(){
		return UiAsset.get("ui/genericmessagecharacter/genericborder.png", 0, 0, 374, 217, false);
	}
	
	public static UiAsset getBlackBgAsset(){
		return UiAsset.get("ui/genericmessagecharacter/bginset1.png", 0, 0, 617, 237, false);
	}
	
	/**
	 * Builds the path ui/characters/<name>.png, so averyneutral gives
	 * ui/characters/averyneutral.png and a character name must match a file there.
	 */
	public static UiAsset getCharacter(String characterName){
		return UiAsset.get("ui/characters/"+ characterName + ".png", 0, 0, 330, 257, false);
	}
	
	/**
	 * Leaves widgetId, the labels and the layout unset, so they must be set, for example through
	 * initializeall, before getTextButton or the update methods run.
	 */
	public GenericCharacterMessagePopup(WidgetId widgetId) {
		super(getBgAsset(), widgetId);
	}
	
	/**
	 * Uses the given title and message directly without consulting stored Genericpopup data, and
	 * always shows the default character.
	 */
	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage,WidgetId widget,String buttonText,IClickListener listner,WidgetId popupWidgetId, boolean isCloseButtonNeeded, LabelStyleName titleLabelStyleName) {
		super(getBgAsset(), popupWidgetId);
		// A null listener falls back to the popup itself so presses reach click below; a null
		// button id becomes OK_BUTTON and null text becomes the OK text.
		this.listner = listner == null?this:listner;
		this.widgetId = widget == null?WidgetId.OK_BUTTON:widget;
		this.buttonText = buttonText == null?UiText.OK_TEXT.getText():buttonText;
		this.characterName = DEFAULT_CHARACTER_NAME;
		this.titleString = defaultTitle;
		this.messageString = defaultMessage;
		// Without a close button the popup counts as forced and onBackPressed ignores the back
		// key.
		this.isForced = !isCloseButtonNeeded;
		genericMessageAndCharacterContainer = new Container();
		// Copies the skin's style so the colour and shadow set on this title do not change the
		// shared skin entry.
		Label.LabelStyle genericTitleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(titleLabelStyleName.getName(), Label.LabelStyle.class));
		if(isCloseButtonNeeded){
			//close button is needed and hence we need to listen for close event
			initTitleAndCloseButton(titleString, genericTitleStyle , this.listner , 
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
					UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWENTY_THREE.getValue());
		}else{
			initTitle(titleString ,  genericTitleStyle,0);
		}
		// titleLabel exists only after initTitle or initTitleAndCloseButton above, so this styling
		// must come after that call.
		this.titleLabel.setColor(Color.BLACK);
		this.titleLabel.drawShadow(Color.WHITE);
	
		setListener(this);
		// initializeLayout reads listner, widgetId, buttonText and messageString and fills
		// genericMessageAndCharacterContainer, so all of these must be set first.
		initializeLayout();
		this.add(genericMessageAndCharacterContainer);
		// Added as a free actor rather than a table cell, so it is placed by coordinates, shifted
		// left of the popup's origin; its height offset depends on whether a close button is
		// present.
		TextureAssetImage character = new TextureAssetImage(GenericCharacterMessagePopup.getCharacter(characterName));
		character.setX(-UIProperties.SIXTY.getValue());
		if(isCloseButtonNeeded){
			character.setY(UIProperties.THIRTY_ONE.getValue());
		}else{
			character.setY(UIProperties.FOURTY_THREE.getValue());
		}
		this.addActor(character);
	}

	/**
	 * 
	 * @param defaultTitle
	 * @param defaultMessage
	 * @param widget
	 * @param buttonText
	 * @param listner
	 * @param popupWidgetId
	 * @param isCloseButtonNeeded
	 * @param bOverrideData true if want to override data in DB
	 * @param titleLabelStyleName
	 */
	public GenericCharacterMessagePopup(String defaultTitle,
			String defaultMessage, WidgetId widget, String buttonText,
			IClickListener listner, WidgetId popupWidgetId, boolean isCloseButtonNeeded, boolean bOverrideData, LabelStyleName titleLabelStyleName) {
		super(getBgAsset(), popupWidgetId);
		// Unlike the eight-argument constructor, this path looks up stored popup data.
		initializeall(defaultTitle, defaultMessage, widget, buttonText, listner,popupWidgetId,isCloseButtonNeeded, bOverrideData, titleLabelStyleName);
	}
	
	/**
	 * Same build sequence as the eight-argument constructor, plus one step: title, message and
	 * character come from the Genericpopup record for the main button id unless bOverrideData is
	 * true or no record exists.
	 */
	public void initializeall(String defaultTitle,String defaultMessage,WidgetId widget,String buttonText,IClickListener listner,WidgetId popupWidgetId, boolean isCloseButtonNeeded, boolean bOverrideData, LabelStyleName titleLabelStyleName) {
		this.listner = listner == null?this:listner;
		this.widgetId = widget == null?WidgetId.OK_BUTTON:widget;
		this.buttonText = buttonText == null?UiText.OK_TEXT.getText():buttonText;
		this.isForced = !isCloseButtonNeeded;

		// Keyed by the button id after the OK_BUTTON default, so a null widget looks up the
		// OK_BUTTON entry.
		Genericpopup genericPopupDetails = Genericpopup.genericPopupData.get(widgetId.toString());
		if(genericPopupDetails != null && !bOverrideData){
			this.titleString = genericPopupDetails.getTitle();
			this.messageString = genericPopupDetails.getMessage();
			// A null or empty stored character name falls back to the default portrait.
			if(genericPopupDetails.getCharacterName()!=null && !genericPopupDetails.getCharacterName().equals("")){
				this.characterName = genericPopupDetails.getCharacterName();
			}else{
				this.characterName = DEFAULT_CHARACTER_NAME;	
			}
		}else{
			this.titleString = defaultTitle;
			this.messageString = defaultMessage;
			this.characterName = DEFAULT_CHARACTER_NAME;
		}

		genericMessageAndCharacterContainer = new Container();
		Label.LabelStyle genericTitleStyle = new Label.LabelStyle(KiwiGame.getSkin().get(titleLabelStyleName.getName(), Label.LabelStyle.class));
		
		if(isCloseButtonNeeded){
			//close button is needed and hence we need to listen for close event
			initTitleAndCloseButton(titleString, genericTitleStyle, this.listner , 
					UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UIProperties.TWENTY_FOUR.getValue(), UIProperties.SIXTEEN.getValue(), UIProperties.TWENTY_THREE.getValue());
		}else{
			initTitle(titleString ,  genericTitleStyle,0);
		}
		this.titleLabel.setColor(Color.BLACK);
		this.titleLabel.drawShadow(Color.WHITE);
	
		setListener(this);
		
		initializeLayout();
		this.add(genericMessageAndCharacterContainer);
		TextureAssetImage character = new TextureAssetImage(GenericCharacterMessagePopup.getCharacter(characterName));
		character.setX(-UIProperties.SIXTY.getValue());
		if(isCloseButtonNeeded){
			character.setY(UIProperties.THIRTY_ONE.getValue());
		}else{
			character.setY(UIProperties.FOURTY_THREE.getValue());
		}
		this.addActor(character);
		
	}
	
	public GenericCharacterMessagePopup(String defaultTitle,
			String defaultMessage, WidgetId widget, String buttonText,
			IClickListener listner, WidgetId popupWidgetId, boolean isCloseButtonNeeded, boolean bOverrideData) {
		// Defaults the title style to HYBREA_32 and keeps the stored-data lookup.
		this(defaultTitle, defaultMessage, widget, buttonText, listner, popupWidgetId, isCloseButtonNeeded, bOverrideData
				, LabelStyleName.HYBREA_32);
	}
	
	public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage, WidgetId widget, String buttonText, IClickListener listner, WidgetId popupWidgetId, boolean isCloseButtonNeeded) {
		// Goes through the eight-argument constructor, so stored popup data is not consulted.
		this(defaultTitle , defaultMessage , widget , buttonText, listner, popupWidgetId , isCloseButtonNeeded, LabelStyleName.HYBREA_32);
	}
	
	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage,WidgetId widget,String buttonText,IClickListener listner,boolean isCloseButtonNeeded, boolean bOverrideData) {
		
		// Uses GENERIC_POPUP as the popup's own widget id.
		this(defaultTitle , defaultMessage , widget, buttonText, listner, WidgetId.GENERIC_POPUP, isCloseButtonNeeded, bOverrideData );
	}
	
	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage,WidgetId widget) {
		// Shows the close button, allows stored data and defaults the listener and button text.
		this(defaultTitle , defaultMessage , widget, null, null, true, false);
	}
	
	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage,WidgetId popUpWidgetId, boolean isCloseButtonNeeded) {
		// With a null button id the main button becomes OK_BUTTON, and stored data is looked up
		// under that id.
		this(defaultTitle , defaultMessage , null, null, null, popUpWidgetId , isCloseButtonNeeded, false);
	}
	
	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage,WidgetId buttonwidgetId, WidgetId popUpWidgetId, boolean isCloseButtonNeeded) {
		this(defaultTitle , defaultMessage , buttonwidgetId, null, null, popUpWidgetId , isCloseButtonNeeded, false);
	}

	public GenericCharacterMessagePopup(String defaultTitle,
			String defaultMessage, WidgetId buttonwidgetId,
			WidgetId popUpWidgetId, boolean isCloseButtonNeeded,
			LabelStyleName labelStyleName) {
		this(defaultTitle , defaultMessage , buttonwidgetId, null, null, popUpWidgetId , isCloseButtonNeeded, false,labelStyleName);
	}

	public GenericCharacterMessagePopup(String defaultTitle,
			String defaultMessage, WidgetId widget, IClickListener listener,
			boolean isCloseButtonNeeded) {
		this(defaultTitle, defaultMessage, widget, null, listener, isCloseButtonNeeded, false);
	}

	public GenericCharacterMessagePopup(String defaultTitle,String defaultMessage, WidgetId widget,String buttonText,IClickListener listener,
			boolean isCloseButtonNeeded) {
		this(defaultTitle, defaultMessage, widget, buttonText, listener, isCloseButtonNeeded, false);
	}

	public GenericCharacterMessagePopup(String defaultTitle, String defaultMessage,
			WidgetId widget, WidgetId popUpWidgetId, String buttonText, IClickListener listner, boolean isCloseButtonNeeded) {
		this(defaultTitle, defaultMessage, widget, buttonText, listner, popUpWidgetId, isCloseButtonNeeded, false);
	}
	
	/**
	 * initialize layout of the pop up
	 */
	protected void initializeLayout(){
		// Builds an inset background stacked under a bordered column, which holds the wrapped
		// message and a row with the main and cancel buttons, pinned to the top right.
		Container backgroundImageContainer = new Container();
		backgroundImageContainer.addImage(getBlackBgAsset());
		
		Container characterAndMessageContainer = new Container();
		VerticalContainer messageAndButtonContainer = new VerticalContainer(getmessageBorder());
		messageAndButtonContainer.setListener(listner);
	
		messageContainer = new Container(listner);
		// Alignment 1 centres the text; the fixed cell width below gives the wrapping a bound.
		messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(),Label.LabelStyle.class),true);
		messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		messageTextLabel.setAlignment(1);
		messageTextLabel.setWrap(true);
		messageContainer.add(messageTextLabel).expand().fill().center().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).top().padTop(UIProperties.FIFTEEN.getValue());
		messageAndButtonContainer.add(messageContainer).expand().fill().center().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).height(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue());	
		Container buttonContainer = new Container(listner);
		addMainButton(buttonContainer);
		// Added with empty text, then hidden and ignored so it takes no space until
		// enableCancelButton supplies text.
		cancelButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CANCEL_BUTTON, "", 
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(UIProperties.TEN.getValue());
		cancelButtonCell.getWidget().setVisible(false);
		cancelButtonCell.ignore();
		messageAndButtonContainer.add(buttonContainer);
		characterAndMessageContainer.add(messageAndButtonContainer).expand().top().right().padRight(UIProperties.TEN.getValue()).padTop(UIProperties.TEN.getValue());
		// stack overlays the background and the content in a single cell.
		genericMessageAndCharacterContainer.stack(backgroundImageContainer,characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
	}
	
	/**
	 * method to add button 	
	 * 
	 */
	
	public void addMainButton(Container buttonContainer){
		// The button text is translated, and the button is created with widgetId, which
		// getTextButton later reads back through widgetId.getActor.
		UiAsset btImgUp = UiAsset.BUTTON_BLUE;
		UiAsset btImgDown = UiAsset.BUTTON_BLUE_H;
		buttonContainer.addTextButton(btImgUp,  btImgDown , widgetId ,  IntlTranslation.getTranslation(buttonText), 
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(UIProperties.TEN.getValue());
	}

	/**
	 * 
	 * @return actual text button component
	 */
	public TextButton getTextButton(){
		// Casts whatever actor widgetId refers to; updateTextButton checks the result for null
		// before use.
		return (TextButton)this.widgetId.getActor();
	}
	/**
	 * 
	 * @return actual Label component  . Can also use this to validate whether the text displayed
	 * in generic message popup
	 */
	public Label getMessageLabel(){
		return this.messageTextLabel;
	}
	/**
	 * Method is used to update the title, message and button text of the popup
	 * @param defaultTitle		: title to be updated
	 * @param defaultMessage	: message to be updated
	 * @param widget			: widget id used to look up the stored popup data
	 * @param buttonText		: button title to be updated
	 * @param bOverrideData		: true to use the given values instead of the stored popup data
	 */
	public void updatePopupDetails(String defaultTitle, String defaultMessage, WidgetId widget, String buttonText, boolean bOverrideData){
		// Unlike initializeall, this reads stored data from AssetHelper, uses only the first entry
		// and copies its character name without a blank check. Only the button, message and title
		// are refreshed; the character image and widgetId set at construction stay unchanged.
		WidgetId widgetid;
		if(widget != null){
			widgetid = widget;
		}else
			widgetid = WidgetId.OK_BUTTON;
		
		this.buttonText = buttonText == null?UiText.OK_TEXT.getText():buttonText;
		List<Genericpopup> genericPopupData = AssetHelper.getGenericPopupDetails(widgetid.toString());
		if(genericPopupData != null && genericPopupData.size() > 0 && !bOverrideData){
			this.titleString = genericPopupData.get(0).getTitle();
			this.messageString = genericPopupData.get(0).getMessage();
			this.characterName = genericPopupData.get(0).getCharacterName();
		}else{
			this.titleString = defaultTitle;
			this.messageString = defaultMessage;
			this.characterName = DEFAULT_CHARACTER_NAME;
		}
		
		// Button and message text go through translation; the title text is set as given.
		updateTextButton(this.buttonText);
		updateMessageLabel(this.messageString);
		updateTitleLabel(this.titleString);
	}
	
	/**
	 * Clicks on this button carry CANCEL_BUTTON; when this popup is the listener they reach the
	 * default branch of click, which stashes.
	 */
	public void enableCancelButton(String cancelButtonText) {
		cancelButtonCell.ignore(false);
		cancelButtonCell.getWidget().setVisible(true);
		cancelButtonCell.getWidget().setText(cancelButtonText);
	}
	
	protected void updateTextButton(String text) {
		if(getTextButton() != null) {
			getTextButton().setText(IntlTranslation.getTranslation(text));
		}
	}
	
	protected void updateMessageLabel(String messageText) {
		if(getMessageLabel() != null) {
			getMessageLabel().setText(IntlTranslation.getTranslation(messageText));
		}
	}
	
	protected void updateTitleLabel(String titleText) {
		if(getTitleLabel() != null) {
			getTitleLabel().setText(titleText);
		}
	}

	@Override
	public void onBackPressed() {
		//Prevent to stash if pop-up is forced
		if(!this.isForced)
			super.onBackPressed();
	}
	@Override
	protected void pushRequiredTextureAssets() {
		//no assets push, used asset helper to get assets
	}
	
	protected Label getTitleLabel() {
		return this.titleLabel;
	}
	
	/**
	 * Lets a caller react to the main button while the popup still stashes itself.
	 */
	public void setWidgetIdListener(IClickListener listener) {
		widgetIdListener = listener;
	}

	@Override
	public void click(WidgetId widgetId) {
		// Matched by identity against the main button id.
		if (widgetId == this.widgetId && widgetIdListener != null) {
			widgetIdListener.click(widgetId);
			stash();
			return;
		}
		switch (widgetId) {
		case CLOSE_BUTTON:
			// Closing also clears the launch-time popup flag on KiwiGame before stashing with a
			// payload named after the widget.
			KiwiGame.showPopupDuringLaunch = false;
			stash(BIEvents.extraFieldsPayload(widgetId.name(), null));
			break;
		case OK_BUTTON:
			stash();
			break;
		case RATE_US_BUTTON: {
			this.stash(BIEvents.extraFieldsPayload(widgetId.name(), null));
			KiwiGame.intentSender.rateApp();
			break;
		}
		case FORCE_UPDATE_BUTTON:
		case OPTIONAL_UPDATE_BUTTON: {
			// Both update buttons stash with a null payload, then call goToGame with
			// Config.appPackageName.
			this.stash(null);
			KiwiGame.intentSender.goToGame(Config.appPackageName);
			break;
		}
		case TERMS_BUTTON: {
			stash();
			KiwiGame.intentSender.launchUri("http://support.example");
			break;
		}
		// Any other id, including CANCEL_BUTTON, only stashes.
		default:
			this.stash();
		}
	}
}
