/*
 * Shows the player's alliance requests as a scrollable list, one row per entry in
 * User.userAllianceRequestLogs, and lets the player join an alliance whose request was approved.
 * The constructor builds the title bar, then the list, in one pass. Each approved row's join
 * button carries the alliance id as its widget-id suffix and reports clicks to this popup. The
 * popup's click handler parses that suffix back into an id, updates the server and the local
 * request log, and opens an info popup for the alliance. Back reopens or reactivates the alliance
 * HQ menu when the user has no alliance.
 */
package com.draviria.animaltown.ui.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.TextButtonStyleName;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.db.quests.IQuestTaskUI;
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
import com.draviria.animaltown.user.UserAllianceRequestLog;
import com.draviria.animaltown.util.Utility;

public class AllianceRequestPopup extends PopUp implements IClickListener {
	
	/**
	 * The layout is built once, here. Changes to the request log after construction do not change
	 * the rows already shown.
	 */
	public AllianceRequestPopup(WidgetId widget) {
		super(LeaderboardPopup.getBgAsset(), widget);
		setListener(this);
		
		initializeAll();
	}
	
	/**
	 * Forwards padding to the title, close and back button setup; the no-argument overload
	 * supplies the default of 12.
	 */
	protected void initializeAll(float padding) {
		initTitleAndCloseAndBackButton(UiText.ALLIANCE_HEADQUARTERS.getText(), titleLabelStyle, this, UiAsset.CLOSE_BUTTON_BLUE,
				UiAsset.CLOSE_BUTTON_BLUE_H, UiAsset.BACK_BUTTON_BLUE,UiAsset.BACK_BUTTON_BLUE,0.0f, 0.0f,padding, 0.0f, UIProperties.TWENTY_TWO.getValue());
		initilizeAllianceRequestContainer();
	}
	protected void initializeAll() {
		initializeAll(UIProperties.TWELVE.getValue());
	}
	
	protected void initilizeAllianceRequestContainer() {
		initializeLayout();
	}
	
	/**
	 * Builds the heading label and a vertical list inside a fixed-size scroll pane, then adds them
	 * to the popup.
	 */
	private void initializeLayout() {
		VerticalContainer allianceRequestContainer = new VerticalContainer();
		Label nameLabel = new CustomLabel(UiText.ALLINACE_REQUEST_STATUS.getText(), KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
		nameLabel.setColor(Color.BLACK);
		allianceRequestContainer.add(nameLabel).padTop(UIProperties.TEN.getValue());
		VerticalContainer allianceRequestMenu = new VerticalContainer();
		// The scroll style has no background and no horizontal bar. The vertical bar and knob come
		// from the settings popup's assets for this menu.
		ScrollPane.ScrollPaneStyle scrollStyle = new ScrollPane.ScrollPaneStyle(null, null, null, SettingsPopUp.getScrollBarBoundary(allianceRequestMenu), SettingsPopUp.getScrollBarBody(allianceRequestMenu));
		ScrollPane scrollPane = new ScrollPane(allianceRequestMenu, scrollStyle);
		scrollPane.setFadeScrollBars(false);
		// Only vertical scrolling is allowed, and the bar stays visible instead of fading.
		scrollPane.setScrollingDisabled(true, false);
		TextButton.TextButtonStyle style = skin.get(TextButtonStyleName.HYBREA_24.getName(), TextButton.TextButtonStyle.class);
		Label.LabelStyle attackValuestyle = skin.getHybrea14LabelStyle(CustomSkin.FontColor.WHITE);
			for (UserAllianceRequestLog user : User.userAllianceRequestLogs) {
				// The button id gets the alliance id as a decimal suffix, for example 42 becomes
				// "42", which click() later turns back into an int. The status is upper-cased so
				// the row's "APPROVED" checks match.
				allianceRequestMenu.add(new AllianceRequestMenu(WidgetId.ALLIANCE_JOIN_BUTTON.setSuffix(""+ user.getAllianceId()),user.getAllianceName(),
						user.getMedal(), user.getAllianceFlag(),Utility.toUpperCase(user.getRequestStatus().toString()),this));
			}
			// This expanding empty filler pins the rows to the top of the pane when they are
			// shorter than it. With no logs, the filler is the only child.
			allianceRequestMenu.add(new Container()).expand().top();
			allianceRequestMenu.setListener(this);
			allianceRequestMenu.padRight(UIProperties.FIFTEEN.getValue());
	
			// The list viewport is fixed at 750 by 320, so longer lists scroll inside it.
			allianceRequestContainer.add(scrollPane).height(UIProperties.THREE_HUNDRED_TWENTY.getValue()).width(UIProperties.SEVEN_HUNDRED_FIFTY.getValue()).expand().top().padTop(UIProperties.TWENTY_NINE.getValue());
			add(allianceRequestContainer);
	}
	/**
	 * One row of the list. Its own click handler does nothing: clicks from its front container go
	 * to the listener passed in, which is the outer popup.
	 */
	public class AllianceRequestMenu extends Container implements IClickListener,IQuestTaskUI{
		
		/**
		 * Row background container. As a field initializer it exists before the constructor body
		 * sets its listener and fills it.
		 */
		Container front = new Container(getBgAsset(), WidgetId.ALLIANCE_JOIN_BUTTON);
		private UiAsset getBgAsset() {
			return UiAsset.get("ui/leaderboard/bgleaderboardrow.png",0,0,735, 78, false);
		}
		public AllianceRequestMenu(WidgetId widget,String name,String medal,final String allianceFlag,String requestStaus,IClickListener listener) {
			super(requestStaus);
			front.setListener(listener);
			initializeFrontView(front,widget,name,medal,allianceFlag,requestStaus);
			add(front);
		}
		
		
	
		/**
		 * Lays out the row left to right: the insignia stacked under the name in a 350-wide cell,
		 * an approved caption, then either a join button or a status label.
		 */
		private void initializeFrontView(Container front,WidgetId widget,String name,String medal,String allianceFlag,String statusText) {
			
			Container allianceImage=new Container();
			// allianceFlag must be a numeric string. A non-number throws NumberFormatException
			// while the popup is being built. The insignia is drawn at 70% alpha behind the name.
			Cell<TextureAssetImage> allianceInsigniaImage = allianceImage.addImage(AllianceSelectInsigniaPopUp.getInsigniaImage(Integer.parseInt(allianceFlag))).size(UIProperties.FOURTY_EIGHT.getValue(), UIProperties.FOURTY_EIGHT.getValue()).expand().left();
			allianceInsigniaImage.getWidget().getColor().a = 0.7f;
			VerticalContainer detailMenu = new VerticalContainer();
			Label nameLabel = new CustomLabel(name, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			detailMenu.add(nameLabel).expand().left().padLeft(UIProperties.THIRTY.getValue());
			front.stack(allianceImage,detailMenu).width(350.0f).left();
			// The caption shows the approved text only for "APPROVED". Otherwise it is empty, but
			// it still takes its 220 width so the columns line up.
			Label medalLabel = new CustomLabel(statusText.equals("APPROVED")?UiText.ALLIANCE_APPROVED.getText():"", KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
			medalLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMBLUE));
			// 16 is libGDX Align.right.
			medalLabel.setAlignment(16);
			front.add(medalLabel).width(UIProperties.TWO_HUNDRED_TWENTY.getValue()).fill().padRight(UIProperties.TEN.getValue());
			// Only approved rows get a join button. Its widget id carries the alliance suffix,
			// which the outer popup's click handler reads.
			if (statusText.equalsIgnoreCase("APPROVED")) {
				Cell<CustomDisablingTextButton> joinButtonCell = front.addTextButton(UiAsset.BUTTON_BLUE_SMALL, UiAsset.BUTTON_BLUE_SMALL_H, widget, UiText.JOIN.getText(),
						KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.WHITE)).padRight(UIProperties.TEN.getValue()).padTop(UIProperties.FOUR.getValue());
				joinButtonCell.getWidget().getLabelCell().padBottom(UIProperties.FOUR.getValue());
			}else{
				Label statusLabel = new CustomLabel(statusText, KiwiGame.getSkin().get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class));
				// The status is shown in red only when it equals the localized denied text,
				// ignoring case.
				if (statusText.equalsIgnoreCase(UiText.ALLIANCE_DENIED.getText())) {
					statusLabel.setColor(KiwiGame.getSkin().getColor(CustomSkin.FontColor.CUSTOMRED));
				}
				statusLabel.setAlignment(16);
				front.add(statusLabel).width(UIProperties.EIGHTY.getValue()).fill().padRight(UIProperties.TWENTY.getValue()).padBottom(UIProperties.FOUR.getValue());
			}
			
		}
		
		
		@Override
		public void click(WidgetId widgetId) {
		
			switch (widgetId) {
		
			default:
				break;
			}
		}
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
		public void updateTaskQuantity(int quantity) {
		}
	}
	
	@Override
	protected void pushRequiredTextureAssets() {	
	}
	
	/**
	 * Runs the base handling first, then dispatches on the widget. A join button reports
	 * ALLIANCE_JOIN_BUTTON with the alliance id in its suffix.
	 */
	@Override
	public void click(WidgetId widgetId) {
		super.click(widgetId);
		switch (widgetId) {
		case ALLIANCE_JOIN_BUTTON:
			// This popup is closed before either branch opens its follow-up popup.
			stash();
			if(!User.hasAlliance()){
				ServerApi.updateAllianceRequest("&alliance_id="+widgetId.getSuffix(), UserAllianceRequestLog.RequestStatus.JOINED);
				UserAlliance alliance = new UserAlliance();
				alliance.setAllianceId(Integer.parseInt(widgetId.getSuffix()));
				// The name is looked up in the request log before the next line removes that
				// entry, so this order must be kept.
				alliance.setName(UserAllianceRequestLog.findAllianceNameFromRequestLog(Integer.parseInt(widgetId.getSuffix())));
				UserAllianceRequestLog.removeAlliancefromAllianceRequestList(User.userAllianceRequestLogs,Integer.parseInt(widgetId.getSuffix()));
				// The factory is given the constructor parameter types in the same order as the
				// arguments. The new popup gets this popup as its parent and the new alliance.
				AllianceInfoPopup allianceInfoPopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceInfoPopup.class, new Object[] {this,alliance,WidgetId.ALLIANCE_JOIN_OPEN_POPUP,false,true},
						PopUp.class, UserAlliance.class, WidgetId.class,Boolean.class,Boolean.class);
				PopupGroup.addPopUp(allianceInfoPopup);
			}else {
				// A user already in an alliance gets a message popup, and no server call is made.
				GenericCharacterMessagePopup cannotjoin = new GenericCharacterMessagePopup(UiText.ALLIANCE_PART_MESSAGE.getText(), UiText.ALLIANCE_LEAVE_JOIN_MESSAGE.getText(), WidgetId.ALLIANCE_ALREADY_JOINED_BUTTON);
				PopupGroup.addPopUp(cannotjoin);				
			}
			break;
		case CLOSE_BUTTON:			
			// Hides any on-screen keyboard left open before closing.
			Gdx.input.setOnscreenKeyboardVisible(false);
			stash();
			break;
		case BACK_BUTTON:
			stash();
			if (!User.hasAlliance()) {
				// Reuses an existing alliance HQ popup if one is registered; otherwise a new one
				// is created and added. This case then falls through into default, which only
				// breaks.
				PopUp allianceHQ = PopupGroup.findPopUp(WidgetId.ALLIANCE_MENU_POP_UP);
				if (allianceHQ == null) {
					AllianceHQMenu alliancemenupopup = IntlObjGeneratorFactory.getIntlPopupObj(AllianceHQMenu.class, null);
					PopupGroup.addPopUp(alliancemenupopup);
				}else{
					allianceHQ.activate();				
				}
			}
		default:
			break;
		}
	}
}
