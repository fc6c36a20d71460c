/*
 * Builds the main HUD overlay and routes each button click to the matching screen or popup. The
 * layout has two columns of small icon buttons (quest, bundle pack, attack logs and leaderboard on
 * the left; settings, chat, alliance wars and tournament on the right) above a large shop button
 * and a large attack button. Red badges are tracked per button in buttonNotificationsMap.
 * checkAndAddNotification adds a badge when a stored preference flag is set, and
 * removeNotificationOnButton clears both the badge and the flag whenever its button is clicked.
 * The shop badge instead follows the shop's active notification count. The alliance wars and
 * tournament buttons sit inside Stacks, which startHudButtonAnimation blinks until the button is
 * clicked or the repeats run out.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomDisablingTextButton;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.ui.TimerLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.Plan;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.VerticalContainer;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.AttackedLogPopUp;
import com.draviria.animaltown.ui.popups.BundlePackPopUp;
import com.draviria.animaltown.ui.popups.GenericCharacterMessagePopup;
import com.draviria.animaltown.ui.popups.GlobalConflictPopUp;
import com.draviria.animaltown.ui.popups.LeaderboardPopup;
import com.draviria.animaltown.ui.popups.PopUpCallOuts;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.ShopCategory;
import com.draviria.animaltown.ui.popups.TournamentPopUp;
import com.draviria.animaltown.user.Tournament;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveUserMenu extends Container implements IClickListener {

	Container activeUserMenuContainer;
	Container questSettingsContainer;
	private Actor attackButton;
    private Actor bundlePackButton;
	/**
	 * Maps a button to its badge container. A null value means the badge was removed after a
	 * click, which lets checkAndAddNotification add a new one later.
	 */
	private Map<Button, Container> buttonNotificationsMap = new HashMap<Button, Container>();
	private Actor questIcon;
	private Group allianceWarsButtonGroup;
	private Stack tournamentButtonGroup;
	/**
	 * Overwritten on each startHudButtonAnimation call, so these fields refer only to the most
	 * recently started animation, whichever group it was on.
	 */
	private Action moveAction, completionListener;

	public ActiveUserMenu(Actor questIcon) {
		super(WidgetId.ACTIVE_USER_MENU, Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT);
		setListener(this);
		this.questIcon = questIcon;
		initializeButtons();
	}

	private void initializeButtons() {
		TextButton.TextButtonStyle textButtonStyle = KiwiGame.getSkin().getHybrea14TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE);
		
		// Two empty cells, each half the viewport wide, fix the column widths for the rows below:
		// icon columns first, then the shop and attack buttons.
		add().width(Config.UI_VIEWPORT_WIDTH / 2);
		add().width(Config.UI_VIEWPORT_WIDTH / 2);
		row();

		VerticalContainer leftIcons = new VerticalContainer(this);
		add(leftIcons).left().top().height(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue());
		leftIcons.align(2);

		VerticalContainer rightIcons = new VerticalContainer(this);
		add(rightIcons).right().top().height(UIProperties.TWO_HUNDRED_EIGHTY_FIVE.getValue());
		rightIcons.align(2);
		
 		leftIcons.add(questIcon).left().padLeft(UIProperties.FIVE.getValue()).padLeft(-UIProperties.FIVE.getValue()).padTop(UiAsset.ICON_QUEST.getHeight()).top();
		// Empty container used as a spacer, the same size as the icon buttons, to keep a gap in
		// the column.
		leftIcons.add(new Container()).left().padLeft(UIProperties.FIVE.getValue()).size(UiAsset.ICON_ATTACK.getHeight()/2);
		bundlePackButton = (Button) leftIcons.addButton(UiAsset.ICON_BUNDLE_PACK, WidgetId.BUNDLE_PACK_BUTTON).
				left().padLeft(UIProperties.FIVE.getValue()).size(UiAsset.ICON_ATTACK.getHeight()/2).getWidget();
		// Stays hidden and untouchable until updateHud finds a starter pack plan that should be
		// shown.
		bundlePackButton.setVisible(false);
		bundlePackButton.setTouchable(Touchable.disabled);

        Button attackLogsButton  = (Button) leftIcons.addContextMenuSmallTextButton(UiAsset.ICON_ATTACKLOGS, WidgetId.ATTACK_LOGS_BUTTON, "", textButtonStyle, 0f, 0f).
                left().padLeft(UIProperties.FIVE.getValue()).size(UiAsset.ICON_ATTACK.getHeight()/2).getWidget();
        // Badges on the left column use a positive x offset, because isLeft is false; the right
        // column passes true and gets a negative offset.
        checkAndAddNotification(attackLogsButton, WidgetId.ATTACK_LOGS_BUTTON, (int)UIProperties.FOURTY.getValue(), false);

        Button leaderboardButton  = (Button) leftIcons.addContextMenuSmallTextButton(UiAsset.ICON_LEADERBOARD, WidgetId.LEADERBOARD_BUTTON, "", textButtonStyle, 0f, 0f).
                left().padLeft(UIProperties.FIVE.getValue()).size(UiAsset.ICON_ATTACK.getHeight()/2).getWidget();
        checkAndAddNotification(leaderboardButton, WidgetId.LEADERBOARD_BUTTON, (int)UIProperties.FOURTY.getValue(), false);


		rightIcons.addContextMenuSmallTextButton(UiAsset.ICON_SETTINGS, WidgetId.SETTING_BUTTON, "", textButtonStyle, 0f, 0f).
                right().size(UiAsset.ICON_ATTACK.getHeight()/2).top();


		rightIcons.add(new Container()).right().size(UiAsset.ICON_ATTACK.getHeight() / 2);
		Button chatButton = (Button) rightIcons.addContextMenuSmallTextButton(UiAsset.ICON_CHAT_HUD, WidgetId.CHAT_BUTTON, "", textButtonStyle, 0f, 0f).
				right().size(UiAsset.ICON_ATTACK.getHeight()/2).top().getWidget();
        checkAndAddNotification(chatButton, WidgetId.CHAT_BUTTON, (int)UIProperties.FOURTY.getValue(), true);

		// The blink animation runs on this Stack rather than on the button, so alpha and scale
		// affect the container and its badge together.
		allianceWarsButtonGroup = new Stack();

		Container allianceWarsButtonContainer = new Container(this);
		Button allianceWarsButton = (Button) allianceWarsButtonContainer.addContextMenuSmallTextButton(UiAsset.ICON_ALLIANCEWARS, WidgetId.ALLIANCEWARS_INFO_BUTTON, "", textButtonStyle, 0f, 0f).
				right().size(UiAsset.ICON_ATTACK.getHeight()/2).getWidget();
		checkAndAddNotification(allianceWarsButton, WidgetId.ALLIANCEWARS_INFO_BUTTON, (int)UIProperties.FOURTY.getValue(), true);
 		allianceWarsButtonGroup.addActor(allianceWarsButtonContainer);
		rightIcons.add(allianceWarsButtonGroup).right();
		
		tournamentButtonGroup = new Stack();

		Container tournamentButtonContainer2 = new Container(this);
		Button tournamentButton = (Button) tournamentButtonContainer2.addContextMenuSmallTextButton(UiAsset.ICON_TOURNAMENT, WidgetId.ALLIANCE_TOURNAMENT_MENU_BUTTON, "", textButtonStyle, 0f, 0f).
				right().size(UiAsset.ICON_ATTACK.getHeight()/2).getWidget();
		checkAndAddNotification(tournamentButton, WidgetId.ALLIANCE_TOURNAMENT_MENU_BUTTON, (int)UIProperties.FOURTY.getValue(), true);
 		tournamentButtonGroup.addActor(tournamentButtonContainer2);
		rightIcons.add(tournamentButtonGroup).right();
		
		row();

		shopCell = addContextMenuLargeTextButton(UiAsset.ICON_SHOP, WidgetId.HUD_MARKET_BUTTON, UiText.SHOP.getText().toUpperCase(), textButtonStyle, UIProperties.FOURTY.getValue(), UIProperties.TEN.getValue()).left().padLeft(UIProperties.FIVE.getValue());
    	shopButton = (Button)shopCell.getWidget();
		shopButton = (com.badlogic.gdx.scenes.scene2d.ui.Button)shopCell.getWidget();    
    	// This preference-driven badge is removed again by updateUiIfAnyShopNotifications below,
    	// so the shop badge ends up depending only on the shop count.
    	checkAndAddNotification((Button)shopCell.getWidget(), WidgetId.HUD_MARKET_BUTTON, (int) UIProperties.EIGHTY.getValue(), false);

		Cell<CustomDisablingTextButton> attackButtonCell = addContextMenuLargeTextButton(UiAsset.ICON_ATTACK, WidgetId.HUD_ATTACK_ENEMY_BUTTON, UiText.HUD_ATTACK.getText().toUpperCase(), KiwiGame.getSkin().getHybrea11TextButtonStyle(CustomSkin.FontColor.CUSTOMBLUE), UIProperties.FOURTY_SIX.getValue(), UIProperties.TEN.getValue());
		checkAndAddNotification(attackButtonCell.getWidget(), WidgetId.HUD_ATTACK_ENEMY_BUTTON, (int) UIProperties.EIGHTY.getValue(), true);
		// Keeps the attack button so that getAttackButton can hand it to other code.
		attackButton = (Actor) attackButtonCell.right().padRight(-UIProperties.FIVE.getValue()).getWidget();
		updateUiIfAnyShopNotifications();
		
		// Runs after the badges are added, so the shop button keeps its badge child when it is
		// wrapped into the sale stack.
		updateShopCellForSale();
		
	}
	
	/**
	 * When a sale plan item exists, this stacks a sale banner (a background image with a countdown
	 * label) over the shop button and puts the stack into shopCell in place of the bare button.
	 * shopButton still refers to the inner button.
	 */
	public void updateShopCellForSale()
	{
		// The cast expects the cell to still hold the bare shop button.
		CustomDisablingTextButton textButton = (CustomDisablingTextButton) shopCell.getWidget();
		
		if(User.getSalePlanItem() != null)
		{
			Container container = new Container();
			Container saleContainer = new Container();
			TimerLabel label = new TimerLabel(User.getSalePlanItem().getPlan().getExpirySaleTime(), UiText.JUST_SALE.getText() +":", true, KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
			// Less than an hour left: the timer stops updating
			if((User.getSalePlanItem().getPlan().getExpirySaleTime() - Utility.getCurrentEpochTimeOnServer()) < 3600)
			{
				label.setUpdateTimer(false);
			}
			label.setColor(Color.BLACK);
			label.setAlignment(2);
			Container labelContainer = new Container ();
			// The label takes 80% of the button width; for a button 200 wide, that is 160.
			labelContainer.add(label).padBottom(UIProperties.TEN.getValue()).width(textButton.getWidth() * 0.8f);
			saleContainer.stack(new TextureAssetImage(ShopCategory.getSaleBgAsset()),labelContainer);
			Container saleHolder = new Container();
			// The banner is slightly wider than its label, at 82% of the button width (164 for a
			// 200-wide button), and 80% of the sale background's height.
			saleHolder.add(saleContainer).padTop(UIProperties.TWO.getValue()).top().padLeft(UIProperties.TWO.getValue()).align(2).width(textButton.getWidth() * 0.82f).
			height( ShopCategory.getSaleBgAsset().getHeight() * 0.80f).top().expand().fill();
			
			container.stack(textButton,saleHolder);
			shopCell.setWidget(container);
		}
	}

	/**
	 * Rebuilds the shop badge from Shop.checkAndGetActiveNotification. Any badge recorded for
	 * shopButton is removed first, and a new one is added only when the count is above zero.
	 */
	public void updateUiIfAnyShopNotifications(){
		Container previousNotification = null;
		int count = Shop.checkAndGetActiveNotification(null, null);
		Button button = shopButton;
		if(buttonNotificationsMap.containsKey(button)){
			previousNotification = buttonNotificationsMap.get(button);
		}
		// Removing the old badge first keeps repeated calls from stacking several badges on the
		// button.
		button.removeActor(previousNotification);
		if(count > 0){
			Container notificationImage = new Container(UiAsset.RED_NOTIFICATION_ON_BUTTON);
			buttonNotificationsMap.put(button, notificationImage);
			button.addActor(notificationImage);
			notificationImage.setX(UIProperties.EIGHTY_FIVE.getValue());
			notificationImage.setY(UIProperties.EIGHTY_FIVE.getValue());
		}
	}

	
	/**
	 * Adds a red badge only when the preference flag for this id is non-zero and the button has no
	 * live badge, so calling it again never adds a duplicate. The key is the id's lowercased
	 * toString; an id printing as CHAT_BUTTON reads the flag
	 * button_callout_boolean_prefix_chat_button. The button is returned so the call can be
	 * chained.
	 */
	public Button checkAndAddNotification(Button button, WidgetId id, int height, boolean isLeft) {
		String keyString = id.toString().toLowerCase();
		if (User.getPreference("button_callout_boolean_prefix_" + keyString, 0L) != 0L 
				&& (!buttonNotificationsMap.containsKey(button) || buttonNotificationsMap.get(button) == null)) {
			WidgetId notificationId = WidgetId.RED_NOTIFICATION_BUTTON;
			notificationId.setSuffix(keyString);
			Container callOutIconConainer = new Container(UiAsset.RED_NOTIFICATION_ON_BUTTON, notificationId);
			// The badge has its own widget id and this menu as its listener, so clicks on it come
			// back through click().
			callOutIconConainer.setListener(this);
			buttonNotificationsMap.put(button, callOutIconConainer);
			button.addActor(callOutIconConainer);
			// Left-side badges sit at minus the TEN value on x; others use the height argument for
			// both x and y.
			callOutIconConainer.setX(isLeft? -UIProperties.TEN.getValue(): height);
			callOutIconConainer.setY(height);

		}
		return button;
	}
	
	/**
	 * Called at the start of every click. For any id other than the market button, it clears the
	 * badge, stores null in the map, stamps the time it was last shown and zeroes the flag, so the
	 * badge does not return on the next rebuild.
	 */
	public void removeNotificationOnButton(WidgetId id) {
		// The market badge is excluded because updateUiIfAnyShopNotifications manages it from the
		// shop count.
		if(id != WidgetId.HUD_MARKET_BUTTON) {
			// Finds the button through the actor registered on the widget id, which must be a
			// Button for the cast to hold.
			Button button = (Button) id.getActor();
			String keyString = id.toString().toLowerCase();
			if (buttonNotificationsMap.containsKey(button) && buttonNotificationsMap.get(button) != null) {
				button.removeActor(buttonNotificationsMap.get(button));
				buttonNotificationsMap.put(button, null);
			}
			User.setPreference("last_button_callout_shown_time_" + keyString, Utility.getCurrentEpochTimeOnServer());
			User.setPreference("button_callout_boolean_prefix_" + keyString, 0);
		}
	}

	public void startAllianceWarsButtonAnimation() {
		startHudButtonAnimation(allianceWarsButtonGroup);
	}

	public void startTournamentButtonAnimation() {
		startHudButtonAnimation(tournamentButtonGroup);
	}

	/**
	 * Each cycle fades to 0.3 alpha and scales to 0.9 over 1 second, then fades in and scales back
	 * to 1 over 1 second. Forty repeats therefore last about 80 seconds before the completion
	 * action resets the group.
	 */
	public void startHudButtonAnimation(Group buttonGroup){
		// Clearing the actions first lets a restart replace a running blink instead of running two
		// at once.
		buttonGroup.clearActions();
		float blinkTime = 1f;
		float alphaValue = 0.3f;
		float scaleValue = 0.9f;
		moveAction = Actions.repeat(40, Actions.sequence(Actions.parallel(Actions.alpha(alphaValue, blinkTime), Actions.scaleTo(scaleValue, scaleValue, 1f)), Actions.parallel(Actions.fadeIn(blinkTime), Actions.scaleTo(1f, 1f, 1f))));
		buttonGroup.addAction(Actions.sequence(moveAction, getCompletionListener(buttonGroup)));
	}
    /**
     * Keeps the bundle pack button visible and touchable only while a starter pack plan exists and
     * reports that it should be shown; otherwise the button is hidden and disabled.
     */
    public void updateHud(){
        if(bundlePackButton != null) {
            Plan plan = Plan.getStarterPackPlan();
            if (plan != null && plan.shouldShowBundlePlan()) {
                bundlePackButton.setVisible(true);
                bundlePackButton.setTouchable(Touchable.enabled);
            } else {
                bundlePackButton.setVisible(false);
                bundlePackButton.setTouchable(Touchable.disabled);
            }
        }
    }

	/**
	 * This action returns true on its first act, so it runs once at the end of the sequence and
	 * resets the group. It passes false because the sequence is already finishing.
	 */
	private Action getCompletionListener(final Group buttonGroup) {
        completionListener = new Action() {
            @Override
            public boolean act(float delta) {
                stopAnimation(false, buttonGroup);
                return true;
            }
        };
        return completionListener;
    }

    /**
     * Puts the group back to its resting look (rotation, full alpha, unit scale, transform off).
     * Clicks pass true so that a blink still in progress is cut short.
     */
    private void stopAnimation(boolean clearActions, Group buttonGroup) {
        if (clearActions) {
            buttonGroup.clearActions();
        }
        buttonGroup.setRotation(0);
        buttonGroup.getColor().a = 1f;
        buttonGroup.setScale(1f);
        buttonGroup.setTransform(false);
    }


	public Cell shopCell;
	public Button shopButton;

	@Override
	public void click(WidgetId widgetId) {
		// Clearing the notification first means every click dismisses that button's badge,
		// whichever case follows.
		removeNotificationOnButton(widgetId);
		switch (widgetId) {
		case HUD_ATTACK_ENEMY_BUTTON:
			// Matchmaking is skipped while the base is in edit mode.
			if(!KiwiGame.gameStage.isEditModeActive()){
				User.navigateToEnemyBase(Config.RANDOM_ENEMY, Config.SwitchMode.ENEMY_MATCHMAKING, true);
			}
			break;
		case HUD_MARKET_BUTTON:
			KiwiGame.uiStage.market.activate();
			break;
		case SETTING_BUTTON:
			PopUpCallOuts.showSettings();
			break;
		case LEADERBOARD_BUTTON:
			LeaderboardPopup leaderboard = IntlObjGeneratorFactory.getIntlPopupObj(LeaderboardPopup.class, null);
			PopupGroup.addPopUp(leaderboard);
			break;
		case ALLIANCEWARS_INFO_BUTTON:
			stopAnimation(true, allianceWarsButtonGroup);
			if(!User.hasAlliance()){
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.ALLIANCE_REQUIRED_TITLE.getText(),
						UiText.AW_ALLIANCE_REQUIRED_MESSAGE.getText(), WidgetId.NO_ALLIANCE_BUTTON));
			} else {
					PopupGroup.addPopUp(new GlobalConflictPopUp());
			}
			
			// The rules popup is offered after the main popup whenever a current war map exists,
			// whether or not the user has an alliance.
			if(AllianceWarMap.getCurrentMap() != null) {
				AllianceWarMap.getCurrentMap().showRulesPopUpFirstTime();
			}
			break;
		case CHAT_BUTTON:
			if(!User.isUserBlocked()){
				ChatBox chatBoxPopup = ChatBox.getChatBoxInstance();
				PopupGroup.addPopUp(chatBoxPopup);
			}
			break;
        case BUNDLE_PACK_BUTTON:
            // The plan is checked again at click time, so a stale visible button opens nothing
            // once the offer no longer applies.
            if(Plan.getStarterPackPlan() != null && Plan.getStarterPackPlan().shouldShowBundlePlan()){
			BundlePackPopUp popup = IntlObjGeneratorFactory.getIntlPopupObj(BundlePackPopUp.class, new Object[]{WidgetId.BUNDLE_PACK_POPUP, Plan.getStarterPackPlan()},
					WidgetId.class, Plan.class);
			PopupGroup.addPopUp(popup);
            }
            break;
			
		case ATTACK_LOGS_BUTTON:
			AttackedLogPopUp attacklogPopUp = IntlObjGeneratorFactory.getIntlPopupObj(AttackedLogPopUp.class, new Object[]{User.userAttackLogs, UiText.ATTACK_LOGS.getText(), WidgetId.ATTACK_LOG_POPUP},List.class, String.class, WidgetId.class);
			PopupGroup.addPopUp(attacklogPopUp);
			break;
			
		case ALLIANCE_TOURNAMENT_MENU_BUTTON:
			// The tournament button's blink stops on click, whether or not a tournament is active.
			stopAnimation(true, tournamentButtonGroup);
			if(User.getTournament() != null) {
				TournamentPopUp allianceraiddetailspopup = IntlObjGeneratorFactory.getIntlPopupObj(TournamentPopUp.class, new Object[]{User.getTournament()}, Tournament.class);
				PopupGroup.addPopUp(allianceraiddetailspopup);
			}
			else{
				PopupGroup.addPopUp(new GenericCharacterMessagePopup(UiText.NO_ACTIVE_TOURNAMENT.getText(), UiText.CHECK_FOR_TOURNAMENT_LATER.getText(), WidgetId.NO_ACTIVE_TOURNAMENT_BUTTON));
			}
			
			
			break;	
		default:
			break;

		}
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}
	
    public Actor getAttackButton() {
	 return attackButton;	
    }
}
