/*
 * Records where a bitmap is transparent. update scans a Pixmap for the bounding box of pixels with
 * nonzero alpha and, when inner data is kept, samples every tenth pixel inside that box into a bit
 * set. Lookups treat any point outside the box as transparent, and inside it use the nearest
 * sample toward the box's top-left corner. The box fields start at sentinel values, and isPrepared
 * reports whether update has replaced any of them.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.draviria.acore.EventLogger;

import java.util.BitSet;

public class TransparencyData
{
	private static int ALPHA_INFO_SCAN_DELTA = 10;
	//holds the transparent and non transparent pixels in the root bitmap
	private BitSet alphaInfo;

	public short leftNonTransparentX = -1;
	public short rightNonTransparentX = Short.MAX_VALUE;
	public short topNonTransparentY = -1;
	public short bottomNonTransparentY = Short.MAX_VALUE;
	private int width = 0;

	private Vector2 tempVector = new Vector2();

	/**
	 * Passing false keeps only the bounding box, so every point inside it counts as opaque.
	 */
	public TransparencyData(boolean storeInnerTransparencyData)
	{
		if (storeInnerTransparencyData)
		{
			alphaInfo = new BitSet();	
		}
	}
	
	public TransparencyData()
	{
		this(true);
	}

	public boolean isPrepared()
	{
		return (leftNonTransparentX != -1 || rightNonTransparentX != Short.MAX_VALUE || topNonTransparentY != -1 || bottomNonTransparentY != Short.MAX_VALUE);
	}

	public void update(Pixmap pixmap)
	{
		width = pixmap.getWidth();
		updateBoundaries(pixmap);
		if (alphaInfo != null)
		{
			updateInner(pixmap);
		}
		EventLogger.ASSETS.debug("Transparency Data Calculation done..");
	}
	private boolean isTransparent(int x, int y, Pixmap pixmap){
		int rgba = pixmap.getPixel(x,y);
		// Reads the low byte of the RGBA8888 value, which is alpha; only fully transparent pixels
		// count.
		int pixel = ((rgba >> 0) & 0xff);
		return pixel == 0;
	}

	public boolean isTransparent(int x, int y, boolean isFlipped)
	{
		boolean transparent;
		if (isPrepared())
		{
			int pointX, pointY;
			// y is counted up from the lowest opaque row, so with bottom row 90 a y of 10 reads
			// row 80; flipping mirrors x across the full bitmap width.
			pointX = isFlipped ? (width - x) : x;
			pointY = bottomNonTransparentY - y;

			transparent = isTransparent(pointX, pointY);
		}
		else
		{
			transparent = false;
		}
		return transparent;
	}

	public boolean isTransparent(int x, int y)
	{
		return (y < topNonTransparentY || y > bottomNonTransparentY || x < leftNonTransparentX || x > rightNonTransparentX) || (alphaInfo != null && alphaInfo.get(getIndex(tempVector.set(x, y))));
	}

	private int getIndex(Vector2 vector)
	{
		// Maps a point to its sample cell and then to a row-major bit index. With left 5, right 40
		// and top 20, the point (27, 43) falls in cell (2, 2), which gives index 10.
		Vector2 scaledCoordinates = getScaledCoordinates(vector);
		// Row stride is the number of samples per row; a box 35 wide gives stride 4.
		return (int) (scaledCoordinates.x + (scaledCoordinates.y * ((rightNonTransparentX - leftNonTransparentX) / ALPHA_INFO_SCAN_DELTA + 1)));
	}

	private void updateInner(Pixmap pixmap)
	{
		// Sampling starts at the box corner, so the samples line up with the floor division in
		// getScaledCoordinates.
		for (int x = leftNonTransparentX; x <= rightNonTransparentX; x += ALPHA_INFO_SCAN_DELTA)
		{
			for (int y = topNonTransparentY; y <= bottomNonTransparentY; y += ALPHA_INFO_SCAN_DELTA)
			{
				if (isTransparent(x, y, pixmap))
				{
					tempVector.set(x,y);
					alphaInfo.set(getIndex(tempVector));
				}
			}
		}
	}

	private Vector2 getScaledCoordinates(Vector2 vector)
	{
		// Overwrites the given vector in place; every caller passes the shared tempVector.
		vector.set((int) ((vector.x - leftNonTransparentX) / ALPHA_INFO_SCAN_DELTA), (int) ((vector.y - topNonTransparentY) / ALPHA_INFO_SCAN_DELTA));
		return vector;
	}

	private void updateBoundaries(Pixmap pixmap)
	{
		int width = pixmap.getWidth();
		int height = pixmap.getHeight();
		for(int y=0; y<height; y++){
			for (int x =0; x<width; x++){
				if(!isTransparent(x, y, pixmap)) {
					topNonTransparentY = (short) y;
					break;
				}
			}
			if(topNonTransparentY != -1) break;
		}

		// A fully transparent bitmap falls back to the whole image as its box: top 0, bottom
		// height minus 1, and likewise for left and right.
		if(topNonTransparentY == -1) topNonTransparentY = 0;

		for(int y=height-1; y>=0; y--){
			for (int x =0; x<width; x++){
				if(!isTransparent(x, y, pixmap)) {
					bottomNonTransparentY = (short) y;
					break;
				}
			}
			if(bottomNonTransparentY != Short.MAX_VALUE) break;
		}

		if(bottomNonTransparentY == Short.MAX_VALUE) bottomNonTransparentY = (short) (height - 1);

		// Column scans cover only the rows inside the vertical bounds already found, since rows
		// outside them hold no opaque pixel.
		for(int x=0; x<width; x++){
			for (int y =topNonTransparentY; y<=bottomNonTransparentY; y++){
				if(!isTransparent(x, y, pixmap)) {
					leftNonTransparentX = (short) x;
					break;
				}
			}
			if(leftNonTransparentX != -1) break;
		}

		if(leftNonTransparentX == -1) leftNonTransparentX = 0;

		for(int x=width-1; x>=0; x--){
			for (int y =topNonTransparentY; y<=bottomNonTransparentY; y++){
				if(!isTransparent(x, y, pixmap)) {
					rightNonTransparentX = (short) x;
					break;
				}
			}
			if(rightNonTransparentX != Short.MAX_VALUE) break;
		}

		if(rightNonTransparentX == Short.MAX_VALUE) rightNonTransparentX = (short) (width - 1);
	}
}
