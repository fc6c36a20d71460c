/*
 * Shows the alliance war world map: markers for past winners and the current war, a small
 * top-three score box beside the active war's marker, and a bottom bar whose text and battle
 * button follow the current map's war status. The constructor first clears per-war state once the
 * stored next-war start time has passed, then builds the title bar, the map and the bottom row, in
 * that order. Leaderboard data comes from ServerApi with this popup as the async notifier. The
 * callbacks only set flags, which act() reads on the next frame to show an error popup or redraw
 * the map. act() also rebuilds the bottom-row text about every 60 seconds, and the battle button
 * runs doNextWarStep, which branches on the same status.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.SpriteAsset;
import com.draviria.acore.assets.SpriteAssetType;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.alliance.AllianceProject;
import com.draviria.animaltown.alliance.AllianceWar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.Project;
import com.draviria.animaltown.db.UserAllianceWrapper;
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
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

/**
 * 
 * This is main AllianceWar UI for users to interact
 * 
 */


public class GlobalConflictPopUp extends PopUp implements IClickListener, GameAsyncTaskNotifier {
	
	/**
	 * Side of the marker on which showActiveWarSmallMenu places the score box; RIGHT is the
	 * default and LEFT is used only when the box would run past the map's right edge.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 0;
	/**
	 * mapGroup has the same size as mapContainer and holds markers at absolute map coordinates;
	 * reDrawMap clears and refills it.
	 */
	public Container mapContainer = null;
	public Group mapGroup = null;
	/**
	 * Score box built by showActiveWarSmallMenu; it is null while no active war menu is shown, and
	 * updateLeaderBoardSmallMenu fills it only when it is non-null.
	 */
	private VerticalContainer activesmallMenuContainer = null;
	/**
	 * Created once, the first time reDrawMap sees an active map, and reused across later redraws.
	 */
	private CurrentWarLeaderBoardPopUp activePopup = null;
	public AllianceWarMap activeAllianceWarMap = null;
	/**
	 * True while a leaderboard request is in flight; both async callbacks clear it, and
	 * refreshLeaderBoardData sends nothing while it is set.
	 */
	private boolean leaderDataRefetchActive = false;
	/**
	 * Static, so the ten-minute throttle carries over when the popup is closed and opened again.
	 */
	private static long refreshDataTimeStamp = 0; // server time of the last successful leaderboard fetch, see Utility.getCurrentEpochTimeOnServer()
	/**
	 * 600 seconds, compared against the difference of two server epoch times in
	 * refreshLeaderBoardData.
	 */
	private static final long TEN_MINUTES = 10 * 60;
	private Container bottomRow = null;
	private Container activeAllianceWarMarkContainer;
	/**
	 * Cells are kept so later resetBottomRow calls can relabel and recolor the buttons without
	 * rebuilding the row; allianceProjectButton stays null when no fortification project is
	 * configured.
	 */
	private Cell<CustomDisablingTextButton> allianceProjectButton;
	private Cell<CustomDisablingTextButton> declareWarButton;
	/**
	 * A field initializer, so it is evaluated once per popup, before the constructor body runs,
	 * and never refreshed afterwards.
	 */
	private boolean isLiveWar = (AllianceWarMap.getCurrentMap() == null) ? false : AllianceWarMap.getCurrentMap().isLiveWar();
	private CustomLabel warTimeLabel;
	private String battleStatusButtonTxt;
	private String statusDescription;
	/**
	 * Set by the async callbacks and read and cleared in act(), so the popup and redraw work runs
	 * in the frame update rather than inside the callback.
	 */
	boolean responseError = false;
	boolean responseFetched = false;
	/**
	 * Seconds accumulated from act() deltas; the bottom row is refreshed and the count restarts
	 * once it passes 60.
	 */
	private float secondElapsed = 0;
	private TextureAssetImage loadingImageCustom = null;
	/**
	 * Time accumulator driving blinkWarLabel; the label hides once it passes BLINK_AFTER_TIME.
	 */
	private float blinker = 0;
	private int BLINK_AFTER_TIME = 5;
	/**
	 * Last status seen by resetBottomRow; it starts as null, so the first call always records a
	 * status.
	 */
	private AllianceWarMap.WarMapStatus previousState = null;
	private GenericCharacterMessagePopup messagepopup;
	private boolean isProjectReset=false;
	private AllianceFortificationProjectPopup allianceFortificationProjectPopup = null;
	/**
	 * Set only in resetBottomRow's MATCHMAKING path for a declared alliance, and consumed (set
	 * back to false) as soon as the fortify button has been enabled.
	 */
	private boolean isFortificationProjectShow =false;
	
	private static UiAsset getTopBarBgAsset() {
		return UiAsset.get("ui/alliancewars/top_base.png", 0, 0, 800, 66, false);
	}

	private static UiAsset getBottomBarBgAsset() {
		return UiAsset.get("ui/alliancewars/bottom_base.png", 0, 0, 800, 76, false);
	}
	
	public static UiAsset getTinyMenuAsset() {
		return UiAsset.get("ui/alliancewars/rank_overlay.png", 0, 0, 123, 135, false);
	}
	public static UiAsset getBlueBgText() {
		return UiAsset.get("ui/alliancewars/bluebg_text.png", 0, 0, 123, 135, false);
	}

	public static UiAsset getMarkerAsset() {
		return UiAsset.get("ui/alliancewars/icon_alliance_white.png", 0, 0, 22, 22, false);
	}

	private UiAsset getMapContainerBg() {
		return UiAsset.get("ui/alliancewars/map.png", 0, 10, 800, 360, false);
	}

	private UiAsset getPointerAsset() {
		return UiAsset.get("ui/alliancewars/arrow.png", 0, 0, 28, 39, false);
	}
	
	public GlobalConflictPopUp() {
		super(Shop.getBgAsset(), WidgetId.GLOBAL_CONFLICT_MAP);
		activeAllianceWarMap = AllianceWarMap.getCurrentMap();
		
		//If finished,	need to reset the ff
		String nextWarStartTimeForShield = User.getServerPreference(User.UserPreferenceName.AW_NEXT_WAR_START_TIME,"-1");
		// "-1" means no start time is stored; resetBottomRow stores one, as a string, once a
		// declared alliance reaches MATCHMAKING.
		if(!nextWarStartTimeForShield.equals("-1")){
			long timeRemaining = Long.parseLong(nextWarStartTimeForShield);
			long currentTime = Utility.getCurrentEpochTimeOnServer();
			// Once server time reaches the stored start, the alliance's fortification progress,
			// the stored time and the declared flag are all cleared, so the next war starts from a
			// clean state.
			if (currentTime >= timeRemaining ) { // removing ff to start with 
				resetUserAllianceFortificationRewards();
				User.setServerPreference(User.UserPreferenceName.AW_NEXT_WAR_START_TIME, -1);
				User.getUserAlliance().setDeclaredWar(0);
			}
		}
		
		String titletext = UiText.GLOBAL_CONFLICT.getText();
		if(activeAllianceWarMap!=null){
			titletext += UiText.FIGHT_FOR_WAR.getTextWithPlaceholders(activeAllianceWarMap.name).toUpperCase();
		}
		
		// Called before intitalize(), so the title row is added to the popup above the map and the
		// bottom row.
		initTitleAndCloseButton(titletext, titleLabelStyle,this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H,UIProperties.EIGHTEEN.getValue(),UIProperties.FIFTEEN.getValue(),UIProperties.TWELVE.getValue());
		mapContainer = new Container(getMapContainerBg());
		// Routes widget clicks from this popup, including the markers, to click(WidgetId).
		setListener(this);
		intitalize();
	}

	/**
	 * Re-reads the current map, draws the map first and then the bottom row; resetBottomRow
	 * expects titleLabel and mapGroup to exist already.
	 */
	public void intitalize() {
		add(mapContainer);
		mapGroup = new Group();
		mapGroup.setHeight(mapContainer.getHeight());
		mapGroup.setWidth(mapContainer.getWidth());
		mapContainer.add(mapGroup);
		activeAllianceWarMap = AllianceWarMap.getCurrentMap();
		reDrawMap();
		resetBottomRow();
	}
	
	private void reDrawMap(){
		// Marker and score-box references are dropped because every marker is recreated below; the
		// active one is recorded again by addMarker.
		mapGroup.clear();
		activeAllianceWarMarkContainer = null;
		activesmallMenuContainer = null;
		// Winner logs are not loaded yet, so a (throttled) fetch is started; past-winner markers
		// appear on a later redraw, once act() sees responseFetched.
		if(User.allianceWarWinnerLogs==null)
			refreshLeaderBoardData(false);
		else
			addMarkerForPastWinners();
		
		if (activeAllianceWarMap != null) {
			// A finished war already has a marker from the winner logs, so only an unfinished one
			// gets its own marker here.
			if (!AllianceWar.AllianceWarLog.isPastWar(activeAllianceWarMap)) {
				addMarker(activeAllianceWarMap, null);
			}
			if (activeAllianceWarMap.isActive()) {
				// The marker passed here is the one recorded by addMarker whenever a map id
				// matches the active map, whether it came from the winner-log loop or from the
				// call above.
				showActiveWarSmallMenu(activeAllianceWarMarkContainer);
				if (activePopup == null) {
					activePopup = new CurrentWarLeaderBoardPopUp(this);
				}
			}
			// Cached enemy data is discarded for any status other than WAR.
			if(activeAllianceWarMap.getCurrentWarStatus() != AllianceWarMap.WarMapStatus.WAR) 
				AllianceWarMenuPopUp.resetEnemyData();
		}
	}
	
	/**
	 * Builds the title bar with the close button; titleTopPadding and
	 * closeButtonTopPadding are not used.
	 */
	@Override
	protected Cell<Container> initTitleAndCloseButton(String labelText, Label.LabelStyle style, IClickListener closeListener, UiAsset closeButton, UiAsset closeButton_h,float titleTopPadding,float closeButtonTopPadding,float closeButtonRightPadding) {
		setRequiredAsset(closeButton.getAsset());
		final Container titleAndCloseTable = new Container(getTopBarBgAsset());
		titleAndCloseTable.setListener(closeListener);

		titleLabel = new CustomLabel(labelText,KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_24), true);
		titleLabel.setName(POPUP_TITLE);
		// libGDX Align value 2 is top.
		titleLabel.setAlignment(2);
		register(WidgetId.POPUP_TITLE, titleLabel);
		// Left padding equal to the close button's width balances the close button on the right,
		// so the title stays centred in the bar.
		titleAndCloseTable.add(titleLabel).expand().padLeft(closeButton.getWidth()).padTop(UIProperties.TEN.getValue()).top();
		final Cell<Button> closeButtonCell = titleAndCloseTable.addImageButton(closeButton, closeButton_h, WidgetId.CLOSE_BUTTON);
		closeButtonCell.width(closeButton.getWidth()).height(closeButton.getHeight()).right().top().padRight(closeButtonRightPadding);

		// The returned cell spans the popup's full width at the top.
		final Cell<Container> title = add(titleAndCloseTable).expandX().fillX().top();
		return title;
	}
	
	public void addMarkerForPastWinners() {
		
		if(User.allianceWarWinnerLogs != null){
				// One marker per winner log, labelled with the winning alliance's name; addMarker
				// skips any map id that AssetHelper cannot resolve to a map.
				for (AllianceWar.AllianceWarLog log : User.allianceWarWinnerLogs) {
				AllianceWarMap map = AssetHelper.getAllianceWarMap(log.getAllianceWarMapId());
				addMarker(map, log.getUserAlliance()); 
			}
		}
	}
	
	/**
	 * Draws one marker with a name label above it, and for the active map a countdown label below
	 * it, then colors all of them by war status.
	 */
	public void addMarker(AllianceWarMap allianceWar, UserAlliance alliance) {
		
		if (allianceWar != null) {
			String name = allianceWar.name;
			
			if (alliance != null) {
				name = alliance.getName();
			}
			
			AllianceWarMap.WarMapStatus currentWarStatus = allianceWar.getCurrentWarStatus();
			String timeRemainingLabel = null;

			Container allianceWarMarkContainer = new Container(getMarkerAsset(), WidgetId.GLOBAL_CONFLICT_MARKER);
			
			// Only the active map gets a countdown (its end date minus server time), and only its
			// marker is remembered for the score box.
			if (activeAllianceWarMap != null && allianceWar.id.equals(activeAllianceWarMap.id)) {
				timeRemainingLabel = Utility.getTimerString(allianceWar.endDate - Utility.getCurrentEpochTimeOnServer(), true, 2);
				activeAllianceWarMarkContainer = allianceWarMarkContainer;
			}

			allianceWarMarkContainer.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
			// Map coordinates are multiplied by the UIProperties.ONE scale factor.
			int x = (int) (allianceWar.xCoordinate * UIProperties.ONE.getValue());
			int y = (int) (allianceWar.yCoordinate * UIProperties.ONE.getValue());
			Label textLabel = new CustomLabel(name, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
			textLabel.setWidth(UIProperties.SEVENTY_FIVE.getValue());
			textLabel.setWrap(true);
			textLabel.setAlignment(1);
			// dim.x - width / 2 will ensure text is center align to green dot
			// reference point
			textLabel.setX(x - textLabel.getWidth() / 2 + allianceWarMarkContainer.getWidth() / 2);

			// The label sits above the marker with a gap of a quarter of its preferred height.
			textLabel.setY(y + allianceWarMarkContainer.getHeight() + textLabel.getPrefHeight() / 4);

			Label lowerTextLabel = null;
			if (timeRemainingLabel != null) {
				lowerTextLabel = new CustomLabel(timeRemainingLabel, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14));
				lowerTextLabel.setX(x - lowerTextLabel.getWidth() / 2 + allianceWarMarkContainer.getWidth() / 2);
				// The countdown sits directly below the marker, its top touching the marker's
				// bottom edge.
				lowerTextLabel.setY(y - lowerTextLabel.getHeight());

				mapGroup.addActor(lowerTextLabel);
			}

			allianceWarMarkContainer.setX(x);
			allianceWarMarkContainer.setY(y);

			// The marker is added after its labels, so it is drawn on top of them.
			mapGroup.addActor(textLabel);
			mapGroup.addActor(allianceWarMarkContainer);

			// The red set before the switch is overridden per status; only markers for
			// DECLARATION, WAR, MATCHMAKING and REWARD get a click listener, which sends
			// GLOBAL_CONFLICT_MARKER to click().
			switch (currentWarStatus) {
				case DECLARATION:
				case WAR:
				case MATCHMAKING:
				case REWARD:
					allianceWarMarkContainer.setColor(Color.GREEN);
					textLabel.setColor(Color.GREEN);
					if (lowerTextLabel != null) {
						lowerTextLabel.setColor(Color.GREEN);
					}
					allianceWarMarkContainer.addListener(getListener());
					break;
				case EXPIRED:
					allianceWarMarkContainer.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
					textLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
					if (lowerTextLabel != null) {
						lowerTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
					}
					break;
				case UPCOMING:
					allianceWarMarkContainer.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
					textLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
					if (lowerTextLabel != null) {
						lowerTextLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.GOLDYELLOW));
					}
					break;
	
				default:
					break;
			}
		}
	}
	
	
	/**
	 * Picks the status text and battle-button label from the active map's status (EXPIRED when
	 * there is no map), builds the bottom row on the first call only, and then updates its
	 * widgets. Some status branches also write preferences and reset alliance state, so every
	 * call, including the 60-second refresh from act(), can repeat those writes.
	 */
	private void resetBottomRow() {
		statusDescription = "The  will start in ";
		battleStatusButtonTxt = "Battle Now";
		
		boolean hasDeclaredWar = User.getUserAlliance().hasDeclaredWar();
		
		AllianceWarMap.WarMapStatus activeAllianceWarMapStatus;
		if (activeAllianceWarMap != null){
			activeAllianceWarMapStatus = activeAllianceWarMap.getCurrentWarStatus();
		}
		else{
			activeAllianceWarMapStatus = AllianceWarMap.WarMapStatus.EXPIRED;
		}
		
		String timerString = Utility.getTimerString(activeAllianceWarMapStatus.getRemainingTime(), true, 2);
		// An empty timer string is replaced by a fixed phrase so the description never shows a
		// blank time.
		if (timerString.equals("")){
			timerString = "less than a min";
		}
		
		if (previousState != activeAllianceWarMapStatus) {
			// The default branch below replaces the title with the plain text, so the map name is
			// put back once the status moves away from EXPIRED.
			if (previousState == AllianceWarMap.WarMapStatus.EXPIRED) {
				String titletext = UiText.GLOBAL_CONFLICT.getText(); 
				if(activeAllianceWarMap != null){
					titletext+=UiText.FIGHT_FOR_WAR.getTextWithPlaceholders(activeAllianceWarMap.name).toUpperCase();
				}
				titleLabel.setText(titletext);
			}
			previousState = activeAllianceWarMapStatus;
		}

		switch (activeAllianceWarMapStatus) {
						
			case DECLARATION:
				statusDescription = UiText.ALLINCE_BATTLE_BEGINS_IN.getTextWithPlaceholders(timerString);
				battleStatusButtonTxt = UiText.DECALRE_WAR.getText();
				// An alliance that has already declared falls through into MATCHMAKING, so it gets
				// the preparation label and an enabled fortify button while declarations are still
				// open.
				if(!hasDeclaredWar){
					break;
				}
				
			case MATCHMAKING:
				
				statusDescription =  UiText.ALLINCE_BATTLE_BEGINS_IN.getTextWithPlaceholders(timerString);
				battleStatusButtonTxt = UiText.PREPARE_FOR_BATTLE.getText();
				if(isLiveWar){
				     battleStatusButtonTxt = UiText.WAIT_FOR_BATTLE.getText();
				}
				if(!hasDeclaredWar)
					break;
				isFortificationProjectShow = true;
				// The start time is stored only once; the constructor later compares it with
				// server time to clear per-war state.
				if(User.getServerPreference(User.UserPreferenceName.AW_NEXT_WAR_START_TIME,-1) == -1 ){ // store the next war start time only if it isn't stored yet
					User.setServerPreference(User.UserPreferenceName.AW_NEXT_WAR_START_TIME, ""+activeAllianceWarMap.getNextWarStartTime());
				}
				break;
			case UPCOMING:
				// UPCOMING formats the negated remaining time and does not use timerString, so the
				// "less than a min" fallback does not apply here.
				statusDescription = "Conflict starting in " + Utility.getTimerString(-activeAllianceWarMapStatus.getRemainingTime(), true, 2);
				battleStatusButtonTxt = UiText.PREPARE_FOR_BATTLE.getText();
				break;
			case WAR:
				statusDescription = UiText.ALLINCE_BATTLE_ENDS_IN.getTextWithPlaceholders(timerString);
				battleStatusButtonTxt = UiText.BATTLE_NOW.getText();
				isFortificationProjectShow = false;
				if (allianceFortificationProjectPopup != null) 
					allianceFortificationProjectPopup.stash();
				break;
			// Each refresh during REWARD clears the enemy data, the stored start time, the
			// fortification progress and the declared flag again.
			case REWARD:
				statusDescription = UiText.ALLINCE_BATTLE_NEW_IN.getTextWithPlaceholders(timerString);
				isFortificationProjectShow = false;
				battleStatusButtonTxt = UiText.SEE_RESULTS.getText();
				AllianceWarMenuPopUp.resetEnemyData();
				User.setServerPreference(User.UserPreferenceName.AW_NEXT_WAR_START_TIME,-1);
				resetUserAllianceFortificationRewards();
				User.getUserAlliance().setDeclaredWar(0);
				break;
				
			// Reached for EXPIRED, which is also the status used when no map exists; the map is
			// redrawn and the title loses the map name.
			default: 
				reDrawMap();
				isFortificationProjectShow = false;
				titleLabel.setText(UiText.GLOBAL_CONFLICT.getText());
				
				statusDescription =  "No Active War";
				battleStatusButtonTxt = "No Active War";
			break;
		}
		// Built only on the first call; later calls change only texts, colors and touchability.
		if (bottomRow == null) {
			bottomRow = new Container(getBottomBarBgAsset());
			bottomRow.align(8);
			bottomRow.setListener(this);
			String fortificationProjectString = GameParameter.GameParam.CURRENT_FORTIFICATION_PROJECT.getValue();
			// The fortify button is added only when the current fortification project parameter is
			// non-blank; the rules button then gets a fixed width of 100 to make room for it.
			if(fortificationProjectString != null && !fortificationProjectString.trim().equals("")){ 
				bottomRow.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_WAR_RULES,UiText.RULES.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED.getValue()).left().padLeft(UIProperties.TEN.getValue()).height(UIProperties.FOURTY.getValue());
				allianceProjectButton = bottomRow.addTextButton(UiAsset.BUTTON_RED_SMALL,WidgetId.FORTIFICATION_ALLIANCE_PROJECTS, UiText.FORTIFY.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED.getValue()).height(UIProperties.FOURTY.getValue()).left().padRight(UIProperties.FIVE.getValue());
			}
			else {
				bottomRow.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_WAR_RULES,UiText.RULES.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).left().padLeft(UIProperties.TEN.getValue()).height(UIProperties.FOURTY.getValue());
			}
			warTimeLabel = new CustomLabel(statusDescription,skin.get(LabelStyleName.HYBREA_14.getName(), Label.LabelStyle.class), true);
			bottomRow.add(warTimeLabel).width(UIProperties.TWO_HUNDRED.getValue()).padLeft(UIProperties.ONE_HUNDRED.getValue()).padRight(UIProperties.ONE_HUNDRED.getValue());				
			declareWarButton = bottomRow.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_BATTLE_BUTTON,
					getBattleStatusButtonTxt(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.TWO_HUNDRED.getValue()).right().maxHeight(UIProperties.FOURTY.getValue()).padRight(UIProperties.TEN.getValue());
			add(bottomRow);
		}
		
		 // enable or grey out the fortify button
		if(allianceProjectButton != null){
			if(isFortificationProjectShow){
				allianceProjectButton.getWidget().setColor(Color.WHITE);
				allianceProjectButton.getWidget().setTouchable(Touchable.enabled);
				// Consuming the flag means the button stays enabled only as long as each refresh
				// passes through the declared MATCHMAKING path again.
				isFortificationProjectShow = false;
			}
			else{
				allianceProjectButton.getWidget().setColor(Color.GRAY);
				allianceProjectButton.getWidget().setTouchable(Touchable.disabled);
			}
		}
		warTimeLabel.setText(statusDescription);
		((Label)declareWarButton.getWidget().getLabelCell().getWidget()).setText(getBattleStatusButtonTxt());
		// Same condition that doNextWarStep rejects with a popup: WAR or MATCHMAKING without a
		// declaration.
		if((activeAllianceWarMapStatus == AllianceWarMap.WarMapStatus.WAR || activeAllianceWarMapStatus == AllianceWarMap.WarMapStatus.MATCHMAKING) && !hasDeclaredWar)
			declareWarButton.getWidget().setDisabled(true);
		warTimeLabel.setColor(Color.RED);
		// libGDX Align value 2 keeps the status text at the top of its cell.
		warTimeLabel.setAlignment(2);
	}
	
	/*
	 * reset the alliance's shields and progress on the current fortification project
	 */
	private void resetUserAllianceFortificationRewards() {
		// setFortificationShielfd as -1( indicating that this alliance has not participated in AW)
		Project project = Project.getProject(GameParameter.GameParam.CURRENT_FORTIFICATION_PROJECT.getValue());
		// Only runs when a fortification project is configured and the alliance has progress on
		// it; isProjectReset is set either way.
		if(project!= null && User.getUserAlliance().getAllianceProject(project)!=null){
			User.getUserAlliance().getAllianceProject(project).setFortificationShielfd(-1);
			User.getUserAlliance().getAllianceProject(project).setTotalFortifactionShields(-1);
			User.getUserAlliance().getAllianceProject(project).setUnlockedLevel(0); 
			User.getUserAlliance().getAllianceProject(project).setCurrentQuantity(0);
		}
		isProjectReset=true;
	}
	
	/*
	 * whether the alliance has enough members to declare war
	 */
	protected boolean hasEnoughMembers(){
		
		// Example: with the fallback minimum of 5 passed to getIntValue, four members give false
		// and five give true.
		UserNeighbour[] members = User.getUserAlliance().getAllianceMembers();
		return (members.length >= GameParameter.GameParam.AW_MIN_MEMBERS_TO_DECLARE_WAR
				.getIntValue(5));
	}
	
	/*
	 *  the leader is always authorized; other members only while fewer than
	 *  AW_MIN_CLEARANCE_RANK members have more medals than them
	 */
	protected boolean isUserAuthorized(){
		
		// The leader always passes; other members pass only while fewer than AW_MIN_CLEARANCE_RANK
		// members hold strictly more medals than the user.
		boolean authorized = true;
		
		if (!UserAlliance.isLeader()) {
			
			UserNeighbour[] members = User.getUserAlliance().getAllianceMembers();
			int count = 0;
			for (int i = 0; i < members.length; i++) {
				
				// Strict comparison, so members with the same medal count as the user don't count.
				// Example: minimum 5, user holds 100 medals, members hold 120, 150, 200, 300 and
				// 100: count 4, so the user is authorized.
				if (members[i].getMedal() > User.getResourceCount(DbResource.Resource.MEDAL)) 
					count++;
			}
			
			if (count >= GameParameter.GameParam.AW_MIN_CLEARANCE_RANK.getIntValue(5)) 
				authorized = false;
		}
		return authorized;
	}
	
	/**
	 * Runs the action for the battle button, using the same status rule as resetBottomRow: EXPIRED
	 * when there is no map.
	 */
	public void doNextWarStep() {
		boolean hasDeclaredWar = User.getUserAlliance().hasDeclaredWar();
		AllianceWarMap.WarMapStatus activeAllianceWarMapStatus;
		GenericCharacterMessagePopup notAuthorizedPopup;
		if (activeAllianceWarMap != null)
			activeAllianceWarMapStatus = activeAllianceWarMap.getCurrentWarStatus();
		else
			activeAllianceWarMapStatus = AllianceWarMap.WarMapStatus.EXPIRED;
		
		// Undeclared alliances get an explanation popup during WAR and MATCHMAKING, before any
		// status branch runs.
		if ((activeAllianceWarMapStatus == AllianceWarMap.WarMapStatus.WAR || activeAllianceWarMapStatus == AllianceWarMap.WarMapStatus.MATCHMAKING) && !hasDeclaredWar) {
			
	        notAuthorizedPopup = new GenericCharacterMessagePopup(
	        		UiText.NOT_DECLARED_WAR_TITLE.getText(),
					UiText.NOT_DECLARED_WAR_MESSAGE.getText(),
					WidgetId.ALLIANCE_TRAIN_INFO_BUTTON);
			PopupGroup.addPopUp(notAuthorizedPopup);
			return;
		}
		
		switch (activeAllianceWarMapStatus) {		

			case DECLARATION:
				
				// Checks run in a fixed order (member count, then clearance, then declaring), and
				// each failure shows its own popup and stops.
				if (!hasEnoughMembers()){
										
					notAuthorizedPopup = new GenericCharacterMessagePopup(
							UiText.NOT_ENOUGH_MEMBERS_TO_START_WAR_TITLE.getText(),
							UiText.NOT_ENOUGH_MEMBERS_TO_START_WAR_MESSAGE.getTextWithPlaceholders(""
									+ GameParameter.GameParam.AW_MIN_MEMBERS_TO_DECLARE_WAR
									.getIntValue(5)),
							WidgetId.AW_NOT_ENOUGH_MEMBERS_BUTTON);
					PopupGroup.addPopUp(notAuthorizedPopup);
					return;
				}
				else if (!isUserAuthorized()){
					
					notAuthorizedPopup = new GenericCharacterMessagePopup(
							UiText.HIGH_CLEARANCE_NEEDED_TITLE.getText(),
							UiText.NOT_AUTHORISED_TO_START_WAR_MESSAGE.getTextWithPlaceholders(""
									+ GameParameter.GameParam.AW_MIN_CLEARANCE_RANK
											.getIntValue(5) ),
							WidgetId.AW_HIGH_CLEARANCE_NEEDED_BUTTON);
					PopupGroup.addPopUp(notAuthorizedPopup);
					return;
				}
				else if (!hasDeclaredWar) {
					
					notAuthorizedPopup = new GenericCharacterMessagePopup(
		            		UiText.AW_WAR_DECLARED_TITLE.getText(),
							UiText.AW_WAR_DECLARED_MESSAGE.getText(),
		            		WidgetId.AW_WAR_DECLARED_BUTTON);
		            
					PopupGroup.addPopUp(notAuthorizedPopup);					
					
					// The server is told, the local flag is set and the bottom row is redrawn so
					// the button label changes at once.
					ServerApi.declareWar();
					User.getUserAlliance().setDeclaredWar(1);
					resetBottomRow();
					
					return;
				}

			// An alliance that already declared during DECLARATION falls through to here and gets
			// the same unit-donation or live-war popup as in MATCHMAKING.
			case MATCHMAKING:
				
				if (hasDeclaredWar)	
				{
					if (!isLiveWar)
						PopupGroup.addPopUp(new UnitDonationPopUp());
					else {
						
						GenericCharacterMessagePopup waitForbattlerMsg = new GenericCharacterMessagePopup(
							UiText.TRAIN_UNITS.getText(),
							UiText.START_TRAINING_TROOPS.getText(),
							WidgetId.TRAIN_TROOPS_OK_BUTTON);
						PopupGroup.addPopUp(waitForbattlerMsg);
					}
				}			
				
				break;
				
			case WAR:
				
				if (!hasDeclaredWar) {
					
					notAuthorizedPopup = new GenericCharacterMessagePopup(
							UiText.TRAIN_INFO_TITLE.getText(),
							UiText.TRAIN_INFO_MESSAGE.getText(),
							WidgetId.ALLIANCE_TRAIN_INFO_BUTTON);
					PopupGroup.addPopUp(notAuthorizedPopup);
					return;
				}
				
				PopupGroup.addPopUp(new AllianceWarMenuPopUp(this));
				
				break;
			case UPCOMING:
				if (isLiveWar)
				{
					GenericCharacterMessagePopup waitForbattleMsg = new GenericCharacterMessagePopup(
							UiText.TRAIN_UNITS.getText(),
							UiText.START_TRAINING_TROOPS.getText(),
							WidgetId.TRAIN_TROOPS_OK_BUTTON);
					PopupGroup.addPopUp(waitForbattleMsg);
				}
				else {
					
					// The donation popup here comes from the localisation factory, while the
					// MATCHMAKING branch constructs it directly.
					UnitDonationPopUp allianceDonationPopup = IntlObjGeneratorFactory.getIntlPopupObj(UnitDonationPopUp.class, null);
					
					PopupGroup.addPopUp(allianceDonationPopup);
				}
				break;

			case REWARD:
				
				// Reuses the marker click path: a forced leaderboard fetch, then the leaderboard
				// popup.
				click(WidgetId.GLOBAL_CONFLICT_MARKER);
				
				break;			

			default:
				// EXPIRED, or no map at all: this popup is stashed.
				stash();
			break;
		}

	}
	
	
	/**
	 * Removes the spinner and rebuilds the box with the victory points of up to three leaderboard
	 * entries, padding with "-" rows. Example: one entry gives one score row followed by two "-"
	 * rows.
	 */
	public void updateLeaderBoardSmallMenu() {
		Container menuContainer = activesmallMenuContainer;
		if (menuContainer != null) {
			removeLoadingActor(mapGroup);
			menuContainer.clear();
			int temp = Math.min(3, User.allianceWarLeaderBoardList.size());
			int i;
			for(i =0;i<temp;i++) {
				menuContainer.add(new CustomLabel("" + User.allianceWarLeaderBoardList.get(i).getAllianceWarDetail().getWarVictoryPoints(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14))).padLeft(UIProperties.FOURTY_FIVE.getValue()).padTop(i==0? UIProperties.FIFTEEN.getValue() : UIProperties.EIGHTEEN.getValue());
			}
			for(i =0;i< (3-temp);i++) {
				menuContainer.add(new CustomLabel("-", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14))).padLeft(UIProperties.FOURTY_FIVE.getValue()).padTop(i==0? UIProperties.FIFTEEN.getValue() : UIProperties.EIGHTEEN.getValue());
			}
		}
	}
	
	private void addLoadingActor(Group group) {
		// The spinner is created and added only on the first call. Example: in an 800-wide group
		// with a 40-wide spinner, x = 200 + 10 = 210.
		if(loadingImageCustom == null){
		loadingImageCustom =
				
				new TextureAssetImage( SpriteAsset.getCached( SpriteAssetType.GENERAL_LOADER_SPINNER ) );
				group.addActor(loadingImageCustom);
			    loadingImageCustom.setX(group.getWidth()/4 +  loadingImageCustom.getWidth()/4);
			    loadingImageCustom.setY(group.getHeight()/2 - loadingImageCustom.getHeight()/2);
		}
	}
	
	private void removeLoadingActor(Group group) {
		// Removes the spinner from the group but keeps the field set.
		if(loadingImageCustom != null)
			group.removeActor(loadingImageCustom);
	}
	

	public void updateLeaderBoardBigMenu() {
		// The big leaderboard is refreshed only while its popup is visible.
		if (activePopup != null && activePopup.isVisible()) {
			activePopup.addWarDetails();
		}
	}
	@Override
	public void onGameAsyncServerResponse(Object obj) {
		// Success needs non-null data with a leaderboard list; the timestamp is updated only then,
		// so a failed response doesn't start the ten-minute throttle window.
		UserAllianceWrapper data = (UserAllianceWrapper)obj;
		if(data!=null && data.allianceWarLeaderBoardList != null){
			data.updateAllianceCurrentWarLeaderBoard();
			if (data.allianceWarWinnerLogs != null)
				data.updateAllianceWarWinnerLogs();
			refreshDataTimeStamp = Utility.getCurrentEpochTimeOnServer();
		}
		else {
			responseError = true;
		}
		leaderDataRefetchActive = false;
		responseFetched = true;
	}
	
	public void blinkWarLabel(float delta){
		// blinker grows by delta in each comparison it takes part in. The label is hidden while
		// the count is between BLINK_AFTER_TIME and one unit past it, and the count restarts once
		// it passes that.
		if ( ( blinker += delta )> BLINK_AFTER_TIME && ( blinker += delta )< BLINK_AFTER_TIME + 1 ) { 
			warTimeLabel.setVisible(false);
		}
		else {
			warTimeLabel.setVisible(true);
			if ((blinker+=delta)> BLINK_AFTER_TIME +1)  blinker = 0;
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		blinkWarLabel(delta);
		
		// Roughly once a minute the countdown text is rebuilt and the big popup's progress bar is
		// updated.
		if ((secondElapsed += delta) > 60) {
			resetBottomRow();
			if (activePopup != null) {
				activePopup.updateProgressBar();
			}
			secondElapsed = 0;
		}
		
		// The error popup is shown once, then the flag is cleared.
		if(responseError != false){
			GenericCharacterMessagePopup noleaderpopup = new GenericCharacterMessagePopup(
					UiText.LEADER_NOT_EXIST.getText(),
					UiText.LEADER_NOT_EXIST_MESSAGE.getText(),
					WidgetId.ALLIANCE_NO_LEADER_EXIST_BUTTON);
			PopupGroup.addPopUp(noleaderpopup);
			responseError = false;
		}
		
		// Any finished fetch, whether successful, failed or throttled, leads to one redraw of the
		// map and the big leaderboard.
		if(responseFetched != false){
			reDrawMap();
			updateLeaderBoardBigMenu();
		    responseFetched = false;
		}
		
	}
	
	@Override
	protected void pushRequiredTextureAssets() {
		
	}	
	
	/**
	 * Sends nothing while a request is in flight. Example: last fetch at server time 1000 and now
	 * 1300: 300 < 600, so an unforced call only flags a redraw from cached data. Forced calls from
	 * marker clicks always fetch.
	 */
	private void refreshLeaderBoardData(boolean force) {
		if (!leaderDataRefetchActive) {
			if (!force && (Utility.getCurrentEpochTimeOnServer() - refreshDataTimeStamp) < TEN_MINUTES) {	//if the last fetch was less than 10 minutes ago
				leaderDataRefetchActive = false;
				responseFetched = true;
			}				
			else {				
				// While the request is in flight, the score box is emptied and shows a spinner,
				// and the visible big popup is cleared.
				if (activesmallMenuContainer != null) {
					activesmallMenuContainer.clear();
					addLoadingActor(mapGroup);
				}
				if(activePopup != null && activePopup.isVisible()){
					activePopup.cleanInnerContainers();
				}
				ServerApi.getAllianceCurrentWarLeaderboard(this);	//requests server to get leaderboard
				leaderDataRefetchActive = true;
			}

		}
	}

	/**
	 * Places the score box and an arrow beside the marker, normally to its right. The group moves
	 * to the left side when it would overflow the map's right edge, and it is clamped vertically
	 * inside the map.
	 */
	private void showActiveWarSmallMenu(Container marker) {

		Container arrowPointer = new Container(getPointerAsset());
		VerticalContainer menuContainer = new VerticalContainer(getTinyMenuAsset(), WidgetId.GLOBAL_CONFLICT_TOP_LEADERBOARD);
		menuContainer.addListener(getListener());
		menuContainer.align(2);

		float displayWidth = arrowPointer.getWidth() + menuContainer.getWidth();
		float displayHeight = menuContainer.getHeight();
		float x = marker.getX() + marker.getWidth();
		float y = marker.getY() + marker.getHeight() / 2 - displayHeight / 2;
		
		int side = RIGHT;

		// Example with a 28-wide arrow and a 123-wide box (151 in total): a 22-wide marker at x =
		// 700 on an 800-wide map gives 722 + 151 = 873 > 800, so x = 700 - 151 = 549 and the side
		// becomes LEFT.
		if (marker.getX() + marker.getWidth() + displayWidth > mapGroup.getWidth()) {
			x = marker.getX() - displayWidth;
			side = LEFT;
		}

		if (marker.getY() + marker.getHeight() / 2 + displayHeight / 2 > mapGroup.getHeight()) {
			y = mapGroup.getHeight() - displayHeight;
		}
		if (marker.getY() + marker.getHeight() / 2 - displayHeight / 2 < 0) {
			y = 0;
		}

		// Zero when the box is centred on the marker, and larger when clamping moves it. Example:
		// box height 135, marker at y = 10 with height 22: its centre 21 minus 67.5 is below 0, so
		// y = 0 and arrowPadding = 67.5 + 0 - 21 = 46.5.
		float arrowPadding = displayHeight / 2 + y - (marker.getY() + marker.getHeight() / 2);

		Container details = new Container();
		activesmallMenuContainer = menuContainer;
		if (side == LEFT) {
			details.add(menuContainer);
			Container temp = new Container();
			// Transform is enabled so the 180° rotation takes effect and the arrow, placed after
			// the box, points right toward the marker.
			temp.setTransform(true);
			temp.add(arrowPointer);
			temp.setRotation(180);
			details.add(temp).top().padTop(marker.getHeight() / 2 + arrowPadding).padLeft(arrowPointer.getWidth());
		}
 
		if (side == RIGHT) {
			details.add(arrowPointer).padTop(2*arrowPadding);
			details.add(menuContainer);
		}

		mapGroup.addActor(details);
		details.setX(x);
		details.setY(y);
		// Fills the new box from the leaderboard data already held by User.
		updateLeaderBoardSmallMenu();
	}

	@Override
	public void click(WidgetId widgetId) {
		switch (widgetId) {
			case CLOSE_BUTTON:
				if(activePopup!=null)
					activePopup.deactivate();
				deactivate();
				break;
				
			case ALLIANCE_BATTLE_BUTTON:
				// The big leaderboard is closed before the bottom row is refreshed and the status
				// action runs.
				if(activePopup!=null)
					activePopup.deactivate();
				resetBottomRow(); 
				doNextWarStep();
				break;
				
			case GLOBAL_CONFLICT_MARKER:
			case GLOBAL_CONFLICT_TOP_LEADERBOARD:
				// A forced fetch, so the leaderboard shown is always re-requested, then the shared
				// leaderboard popup is opened.
				refreshLeaderBoardData(true);
				PopupGroup.addPopUp(activePopup);
				break;
			case ALLIANCE_WAR_RULES:
				if(activeAllianceWarMap == null) {
					GenericCharacterMessagePopup notAuthorizedPopup = new GenericCharacterMessagePopup(
							UiText.NO_ACTIVE_CONFLICT_TITLE.getText(),
							UiText.NO_ACTIVE_CONFLICT_TEXT.getText(),
				            WidgetId.AW_NO_CONFLICT_BUTTON);
					PopupGroup.addPopUp(notAuthorizedPopup);
					return;
				}
				activeAllianceWarMap.showRules();
				break;
			case FORTIFICATION_ALLIANCE_PROJECTS:
				if (!User.hasAlliance()) {
					messagepopup = new GenericCharacterMessagePopup(
							UiText.ALLIANCE_REQUIRED_TITLE.getText(),
							UiText.PROJECT_ALLIANCE_REQUIRED_MESSAGE.getText(),
							WidgetId.PROJECT_CANNOT_START_BUTTON);
					PopupGroup.addPopUp(messagepopup);
					break;
				}
				Project fortificationProject = Project.getProject(GameParameter.GameParam.CURRENT_FORTIFICATION_PROJECT.getValue());
				if (fortificationProject != null && fortificationProject.isMultipleProject() && fortificationProject.isFortificationProject()){
					AllianceProject ap = User.getUserAlliance().getAllianceProject(fortificationProject);
					// A shield value of -1 is the marker written by
					// resetUserAllianceFortificationRewards; any other value means the alliance is
					// already taking part, so its existing progress is shown, or a completion
					// message if it has finished.
					if(ap != null && ap.getFortificationShield() != -1) {
						if(User.getUserAlliance().isProjectComplete(fortificationProject))
						{
							messagepopup = new GenericCharacterMessagePopup(
									UiText.PROJECT_ALREADY_COMPLETED_TITLE.getText(),
									UiText.PROJECT_ALREADY_COMPLETED_MESSAGE.getTextWithPlaceholders("<>",fortificationProject.getName()),
									WidgetId.PROJECT_CANNOT_START_BUTTON);
							PopupGroup.addPopUp(messagepopup);
							break;
						}
						allianceFortificationProjectPopup = new AllianceFortificationProjectPopup(fortificationProject);
						PopupGroup.addPopUp(allianceFortificationProjectPopup);
						break;
					}

					// Existing project progress restarts as a fortification project; otherwise a
					// new project is started before the popup opens.
					if(User.getUserAlliance().getAllianceProject(fortificationProject) != null) {
						User.getUserAlliance().startFortificationProject(fortificationProject);
					}
					else {
						User.getUserAlliance().startProject(fortificationProject);
					}
					allianceFortificationProjectPopup = new AllianceFortificationProjectPopup(fortificationProject);
					PopupGroup.addPopUp(allianceFortificationProjectPopup);
				}
				break;
		}
	}

	@Override
	public void onGameAsyncRequestFailure() {
		// Sets both flags so act() shows the error popup and then redraws, and clears the
		// in-flight guard so a later call can retry.
		leaderDataRefetchActive = false;
		responseError = true;
		responseFetched = true;
		
	}


	public String getBattleStatusButtonTxt() {
		// Label chosen by the most recent resetBottomRow call; null before the first call.
		return battleStatusButtonTxt;
	}

	public void updateRemainingTimeInBottomRow() {
		// Runs the whole of resetBottomRow, including the preference and alliance writes in its
		// status branches.
		resetBottomRow();
	}

	private void disableCustomDisableButton(CustomDisablingTextButton button){
		if(button!=null){
			button.setTouchable(Touchable.disabled);
		}
	}
	private void enableCustomDisableButton(CustomDisablingTextButton button){
		if(button!=null){
			// Clears the checked and disabled state and restores touch input.
			button.setChecked(false);
			button.setDisabled(false);
			button.setTouchable(Touchable.enabled);
		}		
	}	
}
