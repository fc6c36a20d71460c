/*
 * Shows one alliance in a popup: a left panel with league emblem, insignia, progress toward the
 * next league, member and medal counts, description and action buttons, and a right panel with a
 * scrollable member list or, in the leader's views, a pending-request list. The constructor calls
 * initialize(), which either builds both panels from cached or supplied data or shows a loading
 * actor and asks the server for the alliance. The server callbacks only set reloadData or
 * isGameAsyncFailed; act() consumes those flags on a later frame, rebuilding through initialize()
 * or opening an error popup. click() dispatches button ids, and the inner AllianceRequestMenu rows
 * share flippedRequestMenu when they flip between their two faces.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.db.League;
import com.draviria.animaltown.db.UnitRequest;
import com.draviria.animaltown.db.UserAllianceWrapper;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.ProgressBar;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.user.UserNeighbour;
import com.draviria.animaltown.util.GameAsyncTaskNotifier;
import com.draviria.animaltown.util.Utility;

import java.text.NumberFormat;

/**
 * Acts as its own click listener and as the notifier for the async alliance-info request, so both
 * button presses and server replies land in this instance.
 */
public class AllianceInfoPopup extends PopUp implements IClickListener, GameAsyncTaskNotifier {
	/**
	 * Latest confirmation or notice popup opened from here, including by inner rows; it is stashed
	 * on confirm and close so it is not left open after this popup goes away.
	 */
	private GenericCharacterMessagePopup messagepopup;
	/**
	 * Kick confirmation opened by a member row; the row's CLOSE_BUTTON and kick-confirm handlers
	 * stash it.
	 */
	private GenericCharacterMessagePopup allianceKickPopup;
	/**
	 * Set by onGameAsyncServerResponse when member data arrives; act() rebuilds the layout while
	 * it is true and clears it afterwards.
	 */
	private boolean reloadData = false;
	/**
	 * Holds the loading actor while the server request runs. It stays non-null after the first
	 * fetch, so initialize() tests reloadData to decide whether the loader or the real content
	 * goes in.
	 */
	private Container allianceLoadingContainer;

	/**
	 * Set by onGameAsyncRequestFailure; act() turns it into one not-exist popup and resets it.
	 */
	private boolean isGameAsyncFailed = false;
	private boolean isbackButtonNeeded = false;
	/**
	 * When true, the cached alliance entry is ignored, and after a reload act() joins the alliance
	 * if canJoinAlliance() allows.
	 */
	private boolean isJoiningClosedAlliance = false;
	
	/**
	 * May be replaced by the cached entry or by the server reply, so later reads can see a
	 * different object from the one the constructor received.
	 */
	protected UserAlliance alliance;

	
	/**
	 * Popup this one was opened from; it is stashed or deactivated along with this one on join,
	 * leave, visit and close.
	 */
	private PopUp parentPopup;
	/**
	 * Selects the variant to build: the join, joined, manage and request views differ in their
	 * buttons and lists.
	 */
	private WidgetId widget;
	/**
	 * Holds the pending-request count badge stacked on the Requests tab; clicking that tab clears
	 * it.
	 */
	Container requestDetail;

	/**
	 * The one member row currently showing its back face, or null; shared by all rows of this
	 * popup.
	 */
	protected AllianceRequestMenu flippedRequestMenu;
	
	private Container lowerContainer;
	private Container allianceContainer;
	private VerticalContainer allianceListMenuContainer;
	protected VerticalContainer allianceDetailContainer;
	private VerticalContainer allianceMemberDetailContainer;
	private VerticalContainer allianceMemberManageListContainer;
	private VerticalContainer allianceMemberRequestListContainer;
	private VerticalContainer allianceMemberHeadingContainer;

	public static CustomNinePatch getBgAsset() {
		return UiAsset.get("ui/allianceinfo/bg/bgallianceinfo", 49, 50, 738, 416, 13, 14, false);
	}

	public static UiAsset getAllianceMemberAsset() {
		return UiAsset.get("ui/allianceinfo/iconalliancemember.png", 0, 0, 14, 16, false);
	}
	
	/**
	 * The path is formed by appending the given string to the emblem prefix; callers pass the
	 * league id.
	 */
	public static UiAsset getAllianceLeagueAsset(String leagueName) {
		return UiAsset.get("ui/allianceinfo/leagueemblem"+leagueName+".png", 0, 0, 214, 178, false);
	}
	
	public static UiAsset getRequestCountAsset() {
		return UiAsset.get("ui/allianceinfo/bgrequestnumber.png", 0, 0, 27, 27, false);
	}

	public static UiAsset getProgressBarBg() {
		return UiAsset.get("ui/allianceinfo/allianceinfobarbase.png", 0, 0, 159, 25, false);
	}

	public static UiAsset getProgressBarFill() {
		return UiAsset.get("ui/allianceinfo/allianceinfobarfill1.png", 0, 0, 13, 16, false);
	}

	/**
	 * The left cap uses the same image as the fill.
	 */
	public static UiAsset getProgressBarLeft() {
		return UiAsset.get("ui/allianceinfo/allianceinfobarfill1.png", 0, 0, 13, 16, false);
	}

	public static UiAsset getProgressBarRight() {
		return UiAsset.get("ui/allianceinfo/allianceinfobarfill2.png", 0, 0, 9, 16, false);
	}
	
	/**
	 * Same as the five-argument constructor with isJoiningClosedAlliance false.
	 */
	public AllianceInfoPopup(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded) {
		this(parentPopup, alliance, widgit, isBackButtonNeeded, false);
	}
	
	/**
	 * Fields are set before addTitle(), which reads alliance.getName(), and before initialize(),
	 * which reads alliance and widget. The Boolean arguments are unboxed into boolean fields, so a
	 * null argument throws NullPointerException.
	 */
	public AllianceInfoPopup(PopUp parentPopup, UserAlliance alliance, WidgetId widgit, Boolean isBackButtonNeeded, Boolean isJoiningClosedAlliance) {
		super(getBgAsset(), widgit);
		this.alliance = alliance;
		this.parentPopup = parentPopup;
		this.widget = widgit;
		this.isbackButtonNeeded = isBackButtonNeeded;
		this.isJoiningClosedAlliance = isJoiningClosedAlliance;
		setListener(this);
		// These containers are created once and only cleared by initialize(), so a rebuild refills
		// the instances already in the layout.
		lowerContainer = new Container();
		allianceContainer = new Container();
		allianceListMenuContainer = new VerticalContainer();
		allianceDetailContainer = new VerticalContainer();
		allianceMemberDetailContainer = new VerticalContainer();
		allianceMemberManageListContainer = new VerticalContainer();
		allianceMemberHeadingContainer = new VerticalContainer();
		addTitle(isBackButtonNeeded);

		initialize();
		
		// lowerContainer is added to the popup only once; later initialize() calls refill it in
		// place.
		this.add(lowerContainer).expand().fill().top();
	}

	/**
	 * Rebuilds both panels from the current alliance. It runs from the constructor and again from
	 * act() after a server reply; clearing every container first keeps the second pass from adding
	 * duplicate rows.
	 */
	private void initialize() {
		lowerContainer.clear();
		allianceContainer.clear();
		allianceListMenuContainer.clear();
		allianceDetailContainer.clear();
		allianceMemberDetailContainer.clear();
		allianceMemberManageListContainer.clear();
		allianceMemberHeadingContainer.clear();
		
		allianceContainer.add(allianceDetailContainer).expand().fill().width(UIProperties.THREE_HUNDRED_TWENTY.getValue()).height(UIProperties.FOUR_HUNDRED.getValue()).left().padLeft(UIProperties.FOURTEEN.getValue()).padBottom(UIProperties.FIFTEEN.getValue()).top();
		initilizeAllianceHeadingContainer(allianceMemberHeadingContainer, alliance, widget);

		// A cached full copy from an earlier fetch replaces the passed alliance, except when
		// joining a closed alliance, where the passed object is kept.
		if (UserAlliance.allianceDetailsExistMap.get(alliance.getAllianceId()) != null && !this.isJoiningClosedAlliance){
			alliance = UserAlliance.allianceDetailsExistMap.get(alliance.getAllianceId());
		}
		
		// On the first pass with no member array the loader is shown and data is fetched. During
		// the rebuild that follows the reply, reloadData is still true, so this branch is skipped
		// and the panels are filled from the new data.
		if (!reloadData && alliance.getAllianceMembers() == null) {
			allianceLoadingContainer = new Container();
			addLoadingActor(allianceLoadingContainer);
			getAllianceInfoFromServer(alliance.getAllianceId());
		} else {
			initilizeAllianceDetailContainer(allianceDetailContainer, alliance, widget);
			initilizeAllianceMemeberContainer(allianceMemberManageListContainer, alliance, widget);
			allianceMemberDetailContainer.add(allianceMemberManageListContainer).expand().fill();
		}
		// Only the manage and request views get a request list; it is rebuilt on each pass from
		// User.userAllianceRequestLogs and shown later by flipAllianceButtons().
		if (widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widget.equals(WidgetId.ALLIANCE_REQUEST_POPUP)){
			allianceMemberRequestListContainer = new VerticalContainer();
			initilizeAllianceRequestContainer(allianceMemberRequestListContainer, alliance, WidgetId.ALLIANCE_REQUEST_POPUP);
		}
		
		// The right column stacks the heading (title or tabs) above the member/request area.
		allianceListMenuContainer.add(allianceMemberHeadingContainer)
										.expand();
		allianceListMenuContainer.add(allianceMemberDetailContainer)
										.width(UIProperties.FOUR_HUNDRED_FIFTY.getValue())
										.height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue())
										.expand()
										.right()
										.padRight(UIProperties.FIFTEEN.getValue());
		
		allianceContainer.add(allianceListMenuContainer).expand().fill().right();

		// Because allianceLoadingContainer stays set after the first fetch, the reloadData test is
		// what swaps the loader for the real content on the rebuild.
		if (!reloadData && allianceLoadingContainer != null) {
			lowerContainer.add(allianceLoadingContainer).expand().fill().top();
		} else {
			lowerContainer.add(allianceContainer).expand().fill().top();
		}
		
	}
	
	protected void addTitle(boolean isBackButtonNeeded) {
		addTitle(isBackButtonNeeded, UIProperties.EIGHTEEN.getValue());
	}
	
	/**
	 * The back-button variant adds a back control beside close. Appending "" turns a null name
	 * into the text "null" instead of throwing.
	 */
	protected void addTitle(boolean isBackButtonNeeded, float titlePaddding) {
		if(isBackButtonNeeded){
			initTitleBackAndCloseButton(alliance.getName()+"", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE, UiAsset.BACK_BUTTON_BLUE, titlePaddding, UIProperties.EIGHT.getValue() , UIProperties.EIGHTEEN.getValue(), UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue()).padBottom(-UIProperties.FIVE.getValue());
		}else {
			initTitleAndCloseButton(alliance.getName()+"", titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, titlePaddding, UIProperties.FOURTEEN.getValue(), UIProperties.TWELVE.getValue());
		}
	}

	/**
	 * Fills the left panel top to bottom: emblem with insignia, next-league progress, member and
	 * medal counts, description, the open-join requirement and the buttons for the current view.
	 */
	private void initilizeAllianceDetailContainer(VerticalContainer allianceDetailContainer, UserAlliance alliance, WidgetId widgit) {
		String leagueId = alliance.getLeagueId();
		Container allianceLogo = new Container();
		TextureAssetImage leagueEmblemBg = null;
		
		// A null or empty league id means no emblem; the insignia is then shown on its own.
		if (leagueId != null && !leagueId.equals("")){
			leagueEmblemBg = new TextureAssetImage(getAllianceLeagueAsset(leagueId));
		}
		
		VerticalContainer leagueDetail = new VerticalContainer();
		VerticalContainer insigniaImageContainer = new VerticalContainer();
		// getFlag() must hold decimal digits; Integer.parseInt throws NumberFormatException
		// otherwise.
		insigniaImageContainer.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(alliance.getFlag())));
		
		Container detailContainer;
		
		detailContainer = new Container();
		
		// The league name is added under the insignia inside the same column, so it sits over the
		// emblem when one is stacked behind it.
		if(leagueId != null && !leagueId.equals("")){
			Label label = new CustomLabel(League.getLeague(Integer.parseInt(leagueId)).name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_18.getName(), Label.LabelStyle.class), true);
			// bottom
			label.setAlignment(4);
			label.setColor(Color.BLACK);
			insigniaImageContainer.add(label);	
		}

		// With an emblem, stack draws the insignia column on top of it; without one the column is
		// added directly.
		if(leagueEmblemBg != null){
			leagueDetail.stack(leagueEmblemBg, insigniaImageContainer);
		}else{
			leagueDetail.add(insigniaImageContainer);
		}
		        
		allianceLogo.add(leagueDetail).expand().bottom().padBottom(UIProperties.SEVENTEEN.getValue());
		
		// padTop is called twice on the same cell and the later call wins, so the top pad is TEN
		// with a league id and THIRTY without. An empty-string id takes the first branch even
		// though no emblem was drawn.
		if(leagueId != null){
			allianceDetailContainer.add(allianceLogo).size(UIProperties.TWO_HUNDRED_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY_EIGHT.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY.getValue()).padTop(UIProperties.TEN.getValue());
		} else {
			allianceDetailContainer.add(allianceLogo).size(UIProperties.TWO_HUNDRED_FOURTEEN.getValue(), UIProperties.ONE_HUNDRED_AND_SEVENTY_EIGHT.getValue()).padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TWENTY.getValue()).padTop(UIProperties.THIRTY.getValue());
		}
		
		if(leagueId != null && !leagueId.equals("")){
			League currentLeague = League.getLeague(Integer.parseInt(leagueId));
			League previousLeague = currentLeague.getPreviousLeague();
			League nextLeague = currentLeague.getNextLeague();
			
			// The progress bar and next-league badge appear only when a next league exists, so the
			// top league shows none.
			if(nextLeague != null){
				Container leagueProgressBarContainer = new Container();
				Container leagueContainer = new Container(TournamentPopUp.getLeagueIcon(nextLeague.id));
				
				CustomLabel leagueText = new CustomLabel("", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
				leagueText.setText(nextLeague.name, true, true, false);
				leagueText.setColor(Color.BLACK);
				leagueText.drawShadow(Color.WHITE);
				// top
				leagueText.setAlignment(2);
				leagueContainer.add(leagueText).expand().padBottom(UIProperties.THREE.getValue());
				
				// The bar runs from the previous league's maximum medals (0 when there is no
				// previous league) to this league's maximum.
				int i = previousLeague == null ? 0 : previousLeague.maxMedalCount;
				// The fill is capped at 95% of the target, truncated to int: with maxMedalCount
				// 1000 and 980 medals the bar shows 950, so it stops short of full even when the
				// count reaches the target.
				int currentValue = Math.min(this.alliance.getMedalCount(), (int) (currentLeague.maxMedalCount*0.95f));
				int endValue = currentLeague.maxMedalCount;
				
				ProgressBar allianceProgressBar = new ProgressBar(getProgressBarBg(), 
						getProgressBarFill(), 
						getProgressBarLeft(), 
						getProgressBarRight(), 
						i,
						endValue, 
						currentValue, 
						(int) UIProperties.TEN.getValue(),
						-(int) UIProperties.FOUR.getValue(), true);
				
				CustomLabel upgradeText = new CustomLabel(""+UiText.TO.getText(), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
				
				leagueProgressBarContainer.add(allianceProgressBar);
				leagueProgressBarContainer.add(upgradeText).padLeft(UIProperties.FIVE.getValue());
				leagueProgressBarContainer.add(leagueContainer).size(UIProperties.ONE_HUNDRED.getValue(), UIProperties.TWENTY.getValue()).padLeft(UIProperties.FIVE.getValue());
				
				allianceDetailContainer.add(leagueProgressBarContainer).left().padLeft(UIProperties.FIVE.getValue()).padTop(-UIProperties.TEN.getValue()).padBottom(UIProperties.FIVE.getValue());
			}
		}
		
		detailContainer = new Container();
		Container memberDetailContainer = new Container();
		memberDetailContainer.addImage(AllianceInfoPopup.getAllianceMemberAsset()).padLeft(UIProperties.SEVEN.getValue());
		// Shows the member count over a fixed 20, for example "12/20".
		Label memberLabel = new CustomLabel(alliance.getUserCount() + "/20", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		memberDetailContainer.add(memberLabel).padLeft(UIProperties.FOUR.getValue());
		detailContainer.add(memberDetailContainer).width(UIProperties.NINETY.getValue()).left();
		
		
		Container medalDetailContainer = new Container();
		medalDetailContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).height(UIProperties.TWENTY_FIVE.getValue()).width(UIProperties.TWENTY_FIVE.getValue());
		// NumberFormat.getInstance() follows the default locale, so grouping separators depend on
		// the device (12500 appears as 12,500 in English).
		Label medalCount = new CustomLabel(NumberFormat.getInstance().format(alliance.getMedalCount()), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
		medalCount.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
		medalDetailContainer.add(medalCount).expand().fill();
		detailContainer.add(medalDetailContainer).expand().right().padRight(UIProperties.TWENTY.getValue());;
		
		allianceDetailContainer.add(detailContainer).padTop(-UIProperties.FOUR.getValue()).expandX().fill().left();
		
		
		Label allianceDescription = new CustomLabel(alliance.getDescription(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
		allianceDescription.setWrap(true);
		// top, left
		allianceDescription.setAlignment(2, 8);
		allianceDetailContainer.add(allianceDescription).width(UIProperties.THREE_HUNDRED.getValue()).height(UIProperties.ONE_HUNDRED.getValue()).expand().fill().padLeft(UIProperties.FOUR.getValue()).left().padTop(UIProperties.FIVE.getValue());
		
		// The minimum-medal requirement is shown only for open alliances.
		if(alliance.getAllianceType() == UserAlliance.AllianceType.OPEN){
			addNewMemberDetails(allianceDetailContainer);
		}

		// Button clicks inside the panel are routed to this popup's click().
		allianceDetailContainer.setListener(this);
		// addJoinButton adds a button only for ALLIANCE_JOIN_POPUP; other views fall through to
		// the checks below.
		addJoinButton(widgit);
		// Views of an alliance the player has just joined get only a leave button; manage and
		// request views add an edit button beside it.
		if (widgit.equals(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) || widgit.equals(WidgetId.ALLIANCE_JOIN_CLOSED_POPUP))
		{
			Container buttonContainer = new Container(this);
			addLeaveButton(buttonContainer);
			allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.EIGHT.getValue()).padLeft(UIProperties.SIX.getValue()).center().padRight(UIProperties.TWENTY.getValue());
		}
		
		if (widgit.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP))
		{
			Container buttonContainer = new Container(this);
			addLeaveButton(buttonContainer);
			addEditButton(buttonContainer);
			allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.FIFTEEN.getValue()).padLeft(UIProperties.SIX.getValue()).left();
		}
		
		allianceDetailContainer.center().top().padBottom(-UIProperties.FIVE.getValue());
	}

	/**
	 * Open alliances get a short Join button; any other type gets a wider request-to-join button
	 * that leads to the pending-request flow in click().
	 */
	protected void addJoinButton(WidgetId widgit){
		if (widgit.equals(WidgetId.ALLIANCE_JOIN_POPUP))
		{
			if (alliance.getAllianceType().equals(UserAlliance.AllianceType.OPEN))
			{
				Container buttonContainer = new Container();
				buttonContainer.setListener(this);
				buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.ALLIANCE_JOIN_OPEN_BUTTON, UiText.JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
				allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue());
			}
			else
			{
				Container buttonContainer = new Container();
				buttonContainer.setListener(this);
				buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_JOIN_CLOSED_BUTTON, UiText.REQUEST.getText()+UiText.TO_JOIN.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
				allianceDetailContainer.add(buttonContainer).expand().padBottom(UIProperties.TEN.getValue());
			}
		}
	}
	
	/**
	 * Shows the minimum medals needed to join next to a medal icon; the default overload passes a
	 * negative top pad, pulling the row up toward the description.
	 */
	protected void addNewMemberDetails(VerticalContainer allianceDetailContainer, float medalWidth, float medalHeight, float padding){
		Container newMemberDetail = new Container();
		Label newMemberLabel = new CustomLabel(UiText.NEW_MEMBER_NEED.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
		Label newMemberJoinLabel = new CustomLabel(alliance.getMinMedals()+UiText.TO_JOIN.getText(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.CUSTOMBLUE));
		newMemberDetail.add(newMemberLabel);
		newMemberDetail.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(medalWidth, medalHeight).padTop(UIProperties.FOUR.getValue());
		newMemberDetail.add(newMemberJoinLabel);
		allianceDetailContainer.add(newMemberDetail).expandX().padTop(padding);
	}
	
	protected void addNewMemberDetails(VerticalContainer allianceDetailContainer){
		addNewMemberDetails(allianceDetailContainer, UIProperties.EIGHTEEN.getValue(), UIProperties.TWENTY.getValue(), -UIProperties.FOURTEEN.getValue());
	}
	
	/**
	 * The overloads with a style parameter let subclasses restyle the edit and leave buttons; the
	 * short forms use HYBREA_18.
	 */
	protected void addEditButton(Container buttonContainer, TextButton.TextButtonStyle buttonStyle){
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_SHORT, UiAsset.BUTTON_BLUE_SHORT_H, WidgetId.ALLIANCE_EDIT_BUTTON, UiText.EDIT.getText(), buttonStyle).padLeft(UIProperties.EIGHT.getValue());
	}
	
	protected void addEditButton(Container buttonContainer){
		addEditButton(buttonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
	}
	
	protected void addLeaveButton(Container buttonContainer){
		addLeaveButton(buttonContainer, KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18));
	}
	
	protected void addLeaveButton(Container buttonContainer, TextButton.TextButtonStyle buttonStyle){
		buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, WidgetId.ALLIANCE_LEAVE_BUTTON, UiText.ALLIANCE_LEAVE.getText(), buttonStyle).width(UIProperties.ONE_HUNDRED_AND_SEVENTY.getValue());		
	}

	/**
	 * Manage and request views get Members/Requests tabs in the heading; other views get a plain
	 * black title label.
	 */
	private void initilizeAllianceHeadingContainer(Container allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
		Container buttonContainer;
		if (widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widget.equals(WidgetId.ALLIANCE_REQUEST_POPUP))
		{
			buttonContainer = initilizeAllianceButtons(allianceMemberContainer, widget);
		}
		else
		{
			buttonContainer = new Container(this);
			Label nameLabel = new CustomLabel(UiText.ALLINACE_MEMBER.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			nameLabel.setColor(Color.BLACK);
			buttonContainer.add(nameLabel);
		}
		
		// Donate is offered when the player has an alliance and either no war map exists or its
		// war is not live.
		if(User.hasAlliance() && (AllianceWarMap.getCurrentMap() == null || !AllianceWarMap.getCurrentMap().isLiveWar())){
			buttonContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.ALLIANCE_WAR_DONATE_BUTTON, UiText.DONATE.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).right();
		}
		
		allianceMemberContainer.add(buttonContainer).expand().fill().left().padBottom(UIProperties.FIVE.getValue()).padLeft(UIProperties.FIFTEEN.getValue());
	}

	/**
	 * Builds one row per member inside a scroll pane; every row uses this popup as the listener
	 * for its back-face buttons.
	 */
	protected void initilizeAllianceMemeberContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
		VerticalContainer allianceMemberMenu = new VerticalContainer();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceMemberMenu), SettingsPopUp.getScrollBarBody(allianceMemberMenu));
		ScrollPane scrollPane = new ScrollPane(allianceMemberMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Only vertical scrolling is allowed; the first argument disables the x axis.
		scrollPane.setScrollingDisabled(true, false);
		// Ranks are 1-based positions in the member array, taken as the array is ordered.
		int requestCount =1;
		for (UserNeighbour member : this.alliance.getAllianceMembers()) {
			// A member with a null user id is never marked as leader, which avoids calling equals
			// on null.
			allianceMemberMenu.add(new AllianceRequestMenu(widget.setSuffix("" + member.getUserId()),
					member.getUserId(),""+requestCount++, member.getBaseName(), "" + member.getLevel(),
					"" + member.getMedal(),
					member.getUserId() != null ? member.getUserId().equals(alliance.getLeaderId()) : false,this)).padRight(UIProperties.FIFTEEN.getValue());
		}
		// An expanding empty cell below the rows keeps a short list pinned to the top of the
		// scroll area.
		allianceMemberMenu.add(new Container()).expand().top();
		allianceMemberMenu.setListener(this);
		allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue()).padTop(UIProperties.TEN.getValue());
	}

	/**
	 * Builds one row per pending join request from the static User.userAllianceRequestLogs.
	 */
	protected void initilizeAllianceRequestContainer(VerticalContainer allianceMemberContainer, UserAlliance alliance, WidgetId widget) {
		VerticalContainer allianceRequestMenu = new VerticalContainer();
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceRequestMenu), SettingsPopUp.getScrollBarBody(allianceRequestMenu));
		ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		scrollPane.setScrollingDisabled(true, false);
		// The counter starts at 0, but the front view omits the rank column for
		// ALLIANCE_REQUEST_POPUP, the id initialize() passes here, so the value is not displayed.
		int requestCount =0;
		// A null request list leaves the pane empty apart from the spacer cell.
		if(User.userAllianceRequestLogs != null){
			for(UserAllianceRequestLog requestlog : User.userAllianceRequestLogs){
				allianceRequestMenu.add(new AllianceRequestMenu(widget.setSuffix(""+requestlog.getUserId()),requestlog.getUserId(),""+requestCount++,requestlog.getBaseName(),
						""+requestlog.getLevel(), ""+requestlog.getMedal(), requestlog.getUserId() != null ? requestlog.getUserId().equals(alliance.getLeaderId()) : false, this))
						.padTop(UIProperties.FIVE.getValue()).padRight(UIProperties.TEN.getValue());
			
			}		
		}
		allianceRequestMenu.add(new Container()).expand().top();
		allianceRequestMenu.setListener(this);
		allianceMemberContainer.add(scrollPane).expand().top().padBottom(UIProperties.SIXTEEN.getValue());
	}
	
	/**
	 * Builds the Members/Requests tab pair, with a count badge on Requests when requests are
	 * pending.
	 */
	private Container initilizeAllianceButtons(Container allianceContainer, WidgetId widget) {
		Container buttonContainer = new Container(this);
		// The Members tab starts disabled, marking it as the active tab because the member list is
		// shown first.
		CustomDisablingTextButton manageMember = buttonContainer.addTextButton(UiAsset.BUTTON_BLUE_LEFT, UiAsset.BUTTON_BLUE_LEFT_H, WidgetId.ALLIANCE_MANAGE_BUTTON, UiText.ALLIANCE_MEMBER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget();
		manageMember.getLabelCell().padLeft(UIProperties.TWENTY.getValue());
		((CustomDisablingTextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setDisabled(true);
		
		Container requestButton = new Container();
		requestButton.setListener(this);
		CustomDisablingTextButton requests = requestButton.addTextButton(UiAsset.BUTTON_BLUE_RIGHT, UiAsset.BUTTON_BLUE_RIGHT_H, WidgetId.ALLIANCE_REQUEST_BUTTON, UiText.ALLIANCE_REQUESTS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).getWidget();
		requests.getLabelCell().padRight(UIProperties.TWENTY.getValue());
		if (widget.equals(WidgetId.ALLIANCE_MANAGE_BUTTON))
		{

			((CustomDisablingTextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setDisabled(true);
		}
		if (widget.equals(WidgetId.ALLIANCE_REQUEST_BUTTON))
		{
			((CustomDisablingTextButton)WidgetId.ALLIANCE_REQUEST_BUTTON.getActor()).setDisabled(true);
		}
		// requestDetail is replaced on each build so the badge always reflects the current request
		// count; it stays empty when there are no requests.
		requestDetail = new Container();
		if(User.userAllianceRequestLogs != null && User.userAllianceRequestLogs.size()!= 0){
			Container requestNumberImageContainer = new Container();
			requestNumberImageContainer.addImage(getRequestCountAsset()).padLeft(UIProperties.THREE.getValue());
			Container requestNumberContainer = new Container();
			Label nameLabel = new CustomLabel(""+User.userAllianceRequestLogs.size(), KiwiGame.getSkin().getHybrea14LabelStyle(CustomSkin.FontColor.WHITE));
			requestNumberContainer.add(nameLabel);
			requestDetail.stack(requestNumberImageContainer, requestNumberContainer).expand().right().padBottom(UIProperties.THIRTY.getValue());
		}
		// The badge is stacked over the Requests button so it overlaps its right edge.
		buttonContainer.stack(requestButton, requestDetail).expand().left();
		return buttonContainer;
	}

	/**
	 * Swaps the right panel between the request list and the member list, and disables the button
	 * of the shown list so it reads as the active tab.
	 */
	public void flipAllianceButtons(WidgetId widget) {

		if (widget.equals(WidgetId.ALLIANCE_REQUEST_BUTTON))
		{
			allianceMemberDetailContainer.clear();
			allianceMemberDetailContainer.add(allianceMemberRequestListContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right();
			((CustomDisablingTextButton)WidgetId.ALLIANCE_MANAGE_BUTTON.getActor()).setDisabled(false);
			((CustomDisablingTextButton)widget.getActor()).setDisabled(true);
		}
		else
		{
			allianceMemberDetailContainer.clear();
			allianceMemberDetailContainer.add(allianceMemberManageListContainer).width(UIProperties.FOUR_HUNDRED_FIFTY.getValue()).height(UIProperties.THREE_HUNDRED_TWENTY_FIVE.getValue()).expand().right();
			// Callers other than the Members tab get the member list without any change to the tab
			// states.
			if(widget.equals(WidgetId.ALLIANCE_MANAGE_BUTTON)){
				((CustomDisablingTextButton)WidgetId.ALLIANCE_REQUEST_BUTTON.getActor()).setDisabled(false);
				((CustomDisablingTextButton)widget.getActor()).setDisabled(true);
			}
		}
	}
	
	@Override
	protected void pushRequiredTextureAssets() {}

	@Override
	public void click(WidgetId widgetId) {
		// The superclass handler runs first for every id, before the popup-specific cases below.
		super.click(widgetId);
		
		AllianceInfoPopup allianceInfoPopup;
		
		switch (widgetId) 
		{
		case ALLIANCE_WAR_DONATE_BUTTON:
			UnitDonationPopUp	allianceDonationPopup = IntlObjGeneratorFactory.getIntlPopupObj(UnitDonationPopUp.class,null);
			PopupGroup.addPopUp(allianceDonationPopup);
			break;
			
		// This popup is stashed before the create popup opens, and that popup is built with no
		// arguments.
		case ALLIANCE_EDIT_BUTTON :
			this.stash();
			PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(AllianceCreatePopUp.class,null));
			break;
			
		// The confirm popup sends ALLIANCE_JOIN_OPEN_CONFIRM_BUTTON back to this listener; nothing
		// opens when canJoinAlliance() is false.
		case ALLIANCE_JOIN_OPEN_BUTTON:
			if(alliance.canJoinAlliance()){
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_JOIN.getText(), UiText.ALLIANCE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_JOIN_OPEN_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
				PopupGroup.addPopUp(messagepopup);
			}
			break;
			
			// Joins, closes this popup, its confirm popup and the parent, then opens a new info
			// popup in the joined (ALLIANCE_JOIN_OPEN_POPUP) view with this popup as its parent
			// and no back button.
			case ALLIANCE_JOIN_OPEN_CONFIRM_BUTTON:
			UserAlliance.joinAlliance(alliance);
			this.stash();
			if (messagepopup != null)
				messagepopup.stash();
			parentPopup.deactivate();
			allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[]{this, alliance, WidgetId.ALLIANCE_JOIN_OPEN_POPUP, false}, PopUp.class, UserAlliance.class, WidgetId.class, Boolean.class);
			PopupGroup.addPopUp(allianceInfoPopup);
			break;

		case ALLIANCE_JOIN_CLOSED_BUTTON:
			if(alliance.canJoinAlliance()){
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_JOIN.getText(), UiText.ALLIANCE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_JOIN_CLOSED_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
				PopupGroup.addPopUp(messagepopup);
			}
			break;
			
		// Sends a PENDING request to the server, records the alliance in the local request list,
		// and shows the request-status popup in place of this one.
		case ALLIANCE_JOIN_CLOSED_CONFIRM_BUTTON:
			this.stash();
			if (messagepopup != null)
				messagepopup.stash();
			parentPopup.deactivate();
			ServerApi.updateAllianceRequest("&alliance_id=" + alliance.getAllianceId(),
							UserAllianceRequestLog.RequestStatus.PENDING);
			UserAllianceRequestLog.addAllianceToRequestallianceList(alliance);
			AllianceRequestPopup allianceRequestPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceRequestPopup.class, new Object[]{WidgetId.ALLIANCE_STATUS_POPUP}, WidgetId.class);
			PopupGroup.addPopUp(allianceRequestPopup);
			break;
			
		// Leaving is refused with a notice when canLeaveAlliance() is false; the break skips the
		// cooldown logic below.
		case ALLIANCE_LEAVE_BUTTON :
			
			if(!User.getUserAlliance().canLeaveAlliance()){
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_CANNOT_LEAVE_TITLE.getText(), UiText.ALLIANCE_CANNOT_LEAVE_TEXT.getText(), WidgetId.ALLIANCE_CANNOT_LEAVE_BUTTON);
				PopupGroup.addPopUp(messagepopup);
				break;
			}
			
			// The remaining cooldown is cooldown + joinTime - now: with an 86400 s cooldown, a
			// join at 1000 and now 50000, 37400 s remain, and that timer replaces "#" in the
			// warning text. A join time of 0 always gets the plain confirmation.
			long allianceJoinTime = User.allianceHQ.userAsset.getIntProperty("alliance_join_time", 0);
			Long timeBeforeResume = GameParameter.GameParam.ALLIANCE_JOIN_COOL_DOWN_DURATION.getIntValue(0) + allianceJoinTime - Utility.getCurrentEpochTimeOnServer();
			if(allianceJoinTime != 0 && timeBeforeResume > 0){
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), UiText.ALLIANCE_LEAVE_CONFIRM_TEXT.getText().replaceAll("#", Utility.getTimerString(timeBeforeResume)), WidgetId.ALLIANCE_LEAVE_COOL_DOWN_BUTTON, UiText.CONFIRM.getText(), this, true);
			} else {
				messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_LEAVE.getText(), UiText.ALLIANCE_LEAVE_MESSAGE.getText(), WidgetId.ALLIANCE_LEAVE_CONFIRM_BUTTON, UiText.CONFIRM.getText(), this, true);
			}
			PopupGroup.addPopUp(messagepopup);
			// The pending-request list is cleared as soon as a confirmation opens, whether or not
			// the player then confirms.
			User.userAllianceRequestLogs.clear();
			break;
		// Both confirmations leave; the popups close and the HQ menu appears only when the player
		// no longer has an alliance afterwards. An HQ menu already in the group is reactivated
		// instead of a new one being created.
		case ALLIANCE_LEAVE_COOL_DOWN_BUTTON:
		case ALLIANCE_LEAVE_CONFIRM_BUTTON:
			User.getUserAlliance().leaveAlliance();
			if (!User.hasAlliance()) {
				AllianceHQMenu alliancemenupopup;
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if (parentPopup != null) {
					parentPopup.stash();
				}
				if (messagepopup != null)
					messagepopup.stash();
				this.stash();
				if (allianceHQ == null) {
					alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(
							AllianceHQMenu.class, (Object[])null);
					PopupGroup.addPopUp(alliancemenupopup);
				}else {
					allianceHQ.activate();
				}
			}
			break;
		// Clearing requestDetail removes the count badge once the requests are viewed.
		case ALLIANCE_REQUEST_BUTTON :
			requestDetail.clear();
			flipAllianceButtons(widgetId);
			break;
		case ALLIANCE_MANAGE_BUTTON:
			flipAllianceButtons(widgetId);
			break;
			
		// The suffix holds the member's user id, set on the button when the row's back face was
		// built.
		case VISIT_ENEMY_BUTTON :
				this.stash();
				if (parentPopup != null)
					parentPopup.stash();
				User.navigateToEnemyBase(widgetId.getSuffix(), Config.SwitchMode.ENEMY_VISIT,false);
			break;

		// The suffix is the member's user id and is parsed as a long; non-numeric text throws
		// NumberFormatException.
		case SEND_TROOPS_BUTTON :
			UnitRequest unitRequest = new UnitRequest();
			unitRequest.fromUserId = Long.parseLong(widgetId.getSuffix());
			AllianceSendUnitPopup sendAllianceUnitPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceSendUnitPopup.class, new Object[]{unitRequest}, UnitRequest.class);
			PopupGroup.addPopUp(sendAllianceUnitPopup);
			break;
		case BACK_BUTTON :
			this.stash();
			break;
		// Hides the on-screen keyboard, then closes any message popup, the parent and this popup.
		case CLOSE_BUTTON:
			Gdx.input.setOnscreenKeyboardVisible(false);
			if (messagepopup != null)
				messagepopup.stash();
			if (parentPopup != null)
				parentPopup.stash();
			this.stash();
			break;

		default:
			break;
		}

	}

	/**
	 * One list row: the front face shows rank, name, level, leader tag and medals (plus
	 * approve/reject for requests), and the back face offers kick, visit and send troops; a click
	 * flips between them.
	 */
	public class AllianceRequestMenu extends Container implements IClickListener {
		/**
		 * True while the back face is shown; flip() toggles it.
		 */
		boolean flipped = false;
		protected Container front;
		protected Container back;
		
		public static final String FRONT_BG = "ui/allianceinfo/bgallianceinforowinset.png";
		public static final String BACK_BG = "ui/allianceinfo/bgallianceinforow.png";
		/**
		 * The holder whose single child is swapped between the front and back faces.
		 */
		protected Container background = new Container(getBackBgAsset());
		
		/**
		 * The back face is filled only for the join-open, manage and join-closed views; in other
		 * views it stays empty. The front face is always built and shown first.
		 */
		public AllianceRequestMenu(WidgetId widget, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
			super(widget);
			front = new Container(getFrontBgAsset(), widget);
			back = new Container(widget);
			front.setListener(listener);
			back.setListener(listener);
			setListener(this);

			if(widget.equals(WidgetId.ALLIANCE_JOIN_OPEN_POPUP) || widget.equals(WidgetId.ALLIANCE_MANAGE_POPUP) || widget.equals(WidgetId.ALLIANCE_JOIN_CLOSED_POPUP)) {	
				// The kick button shows only when the current user leads their own alliance and
				// that alliance is the one shown here.
				addListener(getListener());
				initializeBackView(back, userId, 
						User.hasAlliance() ? User.getUserId().equals(
								User.getUserAlliance().getLeaderId()) && User.getUserId().equals(alliance.getLeaderId())
								: false);
			}
				initializeFrontView(widget, front, true, userId, rank, name, level, medalCount, bIsLeader, listener);

			// The row starts on its front face.
			background.add(front);
			add(background);
		}
		
		/**
		 * Both faces use a 421x76 row image.
		 */
		private UiAsset getFrontBgAsset(){
			return UiAsset.get(FRONT_BG, 0, 0, 421, 76, false);
		}
		
		private UiAsset getBackBgAsset(){
			return UiAsset.get(BACK_BG, 0, 0, 421, 76, false);
		}
		
		/**
		 * Request rows skip the rank column and get approve/reject buttons whose suffix is the
		 * requester's user id, routed to this row's click().
		 */
		protected void initializeFrontView(WidgetId widgit, Container front, boolean bRequestMenu, String userId, String rank, String name, String level, String medalCount, boolean bIsLeader, IClickListener listener) {
			boolean isRankContainerAdded = false;
			if (!widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP)) {
				isRankContainerAdded = true;
				Container rankContainer = new Container();
				Label rankLabel = new CustomLabel(rank, KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_32, true));
				// center
				rankLabel.setAlignment(1);
				rankContainer.add(rankLabel).width(UIProperties.FIFTY.getValue()).center();
				front.add(rankContainer).center().padBottom(UIProperties.TWENTY.getValue()).padLeft(UIProperties.TEN.getValue());
			}

			VerticalContainer detailMenu = new  VerticalContainer(); 
			Label nameLabel = new CustomLabel(name+"", KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18));
			Label detailLabel = new CustomLabel(UiText.LEVEL.getText()+level+(bIsLeader ? " - "+ UiText.LEADER.getText() + " " : ""), KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.TEN.getValue());
			detailMenu.add(detailLabel).expand().left().padLeft(UIProperties.TEN.getValue()).padTop(-UIProperties.FOUR.getValue());
			// Without the rank column, the details get a left pad of TEN so they do not touch the
			// row edge.
			front.add(detailMenu).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).expand().left().padBottom(UIProperties.TEN.getValue()).padLeft(isRankContainerAdded ? 0 : UIProperties.TEN.getValue());

			Container medalContainer = new Container();
			medalContainer.addImage(EndAttackVictoryDefeatPopup.getMedalWonIconAsset()).size(UIProperties.TWENTY.getValue(), UIProperties.TWENTY_SIX.getValue()).padTop(UIProperties.FOUR.getValue());
			// medalCount must be integer text; Integer.parseInt throws NumberFormatException
			// otherwise.
			Label medalLabel = new CustomLabel(NumberFormat.getInstance().format(Integer.parseInt(medalCount)), KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_18, true));
			medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			// left
			medalLabel.setAlignment(8);
			medalContainer.add(medalLabel);
			front.add(medalContainer).expand().right().padBottom(UIProperties.TWELVE.getValue()).padRight(UIProperties.THIRTY_SIX.getValue());
			
			if (widgit.equals(WidgetId.ALLIANCE_REQUEST_POPUP))
			{
				Container addRejectButton = new Container(this);
				addRejectButton.addButton(UiAsset.BUTTON_RED_REJECT, UiAsset.BUTTON_RED_REJECT_H, WidgetId.ALLIANCE_REQUEST_REJECT_BUTTON.setSuffix(userId));
				addRejectButton.addButton(UiAsset.BUTTON_GREEN_ACCEPT, UiAsset.BUTTON_GREEN_ACCEPT_H, WidgetId.ALLIANCE_REQUEST_APPROVE_BUTTON.setSuffix(userId));
				front.add(addRejectButton).expand().fill().left().padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.FIFTEEN.getValue());
			}
		}
		
		/**
		 * Adds an optional kick button, then visit and send-troops buttons, each tagged with the
		 * member's user id as suffix so the handlers know which member was chosen.
		 */
		protected void initializeBackView(Container back, String userId, boolean bShowKickButton, UiAsset visitAsset, UiAsset visitAssetH, UiAsset sendAsset, UiAsset sendAssetH) {
			
			if(bShowKickButton){
				Container kickButtonContainer = new Container();
				kickButtonContainer.setListener(this);
				// The kick container stops receiving parent events and is touchable only through
				// its children, keeping the kick press separate from the row's own click handling.
				kickButtonContainer.getListener().setReceiveParentEvents(false);
				kickButtonContainer.addTextButton(UiAsset.BUTTON_RED_SMALL, UiAsset.BUTTON_RED_SMALL_H, WidgetId.ALLIANCE_KICK_BUTTON.setSuffix(userId), UiText.ALLIANCE_KICK.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).padRight(UIProperties.FOURTY_FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
				kickButtonContainer.setTouchable(Touchable.childrenOnly);
				back.add(kickButtonContainer);
			}
			
			back.addTextButton(visitAsset, visitAssetH, WidgetId.VISIT_ENEMY_BUTTON.setSuffix(userId), UiText.ALLIANCE_VISIT_MEMBER.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.NINETY_FIVE.getValue()).padRight(UIProperties.FIVE.getValue()).padBottom(UIProperties.TEN.getValue());
			back.addTextButton(sendAsset, sendAssetH, WidgetId.SEND_TROOPS_BUTTON.setSuffix(userId), UiText.ALLIANCE_SEND_TROOPS.getText(), KiwiGame.getSkin().getStyle(TextButtonStyleName.HYBREA_18)).width(UIProperties.ONE_HUNDRED_AND_FIFTY.getValue()).padRight(UIProperties.TEN.getValue()).padBottom(UIProperties.TEN.getValue()).padRight(UIProperties.TWENTY.getValue());
			// right
			back.align(16);
		}
		
		/**
		 * Default back face: medium blue visit button and long blue send button.
		 */
		protected void initializeBackView(Container back, String userId, boolean bShowKickButton) {
			initializeBackView(back, userId, bShowKickButton, UiAsset.BUTTON_BLUE_MEDIUM, UiAsset.BUTTON_BLUE_MEDIUM_H, UiAsset.BUTTON_BLUE_LONG, UiAsset.BUTTON_BLUE_LONG_H);
		}
		
		/**
		 * Swaps the displayed face; the back face is expanded to the right edge of the row.
		 */
		public void flip() {
			if (flipped){
				background.clear();
				background.add(front);
			}else{
				background.clear();
				background.add(back).expand().right();
			}
			flipped = !flipped;
		}
		
		/**
		 * Flips this row while keeping at most one row turned across the list. The player's own
		 * row, whose id suffix equals the current user id, never flips.
		 */
		private void flipSingleContainer(){
			if (back == null || widgetId.getSuffix().equals(User.getUserId()))
				return;
			
			// No row turned: this one flips and is recorded. Another row turned: that one flips
			// back, this one becomes the record and flips. This row turned: the record is cleared
			// and it flips back.
			if (flippedRequestMenu == null){
				flippedRequestMenu = this;
				flip();
			}else if (flippedRequestMenu != null){
				if (flippedRequestMenu != this){
					flippedRequestMenu.flip();
					flippedRequestMenu = this;
				}else{
					flippedRequestMenu = null;
				}
				flip();
			}
		}
		
		/**
		 * Handles the buttons that target this row's member; any other id reaching the row flips
		 * it.
		 */
		@Override
		public void click(WidgetId widgetId) {
			switch (widgetId) {
				case CLOSE_BUTTON:
					allianceKickPopup.stash();
				break;
				// Approve and reject both post the decision for this member to the server, drop
				// the member from the local request list and empty the row.
				case ALLIANCE_REQUEST_APPROVE_BUTTON:
					ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId()+"&member_id="+widgetId.getSuffix(),
							UserAllianceRequestLog.RequestStatus.APPROVED);
					UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
					clear();
					break;
				case ALLIANCE_REQUEST_REJECT_BUTTON:
					ServerApi.updateAllianceRequest("&alliance_id=" + User.getUserAlliance().getAllianceId()+"&member_id="+widgetId.getSuffix(),
							UserAllianceRequestLog.RequestStatus.REJECTED);
					UserAllianceRequestLog.removeMemberfromAllianceRequestList(User.userAllianceRequestLogs, widgetId.getSuffix());
					clear();
					break;
				
				// When canKickFromAlliance() is false a notice is shown and no confirmation opens.
				case ALLIANCE_KICK_BUTTON:
					if(!User.getUserAlliance().canKickFromAlliance()){
						messagepopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_CANNOT_REMOVE_TITLE.getText(), UiText.ALLIANCE_CANNOT_REMOVE_TEXT.getText(), WidgetId.ALLIANCE_CANNOT_REMOVE_BUTTON);
						PopupGroup.addPopUp(messagepopup);
						break;
					}
					// The member id is put on the confirm id before the popup opens, so the
					// confirm click carries it back to this row.
					WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON.setSuffix(widgetId.getSuffix());
					// The kick duration is in seconds and integer-divided into hours for the "#"
					// placeholder: 7200 becomes 2, 5400 becomes 1.
					allianceKickPopup = new GenericCharacterMessagePopup(UiText.ALLIANCE_KICK_TITLE.getText(), UiText.ALLIANCE_KICK_TEXT.getText().replaceAll("#", AssetHelper.getAllianceMemberKickDuration()/3600+UiText.HR_TEXT.getText()), WidgetId.ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON, this, true);
					PopupGroup.addPopUp(allianceKickPopup);
					break;
				// A successful kick closes the confirmation and empties the row; otherwise the
				// wait left is duration - (now - last kick time), for example 3600 - (2800 - 1000)
				// = 1800 s, shown as a timer.
				case ALLIANCE_MEMBER_KICK_CONFIRM_BUTTON:
					
					if(User.allianceHQ.kickAllianceUser(widgetId.getSuffix())){
						allianceKickPopup.stash();
						clear();
					}else{
						allianceKickPopup.stash();
						Long timeLeftBeforeKick = AssetHelper.getAllianceMemberKickDuration() - (Utility.getCurrentEpochTimeOnServer() - User.allianceHQ.userAsset.getLongProperty("memberkicktime"));
						PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ALLIANCE_WAIT_TO_KICK_TITLE.getText(), UiText.ALLIANCE_WAIT_TO_KICK_TEXT.getText().replaceAll("#", Utility.getTimerString(timeLeftBeforeKick)), WidgetId.ALLIANCE_WAIT_TO_KICK_BUTTON));
						
					}
					break;
				default:
					flipSingleContainer();
					break;
					
			}
			
		}

		/**
		 * Focus and double-click events are ignored by rows.
		 */
		@Override
		public void unfocus() {
			
		}

		@Override
		public void focus() {
			
		}

		@Override
		public void doubleClick(WidgetId widgetId) {
			
		}
		
	}
	
	/**
	 * Accepts the reply only when it carries a non-empty member array; any other reply changes
	 * nothing, so the loader stays up. Only state is set here, and act() does the rebuild.
	 */
	@Override
	public void onGameAsyncServerResponse(Object obj) {
		UserAllianceWrapper allianceWrapper = (UserAllianceWrapper)obj;
		if(allianceWrapper != null && allianceWrapper.userAlliance != null && allianceWrapper.userAlliance.getAllianceMembers() != null
				&& allianceWrapper.userAlliance.getAllianceMembers().length > 0)
			{
			alliance = allianceWrapper.userAlliance;
			// The type field is derived from the reply's raw type before anything reads
			// getAllianceType().
			alliance.setAllianceTypeFromType();
			if(alliance.getAllianceMembers() != null) {
				UserNeighbour.updateSameMedalRanks(alliance.getAllianceMembers());
			}
			// Caches the full alliance by id so popups opened later skip the server fetch in
			// initialize().
			UserAlliance.allianceDetailsExistMap.put(alliance.getAllianceId(), alliance);
			reloadData = true;
		}
	}
	
	@Override
	public void onGameAsyncRequestFailure() {
		isGameAsyncFailed = true;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(reloadData) {
			removeLoadingActor(allianceLoadingContainer);
			// initialize() runs while reloadData is still true so it builds the real content
			// instead of the loader; clearing the flag only after the call keeps that order.
			initialize();
			
		// A closed alliance the player was joining is joined automatically once its data has
		// loaded and canJoinAlliance() allows it.
		if(isJoiningClosedAlliance && alliance.canJoinAlliance()){
			UserAlliance.joinAlliance(alliance);
		}	
			
			reloadData = false;
		}
		
		// On a failed request the loader is removed and the not-exist popup opens; this popup
		// stays open under it.
		if(isGameAsyncFailed){
			GenericCharacterMessagePopup noalliances;
			noalliances = new GenericCharacterMessagePopup(UiText.ALLIANCE_NOT_EXIST_TITLE.getText(), UiText.ALLIANCE_NOT_EXIST_DESCRIPTION.getText(), WidgetId.ALLIANCE_NOT_EXIST_BUTTON);
			removeLoadingActor(allianceLoadingContainer);
			PopupGroup.addPopUp(noalliances);
			isGameAsyncFailed = false;
	}
}
	
	/**
	 * The request carries the current user id, the alliance id and the current epoch time as query
	 * parameters, and registers this popup to receive the reply or the failure.
	 */
	protected void getAllianceInfoFromServer(int allianceId) {
		ServerApi.executeAsyncServerTask(
				UserAllianceWrapper.class.getName(), ServerConfig.ServerUrl.ALLIANCE_INFO_URL.getURL()
						+ "user_id=" + User.getUserId()
						+ "&alliance_id=" + allianceId + "&timestamp="
						+ Utility.getCurrentEpochTime(), this);
	}

}
