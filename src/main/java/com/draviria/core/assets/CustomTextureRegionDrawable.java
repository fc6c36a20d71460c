/*
 * Texture-region drawable that takes its region from a UI asset only when first drawn or measured,
 * so it can be built before the asset's region exists.
 */
package com.draviria.core.assets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class CustomTextureRegionDrawable extends TextureRegionDrawable{
	private BaseUiAsset asset;
	
	public CustomTextureRegionDrawable(BaseUiAsset asset) {
		this.asset = asset;
	}
	
	/**
	 * Each of these overrides fills the region only while none is set, then defers to the parent.
	 */
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if(getRegion()==null) {
			setRegion(asset.getTextureRegion());
		}
		super.draw(batch, x, y, width, height);
	}
	
	public float getMinWidth () {
		if(getRegion()==null) {
			setRegion(asset.getTextureRegion());
		}
		return super.getMinWidth();
	}
	
	public float getMinHeight () {
		if(getRegion()==null) {
			setRegion(asset.getTextureRegion());
		}
		return super.getMinHeight();
	}
}
