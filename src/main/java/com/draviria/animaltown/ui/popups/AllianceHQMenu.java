/*
 * Shows the alliance headquarters popup: a header row with a create or update button, a
 * request-status button with a badge counting approved requests, and a search field. It then asks
 * the server for the list of alliances. The server callbacks only copy the data and set a flag;
 * the scrolling list of alliance rows is built later in act(). Tapping a row opens that alliance's
 * info popup. Searching or opening another section first deactivates this popup and then pushes
 * the next one onto PopupGroup.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.CustomTextField;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.BaseClickListener;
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
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllianceHQMenu extends PopUp implements IClickListener, GameAsyncTaskNotifier, TextField.TextFieldListener{
	
	/**
	 * Holds the alliances from the last good server response, sorted; act() reads it to build the
	 * list.
	 */
	List<UserAlliance> alliancesList = new ArrayList<UserAlliance>();
	/**
	 * Set by both async callbacks and cleared by act() once the list is built, so the widgets are
	 * only built inside act().
	 */
	boolean reloadList = false;
	CustomTextField searchTextField;
	/**
	 * Only assigned when at least one approved request exists; otherwise it stays null.
	 */
	Label requestCountLabel;
	
	private static UiAsset getSearchBg() {
		return UiAsset.get("ui/alliance/bgsearchbase.png", 0, 0, 221, 47, false);
	}
	
	private static UiAsset getSearchIcon() {
		return UiAsset.get("ui/alliance/iconsearch.png", 0, 0, 24, 23, false);
	}
	
	public static UiAsset getIconMemberAsset() {
		return UiAsset.get("ui/alliance/iconalliancemember.png", 0, 0, 17, 19, false);
	}


	public AllianceHQMenu() {
		// Reuses the leaderboard popup background and registers this popup as its own click
		// listener, so the close button and header buttons reach click().
		super(LeaderboardPopup.getBgAsset(), WidgetId.ALLIANCE_MENU_POP_UP);
		setListener(this);
		initializeAll();
	}
	
	protected void initializeAll() {
		initializeAll(UIProperties.EIGHTEEN.getValue());
	}
	
	/**
	 * The no-argument overload passes EIGHTEEN as titlePadding; the title must be set up before
	 * initialize() adds the body rows below it.
	 */
	protected void initializeAll(float titlePadding) {
		initTitleAndCloseButton(UiText.ALLIANCE_HEADQUARTERS.getText(), titleLabelStyle, this, 
				UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titlePadding, UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
		initialize();
	}

	protected void initialize() {
		Container buttonContainer = new Container();
		buttonContainer.setListener(this);
		
		// Both branches use the same widget id and differ only in the label, so click() handles
		// create and update the same way.
		if (User.hasAlliance()) {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_CREATE_BUTTON,
					UiText.ALLIANCE_UPDATE_TITLE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().
					getLabelCell().padBottom(UIProperties.FOUR.getValue());
		}else {
			buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_CREATE_BUTTON,
					UiText.ALLIANCE_CREATE_TITLE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget().
					getLabelCell().padBottom(UIProperties.FOUR.getValue());
		}
		
		Container requestButtonContainer = new Container(this);
		Cell<CustomDisablingTextButton> requestButtonCell = requestButtonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_REQUEST_STATUS_BUTTON,
				UiText.ALLIANCE_REQUEST_STATUS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.FIFTEEN.getValue());
		requestButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
		
		Container requestDetail = new Container();
		// The count is computed before the null check below, but getApprovedRequestCount() itself
		// returns 0 when the log list is null.
		int approvedRequestCount = getApprovedRequestCount();
		if (User.userAllianceRequestLogs != null && approvedRequestCount > 0) {
			Container requestNumberImageContainer = new Container();
			requestNumberImageContainer.addImage(AllianceInfoPopup.getRequestCountAsset()).padLeft(UIProperties.THREE.getValue());
		
			Container requestNumberContainer = new Container();
			requestCountLabel = new CustomLabel("" + approvedRequestCount, KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			requestNumberContainer.add(requestCountLabel)
				.padBottom(UIProperties.FOUR.getValue()).padLeft(UIProperties.ONE.getValue());
			// Stacks the badge image and the count label in one cell so the number sits on top of
			// the image, pushed right and raised by the bottom padding.
			requestDetail.stack(requestNumberImageContainer, requestNumberContainer).expand().right()
				.padBottom(UIProperties.THIRTY.getValue());
		}
		
		// Stacking the request button with the badge container overlays the badge on the button
		// rather than placing it beside it; with no approved requests, requestDetail is an empty
		// container.
		buttonContainer.stack(requestButtonContainer, requestDetail);
		
		Container searchContainer = new Container(getSearchBg());
		Container searchImageContainer = new Container(WidgetId.ALLIANCE_SEARCH_BUTTON);
		searchImageContainer.setListener(this);
		// Taps on the magnifier icon reach click() under ALLIANCE_SEARCH_BUTTON, giving the same
		// path as pressing Enter in the field.
		searchImageContainer.addListener(getListener());
		searchImageContainer.addImage(getSearchIcon());
		searchContainer.add(searchImageContainer).padBottom(UIProperties.FOUR.getValue());
		
		TextField.TextFieldStyle textFieldStyle = KiwiGame.getSkin().get("alliance_search", TextField.TextFieldStyle.class);
		Cell<CustomTextField> searchTextFieldCell = searchContainer.addTextField("", UiText.ALLIANCE_SEARCH.getText(), 
				textFieldStyle, WidgetId.ALLIANCE_SEARCH_TEXT_FIELD, CustomTextField.FieldType.INCLUDESPECIALCHARACTERS, Config.TEXTFIELD_TITLE_LENGTH)
				.padLeft(UIProperties.EIGHT.getValue()).padBottom(UIProperties.EIGHT.getValue());
		
		searchTextField = searchTextFieldCell.getWidget();
		searchTextField.setTextFieldWidth(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());
		// Registering this popup lets keyTyped() start a search when the Enter key is pressed.
		searchTextField.setTextFieldListener(this);
		
		buttonContainer.add(searchContainer).expand().right().padRight(UIProperties.TWENTY.getValue());
		add(buttonContainer).fillX().top().padTop(UIProperties.EIGHT.getValue()).left().padLeft(UIProperties.THIRTY.getValue());
		
		// The loader is shown before the request starts; act() removes it once a callback has set
		// reloadList.
		addLoadingActor();
		getAvailableAlliances();
	}

	/**
	 * Counts only logs whose status is APPROVED; pending or other statuses are skipped, so three
	 * logs with two approved give 2.
	 */
	private int getApprovedRequestCount() {
		int approvedRequestCount = 0;
		if (User.userAllianceRequestLogs != null) {
			for (UserAllianceRequestLog userRequestLog : User.userAllianceRequestLogs) {
				if (userRequestLog.getRequestStatus().equals(UserAllianceRequestLog.RequestStatus.APPROVED)) {
					approvedRequestCount++;
				}
			}
		}
		return approvedRequestCount;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (reloadList) {
			if(loaderImage != null) {
				// Telling the loader's cell to ignore layout before removing the actor keeps the
				// table from reserving its space when it is relaid out.
				Cell imageCell = getCell(loaderImage);
				
				if(imageCell!=null) imageCell.ignore();
				removeLoadingActor();
				invalidateHierarchy();
			}
			
			// Runs even after a failure or an empty response, in which case it builds the list
			// from whatever alliancesList already held, which is empty on first open.
			displayList(alliancesList);
			reloadList = false;
			
		}
	}
	
	/**
	 * The wrapper class name tells ServerApi what type to parse the response into; the result
	 * arrives in onGameAsyncServerResponse or onGameAsyncRequestFailure on this popup.
	 */
	protected void getAvailableAlliances(){
		ServerApi.executeAsyncServerTask(UserAllianceWrapper.class.getName(), ServerConfig.ServerUrl.ALLIANCE_LIST_ALLIANCES_URL.getURL() 
				+ "user_id=" + User.getUserId(), this);
	}
	
	/**
	 * Each call adds a new scroll pane cell to the popup; act() calls it once per completed
	 * response.
	 */
	private void displayList(List<UserAlliance> alliancesList) {
		VerticalContainer allianceListContainer = new VerticalContainer();
		
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceListContainer),
				SettingsPopUp.getScrollBarBody(allianceListContainer));
		ScrollPane scrollPane = new ScrollPane(allianceListContainer, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Horizontal scrolling is disabled and vertical scrolling is allowed, so rows scroll only
		// up and down.
		scrollPane.setScrollingDisabled(true, false);
		
		boolean first = true;
		for (UserAlliance userAlliance : alliancesList) {
			// The first row gets no top padding; every later row gets a negative pad of five so
			// adjacent row backgrounds overlap slightly.
			if (first) {
				allianceListContainer.add(getListRow(userAlliance, this)).top();
				first = false;
				continue;
			}
			allianceListContainer.add(getListRow(userAlliance, this)).top().padTop(UIProperties.MINUS_FIVE.getValue());
		}
		
		// A trailing empty container takes the spare height, so a short list stays pinned to the
		// top instead of being centred.
		allianceListContainer.add(new Container()).expand().top();
		add(scrollPane).expand().fill().top().padTop(UIProperties.TWENTY.getValue()).padBottom(UIProperties.EIGHTEEN.getValue()).
			padRight(UIProperties.TWENTY_TWO.getValue()).padLeft(UIProperties.SIX.getValue());
	}
	
	public void onGameAsyncServerResponse(Object obj) {
		// The response is stored in the static UserAlliance.allianceWrapper first, then checked
		// there; a null or zero-length result shows a "not available" popup and leaves
		// alliancesList unchanged.
		UserAlliance.allianceWrapper = (UserAllianceWrapper) obj;
		if(null == UserAlliance.allianceWrapper || UserAlliance.allianceWrapper.alliancesList.length == 0) {
			GenericCharacterMessagePopup noalliancepopup = new GenericCharacterMessagePopup(
					UiText.ALLIANCE_NOT_AVAILABLE_TITLE.getText(), UiText.ALLIANCE_NOT_AVAILABLE_DESCRIPTION.getText(), 
					WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
			PopupGroup.addPopUp(noalliancepopup);
		} else {
			// Clearing first keeps index i in step with the array, so get(i) returns the alliance
			// just added before its type is derived from its raw type value.
			alliancesList.clear();
			for (int i = 0; i < UserAlliance.allianceWrapper.alliancesList.length; i++) {
				alliancesList.add(UserAlliance.allianceWrapper.alliancesList[i]);
				alliancesList.get(i).setAllianceTypeFromType();
			}
			// The static wrapper is released once its entries are copied, and the list is sorted
			// in the natural order UserAlliance defines.
			UserAlliance.allianceWrapper = null;
			Collections.sort(alliancesList);
		}
		reloadList = true;
	}
	
	public void onGameAsyncRequestFailure() {
		// Setting the flag on failure still lets act() remove the loader before the error popup is
		// shown.
		reloadList = true;
		GenericCharacterMessagePopup noalliancepopup = new GenericCharacterMessagePopup(
				UiText.ALLIANCE_NOT_EXIST_TITLE.getText(), UiText.ALLIANCE_NOT_EXIST_DESCRIPTION.getText(), WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
		PopupGroup.addPopUp(noalliancepopup);		
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
		
	}	
	
	/**
	 * This is static and takes the parent popup so other popups can build the same row; the parent
	 * is handed to the info popup opened on tap.
	 */
	public static Container getListRow(final UserAlliance alliance, final PopUp parentPopUp) {
		// The row's widget id carries the alliance id as a suffix, so an alliance with id 42 gets
		// suffix "42".
		Container rowContainer = new Container(LeaderboardList.getBgAsset(), WidgetId.ALLIANCE_LIST_ROW.setSuffix(""+alliance.getAllianceId()));
		rowContainer.addListener(new BaseClickListener(new IClickListener() {
			
			@Override
			public void unfocus() {
			}
			
			@Override
			public void focus() {
			}
			
			@Override
			public void doubleClick(WidgetId widgetId) {
			}
			
			@Override
			public void click(WidgetId widgetId) {
				// The factory builds the info popup from the argument array, with the parameter
				// types listed in the same order: parent, alliance, widget id and the boolean
				// true.
				AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[] {
					parentPopUp, alliance, WidgetId.ALLIANCE_JOIN_POPUP, true}, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
				PopupGroup.addPopUp(allianceInfoPopup);
				Gdx.input.setOnscreenKeyboardVisible(false);
			}
		}));
		
		// The flag string is parsed as an int to choose the insignia, so a non-numeric flag makes
		// parseInt throw here.
		TextureAssetImage image = (TextureAssetImage) rowContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage
				(Integer.parseInt(alliance.getFlag()))).size(UIProperties.FOURTY_EIGHT.getValue(), UIProperties.FOURTY_EIGHT.getValue()).padLeft(UIProperties.THIRTY.getValue()).getWidget();
		// The insignia is drawn at 70% opacity.
		image.getColor().a = 0.70f;
		
		VerticalContainer allianceNameStatusContainer = new VerticalContainer();
		Label allianceNameLabel = new CustomLabel(alliance.getName(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
		// left-aligned
		allianceNameLabel.setAlignment(8);
		allianceNameStatusContainer.add(allianceNameLabel).expand().fill().padTop(UIProperties.MINUS_TEN.getValue());
		
		Container allianceLeagueStatusContainer = new Container();
		// -1 marks "no league": a null or blank league id keeps it, so no icon is added, while "3"
		// becomes 3 and shows that league's icon.
		int leagueId = -1;
		
		if(alliance.getLeagueId() != null && alliance.getLeagueId().trim().equals("") == false) {
			leagueId = Integer.valueOf(alliance.getLeagueId());
		}
		
		if(leagueId > 0) {
			allianceLeagueStatusContainer.addImage(TournamentPopUp.getLeagueIcon(leagueId)).size(UIProperties.EIGHTY_SIX.getValue(), UIProperties.TWENTY_THREE.getValue())
			.padTop(UIProperties.FOUR.getValue());
		}
		
		// The status defaults to closed and is only switched to open for AllianceType.OPEN, so any
		// other type reads as closed.
		String status = Utility.toUpperCase(UiText.ALLIANCE_STATUS_CLOSE_TEXT.getText());
		if (alliance.getAllianceType() == UserAlliance.AllianceType.OPEN) {
			status = Utility.toUpperCase(UiText.ALLIANCE_STATUS_OPEN_TEXT.getText());
		}
		
		Label allianceStatusLabel = new CustomLabel(UiText.ALLIANCE_STATUS_TEXT.getText() + ": " + status, KiwiGame.getSkin().
			getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
		// Uses the same alignment value as the name label above.
		allianceStatusLabel.setAlignment(8);
		
		// With a league icon above it, the status label gets two pixels of top padding; without
		// one it sits flush.
		if(leagueId > 0) {
			allianceLeagueStatusContainer.add(allianceStatusLabel).expand().fill().padTop(UIProperties.TWO.getValue());
		} else {
			allianceLeagueStatusContainer.add(allianceStatusLabel).expand().fill();
		}
		
		allianceNameStatusContainer.add(allianceLeagueStatusContainer).expand().fill().padTop(UIProperties.MINUS_FOUR.getValue());
		rowContainer.add(allianceNameStatusContainer).padLeft(UIProperties.MINUS_SIXTEEN.getValue());
		
		Container memberCountContainer = new Container();
		memberCountContainer.addImage(AllianceHQMenu.getIconMemberAsset());
		// The member count is shown against a fixed "/20", e.g. 12 members renders as "12/20".
		memberCountContainer.addLabel(alliance.getUserCount() + "/20", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true))
		.padLeft(UIProperties.TWO.getValue());
		rowContainer.add(memberCountContainer).expand().right();
		
		Container medalCountContainer = new Container();
		TextureAssetImage image1 = new TextureAssetImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset().getAsset());
		medalCountContainer.addImage(image1).size(UIProperties.TWENTY_FOUR.getValue(), UIProperties.THIRTY_ONE.getValue()).
			expand().right().padTop(UIProperties.FOUR.getValue());
		
		int medalValue = alliance.getMedalCount();
		// The default-locale NumberFormat adds grouping separators, so 12345 medals shows as
		// "12,345" in an English locale.
		Label medalCountLabel = new CustomLabel(NumberFormat.getInstance().format(medalValue), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24, true));
		medalCountLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalCountContainer.add(medalCountLabel);
		rowContainer.add(medalCountContainer).width(UIProperties.TWO_HUNDRED_FIFTY.getValue()).right().padRight(UIProperties.FOURTY.getValue());
		
		return rowContainer;
	}

	/**
	 * The field is always emptied; a blank or whitespace-only keyword then does nothing more,
	 * while any other keyword deactivates this popup and opens the search results for it.
	 */
	private void performSearch() {
		Gdx.input.setOnscreenKeyboardVisible(false);
		String keyword = searchTextField.getText();
		searchTextField.setText("");
		if(keyword.trim().equals("") == false) {
			deactivate();
			PopupGroup.addPopUp(new AllianceSearchResultPopUp(keyword));
		}
	}

	@Override
	public void keyTyped(TextField textField, char key) {
		// Only a newline or carriage return starts a search; other keys just edit the field.
		if(key == '\n' || key == '\r') {
			performSearch();
		}
	}
	
	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
			case ALLIANCE_CREATE_BUTTON:
				// The minimum-level popup is shown only when the HQ exists and is below the
				// required level; with no HQ recorded, the create popup opens directly.
				if(User.allianceHQ != null && User.allianceHQ.getLevel() < AssetHelper.getMinHQLevelToCreateAlliance()) {
					PopupGroup.addPopUp(new GenericCharacterMessagePopup(
							UiText.ALLIANCE_UPGRADE.getText(), UiText.ALLIANCE_UPGRADE_TEXT.getText(), WidgetId.ALLIANCE_HQ_MIN_LEVEL_TO_CREATE_ALLIANCE_BUTTON));
				} else {
					deactivate();
					AllianceCreatePopUp allianceCreatePopUp = IntlObjGeneratorFactory.getIntlPopupObj(AllianceCreatePopUp.class, null);
					PopupGroup.addPopUp(allianceCreatePopUp);
				}
				Gdx.input.setOnscreenKeyboardVisible(false);
				break;
				
			case ALLIANCE_SEARCH_BUTTON:
				performSearch();
				break;
				
			case CLOSE_BUTTON:
				Gdx.input.setOnscreenKeyboardVisible(false);
				// Closing the popup also clears the static map of fetched alliance details.
				UserAlliance.allianceDetailsExistMap.clear();
				deactivate();
				break;
				
			case ALLIANCE_REQUEST_STATUS_BUTTON:
				// This popup is deactivated before the request-status popup is pushed, so only the
				// new popup stays active.
				deactivate();
				AllianceRequestPopup allianceRequestPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceRequestPopup.class, 
						new Object[]{ WidgetId.ALLIANCE_STATUS_POPUP }, WidgetId.class);
				PopupGroup.addPopUp(allianceRequestPopup);
				Gdx.input.setOnscreenKeyboardVisible(false);
				break;
		}
	}
}
