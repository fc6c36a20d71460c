/*
 * Draws one region repeated over a rectangle. Full tiles come first, column by column from the
 * lower left, then a cut column on the right, its corner piece, and last a cut row along the top.
 * The scale picked from the low-res flag sets both the tile size in draw and the minimum size in
 * setRegion, so layout and drawing agree.
 */
package com.draviria.acore.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.draviria.animaltown.Config;

/**
 * Tiled drawable for TextureAssetImage. Tiles start at the bottom left corner and repeat the
 * region at its own size; the right column and the top row show the part of the region that
 * fits. A low-res asset is tiled at its region size times Config.UI_SCALE_FACTOR and reports its
 * minimum size scaled the same way, so it covers the same space as the high-res art.
 */
public class CustomTiledDrawable extends TiledDrawable {

    /**
     * Fixed at construction, while Config.UI_SCALE_FACTOR is read on every call: a factor changed
     * after setRegion affects draw but not the minimum size already stored.
     */
    private final boolean lowResAsset;

    public CustomTiledDrawable(TextureRegion region, boolean lowResAsset) {
        super(region);
        this.lowResAsset = lowResAsset;
        // The super constructor set the minimum size before the flag was known.
        setRegion(region);
    }

    private float getTileScale() {
        return lowResAsset ? Config.UI_SCALE_FACTOR : 1f;
    }

    @Override
    public void setRegion(TextureRegion region) {
        super.setRegion(region);
        // For high-res assets the superclass's minimum size (the region size) is kept; only the
        // low-res case scales it, so a 32x16 region with factor 2 reports 64x32.
        if (region != null && lowResAsset) {
            setMinWidth(region.getRegionWidth() * getTileScale());
            setMinHeight(region.getRegionHeight() * getTileScale());
        }
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();
        float scale = getTileScale();
        // Math.abs keeps the tile size positive even if the region reports a negative width or
        // height.
        float tileWidth = Math.abs(region.getRegionWidth()) * scale;
        float tileHeight = Math.abs(region.getRegionHeight()) * scale;
        // A zero tile size would give NaN remainders and a loop step of zero, so nothing is drawn.
        if (tileWidth <= 0 || tileHeight <= 0) {
            return;
        }
        // Example: width 100 with 32-wide tiles leaves remainingX 4, so endX is x + 96, three full
        // columns are drawn and the 4-wide cut column starts at x + 96.
        float remainingX = width % tileWidth;
        float remainingY = height % tileHeight;
        float startX = x;
        float startY = y;
        float endX = x + width - remainingX;
        float endY = y + height - remainingY;
        // When this loop ends x equals endX, which is where the cut column on the right is drawn;
        // y is reset to startY for each column.
        while (x < endX) {
            y = startY;
            while (y < endY) {
                batch.draw(region, x, y, tileWidth, tileHeight);
                y += tileHeight;
            }
            x += tileWidth;
        }
        // Partial tiles: the texture coordinates are cut in proportion, which also holds for a
        // flipped region.
        Texture texture = region.getTexture();
        float u = region.getU();
        float v2 = region.getV2();
        if (remainingX > 0) {
            // u2 moves from U toward U2 by the drawn share of a tile; with 4 of 32 pixels the
            // column shows the left eighth of the region. v2 is passed as the bottom and v as the
            // top, so the image stays upright.
            float u2 = u + (region.getU2() - u) * (remainingX / tileWidth);
            float v = region.getV();
            y = startY;
            while (y < endY) {
                batch.draw(texture, x, y, remainingX, tileHeight, u, v2, u2, v);
                y += tileHeight;
            }
            if (remainingY > 0) {
                // The corner keeps the region's bottom edge (V2) and moves the top toward V by
                // remainingY / tileHeight, so it shows the same bottom strip as the cut top row.
                v = v2 + (region.getV() - v2) * (remainingY / tileHeight);
                batch.draw(texture, x, endY, remainingX, remainingY, u, v2, u2, v);
            }
        }
        // Runs whether or not a cut column was drawn and covers only the full columns from startX
        // to endX; the corner piece was already drawn inside the block above.
        if (remainingY > 0) {
            float u2 = region.getU2();
            float v = v2 + (region.getV() - v2) * (remainingY / tileHeight);
            x = startX;
            while (x < endX) {
                batch.draw(texture, x, endY, tileWidth, remainingY, u, v2, u2, v);
                x += tileWidth;
            }
        }
    }
}
