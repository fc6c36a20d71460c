/*
 * Stand-in for com.badlogic.gdx.graphics.g2d.tiled.TiledMap of the old libGDX tiled API (removed
 * before libGDX 0.9.9, served by no libGDX release the project can use). It holds only the members
 * com.draviria.animaltown.CacheManager uses.
 */
package com.badlogic.gdx.graphics.g2d.tiled;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map read from a .tmx file by TiledLoader: its size in tiles, the tile size in pixels, its
 * tile sets, its tile layers in file order and the map properties.
 */
public class TiledMap {
	/** Width and height of the map in tiles. */
	public int width, height;
	/** Width and height of one tile in pixels. */
	public int tileWidth, tileHeight;
	public ArrayList<TileSet> tileSets = new ArrayList<TileSet>(1);
	public ArrayList<TileLayer> layers = new ArrayList<TileLayer>(1);
	/** The map's own properties, by name. */
	public HashMap<String, String> properties = new HashMap<String, String>();
}
