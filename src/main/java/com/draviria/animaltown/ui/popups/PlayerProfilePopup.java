/*
 * Builds the player profile dialog, where the player renames their base, and carries out the
 * rename. The constructor lays out a title with close button, a name field stacked over a text-box
 * image, a wrapping message and a save button; the save button shows a gold cost once the stored
 * rename count passes the configured threshold. Clicks come back through click, which rejects an
 * empty name, sends the player to a resource popup when gold is short, asks for confirmation above
 * a cost limit, and otherwise calls updatePlayerName. That method charges the resources, bumps the
 * rename count in user preferences, saves the trimmed name to the server and sets it locally.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.actors.IStateTransitionListener;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AssetState;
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

import java.text.NumberFormat;
import java.util.Map;

public class PlayerProfilePopup extends PopUp implements IClickListener, IStateTransitionListener 
{
	protected VerticalContainer playerProfileContainer;
	/**
	 * Holds the name entry; click and updatePlayerName read the typed text from its textfield.
	 */
	protected AllianceCreatePopUp.AllianceTextField playerName;
	/**
	 * Set only while the gold confirmation is open, so a later click can stash it and clear the
	 * field.
	 */
	protected GenericCharacterMessagePopup confirmSpeedupCostPopup;
	
	static private CustomNinePatch getBgAsset()
	{
		return UiAsset.getPlayerProfileBg("ui/playerprofile/bg/bgplayerprofile", 46, 53, 637, 325, 14, 13, false);		
	}
	
	public static UiAsset getProfileTextBoxAsset()
	{
		return UiAsset.get("ui/playerprofile/bgplayerprofiletextbox.png", 0, 0, 406, 43, false);		
	}
	
	public PlayerProfilePopup() 
	{
		super(getBgAsset(), WidgetId.PLAYER_PROFILE_POPUP);
		// Layout runs inside the constructor, so a subclass overriding the init methods runs
		// before its own field initializers have been applied.
		InitializeAll();
	}

	protected void InitializeAll()
	{
		initTitleAndCloseButton(UiText.PLAYER_PROFILE.getText(),titleLabelStyle,this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,
				(int)UIProperties.EIGHT.getValue(),(int)UIProperties.NINE.getValue(),
				(int)UIProperties.TWELVE.getValue());
		titleLabel.setColor(Color.BLACK);
		titleLabel.drawShadow(Color.WHITE);
		// The container must exist before initializeLayout, which adds every row to it.
		playerProfileContainer = new VerticalContainer(this);
		initializeLayout();
		add(playerProfileContainer).expand().fill().top();
	}
	
	
	protected void addPlayerName(Container playerNameContainer)
	{
		// The field starts with the current base name, and the prompt text is passed only when no
		// base name is set, so a named player sees no prompt.
		playerName = new AllianceCreatePopUp.AllianceTextField(UiText.PLAYER_NAME.getText(),User.getBaseName(),User.getBaseName() == null ? UiText.PLAYER_NAME_ENTRY.getText() : "",WidgetId.PLAYER_PROFILE_POPUP,
				CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, Config.TEXTFIELD_TITLE_LENGTH, this,UIProperties.FOUR_HUNDRED_SIXTY.getValue(), UIProperties.THIRTY.getValue(), false, 0f);
		
		playerNameContainer.add(playerName).padBottom(UIProperties.SIX.getValue());

	}
	
	protected void initializeLayout()
	{
		Container profilePlayerNameContainer = new Container();
		Container playerNameContainer = new Container();
		addPlayerName(playerNameContainer);
		Container playerNameImageContainer = new Container();
		playerNameImageContainer.addImage(getProfileTextBoxAsset()).padLeft(UIProperties.ONE_HUNDRED_AND_FOURTEEN.getValue());
		// stack layers the text-box image under the name field so the field is drawn inside the
		// box.
		profilePlayerNameContainer.stack(playerNameImageContainer,playerNameContainer).expand().top();
		playerProfileContainer.add(profilePlayerNameContainer).padTop(UIProperties.TWENTY.getValue());
	
		
		Cell<CustomLabel> textLabelCell = playerProfileContainer.addLabel(UiText.PLAYER_CHANGE_NAME_MESSAGE.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_21)).expand();
		textLabelCell.getWidget().setWrap(true);
		textLabelCell.getWidget().setColor(Color.BLACK);
		textLabelCell.getWidget().drawShadow(Color.WHITE);
		
		Container savePlayerNameContainer = new Container(this);
		// The button is created with empty text; its visible content is the cost container added
		// into it further down.
		Cell<TextButton> createButtonCell = savePlayerNameContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE,
				WidgetId.PLAYER_PROFILE_SAVE_BUTTON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_21)).padLeft(UIProperties.TEN.getValue()).padBottom(UIProperties.TWENTY.getValue());
		TextButton createButton = createButtonCell.getWidget();
		Container costContainer = new Container();
		costContainer.addLabel(Utility.toUpperCase(UiText.SAVE.getText()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
		
		// A player with no stored count reads as 1, so with a threshold of 2 the first two saves
		// show no cost (counts 1 and 2), and the cost appears once the count reaches 3.
		int playerNameChangeCount = getPlayerNameChangeCount();
		
		// Show the gold cost on the button once free name changes are used up
		if(playerNameChangeCount > AssetHelper.getPlayerNameChangeCountThreshold() && AssetHelper.getPlayerNameChangeAboveThresholdCost()>0)
		{
			int goldCost = AssetHelper.getPlayerNameChangeAboveThresholdCost();
			TextureAssetImage steelImage = new TextureAssetImage(UiAsset.POPUP_GOLD_ICON);
			costContainer.addImage(steelImage,0,0).size(UIProperties.FOURTY.getValue(), UIProperties.FOURTY.getValue());
			// NumberFormat uses the default locale, so a cost of 1500 may show as 1,500.
			Label goldCostLabel = new CustomLabel(NumberFormat.getInstance().format(goldCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
	        goldCostLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
	        costContainer.add(goldCostLabel).padLeft(UIProperties.THREE.getValue());
		}
        // Adding the container into the button puts the SAVE text, and the icon and cost when
        // present, inside the button itself.
        createButton.add(costContainer).expand().center().padBottom(UIProperties.TWELVE.getValue());
        
		playerProfileContainer.add(savePlayerNameContainer);
	}
	
	

	@Override
	public void afterStateTransition(AssetState prevState, MyPlaceableActor actor) 
	{
	}
	
	@Override
	protected void pushRequiredTextureAssets() 
	{
		
	}
	
	private int getPlayerNameChangeCount()
	{
		// The count is stored as a string preference; a missing key yields 1, and a non-numeric
		// stored value makes parseInt throw NumberFormatException.
		return Integer.parseInt(User.userPreferences.getString("name_change_count", Integer.toString(1)));
	}
	
	public void updatePlayerName(String newPlayerName,Map<DbResource.Resource,Integer> resourcesDifference)
	{
		// The rename applies only when the trimmed name is not profane and differs from the
		// current base name; a clean name equal to the current one changes nothing and shows
		// nothing.
		if(!User.isProfane(newPlayerName.trim()) && !newPlayerName.trim().equals(User.getBaseName()))
		{
			User.updateResourceCount(resourcesDifference);
			int playerNameChangeCount = getPlayerNameChangeCount();
			playerNameChangeCount++;
			User.userPreferences.put("name_change_count", Integer.toString(playerNameChangeCount));
			ServerApi.saveBaseName(newPlayerName.trim(), resourcesDifference,null);
			// The server and the local base name both get the trimmed name.
			User.setBaseName(newPlayerName.trim());
		}
		else if(User.isProfane(newPlayerName))
		{
			// The warning puts the raw, untrimmed text in place of every ? in the message.
			GenericCharacterMessagePopup warningpopup = new GenericCharacterMessagePopup(UiText.INAPPROPRIATE_TEXT.getText(), UiText.INAPPROPRIATE_TEXT_MESSAGE.getText().replace("?",newPlayerName), WidgetId.GENERIC_POPUP);
			PopupGroup.addPopUp(warningpopup);
		}
	}	
	
	@Override
	public void click(WidgetId widgetId) 
	{
		// The base class handles the click first; the switch then decides whether this popup
		// closes.
		super.click(widgetId);

		switch (widgetId) 
		{
			// This id is the one given to the confirmation popup in the save branch, which is
			// reached only after the count passes the threshold and the gold covers the cost, so
			// the charge is not re-checked here.
			case PLAYER_PROFILE_SAVE_CONFIRM_BUTTON:
			{
				Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
				resourcesDifference.put(DbResource.Resource.GOLD, -AssetHelper.getPlayerNameChangeAboveThresholdCost());
				updatePlayerName(playerName.textfield.getText(),resourcesDifference);
				stash();
			}
				break;
			case PLAYER_PROFILE_SAVE_BUTTON:
			{	
				// An empty or all-space name shows an error and returns before stash, keeping the
				// profile open for another try.
				if(playerName.textfield.getText().trim().equals(""))
				{
					GenericCharacterMessagePopup gmp = new GenericCharacterMessagePopup(UiText.ERROR.getText(),UiText.PLAYER_NAME_ERROR_EMPTY.getText(), WidgetId.PLAYER_NAME_INCORRECT_BUTTON);
					PopupGroup.addPopUp(gmp);
					return;
				}
				else if(!playerName.textfield.getText().trim().equals(User.getBaseName()))
				{
					// Reached only for a changed name; an unchanged one drops straight to stash
					// and just closes the popup.
					Map<DbResource.Resource, Integer> resourcesDifference = User.getNewResourceDifferenceMap();
					int playerNameChangeCount = getPlayerNameChangeCount();
					if(playerNameChangeCount > AssetHelper.getPlayerNameChangeCountThreshold())
					{
						// When the cost exceeds the gold held, the map gets the cost as a positive
						// amount and JamPopup is shown; break skips stash, so the profile stays
						// open underneath.
						if(AssetHelper.getPlayerNameChangeAboveThresholdCost() > User.getResourceCount(DbResource.Resource.GOLD))
						{
							resourcesDifference.put(DbResource.Resource.GOLD, AssetHelper.getPlayerNameChangeAboveThresholdCost());
							
							JamPopup.show(AssetHelper.getAsset("commandcenter"),resourcesDifference,JamPopup.JamPopupSource.NAME,"","");
							break;
						}
						else
						{
							// Costs above the confirm threshold ask first; return leaves
							// confirmSpeedupCostPopup set, so the click that follows stashes it
							// after the switch.
							if (AssetHelper.getPlayerNameChangeAboveThresholdCost() > AssetHelper.getConfirmThresholdSpeedupCost())
							{
								confirmSpeedupCostPopup = new GenericCharacterMessagePopup(
										UiText.CONFIRM_GOLD_COST_TITLE.getText(), UiText.CONFIRM_GOLD_COST_TEXT.getText(),
										WidgetId.PLAYER_PROFILE_SAVE_CONFIRM_BUTTON, null, this, WidgetId.NAME_CONFIRMATION_GOLD,
										true, false);
								PopupGroup.addPopUp(confirmSpeedupCostPopup);
								return;
							}
							// The negative amount deducts the cost from the player's gold.
							resourcesDifference.put(DbResource.Resource.GOLD,-AssetHelper.getPlayerNameChangeAboveThresholdCost());
							updatePlayerName(playerName.textfield.getText(),resourcesDifference);
						}
						
					}
					else
					{
						// Within the free count the map from getNewResourceDifferenceMap is passed
						// without a gold entry.
						updatePlayerName(playerName.textfield.getText(),resourcesDifference);
					}
				}
				stash();
			}
			break;
			default:
			{
				// Any other id closes the popup.
				stash();
			}
		}	
		// Runs after every path that leaves the switch by break, so a confirmation opened by an
		// earlier click is stashed and cleared once the next click arrives; the paths that return
		// skip it.
		if(confirmSpeedupCostPopup != null)
		{
			confirmSpeedupCostPopup.stash();
			confirmSpeedupCostPopup = null;
		}
	}
}
