/*
 * Stand-in for com.badlogic.gdx.graphics.g2d.tiled.TileAtlas of the old libGDX tiled API (removed
 * before libGDX 0.9.9, served by no libGDX release the project can use).
 * com.draviria.animaltown.CacheManager only names the type (a field and its getter) and calls no
 * member of it, so it has none.
 */
package com.badlogic.gdx.graphics.g2d.tiled;

public class TileAtlas {
}
