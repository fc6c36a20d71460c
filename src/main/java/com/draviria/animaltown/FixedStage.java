/*
 * A scene2d Stage that holds the game's fixed-screen UI. It stacks named layer groups in draw
 * order: active-mode world overlays, context menus, guided tasks, HUD, popups and pointer.
 * afterInitialize builds the layout in two passes. Pass 0 loads user data and the blocking HUD,
 * and any later pass adds edit, purchase, market or combat widgets. Each act() polls the network
 * monitor to drive a single connection-error popup. Most HUD widgets are kept in fields and
 * rebuilt lazily by getters when null, so initializeGroups must run before any initialize* method
 * adds to its groups.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.ui.IClickListener;
import com.draviria.acore.utils.CustomFPSLogger;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RallyFlagActor;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.backend.BIEvents;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GameUpdate;
import com.draviria.animaltown.guidedtask.GuidedTaskDirectedPointer;
import com.draviria.animaltown.guidedtask.GuidedTaskGroup;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.ui.ActiveContextMenu;
import com.draviria.animaltown.ui.ActiveEnemyModeHud;
import com.draviria.animaltown.ui.ActiveUserMenu;
import com.draviria.animaltown.ui.ActiveUserModeHud;
import com.draviria.animaltown.ui.CombatSelectionMenu;
import com.draviria.animaltown.ui.ContextMenu;
import com.draviria.animaltown.ui.CustomSkin;
import com.draviria.animaltown.ui.EditModeHud;
import com.draviria.animaltown.ui.ProtectionShield;
import com.draviria.animaltown.ui.TaskCompleteMenu;
import com.draviria.animaltown.ui.UIProperties;
import com.draviria.animaltown.ui.common.LocaleUiProperty;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.ConnectionErrorPopup;
import com.draviria.animaltown.ui.popups.DebugPopup;
import com.draviria.animaltown.ui.popups.ExitGamePopup;
import com.draviria.animaltown.ui.popups.Shop;
import com.draviria.animaltown.ui.popups.UnitTrainingMenu;
import com.draviria.animaltown.ui.quest.QuestQueue;
import com.draviria.animaltown.ui.sale.BaseSalePopUp;
import com.draviria.animaltown.ui.xpromo.LaunchXpromoPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.util.Utility;

public class FixedStage extends Stage implements IClickListener, IGameStage{
	private static String exceptionEvent = null;
	
	public ContextMenu editModeContextMenu;
	public ContextMenu purchaseModeContextMenu;
	public EditModeHud editModeHud;
	public QuestQueue questQueueUI;
	public Shop market;
	public ActiveUserModeHud activeModeHud = null;

    public ActiveUserMenu activeModeMenu = null;
    public TaskCompleteMenu taskCompleteMenu = null;
    public ProtectionShield protectionShield = null;
	private ActiveEnemyModeHud activeEnemyModeHud = null;
	public ActiveContextMenu activeContextMenu = null;
	private Group dooberGroup;
    public AfterObjectGroup afterObjectGroup;
	private Group nonoverlayGroup;
	private Group activeModeGroup;
	private Group beforeHudGroup;
	private Group hudGroup;
	public GuidedTaskDirectedPointer pointer = null;
    public ConnectionErrorPopup connectionErrorPopup = null;
	public RallyFlagActor rallyFlagActor = null;
	private BaseGroup pointerGroup;
	private GuidedTaskGroup guidedTaskGroup;
	private DebugPopup debugPopup;
	private boolean isConnectionErrorPopupInitialized = false;
	/**
	 * Milliseconds between FPS label refreshes, compared against currentTimeMillis differences in
	 * the label's draw.
	 */
	private static long STATS_PRINT_TIME_INTERVAL = 2000;
    /**
     * Shared with the FPS label's draw override. It is reset to 0 on location switch, so the
     * difference exceeds the interval and the next draw refreshes at once.
     */
    private long lastStatsModifiedTime = System.currentTimeMillis();
    public CustomFPSLogger fpsLogger = new CustomFPSLogger();
	
	
	/**
	 * The super call passes the viewport size and aspect flag to Stage. LocaleUiProperty is
	 * initialized before any group or widget is built.
	 */
	public FixedStage(SpriteBatch batch){
		super(Config.UI_VIEWPORT_WIDTH, Config.UI_VIEWPORT_HEIGHT, Config.upScaled, batch);
		beforeInitialize();
        LocaleUiProperty.initialize();
		initializeGroups();
	}

	@Override
	public void initializeGroups(){
        activeModeGroup = new BaseGroup("ACTIVE_MODE_GROUP");
        dooberGroup = new BaseGroup("DOOBER_GROUP");
        nonoverlayGroup = new BaseGroup("NONOVERLAY_GROUP");
        hudGroup = new BaseGroup("HUD_GROUP");
        addActor(activeModeGroup);
        activeModeGroup.addActor(dooberGroup);
        addActor(nonoverlayGroup);
        guidedTaskGroup = new GuidedTaskGroup("GUIDED_TASK_GROUP");
        addActor(guidedTaskGroup);
        beforeHudGroup = new BaseGroup("BEFORE_HUD_GROUP");
        addActor(beforeHudGroup);
        addActor(hudGroup);
        addActor(GuidedTaskGroup.hudGroup);
        PopupGroup popupGroup = PopupGroup.getInstance();
        this.getRoot().addActor(popupGroup);
        addActor(GuidedTaskGroup.popupGroup);
        pointerGroup = new BaseGroup("POINTER_GROUP");
        addActor(pointerGroup);
        afterObjectGroup = new AfterObjectGroup("AFTER_OBJECT_GROUP_UI");
        addActor(afterObjectGroup);
	}

	@Override
	public void beforeDiff() {
        initCombat();
	}
	
	/**
	 * The null check on both widgets keeps repeated calls from stacking duplicate HUDs. setStats
	 * runs in every case, so the stats labels are re-added to pointerGroup after it is cleared.
	 */
	private void initializeBlockingLayout(){
        if(activeModeHud == null && activeContextMenu == null) {
            if(Config.isBaseMode()) {
                GameUpdate.getAllGameUpdateBubbleNotifications();
                initializeActiveModeHud();
                initializeActiveMenu();
                initializeProtectionShield();
                initializeActiveContextMenu();

                // The pointer starts deactivated in hudGroup. It exists only after a base-mode
                // blocking pass, which attachPointer and related methods require.
                pointer = new GuidedTaskDirectedPointer(RelativePosition.TOP);
                pointer.deactivate();
                hudGroup.addActor(pointer);
                guidedTaskGroup.initialize();
            }
            setStats();
        } else {
            setStats();
        }
	}
    /**
     * scene2d's addActor removes the pointer from its previous parent, so this moves it back from
     * pointerGroup if it was there. The delay action hides it after duration seconds but leaves it
     * attached.
     */
    public void attachPointer(Actor targetActor,float duration) {
        hudGroup.addActor(pointer);
        pointer.setTarget(targetActor);
        pointer.setVisible(true);
        pointer.addAction(Actions.delay(duration, Actions.visible(false)));
    }

    /**
     * pointerGroup is added after both popup layers, so the pointer draws above open popups.
     */
    public void addPointerToPointerGroup(){
        pointerGroup.addActor(pointer);
    }
	
	/**
	 * Outside base mode this reveals the combat widgets that initCombat built hidden in the
	 * earlier blocking pass.
	 */
	private void initializeNonBlockingLayout() {
        if(Config.isBaseMode()) {
            initializeEditModeHud();
            initializePurchaseModeContextMenu();
            initializeEditModeContextMenu();
            initializeMarket();
            initializeTestPopUps();
        } else {
            if(combatSelectionMenu != null) {
                combatSelectionMenu.setVisible(true);
            }
            if(activeEnemyModeHud != null) {
                activeEnemyModeHud.setVisible(true);
            }
        }
	}

	public boolean hasDoobers(){
		return dooberGroup.getChildren().size != 0;
	}
	
	@Override
	public void act (float delta) {
		super.act(delta);
		checkForNetworkError();
        if(!KiwiGame.getNetworkMonitor().isConnectionError() && User.isUserInitialized()) {
            ServerApi.setUserOnlineOnServer(Config.UserStatus.ONLINE);
        }
	}

	public void onPopupActivate(PopUp targetPopup) {
		// Only full-screen popups hide the HUD layer, while deactivating any popup shows it again.
		if(targetPopup.isFullScreen())
			hudGroup.setVisible(false);
	}

    public void onPopupShow(PopUp targetPopup) {
    }

	public void onPopupDeactivate(PopUp targetPopup) {
		hudGroup.setVisible(true);
	}
	
	/**
	 * If there is an error and no popup, a popup is created. If the error type changed, the
	 * existing popup is updated. If the type is the same and the popup is not retrying, its main
	 * button is re-enabled. Once the error clears, the popup is stashed with the type name as an
	 * analytics payload and the field is nulled, so a later error builds a fresh popup.
	 */
	private void checkForNetworkError() {
		if(KiwiGame.getNetworkMonitor().isConnectionError()) {
            if (connectionErrorPopup == null) {
                connectionErrorPopup = new ConnectionErrorPopup(KiwiGame.connectionErrorType);
                PopupGroup.addPopUp(connectionErrorPopup);
            } else {
                if(!connectionErrorPopup.connectionErrorType.equals(KiwiGame.connectionErrorType)) {
                    connectionErrorPopup.updateConnectionErrorType(KiwiGame.connectionErrorType);
                } else if (!connectionErrorPopup.isRetrying()){
                    connectionErrorPopup.enableMainButton();
                }
            }
        } else if(connectionErrorPopup != null) {
            connectionErrorPopup.stash(BIEvents.extraFieldsPayload(connectionErrorPopup.connectionErrorType.name(), null));
			connectionErrorPopup = null;
		}
	}
	
	/**
	 * PopupGroup gets the back press first. A true result means an open popup consumed it.
	 */
	public void showExitPopUp(IClickListener listener) {
        if(PopupGroup.getInstance().onBackPressed()){
            return;
        }

		// During an attack without a forced guided task, back offers to end the attack instead of
		// exiting.
		if (Config.currentCombatMode == Config.CombatMode.ATTACK && !getGuidedTaskGroup().hasForcedTask()) {
			KiwiGame.uiStage.showAttackEndWarningPopup();
		} else {
			// The exit popup is reused when it is already in PopupGroup, so repeated back presses
			// do not stack copies.
			PopUp exitPopUp = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
			if (exitPopUp == null) {
				PopUp newExitPopUp = new ExitGamePopup(listener);
				PopupGroup.addPopUp(newExitPopUp);
			}
			else {
				exitPopUp.activate();
			}
		}
	}

	public void hideExitPopUp(){
        PopUp exitPopUp = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
        if(exitPopUp != null){
            exitPopUp.stash();
        }
    }
	
	public void initializeTestPopUps(){}
	
	/**
	 * Recursion reaches the root first, then each ancestor applies parentToLocalCoordinates from
	 * the top down. This turns a stage point into the actor's local space. Example: a group at
	 * (100,50) holds the actor at (10,10), and stage point (150,80) becomes (50,30) in the group
	 * and then (40,20) in the actor.
	 */
	private void toParentLocalCoordinates (Actor actor, Vector2 point) {
		if (actor == null) return;
		toParentLocalCoordinates(actor.getParent(), point);
		actor.parentToLocalCoordinates(point);
	}
	
	/**
	 * point must be in stage coordinates on entry and is overwritten with local coordinates.
	 */
	public void toLocalCoordinates (Actor actor, Vector2 point) {
		toParentLocalCoordinates(actor, point);
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button){
        boolean outcome =  super.touchDown(screenX, screenY, pointer, button);
        if(guidedTaskGroup != null)
            guidedTaskGroup.onTouchDown(this, pointer, button);
        return outcome;
	}

	public void initializeMarket() {
		// The shop starts deactivated and its categories are loaded at creation, so refreshShop
		// can be called later.
		market = IntlObjGeneratorFactory.getIntlPopupObj(Shop.class, null);
		market.deactivate();
        market.refreshShopCategories();

	}

	public void initializeEditModeHud() {
		editModeHud = new EditModeHud(Config.HUD_BOTTOM_WIDTH, Config.EDIT_HUD_HEIGHT, KiwiGame.getSkin());
		// The edit HUD starts hidden and is shown by startEditMode.
		editModeHud.hide(0);
		hudGroup.addActor(editModeHud);
	}
	
	public void initializeEditModeContextMenu() {
		// Context menus go into nonoverlayGroup, beneath the HUD and popups, and stay invisible
		// until something shows them.
		editModeContextMenu = new ContextMenu(WidgetId.EDIT_MODE_CONTEXT_MENU);
		
		editModeContextMenu.addDImageButton(UiAsset.EDIT_FLIP_BUTTON, UiAsset.EDIT_FLIP_BUTTON_H, WidgetId.EDIT_FLIP_BUTTON)
		.top().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padRight(Config.CONTEXT_MENU_SIDE_PADDING);
		
		editModeContextMenu.setVisible(false);
		nonoverlayGroup.addActor(editModeContextMenu);
	}
	
	public void initializePurchaseModeContextMenu() {
		purchaseModeContextMenu = new ContextMenu(WidgetId.PURCHASE_MODE_CONTEXT_MENU);
		
		purchaseModeContextMenu.addDImageButton(UiAsset.CLOSE_BUTTON_BLUE, UiAsset.CLOSE_BUTTON_BLUE_H, WidgetId.EDIT_CANCEL_BUTTON)
		.top().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padLeft(12);
		
		purchaseModeContextMenu.addDImageButton(UiAsset.EDIT_FLIP_BUTTON, UiAsset.EDIT_FLIP_BUTTON_H, WidgetId.EDIT_FLIP_BUTTON)
		.top().left().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padLeft(3);
		
		purchaseModeContextMenu.addDImageButton(UiAsset.EDIT_CONFIRM_BUTTON, UiAsset.EDIT_CONFIRM_BUTTON_H, WidgetId.EDIT_CONFIRM_BUTTON)
		.top().left().expand().padTop(Config.CONTEXT_MENU_TOP_PADDING).padRight(15);
		
		purchaseModeContextMenu.setVisible(false);
		nonoverlayGroup.addActor(purchaseModeContextMenu);
	}
	
	public void initializeActiveModeHud() {
		activeModeHud = new ActiveUserModeHud(Config.HUD_BOTTOM_WIDTH, Config.HUD_BOTTOM_HEIGHT, KiwiGame.getSkin());
		hudGroup.addActor(activeModeHud);
	}
	
	/**
	 * With this placement the top of the quest queue sits TEN below HUD_LEFT_HEIGHT, at x = FIVE.
	 * The queue must be sized before its height is read.
	 */
	public void initializeActiveMenu(){
		questQueueUI = new QuestQueue();
		questQueueUI.setX(UIProperties.FIVE.getValue());
		questQueueUI.setY(Config.HUD_LEFT_HEIGHT - questQueueUI.getHeight() - UIProperties.TEN.getValue());
		
		activeModeMenu = new ActiveUserMenu(questQueueUI);
		hudGroup.addActor(activeModeMenu);

	}

    /**
     * This builds the menu on demand in any mode, unlike the blocking layout, which builds it only
     * in base mode.
     */
    public ActiveUserMenu getActiveModeMenu(){
        if(activeModeMenu==null){
            initializeActiveMenu();
        }
        return activeModeMenu;
    }

    public void initializeProtectionShield() {
        protectionShield = new ProtectionShield();
        hudGroup.addActor(protectionShield);
    }
	
	public ActiveContextMenu getActiveContextMenu(){
		if(activeContextMenu == null){
			initializeActiveContextMenu();
		}
		return activeContextMenu;
	}
	
	public void initializeActiveContextMenu() {
		activeContextMenu = new ActiveContextMenu(Config.HUD_BOTTOM_WIDTH, Config.HUD_BOTTOM_HEIGHT, KiwiGame.getSkin());

		hudGroup.addActor(activeContextMenu);
	}

	
	/**
	 * A BaseActor computes its own screen position, which is then mapped to the stage. Other
	 * actors use a local anchor: LEFT is the left edge at mid-height, RIGHT is the right edge at
	 * mid-height, and every other value is top-centre. Example: an 80x40 actor with RIGHT anchors
	 * at (80,20) before conversion. Callers should use the returned vector, because it may not be
	 * the one passed in.
	 */
	public Vector2 toStageCoordinates(Actor actor, RelativePosition rPos, Vector2 point) {
		if(actor instanceof BaseActor){
			BaseActor baseActor = (BaseActor) actor;
			point = baseActor.toScreenCoordinates(rPos, point);
			screenToStageCoordinates(point);
		}
		else{
			switch (rPos) {
				case LEFT:
					point.set(0, actor.getHeight() / 2);
					break;
				case RIGHT:
					point.set(actor.getWidth(), actor.getHeight() / 2);
					break;
				default:
					point.set(actor.getWidth() / 2, actor.getHeight());
					break;
			}
			point = Utility.ActorUtils.localToStageCoordinates(actor, point);
		}
		return point;
	}
	public void refreshShop() {
		// This reads the market from KiwiGame.uiStage, not this instance's field. The market is
		// built only in base mode by initializeMarket.
		KiwiGame.uiStage.market.refreshShopCategories();
	}
	
	public Vector2 toScreenCoordinates(Actor actor, RelativePosition rPos, Vector2 point) {
		// Converting to stage coordinates first means both anchor rules above also apply to screen
		// positions.
		point = toStageCoordinates(actor, rPos, point);
		point = stageToScreenCoordinates(point);
		return point;
	}

	public void getFixedStageCoordinatesFromScreenPos(Vector2 inVector){
		// y is first measured from the opposite edge, y' = viewportHeight - y - 1, so with height
		// 480 an input of 0 gives 479. The point is then mapped to the stage and into root-local
		// space.
		inVector.y=Config.viewportHeight-inVector.y-1;
		screenToStageCoordinates(inVector);
		getRoot().parentToLocalCoordinates(inVector);
	}

	@Override
	public void click(WidgetId widgetId) {		
		switch(widgetId){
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
	
	public void updateResources() {
		// The HUD exists only after a base-mode blocking pass, while the training menu count is
		// refreshed in every case.
		if(activeModeHud != null) {			
			activeModeHud.updateResources();
		}
		UnitTrainingMenu.updateResourceCount();
	}

	@Override
	public void focus() {
		
	}
	
	public Group getNonOverlayGroup(){
		return nonoverlayGroup;
	}
	public Group getActiveModeGroup() {
		return activeModeGroup;
	}
	public Group getDooberGroup() {
		return dooberGroup;
	}

    public GuidedTaskGroup getGuidedTaskGroup() {
		return guidedTaskGroup;
	}

    public Actor getWidget(WidgetId widgetId) {
        // findActor searches the whole tree under KiwiGame.uiStage's root by actor name and
        // returns null when nothing matches.
        return KiwiGame.uiStage.getRoot().findActor(widgetId.getName());
    }

    public Actor getWidget(Group parentWidget, WidgetId widgetId) {
        // This search covers only parentWidget's descendants.
        return parentWidget.findActor(widgetId.getName());
    }

    public Actor getWidget(String actorName) {
        return KiwiGame.uiStage.getRoot().findActor(actorName);
    }

	@Override
	public void firstRender() {
        // Any exit popup still held by PopupGroup is stashed on the first render.
        PopUp exitPopUp = PopupGroup.findPopUp(WidgetId.GAME_EXIT_POPUP);
        if(exitPopUp != null){
            exitPopUp.stash();
        }
	}

    /**
     * In SELECTION mode the enemy HUD and task menu are built if missing. The enemy HUD and the
     * combat selection menu are then hidden until initializeNonBlockingLayout makes them visible.
     */
    private void initCombat() {
        switch (Config.currentCombatMode) {
        case SELECTION:
        {

            if(activeEnemyModeHud == null) {
                initializeActiveEnemyModeHud();
            }
            if (taskCompleteMenu == null) {
                initializeTaskCompleteMenu();
            }
            activeEnemyModeHud.setVisible(false);
            getCombatSelectionMenu().setVisible(false);

            break;
        }
        default:
            break;
        }
    }
	@Override
	public void secondRender() {

        // Asset copying and pending downloads run on a separate thread so rendering continues. On
        // first play the assets folder is set up before downloads start, with a limit of twice the
        // download batch size.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.debug("DOWNLOAD-MANAGER", "Will start the asset copy and initiate pending downloads");
                if(KiwiGame.deviceApp.isFirstTimePlay()){
                    KiwiGame.deviceApp.initializeAssetsFolder();
                }
                UserDownloads.initPendingDownloads(2L*Config.DOWNLOAD_BATCH_SIZE);
            }
        });
        t.start();
        // These run on the calling thread for the player's own base only. Sale popups are checked
        // only from XP level 3 up.
        if(!User.isEnemyUser()) {
            LaunchXpromoPopUp.processXPromoCampaign(User.currentLevelMap.get(DbResource.Resource.XP));
            if(User.currentLevelMap.get(DbResource.Resource.XP).level>2) {
                BaseSalePopUp.checkForSalePopUp();
            }
        }
	}

	@Override
	public void create() {
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void render() {}

	@Override
	public void pause() {
        unfocusAll();
	}

	@Override
	public void resume() {
	}

	@Override
	public void addActor(Actor actor) {
		if(actor instanceof PopUp){
            PopupGroup.addPopUp((PopUp)actor);
		}
		else {
			super.addActor(actor);
		}
	}

	@Override
    public boolean afterInitialize(int renderIndex) {
		if(renderIndex == 0){
            if (ServerConfig.UPDATE_MARKET) {
                if (!User.isEnemyUser()) {
                    User.updateUserStats();
                    User.initializeUserLevels();
                    User.updateUserBonusData();
                }
            } else {
                User.initialize();
            }

            initializeBlockingLayout();
			return false;
		}
		else {		
			initializeNonBlockingLayout();
			return true;
		}
	}

	
	@Override
	public void beforeInitialize() {
	}

    private void setStats(){
        if(Config.SHOW_STATS){
            // The anonymous Label checks the clock on each draw and samples FPS at most once per
            // interval. setText runs only when the value changes. The text stays empty until the
            // first interval passes after construction.
            Label fpsLabel = new Label("", KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE)){
                int lastFps = 0;
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    if(System.currentTimeMillis() - lastStatsModifiedTime > STATS_PRINT_TIME_INTERVAL) {
                        int newFps = fpsLogger.getFPS();

                        if(newFps != lastFps) {
                            setText("FPS : " + newFps);
                            lastFps = newFps;
                        }
                        lastStatsModifiedTime = System.currentTimeMillis();
                    }
                    super.draw(batch, parentAlpha);
                }
            };
            // The FPS and static stats labels sit at fixed positions, y 300 and y 400, in
            // pointerGroup above popups.
            fpsLabel.setX(10);
            fpsLabel.setY(300);

            pointerGroup.addActor(fpsLabel);
            // The static text is built once, so later changes to rank, server or enemy id do not
            // show until setStats runs again.
            String staticStats = "UID : " + User.getUserId() ;
            staticStats += ", Rank:"+User.userRank;
            if(ServerConfig.isServerUp()){
                staticStats += ", Server : " + ServerConfig.usedServer + " - " + com.draviria.util.Config.APPSTORE_BUILDTYPE;
            }
            if(User.isEnemyUser()) {
                staticStats += "\n EID:" + User.getEnemyUserId();
            }
            if(!KiwiGame.BUILD_ID.equals("")){
                staticStats += " BUILD NO -" + KiwiGame.BUILD_ID;
            }

            Label statsLabel = new Label(staticStats, KiwiGame.getSkin().getHybrea11LabelStyle(CustomSkin.FontColor.WHITE));
            statsLabel.setX(10);
            statsLabel.setY(400);
            pointerGroup.addActor(statsLabel);
        }
    }

	public boolean isConnectionErrorPopupInitialized() {
		return isConnectionErrorPopupInitialized;
	}

	/**
	 * Edit mode needs the base-mode widgets: edit HUD, quest queue and shield. Hiding
	 * activeModeGroup also hides doobers while editing.
	 */
	public void startEditMode(){
		editModeHud.activate();
		editModeHud.show();
		questQueueUI.deactivate();
		activeModeGroup.setVisible(false);
        protectionShield.deactivate();
		getActiveModeMenu().deactivate();
		getGuidedTaskGroup().onEditModeStart();
	}
	
	/**
	 * Entering edit mode is reversed here and the popup wait queue is resumed. The quest queue is
	 * not reactivated here.
	 */
	public void stopEditMode(){
		editModeHud.hide();
        protectionShield.activate();
        PopupGroup.getInstance().activateWaitQPopup();
		activeModeGroup.setVisible(true);
		getActiveModeMenu().activate();
		getGuidedTaskGroup().onEditModeEnd();
	}
	
	/**
	 * The active context menu is read from KiwiGame.uiStage and slid down while both HUDs are
	 * deactivated.
	 */
	public void startPurchaseMode(){
		editModeHud.deactivate();
		activeModeHud.deactivate();
		KiwiGame.uiStage.activeContextMenu.slideDown();
	}
	
	public void stopPurchaseMode(){
		editModeHud.activate();
		activeModeHud.activate();
	}
	
	public Group getHudGroup(){
		return hudGroup;
	}
	public void showDebugPopup(){
		// One debug popup is kept, so tile taps reach it even after it is closed. Each call adds
		// it to PopupGroup again.
		if(debugPopup==null){
			debugPopup=new DebugPopup();
		}
		PopupGroup.addPopUp(debugPopup);
	}
	@Override
	public void onTap(MyTileActor tile) {
        if(Config.currentCombatMode==Config.CombatMode.SELECTION && combatSelectionMenu!=null){
            combatSelectionMenu.onTap(tile);
        }
        else if(debugPopup!=null){
            debugPopup.onTileTap(tile);
        }
	}

	@Override
	public void onStageInit(Stage stage) {
	}

	public void showAttackEndWarningPopup() {
		// A new warning popup is created on each call.
		AttackEndWarningPopup warningPopUp = new AttackEndWarningPopup(UiText.END_ATTACK.getText(), UiText.END_ATTACK_CONFIRM.getText());
		PopupGroup.addPopUp(warningPopUp);
	}

	public TaskCompleteMenu getTaskCompleteMenu() {
		if(taskCompleteMenu == null){
			initializeTaskCompleteMenu();
		}
		return taskCompleteMenu;
	}

	public void initializeTaskCompleteMenu() {
		taskCompleteMenu = new TaskCompleteMenu();
		getHudGroup().addActor(taskCompleteMenu);
	}

	public ActiveEnemyModeHud getActiveEnemyModeHud(){
		if (activeEnemyModeHud == null){
			initializeActiveEnemyModeHud();
		}
		return activeEnemyModeHud;
	}

	public CombatSelectionMenu combatSelectionMenu = null;

	public CombatSelectionMenu getCombatSelectionMenu(){
		// The menu is created only in enemy mode, so callers elsewhere get null.
		if(combatSelectionMenu == null && Config.isEnemyMode()){
			initilizeCombatSelectionMenu();
		}
		return combatSelectionMenu;
	}
	
	private void initilizeCombatSelectionMenu() {
		combatSelectionMenu = new CombatSelectionMenu();
		hudGroup.addActor(combatSelectionMenu);
	}

	public void initializeActiveEnemyModeHud() {
		activeEnemyModeHud = new ActiveEnemyModeHud();
		getHudGroup().addActor(activeEnemyModeHud);
	}
	
	public void initializeCombatTimer(){
		// Outside visit mode this needs combatSelectionMenu already built, since the field is used
		// directly.
		if(Config.currentCombatMode == Config.CombatMode.SELECTION && !Config.isVisitMode()){
			combatSelectionMenu.initializeTimer();
		}
	}

	@Override
	public void afterLocationSwitch() {

	}

    public void onBaseLocked() {
        getHudGroup().clear();
    }

    @Override
	public void beforeLocationSwitch() {
		getHudGroup().clear();
        getActiveModeGroup().clear();
        dooberGroup.clear();
        getActiveModeGroup().addActor(dooberGroup);
        pointerGroup.clear();
		activeEnemyModeHud = null;
        combatSelectionMenu = null;
        lastStatsModifiedTime = 0;
	}

	public Group getBeforeHudGroup() {
		return beforeHudGroup;
	}

    /**
     * After attachPointer places it in hudGroup, the pointer is moved to pointerGroup so it draws
     * over popups.
     */
    public void attachPointerOverPopup(Actor targetActor,float duration) {
        attachPointer(targetActor,duration);
        addPointerToPointerGroup();
    }

    public void removePointerOverPopup() {
        // Clearing actions cancels the pending delayed hide from attachPointer. The pointer stays
        // in its current group.
        if(pointer != null) {
            pointer.setVisible(false);
            pointer.clearActions();
        }
    }
}
