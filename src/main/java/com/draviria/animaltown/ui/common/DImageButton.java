/*
 * Wraps a libGDX ImageButton with constructors for nine-patches, texture regions, a style or a
 * skin, and adds a public isDeactivated flag that deactivate and activate toggle while swapping
 * the button's images.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.animaltown.assets.UiAsset;

public class DImageButton extends ImageButton{
	public boolean isDeactivated = false;
	
	public DImageButton(NinePatch patchUp, NinePatch patchDown, NinePatch patchChecked){
		super(new NinePatchDrawable(patchUp), new NinePatchDrawable(patchDown), new NinePatchDrawable(patchChecked));
	}
	
	public DImageButton(TextureRegion regionUp, TextureRegion regionDown, TextureRegion regionChecked){
		super(new TextureRegionDrawable(regionUp), new TextureRegionDrawable(regionDown), new TextureRegionDrawable(regionChecked));
	}
	
	public DImageButton(ImageButtonStyle style){
		super(style);
	}
	
	public DImageButton(ImageButtonStyle style, String name){
		super(style);
		setName(name);
	}
	
	public DImageButton(Skin skin){
		super(skin);
	}
	
	public DImageButton(TextureRegion regionUp, TextureRegion regionDown){
		this(regionUp, regionDown, null);
	}
	
	public DImageButton(NinePatch patchUp, NinePatch patchDown){
		this(patchUp, patchDown, null);
	}
	
	/**
	 * Sets imageUp and imageDown to one drawable, so pressing shows no change, and leaves
	 * touchability as it is; a null asset keeps the current images.
	 */
	public void deactivate(UiAsset imageAsset) {
		if (imageAsset != null) {
			getStyle().imageDown = getStyle().imageUp = new TextureRegionDrawable(imageAsset.getTextureRegion());
		}
		isDeactivated = true;
	}

	/**
	 * Only imageUp is replaced, so imageDown keeps whatever deactivate set, and touch input is
	 * enabled whatever its previous state.
	 */
	public void activate(UiAsset imageAsset) {
		if (imageAsset != null) {
			getStyle().imageUp = new TextureRegionDrawable(imageAsset.getTextureRegion());
		}
		this.setTouchable(Touchable.enabled);
		isDeactivated = false;
	}
}
