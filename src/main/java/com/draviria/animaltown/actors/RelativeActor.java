/*
 * Picks the tile art for connecting pieces from which of their four grid neighbours hold a piece
 * of the same category. checkForCorner sets the four neighbour flags and picks a RelativePosition.
 * updateRelativePosition stores it and calls setStateAsset, which draws some positions with a
 * flipped asset of the matching opposite shape. focus saves the position and the neighbours.
 * unfocus recomputes the piece, its old neighbours and its new neighbours, so the pieces around a
 * moved piece join up again. A static list tracks every constructed instance until delete or
 * disposeOnFinish.
 */
package com.draviria.animaltown.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.draviria.acore.actors.TileActor;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.KiwiGame;
import com.draviria.animaltown.db.Asset;
import com.draviria.animaltown.db.AssetState;
import com.draviria.animaltown.db.GameParameter;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.user.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RelativeActor extends UpgradableActor {
	/**
	 * Shared by all instances: the constructor adds to it, delete removes from it, and
	 * disposeOnFinish empties it.
	 */
	private static List<RelativeActor> relativeActorList = new ArrayList<RelativeActor>();
	private static Random random = new Random();
	private Asset.RelativePosition relativePosition = null;
	/**
	 * Holds the shape from focus time so that unfocus can put it back.
	 */
	private Asset.RelativePosition previousRelativePosition = null;
	/**
	 * Neighbours recorded by the last addNeighbourTiles call. It is a set, so edge tiles reported
	 * more than once are stored once.
	 */
	private Set<TileActor> neighbourTiles = new HashSet<TileActor>();

	public RelativeActor(String name, AssetState stateAsset, MyTileActor targetBaseTile, boolean isFlipped) {
		super(name, stateAsset, targetBaseTile, isFlipped);
		relativePosition = Asset.RelativePosition.NONE;
		relativeActorList.add(this);
	}

	@Override
	protected void showDamage(float deltaDamage, boolean showExplosion) {
		// In an enemy base, a piece at zero health is hidden with probability 1 minus
		// WALL_SHOWDAMAGE_PROB, since nextFloat is in [0,1). For example, a parameter of 0.3 hides
		// it about 70% of the time; otherwise the normal damage display runs.
		if(User.isInEnemyBase() && getHealth() <= 0 && random.nextFloat() > GameParameter.GameParam.WALL_SHOWDAMAGE_PROB.getFloatValue())
			setVisible(false);
		else
			super.showDamage(deltaDamage, showExplosion);
	}

	@Override
	public int getAlignment() {
		return 1;
	}

	private void updateRelativePosition(Asset.RelativePosition relativePosition) {
		// A NONE request always redraws, even when the field already holds NONE, because focus
		// writes NONE into the field without redrawing.
		if (relativePosition != this.relativePosition || relativePosition == Asset.RelativePosition.NONE) {
			this.relativePosition = relativePosition;
			setStateAsset();
		}
	}

	@Override
	protected void setStateAsset() {
		setStateAsset(userAsset.getState());
	}

	@Override
	protected void setStateAsset(AssetState state) {
		if (userAsset != null) {
			if (isFlipped) flip();
			// TOP_LEFT, TOP_RIGHT_BOTTOM, BOTTOM_LEFT_TOP and ROTATED have no art lookup of their
			// own. They are flipped and drawn with BOTTOM_RIGHT, LEFT_TOP_RIGHT, LEFT_BOTTOM_RIGHT
			// and NONE art respectively.
			if (relativePosition == Asset.RelativePosition.TOP_LEFT) {
				if(!isFlipped) flip();
				setStateAsset(state, Asset.RelativePosition.BOTTOM_RIGHT);
			} else if (relativePosition == Asset.RelativePosition.TOP_RIGHT_BOTTOM) {
				if(!isFlipped) flip();
				setStateAsset(state, Asset.RelativePosition.LEFT_TOP_RIGHT);
			} else if (relativePosition == Asset.RelativePosition.BOTTOM_LEFT_TOP) {
				if(!isFlipped) flip();
				setStateAsset(state, Asset.RelativePosition.LEFT_BOTTOM_RIGHT);
			} else if (relativePosition == Asset.RelativePosition.ROTATED) {
				if(!isFlipped) flip();
				setStateAsset(state, Asset.RelativePosition.NONE);
			} else
				setStateAsset(state, relativePosition);
		}
	}

	private void setStateAsset(AssetState state, Asset.RelativePosition relativePosition) {
		if (state != null) {
			// A damaged piece ignores the relative position and goes down the FULL damage-state
			// path.
			if (isDamaged()) setStateAsset(state, Asset.DamageState.FULL);
			else {
				// Looks up the current level's art and the level-1 art for the same shape and
				// skin, so setAsset receives a fallback alongside the wanted asset.
				TiledAsset actualAsset = state.getTiledAsset(relativePosition, Asset.DamageState.NONE, userAsset.getLevel(), userAsset.getCurrentSkin());
				TiledAsset fallBackAsset = state.getTiledAsset(relativePosition, Asset.DamageState.NONE, 1, userAsset.getCurrentSkin());
				setAsset(actualAsset, fallBackAsset);
			}
		}
	}
	
	@Override
	public void setX(float x) {
		// Centres the image in the actor's width and applies the asset's left offset, with the
		// sign reversed when flipped. For width 100, image 80 and offset 4, the correction is
		// (100-80)/2-4 = 6, so x=50 gives 44 unflipped or 56 flipped.
		super.setX(!isFlipped ? (x - ((getWidth() - getImageWidth()) / 2 - getAsset().getLeftOffset())) : (x + ((getWidth() - getImageWidth()) / 2 - getAsset().getLeftOffset())));
	}

	@Override
	public void setY(float y) {
		// Same centring vertically: height 60, image 40 and displacement 5 give (20/2-5) = 5, so
		// y=10 becomes 15.
		super.setY(y + ((getHeight() - getImageHeight()) / 2 - getAsset().getBottomDisplacement()));
	}

	public void checkForCorner() {
		checkForCorner(getBasePrimaryTile());
	}

	/**
	 * Does nothing for a null tile or a tile whose placed actor is not a RelativeActor, so callers
	 * may pass any neighbour, including empty ones.
	 */
	private static void checkForCorner(TileActor tileActor){
		if(tileActor != null) {
			MyPlaceableActor actor = (MyPlaceableActor)tileActor.placedActor;
			if(actor instanceof RelativeActor) {
				RelativeActor oActor = (RelativeActor) actor;
				int occupancyIndex = 0;
				TileActor tile = tileActor.getPrevTileActorOnXAxis();
				boolean leftOccupied =  tileActor.hasSameCategoryPlaced(tile);
				if(leftOccupied) occupancyIndex++;

				tile = tileActor.getPrevTileActorOnYAxis();
				boolean bottomOccupied =  tileActor.hasSameCategoryPlaced(tile);
				if(bottomOccupied) occupancyIndex++;

				tile = tileActor.getNextTileActorOnXAxis();
				boolean rightOccupied =  tileActor.hasSameCategoryPlaced(tile);
				if(rightOccupied) occupancyIndex++;

				tile = tileActor.getNextTileActorOnYAxis();
				boolean topOccupied =  tileActor.hasSameCategoryPlaced(tile);
				if(topOccupied) occupancyIndex++;

				// Checked in order: all four neighbours give INTERSECTION, then the three-sided
				// shapes, then the two-sided corners (left+bottom gives TOP_RIGHT). Top and/or
				// bottom without left or right gives ROTATED. Anything else, such as a left-right
				// run, a single side or no neighbours, gives NONE.
				if(occupancyIndex > 3)
					oActor.updateRelativePosition(Asset.RelativePosition.INTERSECTION);
				else
					if(leftOccupied && rightOccupied && bottomOccupied)
						oActor.updateRelativePosition(Asset.RelativePosition.LEFT_BOTTOM_RIGHT);
					else
						if(leftOccupied && rightOccupied && topOccupied)
							oActor.updateRelativePosition(Asset.RelativePosition.LEFT_TOP_RIGHT);
						else
							if(topOccupied && rightOccupied && bottomOccupied)
								oActor.updateRelativePosition(Asset.RelativePosition.TOP_RIGHT_BOTTOM);
							else
								if(bottomOccupied && leftOccupied && topOccupied)
									oActor.updateRelativePosition(Asset.RelativePosition.BOTTOM_LEFT_TOP);
								else
									if(leftOccupied && bottomOccupied)
										oActor.updateRelativePosition(Asset.RelativePosition.TOP_RIGHT);
									else
										if(leftOccupied && topOccupied)
											oActor.updateRelativePosition(Asset.RelativePosition.BOTTOM_RIGHT);
										else
											if(rightOccupied && bottomOccupied)
												oActor.updateRelativePosition(Asset.RelativePosition.TOP_LEFT);
											else
												if(rightOccupied && topOccupied)
													oActor.updateRelativePosition(Asset.RelativePosition.BOTTOM_LEFT);
												else
													if((topOccupied || bottomOccupied) && !leftOccupied && !rightOccupied)
														oActor.updateRelativePosition(Asset.RelativePosition.ROTATED);
													else
														oActor.updateRelativePosition(Asset.RelativePosition.NONE);

			}
		}
	}

	/**
	 * Rebuilds the set from the primary tile's four neighbours; with no base tile it keeps the old
	 * set.
	 */
	private void addNeighbourTiles(){
		if(getBasePrimaryTile() != null) {
			neighbourTiles.clear();
			neighbourTiles.add(getBasePrimaryTile().getNextTileActorOnXAxis());
			neighbourTiles.add(getBasePrimaryTile().getPrevTileActorOnXAxis());
			neighbourTiles.add(getBasePrimaryTile().getNextTileActorOnYAxis());
			neighbourTiles.add(getBasePrimaryTile().getPrevTileActorOnYAxis());
		}
	}

	@Override
	public void focus() {
		super.focus();
		// The field is set to NONE without redrawing, and the current neighbours are kept so
		// unfocus knows where the piece stood.
		previousRelativePosition = relativePosition;
		relativePosition = Asset.RelativePosition.NONE;
		neighbourTiles.clear();
		addNeighbourTiles();
	}

	@Override
	public void unfocus() {
		// Restored before the inherited unfocus runs, so that call sees the pre-focus shape rather
		// than NONE.
		relativePosition = previousRelativePosition;
		super.unfocus();
		if(getBasePrimaryTile() != null) {
			// Recomputes the piece itself, then the tiles it used to touch, which may have lost a
			// joining piece. It then refreshes the set and recomputes the tiles it touches now. If
			// the piece did not move, both passes cover the same tiles.
			checkForCorner(getBasePrimaryTile());
			for(TileActor neighborTile : neighbourTiles)
				checkForCorner(neighborTile);
			addNeighbourTiles();
			for(TileActor neighborTile : neighbourTiles)
				checkForCorner(neighborTile);
		}
	}

	@Override
	public boolean onTouchDown(InputEvent event, float x, float y, int pointer) {
		// Outside edit mode, path pieces refuse touches by returning false; otherwise the
		// inherited handler decides.
		return !KiwiGame.gameStage.editMode && isPath() ? false : super.onTouchDown(event, x, y, pointer);
	}

	@Override
	public void delete() {
		if (this == KiwiGame.gameStage.contextSelectedActor)
			KiwiGame.gameStage.removeContextActor();

		// Lets the neighbours reshape around the gap before the piece leaves the shared list and
		// the inherited delete runs.
		for(TileActor neighborTile : neighbourTiles)
			checkForCorner(neighborTile);

		relativeActorList.remove(this);
		super.delete();
	}

	@Override
	public List<WidgetId> getContextMenuButtonList() {
		List<WidgetId> listWidgitId = super.getContextMenuButtonList();
		// Selling is offered only at full health, in the last or an upgrade state, and when
		// neither repairing nor in a transition.
		if(isCompleteHealth() && (userAsset.getState().isLastState() || userAsset.getState().isUpgradeState()) && !isUnderRepair() && !isUnderTransition())
			listWidgitId.add(WidgetId.SELL_BUTTON);
		return listWidgitId;
	}
	
	public static List<RelativeActor> getRelativeActorList() {
		// Hands out the shared list itself, not a copy.
		return relativeActorList;
	}
	
	public static int getNumberOfRelativeActors() {
		return relativeActorList.size();
	}
	
	public static void disposeOnFinish() {
		relativeActorList.clear();
	}
	
}
