/*
 * Draws a framed box from four texture assets (top, left, center, bottom), drawing each piece
 * twice: once as it is and once flipped along x beside it, so one stored half makes both halves of
 * the box. Every size comes from an asset's own width and height, multiplied by
 * Config.UI_SCALE_FACTOR when that asset is low-res. draw() places the pieces from those sizes and
 * the given rectangle. It switches blending per piece by the asset's hasTransparency flag, applies
 * an optional tint, and puts the batch color back at the end.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.draviria.acore.assets.BaseUiAsset;
import com.draviria.acore.assets.GameAssetManager;
import com.draviria.acore.config.SharedConfig;
import com.draviria.animaltown.Config;

public class CustomFourPatch extends NinePatch {

	/**
	 * Indexes into assets; the constructor's argument order must follow them.
	 */
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int CENTER = 2;
	public static final int BOTTOM = 3;

	/**
	 * Exactly four entries; a null entry is skipped by draw and measures 0, except the center,
	 * which the constructor needs.
	 */
	private GameAssetManager.TextureAsset[] assets;
	/**
	 * When false and the tinted color is fully opaque, draw turns blending off for the whole call
	 * and back on at the end.
	 */
	private boolean blending = true;
	int padding = 0;
	/**
	 * Optional tint; null leaves the batch color untouched.
	 */
	private Color color;

	/**
	 * Uses the first four arguments only; fewer than four throws ArrayIndexOutOfBoundsException.
	 */
	public CustomFourPatch(BaseUiAsset... patches) {
		this(patches[0].getAsset(), patches[1].getAsset(), patches[2].getAsset(), patches[3].getAsset());
	}

	public CustomFourPatch(GameAssetManager.TextureAsset... patches) {
		// The base NinePatch gets no region; drawing and sizes come from the overrides below.
		super((TextureRegion)null);
		if (patches == null || patches.length != 4)
			throw new IllegalArgumentException("FourPatch needs four TextureRegions");
		// The array is kept as passed, not copied.
		assets = patches;
		// Only the center gets the optimized filter; a null center throws here.
		assets[2].setFilters(SharedConfig.DEFAULT_OPTIMIZATED_FILTER, SharedConfig.DEFAULT_OPTIMIZATED_FILTER);
	}
	
	/**
	 * Throws on a null entry, unlike draw.
	 */
	public void setAsBlockingAsset() {
		for (GameAssetManager.TextureAsset patch : getAssets())
			patch.setAsBlockingAsset();
	}
	
	/**
	 * With left width 10, bottom height 8, top height 6 and rect (0,0,100,50): center starts at
	 * (10,8), top strip at y=44, right edge at x=90.
	 */
	@Override
	public void draw (SpriteBatch batch, float x, float y, float width, float height) {
		float centerX = x + getLeftWidth();
		float centerY = y + getBottomHeight();
		float topY = y + height - getTopHeight();
		float rightX = x + width - getLeftWidth();
		float rightY = y + getBottomHeight();
		Color oldColor = null;
		
		if (color != null) {
			// RGB is replaced by the tint while alpha is multiplied: batch alpha 0.5 and tint
			// alpha 0.8 give 0.4.
			Color batchColor = batch.getColor(); 
			oldColor = batchColor.cpy();
	    	batch.setColor(color.r, color.g, color.b, batchColor.a * color.a);
		}
		
		// Checks the batch color after tinting, so the effective alpha must be 1.
		if (blending == false && batch.getColor().a == 1 && color != null && color.a == 1) {
			//Performance hack - disable blending where possible
			batch.disableBlending();
		}

		//Top
		if (assets[0] != null) {
			// The top piece only ever disables blending; if it has transparency, it keeps whatever
			// state the batch already had.
			if (!assets[0].hasTransparency)
				batch.disableBlending();
			batch.draw(assets[0].getTextureRegion(), x, topY,getTopWidth(), getTopHeight());
			// Each flip is undone right after the mirrored draw, so the shared asset stays
			// unflipped for other users.
			assets[0].flip(true, false);
			// The top strip spans twice its own width from x, whatever the width argument is.
			batch.draw(assets[0].getTextureRegion(), x + getTopWidth(), topY,getTopWidth(), getTopHeight());
			assets[0].flip(true, false);
		}
		
		//Center
		if (assets[CENTER] != null) {
			if (!assets[CENTER].hasTransparency)
				batch.disableBlending();
			else 
				batch.enableBlending();
			// The center is drawn at its natural size, twice side by side, not stretched to the
			// rectangle.
			batch.draw(assets[CENTER].getTextureRegion(), centerX, centerY,getCenterWidth(), getCenterHeight());
			assets[CENTER].flip(true, false);
			batch.draw(assets[CENTER].getTextureRegion(), centerX + getCenterWidth(), centerY, getCenterWidth(), getCenterHeight());
			assets[CENTER].flip(true, false);
		}
		
		//Bottom
		if (assets[3] != null) {
			if (!assets[3].hasTransparency)
				batch.disableBlending();
			else 
				batch.enableBlending();
			batch.draw(assets[3].getTextureRegion(), x, y, getBottomWidth(), getBottomHeight());
			assets[3].flip(true, false);
			batch.draw(assets[3].getTextureRegion(), x + getBottomWidth(), y, getBottomWidth(), getBottomHeight());
			assets[3].flip(true, false);
		}
		
		// Left'n'rights
		if (assets[1] != null) {
			if (!assets[1].hasTransparency) 
				batch.disableBlending();
			else 
				batch.enableBlending();
			batch.draw(assets[1].getTextureRegion(), x, rightY, getLeftWidth(), getLeftHeight());
			assets[1].flip(true, false);
			// Both edges share y with the center (rightY equals centerY); the mirrored copy sits
			// flush with the right side.
			batch.draw(assets[1].getTextureRegion(), rightX, rightY, getLeftWidth(), getLeftHeight());
			assets[1].flip(true, false);
			// Restores blending after opaque sides so later batch draws aren't left unblended.
			if (!assets[1].hasTransparency)
				batch.enableBlending();
		}
		
		if (blending == false)
			batch.enableBlending();
		// Restores a copy taken before tinting, so the tint doesn't leak into later draws.
		if (oldColor != null)
			batch.setColor(oldColor);
	}
	
	/**
	 * For example, width 40 on a low-res asset with scale factor 2 gives 80; a null center gives
	 * 0.
	 */
	public float getCenterWidth() {
		float w = 0;
		float mult = 1;
		if (assets[CENTER] != null){
			if(assets != null && assets[CENTER] != null){
				mult = assets[CENTER].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			
			w = assets[CENTER].getWidth() * mult;
		}
		return w;
	}

	public float getCenterHeight() {
		float h = 0;
		float mult = 1;
		if (assets[CENTER] != null){
			if(assets != null && assets[CENTER] != null){
				mult = assets[CENTER].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			h = assets[CENTER].getHeight() * mult;
		}
		return h;
	}

	/**
	 * Also used as the right margin, since the right edge is the mirrored left piece.
	 */
	@Override
	public float getLeftWidth() {
		float w = 0;
		float mult = 1;
		if (assets[1] != null){
			if(assets != null && assets[1] != null){
				mult = assets[1].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			w = assets[1].getWidth() * mult;
		}
		return w;
	}

	public float getLeftHeight() {
		float h = 0;
		float mult = 1;
		if (assets[1] != null){
			if(assets != null && assets[1] != null){
				mult = assets[1].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			h = assets[1].getHeight() * mult;
		}
		return h;
	}

	@Override
	public float getTopHeight() {
		float h = 0;
		float mult = 1;
		if (assets[TOP] != null){
			if(assets != null && assets[TOP] != null){
				mult = assets[TOP].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			h = assets[TOP].getHeight() * mult;
		}
		return h;
	}
	
	/**
	 * Half of the drawn top strip's width.
	 */
	public float getTopWidth() {
		float w = 0;
		float mult = 1;
		if (assets[TOP] != null){
			if(assets != null && assets[TOP] != null){
				mult = assets[TOP].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			w = assets[TOP].getWidth() * mult;
		}
		return w;
	}

	@Override
	public float getBottomHeight() {
		float h = 0;
		float mult = 1;
		if (assets[BOTTOM] != null){
			if(assets != null && assets[BOTTOM] != null){
				mult = assets[BOTTOM].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			h = assets[BOTTOM].getHeight() * mult;
		}
		return h;
	}
	
	/**
	 * Half of the drawn bottom strip's width.
	 */
	public float getBottomWidth() {
		float w = 0;
		float mult = 1;
		if (assets[BOTTOM] != null){
			if(assets != null && assets[BOTTOM] != null){
				mult = assets[BOTTOM].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			w = assets[BOTTOM].getWidth() * mult;
		}
		return w;
	}

	/**
	 * Sums top, bottom and scaled center heights; the side pieces' height is not counted.
	 */
	@Override
	public float getTotalHeight () {
		float mult = 1;
		float h = getTopHeight() + getBottomHeight();
		if (assets[CENTER] != null){
			if(assets != null && assets[CENTER] != null){
				mult = assets[CENTER].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			h += assets[CENTER].getHeight() * mult;
		}
		return h;
	}
	
	/**
	 * Counts two side widths and two center widths: left 10 and center 40 at scale 1 give 100.
	 */
	@Override
	public float getTotalWidth() {
		float mult = 1;
		float w = getLeftWidth() * 2;
		if (assets[CENTER] != null){
			if(assets != null && assets[CENTER] != null){
				mult = assets[CENTER].isLowResAsset() ? Config.UI_SCALE_FACTOR : 1;
			}
			w += assets[CENTER].getWidth() * 2 * mult;
		}
		return w;
	}

	/**
	 * Returns the internal array itself, so changes by the caller affect drawing.
	 */
	public GameAssetManager.TextureAsset[] getAssets() {
		return assets;
	}
	
	@Override
    public void setColor (Color color) {
    	// Keeps the reference, so later edits to that Color show up in draw.
    	this.color = color;
    }
    
    @Override
    public Color getColor () {
    	return color;
    }
    
    public void setBlending(boolean val) {
		blending = val;
	}

	/**
	 * Returns this so the call can be chained.
	 */
	public CustomFourPatch setPading(int pading) {
		this.padding = pading;
		return this;
	}
}
