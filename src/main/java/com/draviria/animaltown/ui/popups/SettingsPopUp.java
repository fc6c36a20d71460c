/*
 * Builds and runs the settings popup: a column that scrolls only vertically, with rows for music,
 * sound, language, three notification switches and four action buttons. The constructor empties
 * the popup, registers itself as click listener and builds the title bar and the scroll list, and
 * every row container also sends its clicks back here. click() handles all of them: toggle rows
 * flip a UserGameSettings flag and swap the button text between ON and OFF, and the other buttons
 * open further popups, links or mail. A clear-data confirmation popup is kept in a field between
 * clicks and is stashed at the end of the next handled click.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserGameSettings;
import com.draviria.util.Utilities;

public class SettingsPopUp extends PopUp implements IClickListener
{
   /**
    * Set only by the clear-data button; the next click that reaches the end of click(), including
    * the confirm button, stashes it and resets this to null.
    */
   private GenericCharacterMessagePopup confirmClearDataPopup = null;

    public SettingsPopUp()
    {
        super(getBgAsset(), WidgetId.SETTINGS_POPUP);
        // clear() runs before setListener and initializeAll, so the listener and the whole layout
        // are set up on an emptied popup.
        clear();
        setListener(this);
        initializeAll();
    }
    
    public static CustomNinePatch getBgAsset()
    {
        return UiAsset.getNonFullScreenBg("ui/settings/bg/bgsetttings", 45, 49, 638, 355, 25, 24, false);
    }

    /**
     * Serves as the vertical scroll track in initializeLayout; the asset is registered on the
     * container as required and load() is called before its drawable is returned.
     */
    public static Drawable getScrollBarBoundary(Container container)
    {
        UiAsset asset = UiAsset.get("ui/settings/bgscroll01.png", 0, 0, 19, 316, false);
        container.setRequiredAsset(asset.getAsset());
        asset.getAsset().load();
        return asset.getDrawable();
    }
    
    /**
     * Same steps as getScrollBarBoundary, but this image becomes the vertical scroll knob.
     */
    public static Drawable getScrollBarBody(Container container)
    {
        UiAsset asset = UiAsset.get("ui/settings/bgscroll02.png", 0, 0, 19, 159, false);
        container.setRequiredAsset(asset.getAsset());
        asset.getAsset().load();
        return asset.getDrawable();
    }
       
    public static UiAsset getMenuBgAsset()
    {
    	return UiAsset.get("ui/settings/bgsettingsrowbase.png", 0, 0, 636, 86, false);
    }

    public static UiAsset getMenuSubBgAsset()
    {
    	return UiAsset.get("ui/settings/bgsettingsrowbluebase.png", 0, 0, 492, 74, false);
    }
    
    public static UiAsset getmenuDividerLine()
    {
    	 return UiAsset.get("ui/settings/bgsettingsdivider.png", 0, 0, 580, 3, false);
    }
       
    protected void initializeAll()
    {
        initializeAll(UIProperties.TWELVE.getValue());
    }
    
    protected void initializeAll(float topPadding )
    {
        // Passing this as listener routes the close button's clicks into click(); topPadding
        // affects only this title row.
        initTitleAndCloseButton(UiText.SETTINGS_TITLE.getText(), skin.getStyle(LabelStyleName.POPUP_TITLE), this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, topPadding, UIProperties.TEN.getValue(), UIProperties.TWENTY_TWO.getValue());
        initializeLayout();
    }

    protected void initializeLayout()
    {
    	VerticalContainer detailContainer = new VerticalContainer();
    	// The arguments are background, horizontal bar, horizontal knob, vertical bar and vertical
    	// knob; only the vertical pair is set, matching the vertical-only scrolling below.
    	ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, getScrollBarBoundary(detailContainer), getScrollBarBody(detailContainer));
    	ScrollPane scrollPane = new ScrollPane(detailContainer, scrollStyle);
    	// Keeps the custom bar always visible instead of fading it when idle; the next line
    	// disables horizontal scrolling so rows only move up and down.
    	scrollPane.setFadeScrollBars(false);
    	scrollPane.setScrollingDisabled(true, false);
  		
    	Label.LabelStyle labelStyle = skin.getStyle(LabelStyleName.HYBREA_32);
    	// Toggle rows start with ON or OFF read from UserGameSettings; click() only swaps the
    	// caption afterwards, so this first value is what keeps caption and flag in step.
    	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_MUSIC_BUTTON, UiText.MUSIC.getText(), labelStyle, getmusicStatus())).padTop(UIProperties.FIFTEEN.getValue());
    	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_SOUND_BUTTON, UiText.SOUND.getText(), labelStyle, getSoundStatus()));
    	// The button text is the current language, and this row opens a separate popup instead of
    	// toggling.
    	detailContainer.add(initilizePopupMenuButton(WidgetId.SETTINGS_LANGUAGE_BUTTON, UiText.LANGUAGE.getText(), labelStyle, UserGameSettings.getUserLanguage()));
    	
    	// A plain heading, not a button, above the three notification toggles.
    	Label notificationLabel = new CustomLabel(UiText.NOTIFICATION.getText(), labelStyle);
    	notificationLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
    	detailContainer.add(notificationLabel).padBottom(UIProperties.EIGHT.getValue());
    	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_SOCIAL_BUTTON, UiText.SOCIAL.getText(), labelStyle, getSocialStatus()));
    	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_HARVEST_BUTTON, UiText.GAME_PLAY.getText(), labelStyle, getHarvestStatus()));
    	detailContainer.add(initilizeToggleMenuButton(WidgetId.SETTINGS_REMINDERS_BUTTON, UiText.GAME_REMINDER.getText(), labelStyle, getReminderStatus()));
    	
    	Container dividerMenu = new Container(getmenuDividerLine());
    	detailContainer.add(dividerMenu).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.SEVENTEEN.getValue());
    	// Action rows have a long button and no side label; expand().top() keeps each at the top
    	// of its cell.
    	detailContainer.add(initilizeDetailsMenuButton(WidgetId.GAME_UPDATES_BUTTON, UiText.UPDATES.getText())).expand().top();
    	detailContainer.add(initilizeDetailsMenuButton(WidgetId.TERMS_BUTTON, UiText.COMMUNITY_SUPPORT.getText())).expand().top();
    	detailContainer.add(initilizeDetailsMenuButton(WidgetId.SUPPORT_EMAIL_BUTTON, UiText.EMAIL_SUPPORT.getText())).expand().top();
    	detailContainer.add(initilizeDetailsMenuButton(WidgetId.CLEAR_DATA_BUTTON, UiText.CLEAR_DATA.getText())).expand().top();
    	
    	detailContainer.setListener(this);
    	detailContainer.padRight(UIProperties.TWENTY_FIVE.getValue());
      
    	// The scroll pane takes the space left under the title, with its width fixed from
    	// UIProperties.
    	add(scrollPane).width(UIProperties.SIX_HUNDRED_AND_FIFTY.getValue()).expand().fill().padBottom(UIProperties.TWENTY_FIVE.getValue()).top().padTop(UIProperties.EIGHT.getValue());
    }

    /**
     * One row is a base background holding an inner blue panel with the left-aligned label,
     * followed by a short button whose WidgetId is what click() switches on.
     */
    private Container initilizeToggleMenuButton(WidgetId widget, String contentText, Label.LabelStyle labelStyle, String buttonText)
    {
    	Container settingMenu = new Container(getMenuBgAsset());
    	Container subSettingMenu = new Container(getMenuSubBgAsset());
  
    	Label menuLabel = new CustomLabel(contentText,labelStyle);
    	// 8 = left alignment
    	subSettingMenu.add(menuLabel).expand().align(8).padLeft(UIProperties.TWENTY.getValue());
    	settingMenu.add(subSettingMenu).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.TWELVE.getValue());
    	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24, true)).padRight(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TEN.getValue());
    	
    	settingMenu.setListener(this); 
    	return settingMenu;
    }
    
    /**
     * Same row layout as initilizeToggleMenuButton; only the button text style differs, HYBREA_18
     * instead of HYBREA_24.
     */
    private Container initilizePopupMenuButton(WidgetId widget, String contentText, Label.LabelStyle labelStyle, String buttonText)
    {
    	Container settingMenu = new Container(getMenuBgAsset());
    	Container subSettingMenu = new Container(getMenuSubBgAsset());
  
    	Label menuLabel = new CustomLabel(contentText,labelStyle);
    	// 8 = left alignment
    	subSettingMenu.add(menuLabel).expand().align(8).padLeft(UIProperties.TWENTY.getValue());
    	settingMenu.add(subSettingMenu).padLeft(UIProperties.FIVE.getValue()).padBottom(UIProperties.TWELVE.getValue());
    	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight(UIProperties.TWELVE.getValue()).padBottom(UIProperties.TEN.getValue());
    	
    	settingMenu.setListener(this); 
    	return settingMenu;
    }

    /**
     * A row with only a long button on the base background; its text is a caption, not a status.
     */
    private Container initilizeDetailsMenuButton(WidgetId widget, String buttonText)
    {
    	Container settingMenu = new Container(getMenuBgAsset());
    	settingMenu.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, widget, buttonText, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padBottom(UIProperties.TEN.getValue());
    	
    	settingMenu.setListener(this); 
    	return settingMenu;
    }
    
    @Override
    protected void pushRequiredTextureAssets()
    {
    }
    
    /**
     * Compares the caption with the localized ON text: ON becomes OFF and any other text becomes
     * ON. The actor is looked up by WidgetId, so it must be the TextButton created for that id.
     */
    private void toggleButtonText(WidgetId widget)
    {
    	TextButton b = (TextButton) widget.getActor();
    	if (b.getText().toString().equals(UiText.ON.getText()))
  	  b.setText(UiText.OFF.getText());
    	else
    	  b.setText(UiText.ON.getText());
    }
    
    private String getSoundStatus()
    {
    	return  UserGameSettings.getSound() ? UiText.ON.getText() : UiText.OFF.getText();
    }
    
    private String getmusicStatus()
    {
    	return  UserGameSettings.getMusic() ? UiText.ON.getText() : UiText.OFF.getText();
    }
    
    private String getSocialStatus()
    {
    	return  UserGameSettings.getSocialNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }
    
    private String getHarvestStatus()
    {
    	return  UserGameSettings.getHarvestNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }
    
    private String getReminderStatus()
    {
    	return  UserGameSettings.getReminderNotifications() ? UiText.ON.getText() : UiText.OFF.getText();
    }

   @Override
    public void click(WidgetId widgetId)
    {
        // The superclass handler runs first for every id, before the cases below.
        super.click(widgetId);

        switch (widgetId) 
        {
	        case SETTINGS_MUSIC_BUTTON:
	        	// Each toggle case writes back the negated flag and then swaps the caption;
	        	// toggleButtonText reads only the button, never the setting.
	        	UserGameSettings.setMusic(!UserGameSettings.getMusic());
				toggleButtonText(widgetId);
				break;
				
	        case SETTINGS_SOUND_BUTTON:
	        	UserGameSettings.setSound(!UserGameSettings.getSound());
	            toggleButtonText(widgetId);
	            break;
	        	
	        case SETTINGS_LANGUAGE_BUTTON:
	        	// This popup is deactivated before the language popup is added on top of it.
	        	deactivate();
	        	PopupGroup.addPopUp(new LanguageSettingsPopUp(WidgetId.LANGUAGE_SETTINGS_POPUP));
	            break;
	            
	        case SETTINGS_SOCIAL_BUTTON:
	        	UserGameSettings.setSocialNotifications(!UserGameSettings.getSocialNotifications());
	            toggleButtonText(widgetId);
	            break;
	            
	        case SETTINGS_HARVEST_BUTTON:
	        	UserGameSettings.setHarvestNotifications(!UserGameSettings.getHarvestNotifications());
	            toggleButtonText(widgetId);
	            break;
	        	
	        case SETTINGS_REMINDERS_BUTTON:
	        	UserGameSettings.setReminderNotifications(!UserGameSettings.getReminderNotifications());
	            toggleButtonText(widgetId);
	            break;
	                
	        case ABOUT_KIWI_BUTTON:
	        	deactivate();
	            break;
	        case CLEAR_DATA_BUTTON:
	        	// The confirmation popup gets this class as listener and CONFIRM_CLEAR_DATA_BUTTON
	        	// as its button id, so confirming comes back through this same method.
	        	confirmClearDataPopup = new GenericCharacterMessagePopup(UiText.CONFIRM_CLEAR_DATA_TITLE.getText(), UiText.CONFIRM_CLEAR_DATA_TEXT.getText(), WidgetId.CONFIRM_CLEAR_DATA_BUTTON, this, true);
	        	PopupGroup.addPopUp(confirmClearDataPopup);
	            // return instead of break skips the cleanup at the end, so the popup just opened
	            // is not stashed straight away.
	            return;
	        case CONFIRM_CLEAR_DATA_BUTTON:
	        	// After the data is cleared, break leads to the cleanup below, which stashes the
	        	// confirmation popup.
	        	KiwiGame.getInstance().clearDataAction();
	        	break;
	        	
	        case SUPPORT_EMAIL_BUTTON:
	        	deactivate();
	        	try
	        	{
		        	String emailSubject = UiText.KIWI_EMAIL_SUBJECT.getText();
		    		// Each field is a label already percent-encoded as name, colon and space,
		    		// followed by the value plus a newline passed through encodeForURL, so the
		    		// whole body fits in a mailto query.
		    		String emailBody = "ProfileName%3A%20" + Utilities.encodeForURL(User.getBaseName() + "\n") + "DeviceId%3A%20" + Utilities.encodeForURL(User.userPreferences.getDeviceId() + "\n") 
		    				+ "Email%3A%20" + Utilities.encodeForURL(User.userPreferences.getPrimaryEmail() + "\n") + "appVersion%3A%20" + Utilities.encodeForURL(User.userPreferences.getAppVersion() + "\n");
		    		// Any exception from building the body or opening the link is caught and
		    		// dropped; the popup was deactivated before the try.
		    		Gdx.net.openURI("mailto:" + UiText.KIWI_INFO_ADDRESS.getText() + "?subject=" + emailSubject + "&body=" + emailBody); 
	        	}
	        	catch (Exception e)
	        	{
	        	}
	        	break;
	        
	        case TERMS_BUTTON:
	        	deactivate();
	            KiwiGame.intentSender.launchUri("http://support.gamehelp.example");
	            break;
	            
	        case GAME_UPDATES_BUTTON:
	        	deactivate();
	        	PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(GameUpdatePopup.class, null));
	            break;
	            
	        case CLOSE_BUTTON:	            	
	            // Hides any on-screen keyboard before the popup is stashed.
	            Gdx.input.setOnscreenKeyboardVisible(false);
	        	stash();	        		
	            break;

	        default:
	            break;
        }
        // Reached after every case except CLEAR_DATA_BUTTON, so besides confirming, any other
        // click while the confirmation popup is referenced also stashes it and clears the field.
        if (confirmClearDataPopup != null)
        {
        	confirmClearDataPopup.stash();
        	confirmClearDataPopup = null;
        }
    }
}
