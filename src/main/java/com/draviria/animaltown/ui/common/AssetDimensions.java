/*
 * Mutable holder of an integer width and height.
 */
package com.draviria.animaltown.ui.common;

public class AssetDimensions {
	public int width;
	public int height;

	public AssetDimensions(int _width, int _height) {
		width = _width;
		height = _height;
	}
}
