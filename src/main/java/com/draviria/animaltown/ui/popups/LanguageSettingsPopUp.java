/*
 * Lists every supported language as a row in a vertically scrolling pane, marking the row whose
 * name matches Config.LOCALE with a check image. Clicking any other row opens a restart
 * confirmation whose listener is that row. Confirming saves the choice, swaps the locale in Config
 * and IntlUtils, rebuilds server URLs and network settings, and restarts the game. Rows learn
 * which one is current through the static currentLanguageIndex, written while rows are built.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.draviria.acore.EventLogger;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.utils.StringUtils;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.intl.IntlFontGenerator;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.intl.IntlUtils;
import com.draviria.util.Utilities;

public class LanguageSettingsPopUp extends PopUp implements IClickListener{
	
	private static int languageCount = 0;
	/**
	 * Static, so all rows share it and it keeps its value between popups; it is written only when
	 * a row matches the locale.
	 */
	private static int currentLanguageIndex = -1;
	private LanguageContainer  langContainer = null;
	public LanguageSettingsPopUp(WidgetId widgetId){

		super(SettingsPopUp.getBgAsset(), WidgetId.LANGUAGE_SETTINGS_POPUP);
		// Clears what the superclass constructor added so the title and list are laid out from
		// scratch; skin must be set before initializeAll reads label styles from it.
		this.clear();
		this.setListener(this);
		this.skin = KiwiGame.getSkin();
		initializeAll();
	
	}
	
	
	protected void initializeAll() {
		initializeAll(UIProperties.TWELVE.getValue());
	}
	
	protected void initializeAll(float topPadding) {
		Label.LabelStyle languageTitleLabelStyle = skin.getStyle(LabelStyleName.POPUP_TITLE);
		initTitleAndCloseButton(UiText.LANGUAGE_POPUP_TITLE.getText(), languageTitleLabelStyle, this,
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, topPadding, 
				UIProperties.TEN.getValue(), UIProperties.TWENTY_TWO.getValue());
		initializeLayout();
	}

	@Override
	protected void pushRequiredTextureAssets() {

	}

	private void initializeLayout(){		
		languageCount = 0;
		VerticalContainer languageList = new VerticalContainer();
	 	// Null backgrounds leave only the custom scroll bar drawn.
	 	ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(null, null, null, 
	 			SettingsPopUp.getScrollBarBoundary(languageList), SettingsPopUp.getScrollBarBody(languageList));
	 	ScrollPane scrollPane = new ScrollPane(languageList, style);
 		scrollPane.setFadeScrollBars(false);
	  	// Horizontal scrolling off, vertical on; the bar stays visible because fading is disabled.
	  	scrollPane.setScrollingDisabled(true, false);	  	
		// Assigned before any row is built because LanguageContainer reads this static field
		// rather than its uiAsset argument.
		UiAsset.LANGUAGE_ROW_IMAGE = UiAsset.get("ui/settings/languagebar.png", 0, 0, 644, 77, false);
		
		for(int i = 0;i < IntlFontGenerator.IntlLanguages.values().length; i++){
			IntlFontGenerator.IntlLanguages language = IntlFontGenerator.IntlLanguages.values()[i] ;
			if(language.isSupported()){
				// i counts over all languages, unsupported ones included, so row indices can skip
				// numbers; that same index is later passed to getNewLanguage.
				langContainer = new LanguageContainer(UiAsset.LANGUAGE_ROW_IMAGE, WidgetId.LANGUAGE_SETTINGS_ROW, i, language);
				languageList.add(langContainer);
			}
			
		}
		// Expanding filler keeps the rows packed at the top when they do not fill the pane.
		languageList.add(new Container()).expand().top();
	 	languageCount = 0;			
		languageList.padRight(UIProperties.TWENTY_FIVE.getValue());
		add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill().padBottom(UIProperties.TWENTY_FIVE.getValue()).top().padTop(UIProperties.EIGHT.getValue());
	}
	
	private class LanguageContainer extends Container implements IClickListener{
		
		private GenericCharacterMessagePopup messagepopup;
		private int index = -1; 
		
		LanguageContainer(UiAsset uiAsset, WidgetId widgetId, int languageIndex, IntlFontGenerator.IntlLanguages language){
			this.setListener(this);
			index = languageIndex;
			
			addTextButton(UiAsset.LANGUAGE_ROW_IMAGE, UiAsset.LANGUAGE_ROW_IMAGE, WidgetId.LANGUAGE_SETTINGS_ROW, StringUtils.getCamelName(language.toString()), 
						KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_32,true)).size(UIProperties.SIX_HUNDRED_THIRTY.getValue(), 
						UIProperties.SEVENTY_SIX.getValue()).padLeft(UIProperties.FIVE.getValue());
	
			// A case-insensitive match against the language name decides the check mark and the
			// shared current index.
			if (Config.LOCALE.equalsIgnoreCase(language.getName())){
				addCheckMark();
				currentLanguageIndex = index;
			}
		}
		
		private void addCheckMark(){
			UiAsset.LANGUAGE_ROW_CHECK_IMAGE = new UiAsset("ui/settings/languagecheck.png", 0, 0, 64, 64, true);
			TextureAssetImage checkImage = new TextureAssetImage(UiAsset.LANGUAGE_ROW_CHECK_IMAGE);
			// Placed by coordinates as a plain actor, not through a table cell, so it overlays the
			// row button.
			checkImage.setX(getX() + UIProperties.FIVE_HUNDRED_TWENTY_FIVE.getValue());
			checkImage.setY(getY() + UIProperties.TEN.getValue());
			addActor(checkImage);
	}
		
		@Override
		public void click(WidgetId widgetId) {
			
			switch(widgetId){
				case LANGUAGE_SETTINGS_ROW:
					// Selecting the current language does nothing; the popup gets this row as
					// listener, so its confirm and close clicks come back to this method.
					if (index != currentLanguageIndex){	
						messagepopup = new GenericCharacterMessagePopup(UiText.RESTART_GAME.getText(), UiText.RESTART_GAME_DESC.getText(), WidgetId.LANGUAGE_CONFIRMATION_POPUP, UiText.CONFIRM.getText(), this,true);
						PopupGroup.addPopUp(messagepopup);
					}
					break;
					
				case LANGUAGE_CONFIRMATION_POPUP:
					KiwiGame.deviceApp.setLanguagePreferences(IntlFontGenerator.IntlLanguages.getNewLanguage(index), "true");
					EventLogger.PREFERENCES.info("Lang confirm Popup" + IntlFontGenerator.IntlLanguages.getNewLanguage(index) + " : " + "true" );
					IntlFontGenerator.cleanIntlFonts();
					// Previous locale is kept before LOCALE is overwritten.
					Config.OLD_LOCALE = Config.LOCALE;
					Config.LOCALE = IntlFontGenerator.IntlLanguages.getNewLanguage(index);
					// URLs are reset before the batch URL is read two lines down, so network setup
					// uses the reset value.
					ServerConfig.ServerUrl.resetServerUrls();
					IntlUtils.LOCALE = Config.LOCALE;
					Utilities.initNetworkConfig(KiwiGame.getNetworkMonitor(), 3000, 9, ServerConfig.BATCHING_ENABLED, ServerConfig.ServerUrl.BATCH_REQUESTS_URL.getURL());
					KiwiGame.restart();
					break;
				
				case CLOSE_BUTTON:
					// Null when no confirmation was opened from this row.
					if (messagepopup!= null){
						messagepopup.stash();
					}
					break;
			}	
		}
		
		@Override
		public void unfocus() {

		}

		@Override
		public void focus() {

		}
	}

	@Override
	public void click(WidgetId widgetId) {
		
		switch(widgetId) {		
			case CLOSE_BUTTON:
				// Only the close button is handled; other ids are ignored.
				stash(null);
				break;
		}
		
	}
}
