/*
 * Draws a stretchable nine-region frame using one of two sources: nine separate texture assets, or
 * one asset sliced into a 3×3 grid at given border sizes. In asset mode each stretched piece is
 * drawn from its own asset. In sliced mode the regions are cut lazily on the first draw and then
 * reused. Border sizes come from the explicit left/right/top/bottom values when they are
 * non-negative, otherwise from the sizes of the edge and corner assets. An optional colour and
 * padding change how every piece is drawn.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;

public class CustomNinePatch extends NinePatch {
	/**
	 * When false, blending is turned off during a draw, but only if the batch alpha and this
	 * patch's colour alpha are both exactly 1.
	 */
	private boolean blending = true;
	/**
	 * Slot layout follows the drawing code: 0–2 are the top row left to right, 3–5 the middle row,
	 * 6–8 the bottom row, and 4 is the centre. The single-asset constructors fill only slot 4.
	 */
	private GameAssetManager.TextureAsset[] assets;
	private Color color;
	/**
	 * Shifts the left column and bottom row right and up by this many pixels, and the right column
	 * and top row left and down, without changing piece sizes.
	 */
	int padding=0;
	
	/**
	 * Takes only the nine asset references, copied into a new array, plus the given colour; border
	 * sizes, padding and blending keep their defaults.
	 */
	public CustomNinePatch(CustomNinePatch patch, Color color) {
		super();
		assets = new GameAssetManager.TextureAsset[9];
		System.arraycopy(patch.assets, 0, this.assets, 0, 9);
		this.color = color;		
	}

	/**
	 * With borders left at -1 and slots other than 4 empty, every border getter returns 0, so the
	 * one asset stretches over the whole rectangle.
	 */
	public CustomNinePatch(GameAssetManager.TextureAsset asset) {
		super((TextureRegion) null);
		asset.setFilters(SharedConfig.DEFAULT_UI_BG_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
		assets = new GameAssetManager.TextureAsset[9];
		assets[4] = asset;
	}

	/**
	 * -1 means unset, and the getters then fall back to asset sizes; only the sliced constructor
	 * sets these.
	 */
	private int left = -1, right = -1, top = -1, bottom = -1, middleWidth = -1, middleHeight = -1;
	private boolean patchesInitialized = false;
	private boolean drawFromPatches = false;

	/**
	 * The middle size is what remains after the borders; for a 64×32 asset with left 10, right 12,
	 * top 8 and bottom 8, this gives middleWidth 42 and middleHeight 16. Slicing waits for the
	 * first draw.
	 */
	public CustomNinePatch(GameAssetManager.TextureAsset asset, int left, int right, int top, int bottom) {
		super((TextureRegion) null);
		asset.setFilters(SharedConfig.DEFAULT_UI_BG_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
		this.middleWidth = asset.getWidth() - left - right;
		this.middleHeight = asset.getHeight() - top - bottom;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		patchesInitialized = false;
		drawFromPatches = true;
		assets = new GameAssetManager.TextureAsset[9];
		this.patches = new TextureRegion[9];
		assets[4] = asset;
	}

	private TextureRegion[] patches;

	/**
	 * Keeps the passed array itself and needs exactly nine non-null entries; otherwise it throws.
	 * The centre piece then gets the optimized filter in place of the UI filter.
	 */
	public CustomNinePatch(GameAssetManager.TextureAsset... asset) {
		super((TextureRegion) null);
		if (asset == null || asset.length != 9) {
			throw new IllegalArgumentException("NinePatch needs nine Assets");
		}
		this.assets = asset;
		for (int i = 0; i < assets.length; i++) {
			assets[i].setFilters(SharedConfig.DEFAULT_UI_BG_MIN_TEXTURE_FILTER, SharedConfig.DEFAULT_UI_MAG_TEXTURE_FILTER);
		}
		assets[4].setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
	}

	/**
	 * Unwraps the first nine entries; with fewer than nine the indexing throws, and extra entries
	 * are ignored.
	 */
	public CustomNinePatch(BaseUiAsset... asset) {
		this(asset[0].getAsset(), asset[1].getAsset(), asset[2].getAsset(), asset[3].getAsset(), asset[4].getAsset(),
				asset[5].getAsset(), asset[6].getAsset(), asset[7].getAsset(), asset[8].getAsset());
	}

	/**
	 * Clones the colour so later changes to the source patch's Color object do not tint this copy.
	 */
	public CustomNinePatch(CustomNinePatch patch) {
		this(patch, patch.color == null ? null : new Color(patch.color));
	}

	/**
	 * Cuts regions relative to the asset's region, with y counting down from its top edge; any
	 * cell whose width or height is zero stays null. With left 10, middleWidth 42 and right 12,
	 * slot 2 starts at x 52 and is 12 wide.
	 */
	private void initPatches() {
		if (top > 0) {
			if (left > 0) {
				patches[0] = new TextureRegion(assets[4].getTextureRegion(), 0, 0, left, top);
			}
			if (middleWidth > 0) {
				patches[1] = new TextureRegion(assets[4].getTextureRegion(), left, 0, middleWidth, top);
			}
			if (right > 0) {
				patches[2] = new TextureRegion(assets[4].getTextureRegion(), left + middleWidth, 0, right, top);
			}
		}
		if (middleHeight > 0) {
			if (left > 0) {
				patches[3] = new TextureRegion(assets[4].getTextureRegion(), 0, top, left, middleHeight);
			}
			if (middleWidth > 0) {
				patches[4] = new TextureRegion(assets[4].getTextureRegion(), left, top, middleWidth, middleHeight);
			}
			if (right > 0) {
				patches[5] = new TextureRegion(assets[4].getTextureRegion(), left + middleWidth, top, right, middleHeight);
			}
		}
		if (bottom > 0) {
			if (left > 0) {
				patches[6] = new TextureRegion(assets[4].getTextureRegion(), 0, top + middleHeight, left, bottom);
			}
			if (middleWidth > 0) {
				patches[7] = new TextureRegion(assets[4].getTextureRegion(), left, top + middleHeight, middleWidth, bottom);
			}
			if (right > 0) {
				patches[8] = new TextureRegion(assets[4].getTextureRegion(), left + middleWidth, top + middleHeight, right, bottom);
			}
		}

		// When only the right column has width, it moves into the centre column slots and is drawn
		// at the middle column's position and stretched width.
		if (left == 0 && middleWidth == 0) {
			patches[1] = patches[2];
			patches[4] = patches[5];
			patches[7] = patches[8];
			patches[2] = null;
			patches[5] = null;
			patches[8] = null;
		}
		// Same for rows: a lone bottom row moves into the middle row. If both shifts apply, the
		// bottom-right cell moves from 8 to 7 and then to 4.
		if (top == 0 && middleHeight == 0) {
			patches[3] = patches[6];
			patches[4] = patches[7];
			patches[5] = patches[8];
			patches[6] = null;
			patches[7] = null;
			patches[8] = null;
		}
		patchesInitialized = true;
	}

	/**
	 * Grid lines in y-up coordinates: with x 0, width 100, left 10 and right 12, middleX is 10,
	 * rightX is 88 and the middle pieces are 78 wide.
	 */
	private void drawFromAsset(SpriteBatch batch, float x, float y, float width, float height) {
		float middleX = x + getLeftWidth();
		float rightX = x + width - getRightWidth();
		float topY = y + getBottomHeight();
		float middleY = y + height - getTopHeight();

		// The nine-patch colour replaces the batch RGB but multiplies into the batch alpha, so a
		// fading parent still fades the patch. draw restores the batch colour afterwards.
		if (color != null) {
			Color tmp = batch.getColor();
			batch.setColor(color.r, color.g, color.b, tmp.a * color.a);
		}
		if (!blending && batch.getColor().a == 1f && color != null && color.a == 1f) {
			batch.disableBlending();
		}
		// Rows go bottom, middle, top; the helper skips empty slots.
		draw(batch, assets[6], x + padding, y + padding, middleX - x, topY - y); // bottom
		draw(batch, assets[7], middleX, y + padding, rightX - middleX, topY - y);
		draw(batch, assets[8], rightX - padding, y + padding, x + width - rightX, topY - y);

		draw(batch, assets[3], x + padding, topY, middleX - x, middleY - topY); // middle
		draw(batch, assets[4], middleX, topY, rightX - middleX, middleY - topY); // middle center
		draw(batch, assets[5], rightX - padding, topY, x + width - rightX, middleY - topY);

		draw(batch, assets[0], x + padding, middleY - padding, middleX - x, y + height - middleY); // top
		draw(batch, assets[1], middleX, middleY - padding, rightX - middleX, y + height - middleY);
		draw(batch, assets[2], rightX - padding, middleY - padding, x + width - rightX, y + height - middleY);
		if (!blending)
			batch.enableBlending();
	}

	/**
	 * Empty slots are skipped, but an asset without a loaded region throws. Opaque assets are
	 * drawn with blending off, and blending is turned back on afterwards.
	 */
	private void draw(SpriteBatch batch, GameAssetManager.TextureAsset asset, float x, float y, float width, float height) {
		if (asset != null) {
			if (asset.getTextureRegion() == null) {
				throw new GdxRuntimeException("Failed to load custom nine patch");
			}
			if (asset.hasTransparency) {
				batch.draw(asset.getTextureRegion(), x, y, width, height);
			} else {
				batch.disableBlending();
				batch.draw(asset.getTextureRegion(), x, y, width, height);
				batch.enableBlending();
			}
		}
	}

	/**
	 * Uses the same geometry as drawFromAsset, but draws the sliced regions and skips null cells.
	 */
	private void drawFromPatches(SpriteBatch batch, float x, float y, float width, float height) {
		float middleX = x + getLeftWidth();
		float rightX = x + width - getRightWidth();
		float topY = y + getBottomHeight();
		float middleY = y + height - getTopHeight();

		if (color != null) {
			Color tmp = batch.getColor();
			batch.setColor(color.r, color.g, color.b, tmp.a * color.a);
		}
		if (!blending && batch.getColor().a == 1f && color != null && color.a == 1f) {
			batch.disableBlending();
		}
		if (patches[6] != null)
			batch.draw(patches[6], x + padding, y + padding, middleX - x, topY - y); // bottom
		if (patches[7] != null)
			batch.draw(patches[7], middleX, y + padding, rightX - middleX, topY - y);
		if (patches[8] != null)
			batch.draw(patches[8], rightX - padding, y + padding, x + width - rightX, topY - y);

		if (patches[3] != null)
			batch.draw(patches[3], x + padding, topY, middleX - x, middleY - topY); // middle
		if (patches[4] != null)
			batch.draw(patches[4], middleX, topY, rightX - middleX, middleY - topY); // middle center
		if (patches[5] != null)
			batch.draw(patches[5], rightX - padding, topY, x + width - rightX, middleY - topY);

		if (patches[0] != null)
			batch.draw(patches[0], x + padding, middleY - padding, middleX - x, y + height - middleY); // top
		if (patches[1] != null)
			batch.draw(patches[1], middleX, middleY - padding, rightX - middleX, y + height - middleY);
		if (patches[2] != null)
			batch.draw(patches[2], rightX - padding, middleY - padding, x + width - rightX, y + height - middleY);
		if (!blending)
			batch.enableBlending();
	}

	/**
	 * The batch colour is copied only when this patch tints, because SpriteBatch.getColor returns
	 * the batch's own mutable instance.
	 */
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		Color oldColor = color != null ? batch.getColor().cpy() : null;
		if (drawFromPatches) {
			if (!patchesInitialized) {
				initPatches();
			}
			drawFromPatches(batch, x, y, width, height);
		} else
			drawFromAsset(batch, x, y, width, height);
		if (oldColor != null)
			batch.setColor(oldColor);
	}

	/**
	 * An explicit left value wins; otherwise the width of the first present slot among 6, 3 and 0
	 * is used, or 0 if none is present.
	 */
	public float getLeftWidth() {
		return left >= 0 ? left : (assets[6] != null ? assets[6].getWidth() : assets[3] != null ? assets[3].getWidth()
				: assets[0] != null ? assets[0].getWidth() : 0);
	}

	/**
	 * Checks slots 8, 5 and 2 in that order.
	 */
	public float getRightWidth() {
		return right >= 0 ? right : (assets[8] != null ? assets[8].getWidth() : assets[5] != null ? assets[5].getWidth()
				: assets[2] != null ? assets[2].getWidth() : 0);
	}

	/**
	 * Checks slots 0, 1 and 2 in that order.
	 */
	public float getTopHeight() {
		return top >= 0 ? top : (assets[0] != null ? assets[0].getHeight() : assets[1] != null ? assets[1].getHeight()
				: assets[2] != null ? assets[2].getHeight() : 0);
	}

	/**
	 * Checks slots 6, 7 and 8 in that order.
	 */
	public float getBottomHeight() {
		return bottom >= 0 ? bottom : (assets[6] != null ? assets[6].getHeight() : assets[7] != null ? assets[7].getHeight()
				: assets[8] != null ? assets[8].getHeight() : 0);
	}

	/**
	 * Adds the sliced middle height in sliced mode, otherwise the centre asset's height.
	 */
	public float getTotalHeight() {
		float h = getTopHeight() + getBottomHeight();
		if (middleHeight >= 0)
			h += middleHeight;
		else if (assets[4] != null)
			h += assets[4].getHeight();
		return h;
	}

	/**
	 * Only the sliced constructor sets middleHeight, so that mode adds middleWidth; other modes
	 * add the centre asset's width.
	 */
	public float getTotalWidth() {
		float w = getLeftWidth() + getRightWidth();
		if (middleHeight >= 0)
			w += middleWidth;
		else if (assets[4] != null)
			w += assets[4].getWidth();
		return w;
	}

	/**
	 * Returns the live array, so writes to it change what is drawn.
	 */
	public GameAssetManager.TextureAsset[] getAssets() {
		return assets;
	}

	/**
	 * Null unless built by the sliced constructor; its cells stay null until the first draw.
	 */
	public TextureRegion[] getPatches() {
		return patches;
	}

	@Override
	public void setColor(Color color) {
		// Stores the reference without copying it; null leaves the batch colour untouched during
		// draws.
		this.color = color;
	}

	@Override
	public Color getColor() {
		return color;
	}

	public void setBlending(boolean enable) {
		this.blending = enable;
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public CustomNinePatch setPading(int padding) {
		this.padding=padding;
		return this;
	}
}
