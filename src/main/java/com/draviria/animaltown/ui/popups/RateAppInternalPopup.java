/*
 * Asks the player for a star rating before possibly sending them to rate the app. Five numbered
 * star buttons sit under the message, above an OK button and a hidden cancel button. Clicking a
 * star records the rating and recolours the row. OK with a rating above the RATING_LIMIT parameter
 * opens a follow-up rate-us popup. Close and OK both stash an analytics payload carrying the
 * selected rating.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.intl.IntlTranslation;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;

import java.util.HashMap;

public class RateAppInternalPopup extends GenericCharacterMessagePopup{
	
	/**
	 * -1 means no star has been clicked yet; it is sent as-is in the analytics payloads.
	 */
	private int ratingSelected = -1;
	/**
	 * Keyed by zero-based index, so star n is stored at n-1.
	 */
	private HashMap<Integer, Button> ratingStarMap;
	
			
	private UiAsset getStars(){
		return UiAsset.get( "ui/ratingpopup/star.png", 0, 0, 62, 59, false);
	}
	
	public RateAppInternalPopup(String title, String message, String text) {
		super(title, message, WidgetId.OK_BUTTON, text, null, WidgetId.RATE_APP_INTERNAL_POPUP, true);
	}
	
	@Override
	protected void initializeLayout() {
		Container backgroundImageContainer = new Container();
		
		Container characterAndMessageContainer = new Container();
		
		VerticalContainer messageAndButtonContainer = new VerticalContainer(getmessageBorder());
		// Align value 2 is libGDX's top alignment.
		messageAndButtonContainer.align(2);
		
		Container buttonContainer = new Container(listner);
		messageAndButtonContainer.setListener(listner);
		
		backgroundImageContainer.addImage(getBlackBgAsset());
		
		messageContainer = new Container(listner);
		messageTextLabel = new CustomLabel(messageString, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(),  Label.LabelStyle.class), true);
		messageTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUELIGHT));
		messageTextLabel.setAlignment(2);
		messageTextLabel.setWrap(true);
		messageContainer.add(messageTextLabel).width(UIProperties.THREE_HUNDRED_TWENTY.getValue());
		messageAndButtonContainer.add(messageContainer).top().width(UIProperties.THREE_HUNDRED_FIFTY.getValue()).expand();
		
		
		
		addStarAndRatingContainer(messageAndButtonContainer);

		addMainButton(buttonContainer);
		
		messageAndButtonContainer.add(buttonContainer).expand();
		
		
		characterAndMessageContainer.add(messageAndButtonContainer).expand().right().top().padTop(UIProperties.TEN.getValue());
		
		//this is marked to be ignored, unless set otherwise
		cancelButtonCell = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.CANCEL_BUTTON, "",
				KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padBottom(UIProperties.TEN.getValue());
		cancelButtonCell.getWidget().setVisible(false);
		cancelButtonCell.ignore();		
		
		// The background is stacked beneath the character and message layer.
		genericMessageAndCharacterContainer.stack(backgroundImageContainer, characterAndMessageContainer).padBottom(UIProperties.TWENTY.getValue());
		
	}
	
	
	@Override
	public void addMainButton(Container buttonContainer) {
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, widgetId,IntlTranslation.getTranslation(buttonText), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).expand() .padTop(0f);
	}
	private void addStarAndRatingContainer(VerticalContainer mainContainer){
		Container ratingContainer = new Container();
		
		ratingStarMap = new HashMap<Integer, Button>();
		for(int i=0;i<5;i++){
			VerticalContainer eachRatingContainer = new VerticalContainer();
			eachRatingContainer.setListener(this);
			
			// The suffix is the 1-based star number, which the RATING_STAR case parses back into
			// the rating.
			Cell<Button> ratingActor = eachRatingContainer.addImageButton(getStars(),getStars(), WidgetId.RATING_STAR.setSuffix(""+(i+1))).top();
			// Stars start at 25% alpha so they look unselected.
			ratingActor.getWidget().setColor(1f, 1f, 1f, 0.25f);
			eachRatingContainer.row();
			
			CustomLabel messageLabel = new CustomLabel(""+(i+1), skin.get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class));
			
			messageLabel.setAlignment(1);
			eachRatingContainer.add(messageLabel).bottom().padTop(10.0f);
			
			ratingContainer.add(eachRatingContainer);
			
			ratingStarMap.put(i, ratingActor.getWidget());
		}
		
		mainContainer.add(ratingContainer).padTop(5.0f);
	}
	
	@Override
	public void click(WidgetId widgetId) {
		// Built before the switch, so the payload carries the rating in effect before this click.
		String[] biarray = new String[]{""+ratingSelected};
		switch(widgetId){
			case CLOSE_BUTTON:
			{
				stash(BIEvents.extraFieldsPayload(widgetId.name(), biarray));
				break;
			}
			case OK_BUTTON: {				
				// The default is 3. Only a rating strictly above it opens the follow-up: with 3,
				// ratings 4 and 5 qualify, while 3, lower or none fall to else.
				int ratingThreshold = GameParameter.GameParam.RATING_LIMIT.getIntValue(3);
				if(ratingSelected != -1 && ratingSelected > ratingThreshold){
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.RATE_APP_POPUP_TITLE.getText(), UiText.RATE_APP_POPUP_DESC.getText(), WidgetId.RATE_US_BUTTON, WidgetId.RATE_APP_POPUP, UiText.RATE.getText(), null, true));
					stash(BIEvents.extraFieldsPayload(widgetId.name(), biarray));
				} else {
					// This branch names the payload with the widgetId field instead of the clicked
					// button's id.
					stash(BIEvents.extraFieldsPayload(this.widgetId.name(), biarray));
				}
				break;	
			}
			case RATING_STAR:{
				String ratingValue =  widgetId.getSuffix();
				// An empty suffix leaves both the stars and the rating unchanged.
				if(!ratingValue.equals("")){
					int rating =  Integer.parseInt(ratingValue);
					// Every star is reset to white, stars 1 through the rating stay fully opaque,
					// and the rest drop to 25% alpha; for example, rating 3 leaves stars 4 and 5
					// faded.
					for(int i=1;i<=5;i++){
						int index = i-1;
						Actor startWidget = ratingStarMap.get(index);
						startWidget.setColor(Color.WHITE);
					}
					for(int i=1;i<=rating;i++){
						int index = i-1;
						ImageButton button = (ImageButton)ratingStarMap.get(index);
						button.setColor(1f, 1f, 1f, 1f);
					}
					for(int i=rating+1;i<=5;i++){
						int index = i-1;
						ImageButton button = (ImageButton)ratingStarMap.get(index);
						button.setColor(1f, 1f, 1f, 0.25f);
					}
					
					ratingSelected = rating;
				}
				break;
			}
		}
	}
}
