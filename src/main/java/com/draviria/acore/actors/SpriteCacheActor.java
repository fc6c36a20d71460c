package com.draviria.acore.actors;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.assets.TiledAsset;
import com.draviria.animaltown.actors.MyTileActor;

/**
 * This is a fixed, untouchable decoration with a zero tile footprint, positioned directly from its
 * base tile instead of going through the placement flow.
 */
public class SpriteCacheActor extends PlaceableActor {

	/**
	 * Constructor
	 *
	 * @param id           String ID of the asset
	 * @param gameAsset    Primary asset which should be drawn
	 * @param fallbackAsset Secondary asset used as a fallback for the primary asset
	 * @param baseTile     The tile on which object should be placed
	 * @param isFlipped    If the placeable object is flipped in any direction
	 */
	public SpriteCacheActor(String id, TiledAsset gameAsset, TiledAsset fallbackAsset, TileActor baseTile, boolean isFlipped) {
		super(id, gameAsset, fallbackAsset, isFlipped);
		setTouchable(Touchable.disabled);
		// The base tile is set before the position, so setZIndex only registers once a parent
		// ObjectGroup exists; without one the index stays unset.
		modifyBasePrimaryTile(baseTile);
		// baseTile must not be null, because it is read here even though modifyBasePrimaryTile
		// accepts null.
		final Vector2 fromIsoCoords = MyTileActor.getMapCoordsFromIsoCoords(baseTile.isoX, baseTile.isoY, new Vector2());
		setX(fromIsoCoords.x);
		setY(fromIsoCoords.y);
		basePrimaryTile.setTouchable(Touchable.disabled);
	}

	/**
	 * A zero footprint makes getTileBasedZIndex give -(isoX + isoY - 1) and gives the tiled body
	 * shape zero size.
	 */
	@Override
	public int getTilesX() {
		return 0;
	}

	@Override
	public int getTilesY() {
		return 0;
	}

	@Override
	public void beforePlace() {
	}

	/**
	 * This replaces the z index reset and walkability checks of the base class, so placing this
	 * actor leaves both unchanged.
	 */
	@Override
	public void afterPlace() {
	}

	@Override
	public boolean isPath() {
		return false;
	}

	/**
	 * With full health at 0, setHealth clamps any value down to 0, so this actor always counts as
	 * damaged and walkable and never collides.
	 */
	@Override
	public float getFullHealth() {
		return 0;
	}

	@Override
	public void tap(float x, float y, int count) {

	}
}
