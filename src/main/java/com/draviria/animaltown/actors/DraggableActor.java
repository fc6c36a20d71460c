/*
 * A player-movable game-board actor for an isometric tile grid, with a per-footprint overlay of
 * FREE tile images tinted green or red to show whether the tile under the actor can take it. Touch
 * down records the grab point, and each drag moves the actor and repositions and recolours the
 * overlay on the tile under its base. Touch up either commits the move through
 * modifyBasePrimaryTile and placeAroundBasePrimaryTile or calls clearBaseTiles. Overlay groups are
 * cached statically and attached to the stage's afterObjectGroup, so onExit must clear the cache.
 * Context menu buttons drive flip, confirm and cancel during purchase mode, and a stampable asset
 * chains into a new purchase on a nearby free tile.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.acore.assets.TiledAssetType;
import com.draviria.acore.groups.BaseGroup;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Activity;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.MaxAssetInstance;
import com.draviria.animaltown.db.quests.ActivityTaskType;
import com.draviria.animaltown.db.quests.QuestTask;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.ui.popups.JamPopup;
import com.draviria.animaltown.ui.popups.Shop;

import java.util.List;

public class DraggableActor extends MyPlaceableActor implements IClickListener, Cloneable {
	/**
	 * Cache keyed by tile count along X, then along Y, holding one overlay group per footprint
	 * shape. Every DraggableActor with that shape shares the group, so only one can sensibly show
	 * it at a time.
	 */
	private static IntMap<IntMap<Group>> baseTileLayouts = new IntMap<IntMap<Group>>();
    protected static final Color NON_AVAILABILITY_COLOR = Color.RED;
    protected static final Color AVAILIBILITY_COLOR = Color.GREEN;

    /**
     * The tile the actor would occupy if dropped now. It follows the pointer while dragging and is
     * reset to the base primary tile after each placement, so it equals the base tile when nothing
     * has moved.
     */
    private MyTileActor dragPrimaryTile;
    /**
     * Set true only by focus in edit mode and false by unfocus. While false, a drag cancels touch
     * focus instead of moving the actor.
     */
    public boolean canDrag = false;
    /**
     * Local touch coordinates from touch down. drag subtracts them so the grabbed point stays
     * under the finger instead of the actor's origin jumping to it.
     */
    private float dragOffsetX = 0, dragOffsetY = 0;

    DraggableActor overlayActor = null;

    public DraggableActor(String name, AssetState stateName, TiledAsset asset, TiledAsset fallbackAsset, MyTileActor tileActor, boolean isFlipped) {
        super(name, stateName, asset, fallbackAsset, tileActor, isFlipped);
        
        loadAvailabilityTiles();
    }

    public DraggableActor(String name, AssetState stateName, MyTileActor tileActor, boolean isFlipped) {
        super(name, stateName, tileActor, isFlipped);
        
        loadAvailabilityTiles();
    }

    @Override
    public boolean initializeBasePrimaryTile(MyTileActor tileActor, boolean floodFill) {
        boolean status = super.initializeBasePrimaryTile(tileActor, floodFill);
        // Syncing the drag tile to the new base tile makes a later drop on that same tile count as
        // no move in onTouchUp.
        setDragPrimaryTile(getBasePrimaryTile());
        return status;
    }

    public MyTileActor getDragPrimaryTile() {
        return dragPrimaryTile;
    }

    public void setDragPrimaryTile(MyTileActor dragPrimaryTile) {
        this.dragPrimaryTile = dragPrimaryTile;
    }

    /**
     * Builds the hidden, untouchable overlay group for a tilesX by tilesY footprint on first
     * request, sized tileWidth*tilesX by tileHeight*tilesY. If the group already exists but has no
     * parent, it is added back to the stage so cached groups survive a cleared stage group.
     */
    public static void initializeBaseTileLayout(int tilesX, int tilesY) {
		if(!baseTileLayouts.containsKey(tilesX))
			baseTileLayouts.put(tilesX, new IntMap<Group>());
		
		if(!baseTileLayouts.get(tilesX).containsKey(tilesY)) {
			BaseGroup freeGroup = new BaseTileLayoutGroup("freebasetilelayoutgroup"+tilesX+"-"+tilesY);
			freeGroup.setVisible(false);
			freeGroup.setTouchable(Touchable.disabled);
			freeGroup.setWidth(TiledAsset.getTileWidth()*tilesX);
			freeGroup.setHeight(TiledAsset.getTileHeight()*tilesY);
			baseTileLayouts.get(tilesX).put(tilesY, freeGroup);
			KiwiGame.gameStage.afterObjectGroup.addActor(freeGroup);
		} else {
			Group freeGroup = baseTileLayouts.get(tilesX).get(tilesY);
			if(freeGroup.getParent() == null) 
				KiwiGame.gameStage.afterObjectGroup.addActor(freeGroup);
		}
	}
    
    protected void loadAvailabilityTiles() {
        //layouts for both orientations, so a flip can reuse them
		createFreeandObstructedBaseTileLayouts(getTilesX(), getTilesY());
		createFreeandObstructedBaseTileLayouts(getTilesY(), getTilesX());
	}
    
    public boolean isDragged() {
    	// Dragged state comes from the stage's repositionedActors collection, not from canDrag.
    	return KiwiGame.gameStage.repositionedActors.contains(this);
    }
    
    /**
     * The overlay is filled only while empty, so a shared group gets its tile images once, on
     * first use by any actor of that shape.
     */
    private void createFreeandObstructedBaseTileLayouts(int tilesX, int tilesY) {
		Group freeBaseTiles = getBaseTileLayout(tilesX, tilesY);

		if(freeBaseTiles.getChildren().size == 0) {
			// baseX puts the leftmost cell at x = 0. Example with tile width 64 and a 2 by 3
			// footprint: baseX = 2*32 = 64, so cell (0,2) lands at 64 - 64 = 0, cell (0,0) at 64
			// and cell (1,0) at 96.
			float baseX = (tilesY-1)*TiledAsset.getTileWidth()/2;
	    	float baseY = 0;
	    	
			for(int isoX = 0; isoX<tilesX; isoX++)
				for(int isoY=0; isoY<tilesY; isoY++) {
					Image tmpFreeImage = new TextureAssetImage(TiledAsset.getCached(TiledAssetType.FREE, 1, 1));
					// Isometric projection: each isoX step moves half a tile right and half up,
					// and each isoY step moves half a tile left and half up.
					float coordX = baseX + (isoX - isoY)*TiledAsset.getTileWidth()/2;
					float coordY = baseY + (isoX + isoY)*TiledAsset.getTileHeight()/2;
					tmpFreeImage.setX(coordX);
					tmpFreeImage.setY(coordY);
					freeBaseTiles.addActor(tmpFreeImage);
				}
		}
	}
    
    /**
     * Calling initializeBaseTileLayout first guarantees both map levels hold an entry and the
     * group is on the stage before the lookup.
     */
    private Group getBaseTileLayout(int tilesX, int tilesY) {
		initializeBaseTileLayout(tilesX, tilesY);
		return baseTileLayouts.get(tilesX).get(tilesY);
	}
    
    protected Group getBaseTileLayout() {
		return getBaseTileLayout(getTilesX(), getTilesY());
	}

    /**
     * x and y are local to the actor, so x - dragOffsetX is the pointer's movement since touch
     * down. Grabbed at (10,5) and now at (30,5), the actor moves 20 right.
     */
    private void drag(float x, float y) {
        setX(getX() + x - dragOffsetX);
        setY(getY() + y - dragOffsetY);
    }

    @Override
    protected void afterLoadAsset() {
        super.afterLoadAsset();
        // Refreshes the overlay for the selected purchase actor once its asset has loaded, so the
        // tint and position match the loaded asset.
        if(KiwiGame.gameStage.purchaseMode && this == KiwiGame.gameStage.contextSelectedActor) {
            showDragTileAvailability();
            checkAndShowAvailability(getDragPrimaryTile());
        }
    }

    public boolean isCurrentDragValid(){
        return getDragPrimaryTile() != null && canPlaceOn(getDragPrimaryTile());
    }

    /**
     * Only the context actor shows the overlay. The actor is tinted green, then red if canPlaceOn
     * refuses, and BaseTileLayoutGroup passes that colour to every tile image. The validity result
     * is returned even when nothing is shown.
     */
    private boolean checkAndShowAvailability(MyTileActor dragPrimaryTile) {
        if(dragPrimaryTile != null && KiwiGame.gameStage.isContextActor(this)) {
			Group visibleGroup = getBaseTileLayout();
            setColor(AVAILIBILITY_COLOR);
            if (!canPlaceOn(dragPrimaryTile)) {
                setColor(NON_AVAILABILITY_COLOR);
            }
            visibleGroup.setColor(getColor());
			visibleGroup.setVisible(true);
			// Subtracting (tilesY-1)*tileWidth/2 undoes the baseX shift used when the images were
			// laid out, so cell (0,0) sits on the drag tile.
			visibleGroup.setX(dragPrimaryTile.getX() - (getTilesY()-1)*TiledAsset.getTileWidth()/2);
            visibleGroup.setY(dragPrimaryTile.getY());
        }
        return isCurrentDragValid();
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
        dragOffsetX = x;
        dragOffsetY = y;
        return super.onTouchDown(event, x, y, pointer);
    }

    @Override
    public void onTouchDragged(InputEvent event, float x, float y, int pointer) {
    	// Without drag permission, cancelling touch focus stops the stage from sending the rest of
    	// this gesture to the actor.
    	if(canDrag) {
    		showDragTileAvailability();
            drag(x, y);    		
    	} else
    		this.getStage().cancelTouchFocus(null, this);
        

        //Hide active context menu while dragging
        if (KiwiGame.gameStage.editMode && KiwiGame.gameStage.contextSelectedActor == this)
            KiwiGame.gameStage.getContextMenu().deactivate();

        super.onTouchDragged(event, x, y, pointer);
    }

    @Override
    public void onTouchUp(InputEvent event, float x, float y, int pointer, int button) {
        if(Config.debug)
            Gdx.app.debug(DraggableActor.class.getName(), "Touch Up Event called on DraggableActor " + this.getName() + "at : " + x + "," + y);

        if(canDrag) {
        	showDragTileAvailability();
            // A move is committed only when the drop tile is valid and differs from the current
            // base tile. Outside purchase mode it reports a MOVE activity for the asset and its
            // category to quest tasks and ends the selection. In purchase mode the actor stays
            // selected so the confirm button can finish the purchase.
            if (isCurrentDragValid() && getDragPrimaryTile() != null && getDragPrimaryTile() != getBasePrimaryTile()) {
	                modifyBasePrimaryTile(getDragPrimaryTile());
	                placeAroundBasePrimaryTile();

		            if(!KiwiGame.gameStage.purchaseMode) {
		            	QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, userAsset.getAsset(), Activity.findActivity(Config.ActivityName.MOVE));
		            	QuestTask.notifyAction(ActivityTaskType.CATEGORY_ACTIVITY, userAsset.getAsset().getAssetCategory(), Activity.findActivity(Config.ActivityName.MOVE));
	                	KiwiGame.gameStage.removeContextActor();
	                }
			} else
				clearBaseTiles();
        }

        super.onTouchUp(event, x, y, pointer, button);
    }

    public void showDragTileAvailability() {
        // The probe point is the actor's horizontal centre, half a tile height above its bottom
        // edge less getBottomDisplacement. If no tile is there, the overlay is hidden and the
        // previous drag tile is kept.
        float baseTileX = getX() + getWidth() / 2;
        float baseTileY = getY() + TiledAsset.getTileHeight() / 2 - getBottomDisplacement();
        MyTileActor hitBaseTile = MyTileActor.getTileActorAt(baseTileX, baseTileY);
        if (hitBaseTile != null) {
        	showDragTileAvailability(hitBaseTile);
        } else
            getBaseTileLayout().setVisible(false);
    }
    
    public void showDragTileAvailability(MyTileActor dragPrimaryTile) {
    	setDragPrimaryTile(dragPrimaryTile);
        checkAndShowAvailability(getDragPrimaryTile());
    }

    @Override
    protected void placeAroundBasePrimaryTile() {
        super.placeAroundBasePrimaryTile();
        // After any placement the drag tile matches the base tile again and the overlay is hidden.
        setDragPrimaryTile(getBasePrimaryTile());
        getBaseTileLayout().setVisible(false);
    }

    @Override
    public void tap(float x, float y, int count) {
        KiwiGame.uiStage.getActiveContextMenu().setActiveContextMenuActiveActor(this);

        // In edit mode the first tap selects the actor. A tap on the already selected actor
        // deselects it only when its current drag position is valid, so an actor in an invalid
        // spot stays selected.
        if(KiwiGame.gameStage.editMode) {
            if(KiwiGame.gameStage.contextSelectedActor != this) {
                KiwiGame.gameStage.setContextActor(this);
            } else if (isCurrentDragValid()) {
                KiwiGame.gameStage.removeContextActor();
            }
        } else if(!Config.isEnemyMode()) {

            // Outside edit and enemy modes a tap opens the context menu if it is hidden, otherwise
            // it is handed to hideShowContextMenu.
            if (KiwiGame.uiStage.getActiveContextMenu().isHidden()) {
                KiwiGame.uiStage.getActiveContextMenu().showContextMenu(this);
            } else {
                KiwiGame.uiStage.getActiveContextMenu().hideShowContextMenu(this);
            }
        }
        super.tap(x, y, count);
    }

    @Override
    public void click(WidgetId widgetId) {
        switch (widgetId) {
            case EDIT_FLIP_BUTTON: flip();
                break;

            case EDIT_CONFIRM_BUTTON:
                Asset asset = userAsset.getAsset();
                // A stampable asset needs a base tile before confirming. If it cannot be bought at
                // the user's level, a JamPopup is shown and the purchase is cancelled.
                if(asset.isStampable()) {
                    if(getBasePrimaryTile() != null) {
                        if(!asset.isPurchasable(userAsset.getLevel())) {
                            JamPopup.show(asset, null, 0, JamPopup.JamPopupSource.MARKET, "", "");
                            cancelPurchase();
                        } else {
                            // The next tile and the flip state are read before completePurchase
                            // and then reused: a new purchase starts on that tile with its flip
                            // matched to this actor. With no next tile, purchase mode ends.
                            MyTileActor nextTile = getNextStampTile();
                            boolean flipped = isFlipped();

                            asset.completePurchase(this);

                            if (nextTile != null) {
                                DraggableActor actor = asset.startPurchase(nextTile);
                                // True exactly when the two flip states differ, which is an
                                // exclusive or.
                                if((flipped && !actor.isFlipped) || (actor.isFlipped && !flipped))
                                    actor.flip();
                            } else {
                                KiwiGame.gameStage.stopPurchaseMode();
                            }
                        }
                    }
                } else {
                    asset.completePurchase(this);
                    KiwiGame.gameStage.stopPurchaseMode();
                }

                break;

            case EDIT_CANCEL_BUTTON:
                cancelPurchase();
                break;

            default:super.click(widgetId);
                break;
        }
    }

    /**
     * Returns null when MaxAssetInstance forbids another instance, and a null MaxAssetInstance
     * means no limit is checked. It tries twelve offsets in footprint units and returns the first
     * available tile. For an unflipped 2 by 3 asset the first tries are (2,0), (0,3) and (0,-3).
     * It relies on a non-null base primary tile, which click checks before calling it.
     */
    private MyTileActor getNextStampTile() {
        MaxAssetInstance maxInstance = MaxAssetInstance.getInstances(userAsset.getAsset().id);
        if (maxInstance == null || maxInstance.isNextInstancePossible()) {
            int tileX = 0, tileY = 0;
            for(int i=0;i<12;i++) {
                switch (i) {
                    case 0: tileX = getTilesX(); tileY=0;
                        break;
                    case 1: tileX = 0; tileY = getTilesY();
                        break;
                    case 2: tileX = 0; tileY = -getTilesY();
                        break;
                    case 3: tileX = getTilesX() * 2; tileY=0;
                        break;
                    case 4: tileX = getTilesX(); tileY = getTilesY();
                        break;
                    case 5: tileX = getTilesX(); tileY = -getTilesY();
                        break;
                    case 6: tileX = -getTilesX(); tileY = getTilesY();
                        break;
                    case 7: tileX = -getTilesX(); tileY = -getTilesY();
                        break;
                    case 8: tileX = getTilesX()*2; tileY = 0;
                        break;
                    case 9: tileX = 0; tileY = getTilesY()*2;
                        break;
                    case 10: tileX = 0; tileY = getTilesY() * -2;
                        break;
                    case 11: tileX = getTilesX() * -2; tileY = 0;
                        break;

                }
                // A flipped footprint swaps its axes, so each offset is swapped to match.
                if(isFlipped) {
                    int tmp = tileX;
                    tileX = tileY;
                    tileY = tmp;
                }
                TileActor tileActor = getBasePrimaryTile().getNextTile((tileX), (tileY));
                if(tileActor != null && tileActor.isAvailable(this)) {
                    return (MyTileActor) tileActor;
                }
            }
            // The fallback steps one footprint width along X without an availability check.
            return (MyTileActor)getBasePrimaryTile().getNextTileActorOnXAxis(getTilesX());
        }
        return null;
    }

    /**
     * Cancelling removes the actor and ends purchase mode on both the game stage and the shop.
     */
    public void cancelPurchase() {
        KiwiGame.gameStage.removeActor(this);
        KiwiGame.gameStage.stopPurchaseMode();
        Shop.getShop().stopPlanPurchaseMode();
    }

    @Override
    public void flip() {
    	// The overlay is hidden before flipping because the footprint's axes swap, after which
    	// getBaseTileLayout returns the other orientation's group and the old one would stay
    	// visible.
    	getBaseTileLayout().setVisible(false);
        super.flip();
        // In edit mode the actor is re-placed on the drag tile only if it still fits after
        // flipping. Any change from lastFlipStatus is recorded and reported to the stage once
        // through addFlippedActor.
        if(KiwiGame.gameStage.editMode && getDragPrimaryTile() != null) {
            if(checkAndShowAvailability(getDragPrimaryTile())) {
            	modifyBasePrimaryTile(getDragPrimaryTile());
                placeAroundBasePrimaryTile();
            }
                

            if(lastFlipStatus != isFlipped) {
                lastFlipStatus = isFlipped;
                KiwiGame.gameStage.addFlippedActor(this);
            }
        }
    }

    @Override
    public void focus() {
        // Focusing in edit mode fades the actor, enables dragging, shows the asset's last state
        // and tints the actor by current validity.
        if(KiwiGame.gameStage.editMode) {
            fade();
            canDrag = true;
            if(userAsset != null) {
                setStateAsset(userAsset.getAsset().getLastState());
            }

            setColor(isCurrentDragValid() ? AVAILIBILITY_COLOR : NON_AVAILABILITY_COLOR);
        }
    }

    @Override
    public void unfocus() {
    	if(userAsset != null) {
            setStateAsset(userAsset.getState());
        }
        getBaseTileLayout().setVisible(false);
        // If the base tile cannot hold the actor in its current orientation, the flip reverts to
        // the last recorded one before re-placing.
        if(!canPlaceOn(getBasePrimaryTile())) {
            isFlipped = lastFlipStatus;
        }
        placeAroundBasePrimaryTile();
        canDrag = false;
        show();
        setColor(Color.WHITE);
    }

    public boolean canFlip() {

        // An actor without a userAsset may always flip.
        return userAsset != null ? userAsset.getAsset().canFlip : true;
    }

    /**
     * Euclidean distance in iso tile units between the given tile and the base tile. Tiles at
     * (3,4) and (0,0) give 5. A null tile or a null base tile leaves -1.
     */
    public float distanceFrom(MyTileActor tileActor){
        float f = -1;
        try {
            // pythagoras ...
            float x_d = tileActor.isoX - getBasePrimaryTile().isoX;
            float y_d = tileActor.isoY - getBasePrimaryTile().isoY;
            f = (float) Math.sqrt( x_d * x_d + y_d * y_d );
        } catch (NullPointerException e) {
            // a missing tile leaves the result at -1
        }

        return f;
    }
    
    /**
     * Clearing the cache makes the next initializeBaseTileLayout build fresh groups instead of
     * reusing ones tied to an old stage.
     */
    public static void onExit() {
    	baseTileLayouts.clear();
    }

    @Override
    public  List<WidgetId> getContextMenuButtonList() {
        List<WidgetId> listWidgitId = super.getContextMenuButtonList();
        return listWidgitId;
    }

    private static class BaseTileLayoutGroup extends BaseGroup {

		public BaseTileLayoutGroup(String name) {
			super(name);
		}

		/**
		 * The tint is copied to each current child image, so images added later keep their own
		 * colour until the next setColor.
		 */
		@Override
		public void setColor(Color color) {
			super.setColor(color);
			Array<Actor> children = getChildren();
			for(int i=0;i<children.size;i++) {
				children.get(i).setColor(color);
			}
		}
    	
    }
}
