/*
 * Stand-in for com.badlogic.gdx.graphics.g2d.tiled.TileLayer of the old libGDX tiled API (removed
 * before libGDX 0.9.9, served by no libGDX release the project can use). It holds only the members
 * com.draviria.animaltown.CacheManager uses.
 */
package com.badlogic.gdx.graphics.g2d.tiled;

/**
 * A tile layer of a .tmx map. tiles[row][column] holds the global tile id, 0 for no tile; row 0 is
 * the top row, as in the file.
 */
public class TileLayer {
	public String name;
	public int[][] tiles;
}
