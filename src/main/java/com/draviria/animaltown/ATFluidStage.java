/*
 * Runs the main game world: it builds the layered scene groups, handles the edit and purchase
 * modes in which placeable actors are dragged under a context menu, and sends flips and moves to
 * the server when edit mode ends. Camera updates clamp the view to the game area and keep the
 * context menu attached to the selected actor. Startup is staged: beforeDiff prepares the asset
 * initializer and camera, afterInitialize is called with successive render indexes to bring up the
 * user, quests and pre-game popups, and secondRender requests a resource diff. The response to
 * that diff credits awarded resources inside a runnable passed to KiwiGame.setRunnable. Location
 * switches remove every placeable actor and empty the groups.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.draviria.Log.Log;
import com.draviria.acore.PooledParticleEffect;
import com.draviria.acore.RelativePosition;
import com.draviria.acore.actors.BaseActor;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.config.SharedConfig;
import com.draviria.acore.stages.FluidStage;
import com.draviria.animaltown.actors.AutoDebrisActor;
import com.draviria.animaltown.actors.BorderActor;
import com.draviria.animaltown.actors.DraggableActor;
import com.draviria.animaltown.actors.MyPlaceableActor;
import com.draviria.animaltown.actors.MyTileActor;
import com.draviria.animaltown.actors.RelativeActor;
import com.draviria.animaltown.actors.SnowGroup;
import com.draviria.animaltown.backend.ServerApi;
import com.draviria.animaltown.backend.ServerConfig;
import com.draviria.animaltown.db.AllianceWarMap;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.BossDetail;
import com.draviria.animaltown.db.BossLevel;
import com.draviria.animaltown.db.DbResource;
import com.draviria.animaltown.db.GenericReward;
import com.draviria.animaltown.db.quests.Quest;
import com.draviria.animaltown.db.support.AssetHelper;
import com.draviria.animaltown.intl.IntlObjGeneratorFactory;
import com.draviria.animaltown.sound.SoundList;
import com.draviria.animaltown.ui.ActivityStatus;
import com.draviria.animaltown.ui.CalloutMenu;
import com.draviria.animaltown.ui.ContextMenu;
import com.draviria.animaltown.ui.TextCallout;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.PopUp;
import com.draviria.animaltown.ui.common.PopupGroup;
import com.draviria.animaltown.ui.common.UiText;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.GameUpdatePopup;
import com.draviria.animaltown.ui.popups.GoogleSignInPopUp;
import com.draviria.animaltown.ui.popups.InspectableAssetPopup;
import com.draviria.animaltown.ui.popups.UnitRepairPopup;
import com.draviria.animaltown.ui.popups.WelcomeScreenPopup;
import com.draviria.animaltown.ui.xpromo.XpromoThanksPopUp;
import com.draviria.animaltown.user.User;
import com.draviria.animaltown.user.UserAlliance;
import com.draviria.animaltown.user.UserAsset;
import com.draviria.animaltown.user.UserAttackedLogs;
import com.draviria.animaltown.user.UserDownloads;
import com.draviria.animaltown.user.UserInboxReward;
import com.draviria.animaltown.user.UserTournamentReward;
import com.draviria.animaltown.util.ATToastMessage;
import com.draviria.animaltown.util.Utility;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.ServerAction;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ATFluidStage extends FluidStage implements IGameStage, GameServerNotifier{

	public static MyPlaceableActor upgradeInProgressActor = null;

	public boolean editMode = false;
	public boolean purchaseMode = false;
	private String TAG = ATFluidStage.class.getName();
	/**
	 * Holds every actor added through addPlaceableActor. Edit-mode toggles iterate it, removeActor
	 * drops entries by identity, and beforeLocationSwitch drains it.
	 */
	public Array<MyPlaceableActor> placeableActorsList = new Array<MyPlaceableActor>();
	/**
	 * Both pending-sync sets are synchronized wrappers. The sync methods also lock on them while
	 * copying and clearing, so an add made by another thread cannot land between the copy and the
	 * clear and be lost.
	 */
	public Set<MyPlaceableActor> repositionedActors = Collections.synchronizedSet(new HashSet<MyPlaceableActor>());
	public Set<MyPlaceableActor> flippedActors = Collections.synchronizedSet(new HashSet<MyPlaceableActor>());
	public boolean commonLibInitialized = false;
	private Vector2[] attackArea = {new Vector2(), new Vector2(), new Vector2(), new Vector2(), }; 
	/**
	 * Corner scratch points for one boundary ring in map coordinates, ordered base start/start,
	 * start/end, end/end and end/start. They are overwritten for each ring before addBoundary
	 * reads them.
	 */
	private Vector2[] baseArea = {new Vector2(), new Vector2(), new Vector2(), new Vector2(), }; 
	private Color boundaryColor = new Color(172 / 255f, 211 / 255f, 64 / 255f, 1f);
	/**
	 * initializeGroups fills only its first boundariesNum slots, and showBoundaries skips the null
	 * ones that remain.
	 */
	private Group[] boundaryGroups = new Group[Config.mapEndX - Config.baseEndX];
	public DraggableActor contextSelectedActor;
	/**
	 * Maps each actor selected outside purchase mode to the base tile it stood on when first
	 * selected, so checkContextActors can commit or roll back its drag.
	 */
	private ObjectMap<DraggableActor,MyTileActor> contextActors = new ObjectMap<DraggableActor, MyTileActor>();
	private ShapeRenderer pinchRenderer = new ShapeRenderer();
	private Vector2 pinchTopRightPoint = new Vector2(), pinchBottomLeftPoint = new Vector2();
	private ShapeRenderer shapeRenderer = new ShapeRenderer();
	public Vector2 startPosition = new Vector2();
	public Vector2 endPosition = new Vector2();
	/**
	 * Paired by index with polygonParentAlphas; addPolygon appends to both together.
	 */
	private Array<TextureAssetImage> polygons = new Array<TextureAssetImage>();
	private FloatArray polygonParentAlphas = new FloatArray();
	/**
	 * Actors that get an outline and name drawn in non-production builds, each with the colour of
	 * its outline.
	 */
	private ObjectMap<Actor, Color> debugActors = new ObjectMap<Actor,Color>();
	private BitmapFont debugFont = null;
	private UserAssetInitializer userAssetInitializer;
	List<UserAsset> userAssets;
	public AfterObjectGroup afterObjectGroup;
	public SnowGroup snowGroup;
	public Group boundaryGroup;
	public Group activeModeGroup;
	public CacheManager cacheManager;

	public ATFluidStage(int width, int height, boolean stretch, SpriteBatch spriteBatch) {
		super(width, height, stretch, spriteBatch);
		// The cache manager is created before initializeGroups so the full background exists
		// before any group is added. updateCamera and dispose both use this field.
		cacheManager = new CacheManager(spriteBatch);
		cacheManager.addFullBg();
		initializeGroups();
	}
	
	/**
	 * The callout factories add their widget to activeModeGroup, so popups hide it along with that
	 * group and beforeLocationSwitch clears it.
	 */
	public ActivityStatus createActivityStatus(MyPlaceableActor actor) {
		ActivityStatus aStat = new ActivityStatus(KiwiGame.getSkin(), actor);
		activeModeGroup.addActor(aStat);
		return aStat;
	}
	
	public CalloutMenu createCalloutMenu(MyPlaceableActor actor) {
		CalloutMenu calloutMenu = new CalloutMenu(KiwiGame.getSkin(), actor);
		activeModeGroup.addActor(calloutMenu);
		return calloutMenu;
	}
	
	public TextCallout createTextCalloutMenu(MyPlaceableActor actor){
		TextCallout textCallout = new TextCallout(actor);
		activeModeGroup.addActor(textCallout);
		return textCallout; 
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// The stage handles the touch first, then the guided-task group sees it. The stage's own
		// result is returned either way.
		boolean result = super.touchDown(x, y, pointer, button);
		KiwiGame.uiStage.getGuidedTaskGroup().onTouchDown(this, pointer, button);
		return result;
	}
	
	public boolean isEditModeActive() {
		return editMode;
	}
	
	@Override
	public void startEditMode() {
		// The flag is set before onEditModeToggle because that method reads editMode to choose
		// between start and end hooks and to set base-tile drawing.
		if (!editMode) {
			editMode = true;
			boundaryGroup.setVisible(true);
			onEditModeToggle();
			KiwiGame.uiStage.startEditMode();
			BorderActor.disableLastSelectedExpansion();
		}
	}
	
	@Override
	public void startPurchaseMode() {
		// Edit mode is entered first, so purchase mode always runs on top of edit mode. If edit
		// mode is already on, startEditMode does nothing.
		if (!purchaseMode) {
			startEditMode();
			purchaseMode = true;
			KiwiGame.uiStage.startPurchaseMode();
		}
	}

	@Override
	public void stopPurchaseMode() {
		// stopEditMode runs while purchaseMode is still true, so the removeContextActor call
		// inside it uses the purchase context menu and the purchase checks. The flag is cleared
		// only afterwards.
		if (purchaseMode) {
			KiwiGame.uiStage.stopPurchaseMode();
			stopEditMode();
			purchaseMode = false;
		}
	}

	@Override
	public void stopEditMode() {
		if (editMode) {
			// editMode is cleared before removeContextActor so checkContextActors takes its
			// end-of-edit branch, which commits or rolls back every pending drag. That call runs
			// before syncRepositionedActors so actors it marks as moved are in the same save.
			editMode = false;
			boundaryGroup.setVisible(true);
			onEditModeToggle();
			KiwiGame.uiStage.stopEditMode();
			removeContextActor();
			syncFlippedActors();
			syncRepositionedActors();
			KiwiGame.uiStage.questQueueUI.activate();
		}
	}

	private void syncFlippedActors() {
		if (flippedActors != null){
			synchronized(flippedActors){
				// A snapshot is sent so the server call gets a set that later adds cannot change.
				// The live set is cleared while the lock is still held.
				Set<MyPlaceableActor> actors = new HashSet<MyPlaceableActor>(flippedActors);
				ServerApi.saveActorFlipStatus(actors);
				flippedActors.clear();
			}
		}
	}
	
	/**
	 * Only this and removeActor touch flippedActors in this class. The set ignores duplicates
	 * anyway; the contains check just avoids a second add.
	 */
	public void addFlippedActor(DraggableActor actor){
		if (!flippedActors.contains(actor)){
			flippedActors.add(actor);
		}
	}
	
	public void syncRepositionedActors() {
		if (repositionedActors != null){
			synchronized(repositionedActors){
			// The copy is taken under the lock, and the set is cleared after the save call, so
			// anything dragged during the save waits for the next sync.
			Set<MyPlaceableActor> actors = new HashSet<MyPlaceableActor>(repositionedActors);
				// The moved actors' user assets take their new tiles, which later requests send.
				for (MyPlaceableActor actor : actors) actor.userAsset.setTile(actor.getBasePrimaryTile());
				ServerApi.saveActorPositions(actors);
				repositionedActors.clear();
			}
		}
	}

	private void onEditModeToggle() {
		SharedConfig.shouldDrawBaseTiles = editMode;
		// Each placeable actor gets its start or end hook in list order, matching the new value of
		// editMode.
		for (int k = 0; k < placeableActorsList.size; k++) {
			MyPlaceableActor actor = placeableActorsList.get(k);
			if (editMode) actor.onEditModeStart();
			else         actor.onEditModeEnd();
		}
	}

	private void addBoundary(Vector2[] areaCoords, GameAssetManager.TextureAsset boundaryAsset, Group parentGroup) {
		// The index list closes the quad, so the loop draws four segments: 0-1, 1-2, 2-3 and 3-0.
		int[] boundaryArray = new int[]{0, 1, 2, 3, 0};
		for (int i = 0; i < boundaryArray.length - 1; i++) {
			Vector2 point1 = areaCoords[boundaryArray[i]];
			Vector2 point2 = areaCoords[boundaryArray[i + 1]];
			float distance = point1.dst(point2);
			TextureAssetImage boundary = new TextureAssetImage(boundaryAsset);
			// The line texture is stretched to the segment length plus a small overlap. For
			// example, a 100 px segment with a 50 px wide texture gives a scaleX of 100/50 + 0.6 =
			// 2.6.
			boundary.setScaleX(distance / boundaryAsset.getWidth() + 0.6f);
			// radians to degrees
			boundary.setRotation((float) Math.atan2((point2.y - point1.y), (point2.x - point1.x)) * 57.295776f - 0.2f);
			// Each segment is anchored at its first point and rotated about it toward the second
			// point.
			boundary.setX(point1.x);
			boundary.setY(point1.y);
			parentGroup.addActor(boundary);
			boundary.setTouchable(Touchable.disabled);
			boundary.setColor(boundaryColor);
		}
	}
	
	public void showBoundaries(boolean isVisible) {
		for (int index = 0; index < boundaryGroups.length; index++)
			if (boundaryGroups[index] != null)
				boundaryGroups[index].setVisible(isVisible);
		// Alpha is reset and actions are cleared first, so repeated calls never stack pulse loops.
		// Hiding leaves the group fully opaque with no action.
		boundaryGroup.getColor().a = 1;
		boundaryGroup.clearActions();
		if(isVisible)
			boundaryGroup.addAction(Actions.forever(Actions.sequence(Actions.alpha(0, 1.0f), Actions.alpha(1, 1.0f))));
	}

	@Override
	public void initializeGroups() {
		//create boundaryGroup for boundaries
		boundaryGroup = new Group();
		boundaryGroup.setName(Config.BOUNDARY_GROUP_NAME);
		boundaryGroup.setTransform(false);
		//computing coordinates for boundaries
		Vector2 bottomLeft = new Vector2(Config.baseStartX + 1, Config.baseStartY + 1);
		Vector2 topLeft = new Vector2(Config.baseStartX + 1, Config.baseEndY - 1);
		Vector2 topRight = new Vector2(Config.baseEndX, Config.baseEndY);
		Vector2 bottomRight = new Vector2(Config.baseEndX, Config.baseStartY);
		int boundariesNum = 2;
		// Ring k has its corners pushed outward by k times this many iso tiles. With mapEndX -
		// baseEndX = 10, ring 1 sits 9 tiles beyond the base on the start sides, and the end-side
		// corners add one more tile through their +1.
		int boundaryDistance = Config.mapEndX - Config.baseEndX - 1;
		GameAssetManager.TextureAsset boundaryAsset = GameAssetManager.TextureAsset.get(Config.ASSET_FOLDER_MISC + "/whiteline.png", false);
		// adding boundaries
		for (int boundaryIndex = 0; boundaryIndex < boundariesNum; boundaryIndex++) {
			bottomLeft.add(-1, -1);
			MyTileActor.getMapCoordsFromIsoCoords(Config.baseStartX - boundaryIndex * boundaryDistance, Config.baseStartY - boundaryIndex * boundaryDistance, baseArea[0]);
			// After the iso-to-map conversion, corners 0 and 2 are shifted half a tile along x and
			// corners 1 and 3 half a tile along y.
			baseArea[0].x += TiledAsset.getTileWidth() / 2;
			topLeft.add(-1, 1);
			MyTileActor.getMapCoordsFromIsoCoords(Config.baseStartX - boundaryIndex * boundaryDistance, Config.baseEndY + boundaryIndex * boundaryDistance, baseArea[1]);
			baseArea[1].y += TiledAsset.getTileHeight() / 2;
			topRight.add(1, 1);
			MyTileActor.getMapCoordsFromIsoCoords(Config.baseEndX + boundaryIndex * boundaryDistance + 1, Config.baseEndY + boundaryIndex * boundaryDistance + 1, baseArea[2]);
			baseArea[2].x += TiledAsset.getTileWidth() / 2;
			bottomRight.add(1, -1);
			MyTileActor.getMapCoordsFromIsoCoords(Config.baseEndX + boundaryIndex * boundaryDistance + 1, Config.baseStartY - boundaryIndex * boundaryDistance - 1, baseArea[3]);
			baseArea[3].y += TiledAsset.getTileHeight() / 2;
			Group group = new Group();
			group.setTransform(false);
			addBoundary(baseArea, boundaryAsset, group);
			boundaryGroup.addActor(group);
			// Rings start hidden; showBoundaries makes them visible.
			group.setVisible(false);
			boundaryGroups[boundaryIndex] = group;
		}
		//adding group for displaying on screen
		addActor(boundaryGroup);
		addActor(baseTileGroup);
		baseTileGroup.setTransform(false);
		addActor(objectsGroup);
		afterObjectGroup = new AfterObjectGroup("AFTER_OBJECT_GROUP");
		addActor(afterObjectGroup);
		// draw is overridden to do nothing, so the callouts and status widgets added here are not
		// drawn by this group. The group is still part of the stage.
		activeModeGroup = new Group(){

			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {}
			
		};
		activeModeGroup.setName(Config.UI_GROUP_NAME);
		activeModeGroup.setTransform(false);
		addActor(activeModeGroup);
		if (Config.SNOW_ANIMATION) {
			snowGroup = new SnowGroup();
			addActor(snowGroup);
		}

	}
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// In edit mode the base stage gets the drag, for example to move an actor. Otherwise only
		// the gesture detector gets it, for panning and pinching. The method always returns false.
		if(editMode) {
			super.touchDragged(x, y, pointer);
		}else{
				gestureDetector.touchDragged(x, y, pointer);
				if(isMultiTouch){
				}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		super.touchUp(x,y,pointer, button);
		// In purchase mode the selected actor is re-selected on every release, so the confirm
		// button is re-checked against the actor's new drag position.
		if (purchaseMode && contextSelectedActor != null) {
			setContextActor(contextSelectedActor);
		}
		// The pinch corners are reset only once no finger remains on the screen.
		if (!Gdx.input.isTouched()) {
			pinchBottomLeftPoint.set(0, 0);
			pinchTopRightPoint.set(0, 0);
		}
		return false;
	}

	public Container getContextMenu() {
		// The menu depends on purchaseMode at call time, so mode flags must be set before any
		// method that calls this.
		return (purchaseMode ? KiwiGame.uiStage.purchaseModeContextMenu : KiwiGame.uiStage.editModeContextMenu);
	}

	public void placeContextMenu(){
		if (editMode && contextSelectedActor != null && getContextMenu()!=null) {
			getContextMenu().attach(contextSelectedActor, RelativePosition.TOP);
		}
	}

	public void setContextActor(DraggableActor actor) {
		Container contextMenu = getContextMenu();
		// Switching to a different actor first runs removeContextActor, which settles any pending
		// drags before the new actor is selected.
		if (contextSelectedActor != actor && contextSelectedActor != null) {
			removeContextActor();
		}
		contextMenu.setListener(actor);
		actor.focus();
		contextMenu.activate();
		if(purchaseMode){
			// Confirm is enabled only for a valid drag with spare room. For example, with 0 free
			// tiles and 0 relative actors it stays disabled even if the drag is valid.
			if (actor.isCurrentDragValid() && TileActor.freeTiles.size + RelativeActor.getNumberOfRelativeActors() > 0) {
				((ContextMenu)contextMenu).enableButton(WidgetId.EDIT_CONFIRM_BUTTON);
			} else {
				((ContextMenu)contextMenu).disableButton(WidgetId.EDIT_CONFIRM_BUTTON);
			}
			contextMenu.enableButton(WidgetId.EDIT_CANCEL_BUTTON);
			contextMenu.activate();
		}
		contextSelectedActor = actor;
		placeContextMenu();
		hightlightActor(contextSelectedActor);
		// The starting tile is recorded only on the first selection, so selecting the same actor
		// again keeps its original tile for rollback. In purchase mode nothing is recorded.
		if (!purchaseMode && !contextActors.containsKey(contextSelectedActor)) {
			contextActors.put(contextSelectedActor, contextSelectedActor.getBasePrimaryTile());
		}
	}

	public boolean isContextActor(DraggableActor actor) {
		// Outside purchase mode, any actor selected since the last settle counts. In purchase
		// mode, only the current selection counts.
		return (!purchaseMode ? contextActors.containsKey(actor) : actor.equals(contextSelectedActor));
	}
	
	private void checkContextActors() {
		Set<DraggableActor> invalidDragActors;
		boolean invalidDrag;
		DraggableActor actor;
		// End-of-edit branch. Valid drags are committed, and an actor whose tile changed is queued
		// for the position save. For example, if A moved validly onto B's old tile and B was
		// dropped on an invalid spot, B cannot return because A holds its tile, so every context
		// actor is rolled back.
		if (!editMode) {
			ObjectMap.Keys<DraggableActor> keys = contextActors.keys();
			invalidDragActors = new HashSet<DraggableActor>();
			invalidDrag = false;
			while (keys.hasNext) {
				actor = keys.next();
				if (!actor.isCurrentDragValid()) {
					invalidDragActors.add(actor); 
				} else {
					actor.placeOn(actor.getDragPrimaryTile());
					actor.unfocus();
					if (actor.getBasePrimaryTile() != contextActors.get(actor)) {
						addDraggedActor(actor);
					}
				}
			}
			if(invalidDragActors.size() > 0){
				Iterator<DraggableActor> invalidIterator = invalidDragActors.iterator();
				while (invalidIterator.hasNext()) {
					actor = invalidIterator.next();
					// Rollback of everything is needed as soon as any invalid actor cannot go back
					// to its recorded tile.
					if (!actor.canPlaceOn(contextActors.get(actor))) {
						invalidDrag = true;
						break;
					}
				}
				if (invalidDrag) {
					// Every actor's tiles are freed first, so no actor's restore placement is
					// blocked by tiles another actor still holds.
					keys.reset();
					while (keys.hasNext) {
						keys.next().clearBaseTiles();
					}
					keys.reset();
					while (keys.hasNext) {
						actor = keys.next();
						actor.placeOn(contextActors.get(actor));
						actor.unfocus();
						repositionedActors.remove(actor);
					}
				} else {
					// Otherwise only the invalid actors are freed and put back on their recorded
					// tiles, and the valid commits stand.
					invalidIterator = invalidDragActors.iterator();
					while (invalidIterator.hasNext()) {
						actor = invalidIterator.next();
						actor.clearBaseTiles();
						actor.placeOn(contextActors.get(actor));
						actor.unfocus();
						repositionedActors.remove(actor);
					}
				}
			}
			// Cleared only when edit mode has ended. During edit mode the map keeps its entries so
			// later settles still know the original tiles.
			contextActors.clear();			
		} else {
			// Mid-edit branch, used when the selection changes. Valid drags are committed; invalid
			// ones are only removed from the pending save and stay in the map.
			ObjectMap.Keys<DraggableActor> keys = contextActors.keys();
			while (keys.hasNext) {
				actor = keys.next();
				if (!actor.isCurrentDragValid()) {
					repositionedActors.remove(actor);
				} else {
					actor.placeOn(actor.getDragPrimaryTile());
					actor.unfocus();
					if (actor.getBasePrimaryTile() != contextActors.get(actor)) {
						addDraggedActor(actor);
					}
				}
			}
		}
	}
	
	public void removeContextActor() {
			// Pending drags are settled on every call, even when nothing is selected.
			checkContextActors();
			if (contextSelectedActor != null) {
				Container contextMenu = getContextMenu();
				contextMenu.removeListener();
				contextMenu.deactivate();
				// An actor left on an invalid drag outside purchase mode is not unfocused or
				// unhighlighted here.
				if (contextSelectedActor != null && (purchaseMode || contextSelectedActor.isCurrentDragValid())) {
					contextSelectedActor.unfocus();
					unhighlightActor(contextSelectedActor);
				}
				contextSelectedActor = null;
		}
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
			// Auto-pan runs only in edit mode with a single touch. Touch focus is cancelled after
			// every pan, so actors lose a pending touch once the view moves.
			if (editMode && !isMultiTouch) {
				autoPan((int) x, (int) y);
		}
		super.pan(x, y, deltaX, deltaY);
		cancelTouchFocus();
		return false;
	}

	protected void updateCamera() {
		super.updateCamera();
		// Both null checks matter because dispose nulls the cache manager. The context menu is
		// re-attached so it follows its actor on screen.
		if(cacheManager != null)
			cacheManager.onUpdateCamera(getCamera());
		if(shapeRenderer != null)
			shapeRenderer.setProjectionMatrix(camera.combined);
		if (editMode && contextSelectedActor != null) {
			placeContextMenu();
		}
	}

	protected void checkCameraZoom() {
		// Clamps zoom between the two Config limits. beforeDiff sets MIN_ZOOM to
		// min(gameHeight/viewportHeight, gameWidth/viewportWidth). For a 4000x3000 game in an
		// 800x480 viewport that is min(6.25, 5) = 5, so at most 4000 px of width is shown.
		if (camera.zoom < Config.MAX_ZOOM)
			camera.zoom = Config.MAX_ZOOM;
		if (camera.zoom > Config.MIN_ZOOM)
			camera.zoom = Config.MIN_ZOOM;
	}
	
	public void centerGameScreen() {
		// Centres the camera on the game area with the default zoom, or the enemy zoom in enemy
		// mode, then applies the clamps through updateCamera.
		camera.position.set(0, 0, 0);
		camera.position.add(Config.getGameWidth() / 2.0f, Config.getGameHeight() / 2.0f , 0);
		camera.zoom = Config.DEFAULT_ZOOM;
		if (Config.isEnemyMode())
			camera.zoom = Config.getEnemyZoom();
		updateCamera();
	}
	
	/**
	 * The actor's own add runs first, then it joins the list used by edit toggles and location
	 * switches.
	 */
	public void addPlaceableActor(MyPlaceableActor actor) {actor.add(); 
	placeableActorsList.add(actor);
}
	
	public void hightlightActor(MyPlaceableActor actor) {
		// objectsGroup keeps one front slot. unhighlightActor clears whatever occupies that slot.
		objectsGroup.toFront(actor);
	}

	public void unhighlightActor(MyPlaceableActor actor) {
		objectsGroup.removeFront();
	}

	public void removeActor(Actor actor) {
		// Clears the selection first so the context menu does not stay bound to a removed actor.
		// The actor is then taken out of both pending-sync sets, hidden and detached.
		if (actor == contextSelectedActor)
			removeContextActor();
		if (actor instanceof BaseActor)
			((BaseActor)actor).delete();
		if (actor instanceof MyPlaceableActor)
			placeableActorsList.removeValue((MyPlaceableActor)actor,true);
		repositionedActors.remove(actor);
		flippedActors.remove(actor);
		actor.setVisible(false);
		actor.remove();
	}

	@Deprecated
	public void placeIsometrically() {

	}
	
	public void reOrderAssetList() {
		
	}

	public void addDraggedActor(DraggableActor actor) {
		repositionedActors.add(actor);
	}

	@Override
	public void secondRender(){
		// The device app finishes its setup before the base second render. The resource diff is
		// requested before the texture assets' post-render step.
		KiwiGame.deviceApp.afterInitialize();
		super.secondRender();
		InspectableAssetPopup.initializeAssetMessageMap();
		getResourcesDiff();
		GameAssetManager.TextureAsset.afterSecondRender();
	} 

	@Override
	public void dispose() {
		super.dispose();
		// Nulled after disposal; updateCamera checks for null. pause and resume do not check.
		cacheManager.dispose();
		cacheManager = null;
	}
	
    @Override
	public void create() {

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void render() {

	}

	@Override
	public void pause() {
		Log.d(TAG, "Pausing FluidStage now");
		// Unfocuses everything and closes any open expansion before the cache manager pauses.
		unfocusAll();
		BorderActor.disableLastSelectedExpansion();
		cacheManager.pause();
	}

	@Override
	public void resume() {
		AutoDebrisActor.onResume();
		cacheManager.resume();
	}

	@Override
	public void beforeInitialize() {
	}
	
	@Override
	public void beforeDiff() {
		// Created here and used by afterInitialize at render index 1. MIN_ZOOM is computed before
		// centring so the first clamp already uses it.
		userAssetInitializer = new UserAssetInitializer();
		Config.MIN_ZOOM = Math.min(Config.getGameHeight()/Config.viewportHeight, Config.getGameWidth()/Config.viewportWidth);
		centerGameScreen();
		if (Config.SNOW_ANIMATION && Config.isBaseMode())
			snowGroup.initialize();
	}

	@Override
	public boolean afterInitialize(int renderIndex) {
		// With UPDATE_MARKET, render indexes 0 to 3 each do one part of the work and return false:
		// nothing, user and assets, quests and state transitions, and pre-game popups. Only
		// another index, or any call when UPDATE_MARKET is off, reaches the shared finishing steps
		// and returns true.
		boolean initialized = false;
		if(ServerConfig.UPDATE_MARKET){
			if (renderIndex == 0) {
				return initialized;
			} else if (renderIndex == 1) {
				initializeKiwiLibrary(User.userPreferences);
				User.resetNextUserAssetOrHelperId();
				User.initialize();
				userAssetInitializer.initializeAfterDiff();
				return initialized;
			} else if (renderIndex == 2) {
				User.startQuestSystem();
				User.initializeAssetStateTransition();
				return initialized;
			} else if (renderIndex == 3) {
				beforeGameStart();
				return initialized;
			}
		}else{
			UserAssetInitializer userAssetInitialRenderer = new UserAssetInitializer();
			userAssetInitialRenderer.initializeAfterDiff();
			Quest.activateInitialQuests();//should come after creation of quests from above diff
		}
		AutoDebrisActor.initialize();
		UserAssetInitializer.initialRender = false;
		reOrderAssetList();
		UserAssetInitializer.disposeAfterInitialize();
		KiwiGame.uiStage.initializeCombatTimer();
		// The lock is taken on the current wrapper object before the static field is set to null.
		synchronized (User.userDataWrapper) {
			User.userDataWrapper = null;
			initialized = true;
		}
		return initialized;
	}
	
	private void initializeKiwiLibrary(UserPreference userPreferences){
		// The library is always set up with file logging off. commonLibInitialized becomes true
		// only after the call returns.
		boolean fileLogging = false;
		Utilities.initializeKiwiLibrary(ServerConfig.EVENTS_SERVER_URL,
				User.getUserId(), userPreferences.getAppVersion(), userPreferences.getPackageName(),
				fileLogging, Config.common_app_code_log_lvl, User.getPreference("kiwi_payer_flag_007"), true, 
				userPreferences, GameAssetManager.TextureAsset.getAssetManager().getMissingAssetHandler(), 
				Config.REQUEST_COUNT_TO_SEND_CDN_METRIC, KiwiGame.deviceApp.getContextObject());
		commonLibInitialized = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Debris is generated only in base mode. Absolute resources are offered to the server
		// every frame with false as the argument.
		if (Config.isBaseMode())
			AutoDebrisActor.generate(delta);
		ServerApi.sendAbsResourcesToServer(false);
	}

	public void getResourcesDiff() {
		// Times are in seconds. A pause time of 0 means no pause was recorded, so no new session.
		// For example, paused at 1000, now 1700, with a threshold of 600: the 700 s gap gives a
		// new session.
		long currentTime = System.currentTimeMillis()/1000;
		boolean newSession = false;
		if (KiwiGame.sessionPauseTime != 0 && (currentTime - KiwiGame.sessionPauseTime) >=  AssetHelper.getResumeSessionThreshold())
			newSession = true;
		updateResources(newSession);
	}

	public void updateResources(boolean newSession) {
		String userId = User.getUserId();
		// Without a user id no request is made. Otherwise this stage receives the response as its
		// notifier.
		if (userId == null || userId.equals("")) {
			return;
		}
		ServerApi.takeAction(ServerAction.RESOURCES_DIFF, this, newSession, true);
	}
	

	@Override
	public void onGameServerResponse(final GameResponse response) {
		System.out.println("Action Successful:: Response - " + response);
		// The response is handled inside a runnable passed to KiwiGame.setRunnable, not on the
		// calling thread. Only a RESOURCES_DIFF response is acted on.
		KiwiGame.setRunnable(new Runnable() {
			@Override
			public void run() {
				if (response != null && response.action != null && response.action.equals(ServerAction.RESOURCES_DIFF)) {
					Map<String,Map<String, Integer>> sourceResourceMap =  response.getSourceResources();
					if (sourceResourceMap.size() != 0){
						for (String source : sourceResourceMap.keySet()){
							Map<String, Integer> resourceMap = sourceResourceMap.get(source);
							updateResources(source, resourceMap);
							// A source containing "kiwi" is read as colon-separated fields: field
							// 1 as an integer id and field 2 as a name. For example, "kiwi:12:abc"
							// gives id 12 and "abc". Parse errors are printed and show no popup.
							if(source.contains("kiwi")){
								CrossPromoGame game = null;
								try{
									game = CrossPromoGame.getCrossPromoGame(Integer.parseInt(source.split(":")[1]), source.split(":")[2]);
								}catch(Exception e){
									e.printStackTrace();
								}
								if(game != null)
									PopupGroup.addPopUp(new XpromoThanksPopUp(game, resourceMap.get("supply")));
							}
						}
					}
				}
			}
		});
	}
	
	public void updateResources(String source, Map<String,Integer> resourceMap) {
		if (resourceMap != null && resourceMap.size() != 0) {
			boolean awardedResources = false;
			String resourceList = "";
			Map<DbResource.Resource, Integer> resourceDiffMap = User.getNewResourceDifferenceMap();
			for(String resourceName: resourceMap.keySet()) {
				int resourceDiff = resourceMap.get(resourceName);
				// Only positive amounts are credited. Zero or negative amounts are skipped, and if
				// none are positive the user's counts and preferences stay unchanged.
				if (resourceDiff > 0) {
					awardedResources = true;
					DbResource.Resource resource = DbResource.findByID(resourceName);
					resourceDiffMap.put(resource, resourceDiff);
					resourceList += resourceDiff + " " + resource.getName() + ", ";	
					if(KiwiGame.analyticsTracker != null){
						// The analytics cost is amount times 100 divided by the conversion rate,
						// truncated to int. For example, 50 units at a rate of 1000 give 5.
						float cost = (resourceDiff * 100.0f / AssetHelper.getDollarToResourceConversionRate(resource));
						KiwiGame.analyticsTracker.trackTapjoyTransaction(resourceName, (int) cost);
					}
					
				}
			}
			if (awardedResources) {
				User.updateResourceCount(resourceDiffMap);
			}
			String tapjoyMessage = null;
			if (awardedResources) {
				// Drops the trailing ", ". For example, "5 X, 3 Y, " becomes "5 X, 3 Y".
				resourceList = resourceList.substring(0, resourceList.length() - 2);
				// In the rewards template, each "?" becomes the upper-cased source and each "$"
				// becomes the resource list.
				tapjoyMessage = UiText.TAPJOY_CONGRATS.getText()+ source.toUpperCase() + 
						(UiText.TAPJOY_REWARDS.getText()).replaceAll("\\?", source.toUpperCase()).replaceAll("\\$", resourceList);
				// The payer event is tracked only while the preference is still "0". The
				// preference is then set to "1" whenever resources are awarded.
				if(User.getPreference("kiwi_payer_flag_007", "0").equals("0") && KiwiGame.analyticsTracker != null){
					KiwiGame.analyticsTracker.trackPayerFlag();
				}
				User.setPreference("kiwi_payer_flag_007", "1");
				// Sources containing "kiwi" get no toast; onGameServerResponse shows them a popup
				// instead.
				if(!source.contains("kiwi"))
					ATToastMessage.displayMessage(tapjoyMessage);
			}
		}
	}

	@Override
	public void onGameServerRequestFailure() {
		// Any failed request blocks the game through the network monitor with an improper-response
		// error.
		KiwiGame.getNetworkMonitor().blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
	}

	@Override
	public String updateUserAssetIdInUrl(String url) {
		return url;
	}
	
	public void addPolygon(TextureAssetImage polygon, float parentAlpha){
		polygons.add(polygon);
		polygonParentAlphas.add(parentAlpha);
	}
	
	public void debug(Actor actor, Color boundaryColor){
		// A null actor is ignored. Registering an actor again replaces its outline colour.
		if (actor != null)
			debugActors.put(actor, boundaryColor);
	}
	
	public BitmapFont getDebugFont(){
		// The font is looked up from the skin on first use and cached.
		if (debugFont == null)
			debugFont = KiwiGame.getSkin().getStyle(LabelStyleName.HYBREA_14, true).font;
		return debugFont;
	}
	
	public void onPopupActivate(PopUp popup) {
		// Only full-screen popups hide the world, and draw skips all world rendering while
		// objectsGroup is hidden. The active-mode group is hidden for any popup.
		if(popup.isFullScreen())
			objectsGroup.setVisible(false);
		activeModeGroup.setVisible(false);
	}
	
	public void onPopupShow(PopUp popup){}
	
	public void onPopupDeactivate(PopUp popup){
		objectsGroup.setVisible(true);
		// The active-mode group returns only once no popup is visible, while objects are always
		// shown again.
		if(PopupGroup.hasNoVisiblePopup())
			activeModeGroup.setVisible(true);
	}
	
	@Override
	public void draw(){
		if (objectsGroup.isVisible()){
			// The cached background is rendered before the stage's actors so they draw over it.
			cacheManager.render();
			super.draw();
			if (!ServerConfig.isProduction()){
				if (debugActors.size > 0){
					Actor debugBoundaryActor;
					ObjectMap.Keys<Actor> actors = debugActors.keys();
					while(actors.hasNext) {
						debugBoundaryActor = actors.next();
						if (debugBoundaryActor.isVisible()) {
							// Each visible debug actor gets its full bounds outlined in its
							// colour. For an Image, the area its drawable covers is also outlined
							// in white.
							shapeRenderer.setColor(debugActors.get(debugBoundaryActor));
							shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
							startPosition.set(debugBoundaryActor.getX(), debugBoundaryActor.getY());
							endPosition.set(debugBoundaryActor.getX() + debugBoundaryActor.getWidth(),
									debugBoundaryActor.getY() + debugBoundaryActor.getHeight());
							shapeRenderer.rect(startPosition.x, startPosition.y, 
									endPosition.x - startPosition.x, 
									endPosition.y - startPosition.y);
							if (debugBoundaryActor instanceof Image) {
								Image image = (Image)debugBoundaryActor;
								startPosition.set(image.getX() + image.getImageX(), image.getY() + image.getImageY());
								endPosition.set(image.getX() + image.getImageX() + image.getImageWidth(), 
										image.getY() + image.getImageY() + image.getImageHeight());
								shapeRenderer.setColor(Color.WHITE);
								shapeRenderer.rect(startPosition.x, startPosition.y, 
										endPosition.x - startPosition.x, 
										endPosition.y - startPosition.y);
							}
							shapeRenderer.end();
						}
					}
					// The key iterator is rewound so the same actors can be walked again for their
					// names.
					actors.reset();
					
					getSpriteBatch().begin();
					while(actors.hasNext) {
						debugBoundaryActor = actors.next();
						// Each name is drawn at the actor's left edge, half its height up.
						if (debugBoundaryActor.isVisible() && debugBoundaryActor.getName() != null)
							getDebugFont().draw(getSpriteBatch(), debugBoundaryActor.getName(), debugBoundaryActor.getX(), 
									debugBoundaryActor.getY() + debugBoundaryActor.getHeight() / 2);
					}
					getSpriteBatch().end();
				}
			}
			// World rendering and pending quest drawing come after the stage draw, so they appear
			// on top.
			objectsGroup.renderWorld();
			Quest.pendingDraw();
		}
	}
	
	@Override
	protected void beforeUpdateCamera() {
		super.beforeUpdateCamera();
		// The camera centre is kept at least half a zoomed viewport from each edge. For an 800 px
		// wide viewport at zoom 2, minX is 800, so in a 4000 px wide game x stays within 800 to
		// 3200.
		float cameraZoomPart = camera.zoom;
		float minX = Config.viewportWidth / 2 * cameraZoomPart;
		float minY = Config.viewportHeight / 2 * cameraZoomPart;
		float maxX = Config.getGameWidth() - minX;
		float maxY = Config.getGameHeight() - minY;
		if (camera.position.x < minX) camera.position.x = minX;
		if (camera.position.x > maxX) camera.position.x = maxX;
		if (camera.position.y < minY) camera.position.y = minY;
		if (camera.position.y > maxY) camera.position.y = maxY;
	}
	
	@Override
	public void onTap(MyTileActor tile) {
	}
	
	public int getCurrentTouchUpPointer(){
		return currentTouchUpPointer;
	}

	@Override
	public void afterLocationSwitch() {
		AutoDebrisActor.initialize();
	}

	@Override
	public void beforeLocationSwitch() {
		// removeActor shrinks the list on every call, so taking the first element repeatedly
		// empties it.
		while(placeableActorsList.size>0) {
			removeActor(placeableActorsList.first());
		}
		objectsGroup.clear();
		afterObjectGroup.clear();
		activeModeGroup.clear();
		if (Config.SNOW_ANIMATION)
			snowGroup.clear();
		// Every child of baseTileGroup is cast to TileActor and unlocked.
		Array<Actor> tiles = baseTileGroup.getChildren();
		for(int i=0; i<tiles.size; i++) {
			TileActor tile = (TileActor)tiles.get(i);
			tile.unlock();
		}
		removeOverlay();
		panListeners.clear();
		PooledParticleEffect.debug();
	}

	public void beforeGameStart(){
		// The welcome popup and its sound need both a first-time play and a fresh launch.
		if (KiwiGame.deviceApp.isFirstTimePlay() && KiwiGame.isFreshLaunch()){
			PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(WelcomeScreenPopup.class, null));
			SoundList.EventSoundList.FIRST_TIME_PLAY.play();
		}
		// Reward, update and sale checks run only in base mode.
		if (Config.isBaseMode()){
			User.checkAndShowBonus();
			UserTournamentReward.checkAndGiveRewards();
			UserInboxReward.checkAndShowWarRewards();
			UserInboxReward.checkAndShowBossRewards();
			GenericReward.checkAndGiveRewardsReceivedAtEnemyBase();
			GameUpdatePopup.checkAndShowGameUpdates();
			GoogleSignInPopUp.checkAndShowPopup();
			// The attacked-logs check runs through a delayed scheduled popup and is skipped for an
			// enemy user.
			PopupGroup.getInstance().schedulePopup(new PopupGroup.ScheduledPopup(1000L) {
				@Override
				public void showPopup() {
					if(!User.isEnemyUser()){
						UserAttackedLogs.showNewAttackedLogs();
					}
				}
			});
			User.checkAndShowStarterPack();
			User.checkAndShowSalesPopup();
			if (!KiwiGame.isFreshLaunch())
				User.checkAndShowAllianceWarAttack();
			if (AllianceWarMap.getCurrentMap() != null && AllianceWarMap.getCurrentMap().isActive())
				KiwiGame.uiStage.getActiveModeMenu().startAllianceWarsButtonAnimation();
			User.activateShieldIfRequired();
			User.updateLastLoadedAppVersion();
			User.putResourceLimits();
			
			//save war_status as activated for that popup to be shown once
			if((BossDetail.getCurrentBoss()!=null) && (BossDetail.getCurrentBoss().isRequiedLevelThresholdForBoss()) && (BossDetail.getCurrentBoss().isActive()) &&
			(BossLevel.getCurrentBossLevel().getLevel() == 1)){
				String isBossWarShownStatus = User.getPreference(Config.BOSS_WAR_IS_BOSS_ALREADY_SHOWN);
				// The first-time boss flags are written only while the shown-status preference is
				// missing or not 1, so this happens at most once until that preference changes.
				if((isBossWarShownStatus==null) || (Integer.parseInt(isBossWarShownStatus) != 1)){
					User.setPreference(Config.BOSS_WAR_IS_BOSS_ALREADY_SHOWN,1);
					User.setPreference(Config.BOSS_WAR_BUTTON_STATUS,"1");
					User.setPreference("boss_warning_popup_firsttime",1);
					User.setPreference("bossiswartimereset",1);
					User.setPreference(Config.BOSS_IS_BOSS_RAID_SHOW, (Config.BOSS_WARSTATUS.ACTIVATED.ordinal())+"");
				}
			}
			//save the war_start_time
			if((BossDetail.getCurrentBoss()!=null) && (BossDetail.getCurrentBoss().isUpcoming() || BossDetail.getCurrentBoss().isActive())){
				String isStartTimeReset = User.getPreference("bossiswartimereset");
				// The start time is written only while the reset flag is 1, and the flag is then
				// set to 0. This happens right after the first-time block above sets it to 1.
				if((isStartTimeReset != null) && Integer.parseInt(isStartTimeReset)==1 ){
					long currentTime = Utility.getCurrentEpochTimeOnServer();
					User.setPreference(Config.BOSS_WAR_START_TIME, currentTime+"");  // update the start time
					User.setPreference("bossiswartimereset",0+"");  // update the bossiswartimereset as 0
				}
				// A dummy actor for the named asset is placed at the tile at the configured boss
				// iso position.
				Asset.getDummyActor(AssetHelper.getAsset("ranulf"), 1, MyTileActor.getTileActorAt(Config.BOSS_ISO_X, Config.BOSS_ISO_Y), null);
			}
			// If no repair popup is due, the after-close step runs immediately, so it happens on
			// both paths.
			if (UnitRepairPopup.isUnitRepairPopUpToBeShown()){
				PopupGroup.addPopUp(IntlObjGeneratorFactory.getIntlPopupObj(UnitRepairPopup.class, null));
			} else {
				User.afterUnitRepairClose();
			}
		}
		// Pending downloads start in every mode. Unit cleanup runs only in base mode and dummy
		// defenders are generated only in ENF mode.
		UserDownloads.initPendingDownloads(Config.DOWNLOAD_BATCH_SIZE);
		if(Config.isBaseMode()){
			User.deleteExtraUnits();
		}
		if(Config.isENFMode()){
			User.generateDummyDefensiveUnits();
		}
		UserAlliance.beforeGameStart();
	}

	
}
