package com.draviria.core.assets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import java.util.BitSet;

/**
 * An instance of this class stores the transparency data of 
 * a pixmap: the bounds of its non transparent pixels and a
 * sampled grid of the transparent pixels inside those bounds.
 * 
 */
public class TransparencyData {

    /**
     * Sampling step in pixels for the inner grid; one bit covers a 10 by 10 block.
     */
    private static int ALPHA_INFO_SCAN_DELTA = 10;
    /**
     * Bounds start at -1 and Short.MAX_VALUE so that isPrepared can tell an unscanned instance;
     * the bounds are inclusive pixel coordinates.
     */
    public short leftNonTransparentX = -1;
    public short rightNonTransparentX = Short.MAX_VALUE;
    public short topNonTransparentY = -1;
    public short bottomNonTransparentY = Short.MAX_VALUE;
    private int width = 0;
    private BitSet alphaInfo;
    private Vector2 tempVector = new Vector2();

    public TransparencyData(boolean storeInnerTransparencyData) {
        if (storeInnerTransparencyData) {
            alphaInfo = new BitSet();
        }
    }

    public TransparencyData() {
        this(true);
    }

    /**
     * False only while all four bounds still hold their initial values.
     */
    public boolean isPrepared() {
        return !(leftNonTransparentX == -1 && rightNonTransparentX == Short.MAX_VALUE
                && topNonTransparentY == -1 && bottomNonTransparentY == Short.MAX_VALUE);
    }

    /**
     * Scan the pixmap and updates the boundaries and the inner transparent data.
     * 
     * @param pixmap
     */
    public void update(Pixmap pixmap) {
        // Kept so flipped lookups can mirror x across the full pixmap width.
        width = pixmap.getWidth();
        /* Update the boundaries first */
        updateBoundaries(pixmap);
        /* Get the inner representation of the data */
        updateInner(pixmap);
        AssetLogger.debug("Transparency Data Calculation done..");
    }

    private boolean isTransparent(int x, int y, Pixmap pixmap) {
        int pixelData = pixmap.getPixel(x, y);
        /* we assume the byte order of RGBA8888 */
        int alpha = (pixelData >> 0) & 0xFF;
        return (alpha == 0);
    }

    /**
     * Scans all the four boundaries of the Pixmap to detect
     * the boundaries of the non transparent pixels. After this
     * the inner parts of the pixmap can be scanned for faster
     * transparency checks.
     * 
     * @param pixmap
     */
    private void updateBoundaries(Pixmap pixmap) {
        int width = pixmap.getWidth();
        int height = pixmap.getHeight();
        loop: for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!isTransparent(x, y, pixmap)) {
                    topNonTransparentY = (short) y;
                    break loop;
                }
            }
        }
        // A fully transparent pixmap finds no pixel here, so the bounds fall back to the whole
        // image.
        if (topNonTransparentY == -1) {
            /*
             * Something wrong with load.. assign reasonable default so that it
             * doesn't break gameplay
             */
            topNonTransparentY = 0;
        }
        loop: for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                if (!isTransparent(x, y, pixmap)) {
                    bottomNonTransparentY = (short) y;
                    break loop;
                }
            }
        }
        if (bottomNonTransparentY == Short.MAX_VALUE) {
            /*
             * Something wrong with load.. assign reasonable default so that it
             * doesn't break gameplay
             */
            bottomNonTransparentY = (short) (height - 1);
        }
        loop: for (int x = 0; x < width; x++) {
            // The left and right scans only cover the rows between top and bottom found above, so
            // the vertical bounds must be computed first.
            for (int y = topNonTransparentY; y <= bottomNonTransparentY; y++) {
                if (!isTransparent(x, y, pixmap)) {
                    leftNonTransparentX = (short) x;
                    break loop;
                }
            }
        }
        if (leftNonTransparentX == -1) {
            /*
             * Something wrong with load.. assign reasonable default so that it
             * doesn't break gameplay
             */
            leftNonTransparentX = 0;
        }
        loop: for (int x = width - 1; x >= 0; x--) {
            for (int y = topNonTransparentY; y <= bottomNonTransparentY; y++) {
                if (!isTransparent(x, y, pixmap)) {
                    rightNonTransparentX = (short) x;
                    break loop;
                }
            }
        }
        if (rightNonTransparentX == Short.MAX_VALUE) {
            /*
             * Something wrong with load.. assign reasonable default so that it
             * doesn't break gameplay
             */
            rightNonTransparentX = (short) (width - 1);
        }
    }

    /**
     * Detect the transparency at a point given by x, y coordinates. The
     * isFlipped flag indicates whether the point has to be checked for a
     * horizontally mirrored sprite (true means yes).
     * 
     * @param x X coordinate of the point
     * @param y Y coordinate of the point, measured from the bottom boundary
     * @param isFlipped <true> if asset is flipped
     * @return <true> if transparent
     */
    public boolean isTransparent(int x, int y, boolean isFlipped) {
        if (isPrepared()) {
            // Mirrors x, e.g. width 100 and x 30 gives 70.
            int transpX = isFlipped ? width - x : x;
            // y is measured upward from the bottom bound, so it is turned into a pixmap row
            // counted downward.
            int transpY = bottomNonTransparentY - y;
            return isTransparent(transpX, transpY);

        } else {
            /*
             * Not prepared. Consider it as non transparent to avoid breaking
             * functionality
             */
            return false;
        }
    }

    /**
     * Outside the bounds counts as transparent; inside, the answer comes from the nearest sampled
     * grid point at or above and left of the point.
     */
    public boolean isTransparent(int x, int y) {
        if (y < topNonTransparentY || y > bottomNonTransparentY || x < leftNonTransparentX
                || x > rightNonTransparentX) {
            return true;
        } else {
            int index = getIndex(tempVector.set(x, y));
            return alphaInfo != null && alphaInfo.get(index);
        }
    }

    /**
     * Row-major index into the sampled grid, e.g. left 0, right 25 gives 25/10+1 = 3 columns, so
     * point (21, 13) with top 0 maps to 2 + 1*3 = 5.
     */
    private int getIndex(Vector2 v2) {
        v2 = getScaledCoordinates(v2);
        /* row stride is the number of sampled columns */
        return (int) (v2.x + v2.y * ((rightNonTransparentX - leftNonTransparentX) / ALPHA_INFO_SCAN_DELTA + 1));
    }

    /**
     * Internally stores the inner representation of the transparent bits. The
     * pixmap has to be properly loaded with the area of the sprite having
     * non-transparent pixels.
     * 
     * @param pixmap
     */
    private void updateInner(Pixmap pixmap) {
        if (alphaInfo == null) {
            return;
        }
        // Only transparent samples set a bit, so unset bits mean opaque.
        for (int x = leftNonTransparentX; x <= rightNonTransparentX; x += ALPHA_INFO_SCAN_DELTA) {
            for (int y = topNonTransparentY; y <= bottomNonTransparentY; y += ALPHA_INFO_SCAN_DELTA) {
                if (isTransparent(x, y, pixmap)) {
                    int index = getIndex(tempVector.set(x, y));
                    alphaInfo.set(index);
                }
            }
        }
    }

    /**
     * Scales a point x, y inside the boundaries of the sprite down to the
     * sampled grid.
     * 
     * @param v2 the point, overwritten with the scaled coordinates
     * @return the given vector
     */
    private Vector2 getScaledCoordinates(Vector2 v2) {
        v2.set((int) ((v2.x - leftNonTransparentX) / ALPHA_INFO_SCAN_DELTA),
                (int) ((v2.y - topNonTransparentY) / ALPHA_INFO_SCAN_DELTA));
        return v2;
    }

}
