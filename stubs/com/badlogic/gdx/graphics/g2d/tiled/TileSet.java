/*
 * Stand-in for com.badlogic.gdx.graphics.g2d.tiled.TileSet of the old libGDX tiled API (removed
 * before libGDX 0.9.9, served by no libGDX release the project can use). It holds only the members
 * com.draviria.animaltown.CacheManager uses.
 */
package com.badlogic.gdx.graphics.g2d.tiled;

/**
 * A tile set of a .tmx map: its name and the global id of its first tile.
 */
public class TileSet {
	public String name;
	public int firstgid;
}
