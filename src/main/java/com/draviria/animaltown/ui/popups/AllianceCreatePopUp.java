/*
 * Builds the popup where a player either creates an alliance or edits the one they already have,
 * with fields for name, description and minimum medals, an open/closed status pair, an insignia
 * picker and a save button that shows the steel and fuel cost. The constructor sets up the title
 * bar and then calls initializeContents, which runs fillInItemMenuTable; that method calls
 * addTextFields, addInsigniaButton and addCostContainer and keeps the widgets in fields. click
 * later reads those fields and, on save, validates the input, checks for profanity and calls
 * createOrUpdateAlliance. createOrUpdateAlliance either charges the cost and writes the alliance
 * or opens a JamPopup for the missing resources. Most layout methods are protected overload chains
 * that pass default paddings and styles down to the most detailed variant.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.support.AssetHelper;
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
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class AllianceCreatePopUp extends PopUp {

    /**
     * This field is static, so every instance of the popup shares it; createOrUpdateAlliance sets
     * it again on each save before it is passed on.
     */
    private static UserAlliance.AllianceType allianceType ;
    protected Cell<TextureAssetImage> insigniaImageCell;
    /**
     * Index of the chosen insignia image. It starts at 0, is replaced by the existing alliance's
     * flag in fillInItemMenuTable, and changes again through setSelectedImage.
     */
    protected int selectedImage = 0;
    
    /**
     * The checked state of this pair is inverted. closeButton checked means the status is OPEN,
     * and closeButton unchecked with openButton checked means CLOSED; createOrUpdateAlliance reads
     * only closeButton.isChecked().
     */
    protected CustomDisablingTextButton closeButton;
    protected CustomDisablingTextButton openButton;
    protected AllianceTextField minimumMedals;
    protected AllianceTextField name;
    protected AllianceTextField description;     

    public AllianceCreatePopUp() {
        // getBgAsset is static because it is evaluated as an argument to super(), before the
        // instance exists.
        super(getBgAsset(), WidgetId.ALLIANCE_CREATE_POP_UP);
        initTitleAndCloseAndBackButton(UiText.CREATE_ALLIANCE.getText(), titleLabelStyle, this,
                UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE,
                UiAsset.BACK_BUTTON_BLUE, UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(), UIProperties.TWELVE.getValue(),UIProperties.EIGHT.getValue(),
                UIProperties.TWENTY_FOUR.getValue());
        // The contents are built only after the title and close/back buttons so they are laid out
        // below them.
        initializeContents();
    }

    private static CustomNinePatch getBgAsset() {
        return UiAsset.get("ui/alliance/bg/bgcreatealliance", 49, 50, 738, 416, 13, 14, false);
    }

    protected void initializeContents() {
        VerticalContainer itemsTable = new VerticalContainer(this);
        fillInItemMenuTable(itemsTable);
        add(itemsTable).expand().fill().top().padTop(UIProperties.TEN.getValue());
        itemsTable.setListener(this);
    }
    
    /**
     * One form row holding a right-aligned wrapping label, an optional medal icon and a text
     * field. The text field is kept in textfield so the popup can read what was typed.
     */
    public static class AllianceTextField extends Container {
    	CustomTextField textfield;
    	
    	/**
    	 * This overload differs from the next one only in its default style, HYBREA_18. Despite
    	 * the parameter name, that style applies to the left label whether or not a medal is
    	 * shown.
    	 */
    	public AllianceTextField(String labelText, String defaultText, String messageText, WidgetId widgetId, CustomTextField.FieldType fieldType, int fieldLength, IClickListener _listener, float width, float height, boolean displayMedal, float medalTopPadding) {
    		initialize(labelText, defaultText, messageText, widgetId, fieldType, fieldLength, _listener, width, height, displayMedal, medalTopPadding, LabelStyleName.HYBREA_18);
    	}

    	public AllianceTextField(String labelText, String defaultText, String messageText, WidgetId widgetId, CustomTextField.FieldType fieldType, int fieldLength, IClickListener _listener, float width, float height, boolean displayMedal, float medalTopPadding, LabelStyleName medalLabelStyleName) {
    		initialize(labelText, defaultText, messageText, widgetId, fieldType, fieldLength, _listener, width, height, displayMedal, medalTopPadding, medalLabelStyleName);
    	}
    	
    	protected void initialize(String labelText, String defaultText, String messageText, WidgetId widgetId, CustomTextField.FieldType fieldType, int fieldLength, IClickListener _listener, float width, float height, boolean displayMedal, float medalTopPadding, LabelStyleName medalLabelStyleName) {
    		setListener(_listener);
            Label leftLabel = new CustomLabel(labelText, KiwiGame.getSkin().getStyle(medalLabelStyleName));
            Cell<Label> labelCell = add(leftLabel).width(UIProperties.ONE_HUNDRED_AND_SIXTY_FOUR.getValue()).left().top().padLeft(UIProperties.SIX.getValue());
            // When a medal is shown, the label gets extra top padding to line up with the taller
            // medal row.
            if(displayMedal)
            	labelCell.padTop(medalTopPadding);
            // right aligned
            leftLabel.setAlignment(16);
            leftLabel.setWrap(true);
            if(displayMedal) {
	            TextureAssetImage medalImage = new TextureAssetImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset());
	            addImage(medalImage, 0.9f, 0.9f).padLeft(UIProperties.SIXTEEN.getValue());   
            }
            // The skin's alliance_search style is copied so that changing the font and colours
            // here does not affect other users of that style.
            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle(KiwiGame.getSkin().get("alliance_search", TextField.TextFieldStyle.class));
            // The row is identified by comparing its label text with the description text. The
            // description keeps the skin's font, and every other row switches to hybrea_bd_24.
            if(!labelText.equals(UiText.ALLIANCE_DESCRIPTION.getText()))
            	textFieldStyle.font = KiwiGame.getSkin().getFont("hybrea_bd_24");
            textFieldStyle.messageFontColor = KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
            textFieldStyle.fontColor= KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE);
            Cell<CustomTextField> textFieldCell = addTextField(defaultText, messageText, textFieldStyle, widgetId, fieldType, fieldLength).expand().left().top();
            // The gap before the field is smaller when the medal icon already sits between the
            // label and the field.
            if(displayMedal)
            	textFieldCell.padLeft(UIProperties.TWO.getValue());
            else
            	textFieldCell.padLeft(UIProperties.EIGHTEEN.getValue());
            this.textfield = textFieldCell.getWidget();	
            textfield.setTextFieldWidth(width);
            textfield.setTextFieldHeight(height);	
    	}
    	
    }

    /**
     * Passes the default paddings to the overload below, which subclasses can call with their own
     * spacing.
     */
    protected void addTextFields(VerticalContainer itemsTable, UserAlliance alliance) {
    	addTextFields(itemsTable, alliance, UIProperties.TWO.getValue(), UIProperties.MINUS_EIGHT.getValue(), UIProperties.FOUR.getValue());
    }

    protected void addTextFields(VerticalContainer itemsTable, UserAlliance alliance, float nameContainorPadding, float medalImagePadding, float medalContainorpadding) {
        // For an existing alliance, the text fields are pre-filled through string concatenation. A
        // null name or description would therefore show the text "null" rather than an empty
        // field.
        name = new AllianceTextField(UiText.ALLIANCE_NAME.getText(), 
            alliance == null ? "" : "" + alliance.getName(), 
            UiText.ALLIANCE_NAME_MESSAGE_TEXT.getText(),
            WidgetId.ALLIANCE_NAME_TEXTFIELD, 
            CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, 
            Config.TEXTFIELD_TITLE_LENGTH, 
            this, 
            UIProperties.FOUR_HUNDRED_SIXTY.getValue(), 
            UIProperties.THIRTY.getValue(), false, 0);        
        itemsTable.add(name).height(UIProperties.FOURTY.getValue()).expandX().fill().padTop(nameContainorPadding) ;   
    	
        description = new AllianceTextField(UiText.ALLIANCE_DESCRIPTION.getText(), alliance == null ? "" : "" + alliance.getDescription(), UiText.ALLIANCE_DESCRIPTION_MESSAGE_TEXT.getText()
        	, WidgetId.ALLIANCE_DESCRIPTION_TEXTFIELD, 
            CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, 
            Config.TEXTFIELD_DESCRIPTION_LENGTH, 
            this, 
            UIProperties.FOUR_HUNDRED_SIXTY.getValue(), 
            UIProperties.THIRTY_SIX.getValue(), false , 0);        
        itemsTable.add(description).height(UIProperties.FOURTY.getValue()).expandX().fillX().padTop(UIProperties.FOUR.getValue());
        
        // The medal count is shown as a plain number without grouping separators, for example 1500.
        // createOrUpdateAlliance strips the commas before saving.
        minimumMedals = new AllianceTextField(UiText.ALLINACE_MIN_MEDALS.getText(), alliance == null ? "" : "" + alliance.getMinMedals(), "",
        		WidgetId.ALLIANC_MIN_MEDALS_TEXTFIELD, 
                CustomTextField.FieldType.NUMERIC, 
                Config.TEXTFIELD_INT_LENGTH, 
                this, 
                UIProperties.THREE_HUNDRED_TEN.getValue(), 
                UIProperties.FOURTY.getValue(), true, medalImagePadding);
        itemsTable.add(minimumMedals).expandX().fillX().padTop(medalContainorpadding) ;  
    }

    protected void fillInItemMenuTable(VerticalContainer itemsTable) {
        // A null alliance means the popup is creating a new one, and it controls the pre-filled
        // text, the status and the label on the cost button.
        UserAlliance alliance = User.getUserAlliance();

        addTextFields(itemsTable, alliance);

        Container statusContainer = new Container();
        statusContainer.setListener(this);
        Label statusLabel = new CustomLabel(UiText.ALLIANCE_STATUS_TEXT.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        statusLabel.setAlignment(16);
        statusLabel.setWrap(true);
        statusContainer.add(statusLabel).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).left();

        openButton = (CustomDisablingTextButton) statusContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, WidgetId.ALLIANCE_OPEN_BUTTON,
                Utility.toUpperCase(UiText.ALLIANCE_STATUS_OPEN_TEXT.getText()), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).padLeft(UIProperties.TEN.getValue()).getWidget();
        openButton.setAddCheckedImage(true);
        openButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
        openButton.setChecked(false);

        closeButton = (CustomDisablingTextButton) statusContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.ALLIANCE_CLOSE_BUTTON,
                Utility.toUpperCase(UiText.ALLIANCE_STATUS_CLOSED_TEXT.getText()), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().left().getWidget();
        closeButton.setAddCheckedImage(true);
        closeButton.getLabelCell().padBottom(UIProperties.FOUR.getValue());
        closeButton.setChecked(true);

        itemsTable.add(statusContainer).expandX().fillX().padTop(UIProperties.EIGHTEEN.getValue());

        // For an alliance that is already CLOSED, the defaults are swapped so that closeButton
        // ends up unchecked, following the inverted checked convention above.
        if (alliance != null && alliance.getAllianceType() == UserAlliance.AllianceType.CLOSED) {
            openButton.setChecked(true);
            closeButton.setChecked(false);
        } 

        Container insigniaContainer = new Container();
        insigniaContainer.setListener(this);
        Label insigniaLabel = new CustomLabel(UiText.INSIGNIA.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
        insigniaLabel.setAlignment(16);
        insigniaLabel.setWrap(true);
        insigniaContainer.add(insigniaLabel).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue()).left();
        
        // The flag is stored as a string index. A non-numeric flag makes Integer.valueOf throw
        // NumberFormatException.
        if (alliance != null && alliance.getFlag() != null && !alliance.getFlag().equals(""))
        {
            selectedImage = Integer.valueOf(alliance.getFlag());
        }
        
        TextureAssetImage insigniaImage = new TextureAssetImage(AllianceSelectInsigniaPopUp.getInsigniaImage(selectedImage));
        insigniaImageCell = insigniaContainer.addImage(insigniaImage).size(UIProperties.SEVENTY.getValue(), UIProperties.SEVENTY.getValue()).padLeft(UIProperties.TWELVE.getValue());

        addInsigniaButton(insigniaContainer);
        
        itemsTable.add(insigniaContainer).expandX().fillX().padTop(UIProperties.FIFTEEN.getValue());

        // The save button has empty text because addCostContainer places the label and the cost
        // row inside it.
        TextButton createButton = (TextButton) itemsTable.addTextButton(UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H, WidgetId.ALLIANCE_SAVE_BUTTON, "",
                KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24)).expand().top().padTop(UIProperties.TWENTY.getValue()).padRight(UIProperties.FOURTY.getValue()).getWidget();

        addCostContainer(createButton, alliance);

        
    }
    
    protected void addInsigniaButton(Container insigniaContainer) {
    	addInsigniaButton(insigniaContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_24));
    }
    
    protected void addInsigniaButton(Container insigniaContainer, TextButton.TextButtonStyle buttonStyle) {
    
        Cell<CustomDisablingTextButton> changeButtonCell = insigniaContainer.addTextButton(UiAsset.BUTTON_BLUE, UiAsset.BUTTON_BLUE_H, WidgetId.ALLIANCE_CHANGE_INSIGNIA_BUTTON, UiText.ALLIANCE_INSIGNIA_CHANGE_TEXT.getText(), buttonStyle).expand().left().padLeft(UIProperties.FOURTEEN.getValue()).size(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue(), UIProperties.FIFTY_SEVEN.getValue());
        changeButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());        
    }
    
    protected void addCostLabel(Container costContainer, UserAlliance alliance) {
    	addCostLabel(costContainer, alliance, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24));
    }
    
    /**
     * The label reads "update" when an alliance object exists and "create" otherwise.
     */
    protected void addCostLabel(Container costContainer, UserAlliance alliance, Label.LabelStyle upgradeStyle, Label.LabelStyle createStyle) {
        if (alliance != null)
            costContainer.addLabel(UiText.ALLIANCE_UPDATE_TEXT.getText(), upgradeStyle);
        else
            costContainer.addLabel(UiText.ALLIANCE_CREATE_TEXT.getText(), createStyle);
    }

    protected void addCostContainer(TextButton createButton, UserAlliance alliance) {
    	addCostContainer(createButton, alliance, UIProperties.TWENTY.getValue());
    }

    protected void addCostContainer(TextButton createButton, UserAlliance alliance, float steelPadding) {
    	addCostContainer(createButton, alliance, steelPadding, UIProperties.SIX.getValue(), -UIProperties.THREE.getValue(), UIProperties.TEN.getValue(), UIProperties.FOUR.getValue(), -UIProperties.THREE.getValue());
    }
    
    protected void addCostContainer(TextButton createButton, UserAlliance alliance, float steelLeftPadding, float steelTopPadding, float steelRightPadding, float fuelLeftPad, float fuelTopPad, float fuelRightPad) {
    	addCostContainer(createButton, alliance, steelLeftPadding, steelTopPadding, steelRightPadding, fuelLeftPad, fuelTopPad, fuelRightPad, UIProperties.TWENTY_SEVEN.getValue(), UIProperties.TWENTY_NINE.getValue(), UIProperties.TWENTY_FIVE.getValue(), UIProperties.TWENTY_NINE.getValue());
    }
    
    /**
     * The paddings and icon sizes are parameters so that subclasses can adjust the layout. The
     * cost shown is chosen by User.hasAlliance(), which is the same test createOrUpdateAlliance
     * uses to charge.
     */
    protected void addCostContainer(TextButton createButton, UserAlliance alliance, float steelLeftPadding, float steelTopPadding, float steelRightPadding, float fuelLeftPad, float fuelTopPad, float fuelRightPad, float steelX, float steelY, float fuelX, float fuelY) {
        Container costContainer;
        costContainer = new Container();

        addCostLabel(costContainer, alliance);
        
        int steelCost;
        int fuelCost;

        if(User.hasAlliance()) {
            steelCost = AssetHelper.getAllianceUpdateSteelCost();
            fuelCost = AssetHelper.getAllianceUpdateFuelCost();
        }
        else {
            steelCost = AssetHelper.getAllianceCreationSteelCost();
            fuelCost = AssetHelper.getAllianceCreationFuelCost();
        }
        TextureAssetImage steelImage = new TextureAssetImage(UiAsset.POPUP_STEEL_ICON);        
        costContainer.addImage(steelImage, 0, 0).size(steelX, steelY).padLeft(steelLeftPadding).padTop(steelTopPadding).padRight(steelRightPadding);
        // NumberFormat uses the default locale, so a cost of 25000 is shown as 25,000 in a US
        // locale.
        costContainer.addLabel(NumberFormat.getInstance().format(steelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)).padLeft(UIProperties.SIX.getValue());
        TextureAssetImage fuelImage = new TextureAssetImage(UiAsset.POPUP_FUEL_ICON);        
        costContainer.addImage(fuelImage, 0, 0).size(fuelX, fuelY).padLeft(fuelLeftPad).padTop(fuelTopPad).padRight(fuelRightPad);
        Cell<Label> fuelCostLabel = costContainer.addLabel(NumberFormat.getInstance().format(fuelCost), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true)).padLeft(UIProperties.SIX.getValue());

        // Only the fuel amount is recoloured to OILORANGE, and the steel amount keeps the style
        // colour.
        fuelCostLabel.getWidget().setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.OILORANGE));
        createButton.add(costContainer).expand().padBottom(UIProperties.TWELVE.getValue());

    }

    @Override
    public void click(WidgetId widgetId) {
        switch(widgetId) {
        // Pressing "closed" unchecks closeButton, which createOrUpdateAlliance maps to CLOSED.
        // Pressing "open" does the reverse.
        case ALLIANCE_CLOSE_BUTTON:
            openButton.setChecked(true);
            closeButton.setChecked(false);
            break;

        case ALLIANCE_OPEN_BUTTON:
            openButton.setChecked(false);
            closeButton.setChecked(true);
            break;

        case ALLIANCE_SAVE_BUTTON:
        	// Blocked users get no response from the save button.
        	if(!User.isUserBlocked()) {
	            // The name is always required, and the minimum medals are required only while
	            // closeButton is checked, which is the OPEN state. If both are blank, the message
	            // is built as NAME + " " + AND + " " + MIN_MEDALS + " " + ERROR_SUFFIX.
	            if(name.textfield.getText().trim().equals("") || ((minimumMedals.textfield.getText().trim().equals("")) && closeButton.isChecked())) {
	                String errorMessage = "";
	                boolean error = false;
	                if(name.textfield.getText().trim().equals("")) {
	                    errorMessage = errorMessage + UiText.ALLIANCE_NAME.getText();
	                    error = true;
	                }
	                if((minimumMedals.textfield.getText().trim().equals("")) && closeButton.isChecked()) {
	                    if(error)
	                        errorMessage = errorMessage + " " + UiText.AND_TEXT.getText() + " ";
	                    errorMessage = errorMessage + UiText.ALLINACE_MIN_MEDALS.getText();
	                }
	                errorMessage = errorMessage + " " + UiText.ALLIANCE_ERROR_SUFFIX.getText();
	                GenericCharacterMessagePopup gmp = new GenericCharacterMessagePopup(UiText.ERROR.getText(), errorMessage, WidgetId.ALLIANCE_NAME_OR_MEDAL_COUNT_NOT_PROPER_BUTTON);
	                PopupGroup.addPopUp(gmp);
	                return;
	            }
        	
	            // If either the name or the description is profane, the save quietly does nothing
	            // and the popup stays open.
	            if(!User.isProfane(name.textfield.getText().trim()) && !User.isProfane(description.textfield.getText().trim())) {
	                boolean created = createOrUpdateAlliance();
	                if(created) {
	                    // After a successful save, the user's request logs are cleared before the
	                    // alliance info popup opens.
	                    User.userAllianceRequestLogs.clear();
	                    // The arguments are a null parent popup, the user's now-current alliance,
	                    // the popup id and false. The class list that follows gives their
	                    // parameter types in the same order.
	                    AllianceInfoPopup allianceManagePopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class,
	                            new Object[] { null, User.getUserAlliance(), WidgetId.ALLIANCE_MANAGE_POPUP, false }, PopUp.class, UserAlliance.class,
	                            WidgetId.class, Boolean.class);
	                    PopupGroup.addPopUp(allianceManagePopup);
	                    // The create popup is stashed only on success. When resources are short,
	                    // it stays open under the JamPopup.
	                    stash();
	                }
	            }
        	}
            break;
        case BACK_BUTTON:
            // A player without an alliance is sent back to the alliance HQ menu, either by
            // reactivating the open one or by creating a new one. A player with an alliance just
            // leaves this popup.
            if( !User.hasAlliance() ) {
                PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
                if( allianceHQ == null ){
                    AllianceHQMenu alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceHQMenu.class, null);
                    PopupGroup.addPopUp(alliancemenupopup);
                }
                else
                    allianceHQ.activate();
            }
            stash();
            break;
        case CLOSE_BUTTON:
            // The on-screen keyboard is hidden so that it does not stay up after a text field
            // loses its popup.
            Gdx.input.setOnscreenKeyboardVisible(false);
            stash();
            break;
        case ALLIANCE_CHANGE_INSIGNIA_BUTTON:
            // The insignia chooser is given the current index and this popup.
            AllianceSelectInsigniaPopUp popup = new AllianceSelectInsigniaPopUp(selectedImage, this);
            PopupGroup.addPopUp(popup);
            break;
        default:
            break;
        }
    }

    @Override
    protected void pushRequiredTextureAssets() {
    }

    /**
     * Replaces the image widget in insigniaImageCell, so it relies on fillInItemMenuTable having
     * already run, which the constructor ensures.
     */
    public void setSelectedImage(int selectedImage) {
        this.selectedImage = selectedImage;
        TextureAssetImage insigniaImage = new TextureAssetImage(AllianceSelectInsigniaPopUp.getInsigniaImage(selectedImage));
        insigniaImageCell.setWidget(insigniaImage);
    }
    
    /**
     * Returns true only if the cost was paid and the alliance data was written. It returns false
     * when resources are short, after possibly showing a JamPopup.
     */
    private boolean createOrUpdateAlliance() {
        boolean updated = false;
        // The default is OPEN, and it becomes CLOSED only when closeButton is unchecked, matching
        // the inverted convention used by click.
        allianceType = UserAlliance.AllianceType.OPEN;
        if(!closeButton.isChecked()) {
            allianceType = UserAlliance.AllianceType.CLOSED;
        }
        int steelCost;
        int fuelCost;
        if(User.hasAlliance()) {
            steelCost = AssetHelper.getAllianceUpdateSteelCost();
            fuelCost = AssetHelper.getAllianceUpdateFuelCost();
        }
        else {
            steelCost = AssetHelper.getAllianceCreationSteelCost();
            fuelCost = AssetHelper.getAllianceCreationFuelCost();
        }
        // Both resources must cover the cost. For example, with a fuel cost of 500 and a steel
        // cost of 300, a player with 400 fuel and 1000 steel falls to the else branch.
        if(User.getResourceCount(DbResource.Resource.FUEL) >= fuelCost && User.getResourceCount(DbResource.Resource.STEEL) >= steelCost) {
            Map<DbResource.Resource, Integer> resourcesDifference = new HashMap<DbResource.Resource, Integer>();
            // The costs are stored as negative amounts, so the map {FUEL:-500, STEEL:-300} works
            // as a subtraction for both the server update and the local update.
            resourcesDifference.put(DbResource.Resource.FUEL, -fuelCost);
            resourcesDifference.put(DbResource.Resource.STEEL, -steelCost);
            User.updateResourceCountForServer(resourcesDifference);
            User.updateResourceCount(resourcesDifference);
            // The same difference map is turned into a string and sent along with the alliance
            // update.
            String resourceString = ServerApi.resourceString(resourcesDifference);

            // A fresh UserAlliance is set before the update when the player has none, so the
            // getUserAlliance call below has an object to fill.
            if(!User.hasAlliance())
                User.setUserAlliance(new UserAlliance());

            User.getUserAlliance().updateUserAlliance(
                    name.textfield.getText().trim(),
                    description.textfield.getText().trim(), "" + selectedImage,
                    minimumMedals.textfield.getText().replaceAll(",", "").trim(),
                    allianceType, resourceString);
            updated = true;
        }
        else {
            boolean showjam = false;
            // Each missing resource is entered with its full cost, not the shortfall. In the
            // example above, FUEL maps to 500 even though only 100 is missing.
            Map<DbResource.Resource, Integer> resourcecostMap = User.getNewResourceDifferenceMap();
            if(User.getResourceCount(DbResource.Resource.FUEL) < fuelCost) {
                resourcecostMap.put(DbResource.Resource.FUEL, fuelCost);
                showjam = true;
            }
            if(User.getResourceCount(DbResource.Resource.STEEL) < steelCost) {
                resourcecostMap.put(DbResource.Resource.STEEL, steelCost);
                showjam = true;
            }
            // The JamPopup appears only when at least one resource was short, which is always true
            // in this branch given the check above.
            if(showjam)
                JamPopup.show(AssetHelper.getAsset(UserAlliance.ASSET_ID), resourcecostMap, JamPopup.JamPopupSource.ALLIANCE, "", "");
        }
        return updated;
    }
    
}
