/*
 * Fetches leaderboard data from the server when the popup is built and shows a loading actor until
 * the answer arrives. The async callbacks only store the data and raise dataFetched; act() then
 * removes the loader and builds the layout while holding a lock on User.globalLeaderBoardList. Two
 * tab bodies, one for players and one for alliances, are each built once. flipLeaderboard swaps
 * which one sits in detailContainer. Clicks are routed by WidgetId to tab switching, Google
 * services, closing, alliance detail popups or navigation to another player's base.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomNinePatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.LeaderBoardData;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;

import java.util.ArrayList;

/**
 * Serves as the click listener for every container it creates and as the notifier passed to
 * ServerApi.fetchLeaderBoard, so both UI events and server replies come back through this class.
 */
public class LeaderboardPopup extends PopUp implements IClickListener, GameAsyncTaskNotifier{
      
	/**
	 * Tab bodies for players and alliances; they are created only in initialize() and only when
	 * the global list is non-empty, so they stay null until then.
	 */
	VerticalContainer playerLeaderboard;
	VerticalContainer allianceLeaderboard;
	/**
	 * Reassigned by every initializeLayout call, so after initialize() it refers to the alliance
	 * list, which is built last.
	 */
	private VerticalContainer leaderboardListContainer;

	/**
	 * Handoff flag between the async callbacks that set it and act(), which consumes it on the
	 * render loop.
	 */
	private boolean dataFetched = false;
	
	/**
	 * Holds either the single no-rank label or exactly one tab body; it is cleared before each
	 * rebuild or tab flip so bodies never stack.
	 */
	Container detailContainer = new Container();
	public LeaderboardPopup()
	{
		super(getBgAsset(),WidgetId.LEARDER_BOARD_POPUP);
		// The list is reset before initializeAll starts the fetch, so act() waits for fresh data
		// instead of building from a list left over from an earlier opening.
		User.globalLeaderBoardList = null;
		initializeAll();
	}
	
	private static UiAsset getmenuDividerLine(){
		return UiAsset.get("ui/settings/bgsettingsdivider.png", 0, 0, 580, 3, false);
	}
	
	public static CustomNinePatch getBgAsset(){
		return UiAsset.get("ui/leaderboard/bg/bgleaderboard", 49, 50, 738, 416, 13, 14, false);
		
	}
	
	public static UiAsset getControllerWhiteIcon(){
		return UiAsset.get("ui/googleplayservices/controller_white.png", 0, 0, 40, 29, false);
	}
	
	public static UiAsset getgoogleRedIcon(){
		return UiAsset.get("ui/googleplayservices/g+_red.png", 0, 0, 44, 44, false);
	}
	
	public static UiAsset getgoogleRedIconButton(){
		return UiAsset.get("ui/googleplayservices/btn_g+normal.png", 0, 0, 48, 48, false);
	}

	public static UiAsset getgoogleRedIconButtonPressed(){
		return UiAsset.get("ui/googleplayservices/btn_g+pressed.png", 0, 0, 48, 48, false);
	}
	
	
	
	/**
	 * Adds the loader before starting the request, so act() has an actor to remove once a callback
	 * raises dataFetched.
	 */
	protected void initializeAll(float titlePadding){	
		initTitleAndCloseButton(UiText.LEADER_BOARDS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titlePadding, UIProperties.SIXTEEN.getValue(), UIProperties.TWELVE.getValue());
		setListener(this);
		addLoadingActor();
		ServerApi.fetchLeaderBoard(this);
	}
	
	protected void initializeAll() {
		float title_padding_height = UIProperties.EIGHTEEN.getValue();
		initializeAll(title_padding_height);
	}
	/**
	 * Runs from act() while it holds the lock on the global list. An empty list gives one centred
	 * no-rank message and no tabs. Otherwise it builds the tab buttons and both bodies and shows
	 * the player body first. detailContainer is added to the popup on every call.
	 */
	private void initialize() {
		detailContainer.clear();
		if(User.globalLeaderBoardList.size() == 0){
			detailContainer.addLabel(UiText.LEABDERBOARD_NO_RANK_TEXT.getText() ,KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), LabelStyle.class)).expand().center();
		}else{
			initilizeLeaderboardButtons(this);
			playerLeaderboard = new VerticalContainer();
			allianceLeaderboard = new VerticalContainer();
			initilizeLeaderboardContainer(playerLeaderboard , "Player");
			((TextButton)WidgetId.PLAYER_LEADERBOARD.getActor()).setChecked(true);
			initilizeLeaderboardContainer(allianceLeaderboard , "Alliance");	
			detailContainer.add(playerLeaderboard);
		}
		add(detailContainer).expand().fill();
	}
	
	/**
	 * The listener is set before the layout is built, so rows added later are wired to this popup.
	 */
	private void initilizeLeaderboardContainer(VerticalContainer leaderboardContainer,String leaderBoardtype) {
	
		leaderboardContainer.setListener(this);
		initializeLayout(leaderboardContainer , leaderBoardtype);
	}

	/**
	 * Builds the top button row: left and right blue tabs that draw a checked image. When the
	 * Google Play Services parameter reads exactly 1 and the build is not Amazon, a sign-in icon
	 * button and an Achievements button are added as well.
	 */
	protected void initilizeLeaderboardButtons(Container leaderboardContainer, TextButtonStyle windowButtonStyle){
		Container btnContainer=new Container();
		btnContainer.setListener(this);
		// The negative left pad pulls each cell one unit over its neighbour.
		btnContainer.defaults().padLeft(-UIProperties.ONE.getValue());
		btnContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, WidgetId.PLAYER_LEADERBOARD, UiText.LEADER_TOP_PLAYERS.getText(), windowButtonStyle).getWidget().setAddCheckedImage(true);
		btnContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.ALLIANCE_LEADERBOARD, UiText.LEADER_TOP_ALLIANCES.getText(), windowButtonStyle).getWidget().setAddCheckedImage(true);
		if(GameParameter.GameParam.ENABLE_GOOGLE_PLAY_SERVICES.getIntValue(0) == 1 && !Config.isAmazon()){
			btnContainer.addTextButton(getgoogleRedIconButton(), getgoogleRedIconButtonPressed(), WidgetId.GOOGLE_SIGN_ICON, "", KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).size(UIProperties.FIFTY_FOUR.getValue(), UIProperties.FIFTY_FOUR.getValue()).getWidget();	
			CustomDisablingTextButton gpsButton = ((CustomDisablingTextButton)btnContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.GOOGLE_ACHIEVEMENTS, UiText.ACHIEVEMENTS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padLeft(UIProperties.TEN.getValue()).getWidget());
			// Align.right in libGDX is 16, so the text sits right and the padRight of 20 keeps it
			// off the edge. The controller icon placed at x 20, y 10 fills the left side.
			gpsButton.getLabel().setAlignment(16);
			gpsButton.getLabelCell().padRight(UIProperties.TWENTY.getValue());
			TextureAssetImage controlImg = new TextureAssetImage(getControllerWhiteIcon());
			controlImg.setX(UIProperties.TWENTY.getValue());
			controlImg.setY(UIProperties.TEN.getValue());
			gpsButton.addActor(controlImg);
			btnContainer.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.GOOGLE_ACHIEVEMENTS, UiText.ACHIEVEMENTS.getText(), windowButtonStyle).padLeft(UIProperties.TWO_HUNDRED_FIFTY.getValue());	

		}
		// Here leaderboardContainer is the popup itself, so the row sits top-left above
		// detailContainer.
		leaderboardContainer.add(btnContainer).top().left().padLeft(UIProperties.THIRTY.getValue()).padTop(UIProperties.SIX.getValue());
	}

    protected void initilizeLeaderboardButtons(Container leaderboardContainer){
    	initilizeLeaderboardButtons(leaderboardContainer,KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
    }
    
	
	/**
	 * Each call makes a fresh list container inside a scroll pane that scrolls only vertically,
	 * keeps its bars visible, and is held to a height of THREE_HUNDRED_TEN.
	 */
	private void initializeLayout(VerticalContainer leaderboard, String leaderBoardtype) {
		leaderboardListContainer = new VerticalContainer();
		// The bar drawables come from SettingsPopUp and are sized against the list container.
		ScrollPane.ScrollPaneStyle myStyle = new ScrollPane.ScrollPaneStyle(null,null,null,SettingsPopUp.getScrollBarBoundary(leaderboardListContainer) ,SettingsPopUp.getScrollBarBody(leaderboardListContainer));
		ScrollPane inventoryItemScrollPane = new ScrollPane(leaderboardListContainer,myStyle);
		inventoryItemScrollPane.setFadeScrollBars(false);
		inventoryItemScrollPane.setScrollingDisabled(true, false);
		
		// Any type other than exactly "Player" gets alliance rows.
		if(leaderBoardtype.equals("Player"))
			initilizePlayerLeaderboard(leaderboardListContainer);
		else
			initilizeAllianceLeaderboard(leaderboardListContainer);
	
			leaderboardListContainer.setListener(this);

		leaderboardListContainer.padRight(UIProperties.FIFTEEN.getValue());
		leaderboard.add(inventoryItemScrollPane).top().height(UIProperties.THREE_HUNDRED_TEN.getValue()).padBottom(UIProperties.SIX.getValue());
	}

		
	/**
	 * Global rows, then a divider, then local rows, all in one scrollable list.
	 */
	private void initilizePlayerLeaderboard(VerticalContainer detailContainer) {
		initilizeGlobalPlayerLeaderboard(detailContainer);
		addDividerLine(detailContainer);
		initilizeLocalPlayerLeaderboard(detailContainer);
	}

	/**
	 * Each global row gets a VISIT button whose id carries the user id as its suffix. The subtitle
	 * is the level text plus the level, with " - " and the alliance name added only when the name
	 * is non-null and not blank. For level 12 in alliance Foxes it becomes LEVEL text + "12 -
	 * Foxes". The last argument marks the current user's own row.
	 */
	private void initilizeGlobalPlayerLeaderboard(VerticalContainer detailContainer){
		LabelStyle lstyle = skin.get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class);
		if(User.globalLeaderBoardList != null){
			for(UserNeighbour user:User.globalLeaderBoardList)
			{
				LeaderboardList indv = new LeaderboardList(WidgetId.VISIT_ENEMY_BUTTON.setSuffix(user.getUserId()),user.getRank(), ""+user.getBaseName(),UiText.LEVEL.getText()+user.getLevel()+((user.getAllianceName()==null || user.getAllianceName().trim().equals(""))?"":(" - "+user.getAllianceName())), user.getMedal(), user.getAllianceFlag(),lstyle,UiText.VISIT.getText(),LeaderboardList.LeaderboardType.USER,this, user.getUserId().equals(User.getUserId()));
				detailContainer.add(indv);
			}
		}
	}
		
		
	/**
	 * Rows default to an Attack button. They switch to Visit when the player belongs to the user's
	 * alliance. This subtitle adds a space after the level text, unlike the global rows.
	 */
	protected void initilizeLocalPlayerLeaderboard(VerticalContainer detailContainer){
			LabelStyle lstyle = skin.get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class);
			for(UserNeighbour user:User.localLeaderBoardList)
			{
				WidgetId widgedtid = WidgetId.ATTACK_ENEMY_BUTTON;
				String attackVisitWord = UiText.ATTACK.getText();
				UserAlliance userAlliance = User.getUserAlliance();
				// members of the user's own alliance can only be visited, not attacked
				if(userAlliance != null && userAlliance.findMember(user.getUserId()) != null){
					widgedtid = WidgetId.VISIT_ENEMY_BUTTON;
					attackVisitWord = UiText.VISIT.getText();
				}
				LeaderboardList indv = new LeaderboardList(widgedtid.setSuffix(user.getUserId()), user.getRank(), "" + user.getBaseName(), UiText.LEVEL.getText() + " " + user.getLevel()+((user.getAllianceName()==null || user.getAllianceName().trim().equals(""))?"":(" - "+user.getAllianceName())), user.getMedal(), user.getAllianceFlag(), lstyle, attackVisitWord, LeaderboardList.LeaderboardType.USER, this, user.getUserId().equals(User.getUserId()));
				detailContainer.add(indv);
			}
	}
	
		private void initilizeAllianceLeaderboard(VerticalContainer detailContainer) {
			
			initilizeGlobalAllianceLeaderboard(detailContainer);
			addDividerLine(detailContainer);
			initilizeLocalAllianceLeaderboard(detailContainer);
		}
			
		/**
		 * Alliance rows take the alliance id as their button suffix, show medal count instead of a
		 * subtitle, and use a View label. The own-alliance highlight applies only when the user
		 * has an alliance.
		 */
		private void initilizeGlobalAllianceLeaderboard(VerticalContainer detailContainer){
	
			LabelStyle lstyle = skin.getStyle(LabelStyleName.HYBREA_18, true);

			for(int i=0; i<User.allianceGlobalLeaderBoardList.size(); i++)
			{
			LeaderboardList indv = new LeaderboardList(WidgetId.ALLIANCE_GLOBAL_DETAILS_BUTTON.setSuffix(""+User.allianceGlobalLeaderBoardList.get(i).getAllianceId()),User.allianceGlobalLeaderBoardList.get(i).getRank(),""+User.allianceGlobalLeaderBoardList.get(i).getName(), "", User.allianceGlobalLeaderBoardList.get(i).getMedalCount(),User.allianceGlobalLeaderBoardList.get(i).getFlag(),lstyle,UiText.VIEW.getText(),LeaderboardList.LeaderboardType.ALLIANCE,this,User.hasAlliance() ? User.getUserAlliance().getAllianceId().equals(User.allianceGlobalLeaderBoardList.get(i).getAllianceId()) : false);
			detailContainer.add(indv);
			}
		}
		
		/**
		 * Same row shape as the global alliance list, but with the local details widget id, so
		 * clicks look the alliance up in the local list.
		 */
		private void initilizeLocalAllianceLeaderboard(VerticalContainer detailContainer){
	
			LabelStyle lstyle = skin.get(LabelStyleName.HYBREA_18.getName(), LabelStyle.class);
			for(int i=0; i<User.allianceLocalLeaderBoardList.size(); i++)
			{
			LeaderboardList indv = new LeaderboardList(WidgetId.ALLIANCE_LOCAL_DETAILS_BUTTON.setSuffix(""+User.allianceLocalLeaderBoardList.get(i).getAllianceId()),User.allianceLocalLeaderBoardList.get(i).getRank(),""+User.allianceLocalLeaderBoardList.get(i).getName(), "", User.allianceLocalLeaderBoardList.get(i).getMedalCount(),User.allianceLocalLeaderBoardList.get(i).getFlag(),lstyle,UiText.VIEW.getText(),LeaderboardList.LeaderboardType.ALLIANCE,this,User.hasAlliance() ? User.getUserAlliance().getAllianceId().equals(User.allianceLocalLeaderBoardList.get(i).getAllianceId()) : false);
			detailContainer.add(indv);
			}
		}
		
		/**
		 * Wraps the 580 by 3 divider image in its own container, padded 13 above and 17 below.
		 */
		private void addDividerLine(VerticalContainer container){
			Container menuDividerScreenContrainer = new Container(getmenuDividerLine());
			container.add(menuDividerScreenContrainer).padTop(UIProperties.THIRTEEN.getValue()).padBottom(UIProperties.SEVENTEEN.getValue()); 
			
		}
	
	/**
	 * No extra textures are queued for this popup.
	 */
	@Override
	protected void pushRequiredTextureAssets() {
		
	}
	
	/**
	 * PLAYER_LEADERBOARD shows the player body and any other id shows the alliance body. The check
	 * states are toggled so that only the shown tab is checked, and each actor is tested for null
	 * before its cast.
	 */
	public void flipLeaderboard(WidgetId widgetId){
		if(widgetId.equals(WidgetId.PLAYER_LEADERBOARD)){
			detailContainer.clear();
			detailContainer.add(playerLeaderboard);
			if(widgetId.getActor() != null)
				((TextButton)widgetId.getActor()).setChecked(true);
			if(WidgetId.ALLIANCE_LEADERBOARD.getActor() != null)
				((TextButton)WidgetId.ALLIANCE_LEADERBOARD.getActor()).setChecked(false);
	 
		}
		else{
			detailContainer.clear();
			detailContainer.add(allianceLeaderboard);
			if(widgetId.getActor() != null)
				((TextButton)widgetId.getActor()).setChecked(true);
			if(WidgetId.PLAYER_LEADERBOARD.getActor() != null)
				((TextButton)WidgetId.PLAYER_LEADERBOARD.getActor()).setChecked(false);
		}

	}
		
	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		switch (widgetId) {
		case PLAYER_LEADERBOARD:{
			flipLeaderboard(widgetId);
			break;
		}
		case ALLIANCE_LEADERBOARD:{
			flipLeaderboard(widgetId);
			break;
		}
		case GOOGLE_ACHIEVEMENTS:{
			KiwiGame.googleServiceListener.onClick(widgetId);
			break;
		}
		case GOOGLE_SIGN_ICON:{
			KiwiGame.googleServiceListener.onClick(widgetId);
			break;
		}
		// Hides the soft keyboard and clears the cached alliance details before stashing the
		// popup.
		case CLOSE_BUTTON: {
			Gdx.input.setOnscreenKeyboardVisible(false);
			UserAlliance.allianceDetailsExistMap.clear();
			stash();			
			break;
		}	
		case ALLIANCE_LOCAL_DETAILS_BUTTON:{
			// The suffix is the alliance id set when the row was built, parsed back to an int;
			// suffix "42" looks up alliance 42 in the local list. The join popup is the default,
			// and the user's own alliance gets the open or closed variant depending on its type.
			UserAlliance userAlliance = UserAlliance.findAlliance(Integer.parseInt(widgetId.getSuffix()),User.allianceLocalLeaderBoardList);
			WidgetId clickedWidget = WidgetId.ALLIANCE_JOIN_POPUP;
			if(User.hasAlliance() && userAlliance.getAllianceId().equals(User.getUserAlliance().getAllianceId())){
				if(userAlliance.getAllianceType().equals(UserAlliance.AllianceType.OPEN)){
					clickedWidget = WidgetId.ALLIANCE_JOIN_OPEN_POPUP;
				}else{
					clickedWidget = WidgetId.ALLIANCE_JOIN_CLOSED_POPUP;
				}
			}
			AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[]{this,userAlliance,clickedWidget,true}, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
			PopupGroup.addPopUp(allianceInfoPopup);
			break;
		}
		case ALLIANCE_GLOBAL_DETAILS_BUTTON:{
			UserAlliance userAlliance = UserAlliance.findAlliance(Integer.parseInt(widgetId.getSuffix()),User.allianceGlobalLeaderBoardList);
			WidgetId clickedWidget1 = WidgetId.ALLIANCE_JOIN_POPUP;
			if(User.hasAlliance() && userAlliance.getAllianceId().equals(User.getUserAlliance().getAllianceId())){
				// With the constant on the left of equals, a null alliance type falls through to
				// the closed variant.
				if(UserAlliance.AllianceType.OPEN.equals(userAlliance.getAllianceType())){
					clickedWidget1 = WidgetId.ALLIANCE_JOIN_OPEN_POPUP;
				}else{
					clickedWidget1 = WidgetId.ALLIANCE_JOIN_CLOSED_POPUP;
				}
			}
			AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[]{this,userAlliance,clickedWidget1,true}, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
			PopupGroup.addPopUp(allianceInfoPopup);
			break;
		}
		// The popup is stashed only when navigation happens. If experience is too low the popup
		// stays open.
		case ATTACK_ENEMY_BUTTON: {
			if(User.isUserExperienceEnough()){
				User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_KNOWN, false);
				stash();
			}		
			break;
		}
		// Visiting has no experience check, so it always navigates and stashes.
		case VISIT_ENEMY_BUTTON: {
			User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_VISIT, false);
			stash();
			break;
		}
			default:
			break;
		}
	}
	@Override
	public void onGameAsyncServerResponse(Object obj) {
		// Non-null data is applied inside a lock on the global list, so act() cannot build from it
		// while updateUserData is writing. On null data a message popup is shown and the list is
		// left as it was.
		LeaderBoardData globalLeaderboardData = (LeaderBoardData)obj;
		if(globalLeaderboardData != null){
			if(User.globalLeaderBoardList == null)
				User.globalLeaderBoardList  = new ArrayList<UserNeighbour>();
			synchronized (User.globalLeaderBoardList){
				globalLeaderboardData.updateUserData();
			}
		}else{
			GenericCharacterMessagePopup noleaderpopup = new GenericCharacterMessagePopup(UiText.LEADER_NOT_EXIST.getText() , UiText.LEADER_NOT_EXIST_MESSAGE.getText(), WidgetId.ALLIANCE_NO_LEADER_EXIST_BUTTON);
			PopupGroup.addPopUp(noleaderpopup);
		}
		// the layout itself is built on the next act() call
		dataFetched = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(dataFetched){
			removeLoadingActor();
			if(User.globalLeaderBoardList!= null){
				synchronized (User.globalLeaderBoardList) {
					initialize();
				}
				dataFetched = false;
			}
		}
	}

	@Override
	public void onGameAsyncRequestFailure() {
		// Shows the same no-leader message as a null response and raises the flag so act() removes
		// the loader.
		GenericCharacterMessagePopup noleaderpopup = new GenericCharacterMessagePopup(UiText.LEADER_NOT_EXIST.getText() , UiText.LEADER_NOT_EXIST_MESSAGE.getText(), WidgetId.ALLIANCE_NO_LEADER_EXIST_BUTTON);
		PopupGroup.addPopUp(noleaderpopup);
		dataFetched = true;
	}	
}
