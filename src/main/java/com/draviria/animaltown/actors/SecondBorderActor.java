/*
 * A border tile actor that passes a null second argument to its base class, holds a
 * BorderActor.TileGroup set from outside for later lookup, and reports itself as not a body.
 */
package com.draviria.animaltown.actors;

import com.draviria.acore.assets.TiledAsset;

public class SecondBorderActor extends PlaceableActorWithoutStatus {
	private BorderActor.TileGroup tileGroup;
	
	public SecondBorderActor(String name, TiledAsset mapAsset, TiledAsset spriteAsset, MyTileActor baseTile, boolean flip) {
		super(name, null, mapAsset, spriteAsset, baseTile, flip);
	}

	public void setTileGroup(BorderActor.TileGroup tileGroup) {
		this.tileGroup = tileGroup;
	}
	
	public BorderActor.TileGroup getTileGroup() {
		return tileGroup;
	}

	@Override
	public boolean isBody() {
		return false;
	}
}
