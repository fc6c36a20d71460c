/*
 * Progress bar that draws two TextureAssetImage objects itself instead of holding them as
 * children, so the position and scale setters forward to both images by hand. updateProgress turns
 * a value into a fraction of the min–max range, picks one of three progress assets from it and
 * scales the progress image horizontally by that fraction. initialize sets the range and is meant
 * to precede any update.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.assets.GameAssetManager.TextureAsset;
import com.draviria.acore.ui.IProgressBar;

/*
 * Progress bar extended from Actor.
 * Draws a base image with a progress image centered over it; the horizontal scale of the
 * progress image indicates the progress, and its asset switches at one and two thirds.
 */
public class ClippingProgressBar extends Actor implements IProgressBar{
	private float currentProgress = 0.0f;
	private float minValue = 0.0f;
	private float maxValue = 0.0f;
	private TextureAssetImage baseImage;
	private TextureAssetImage progressImage;
    private TextureAsset progressAsset;
    private TextureAsset halfProgressAsset;
    private TextureAsset emptyProgressAsset;
	public ClippingProgressBar(TextureAsset baseAsset, TextureAsset progressAsset, TextureAsset halfProgressAsset, TextureAsset emptyProgressAsset) {
		baseImage =  new TextureAssetImage(baseAsset);
		baseImage.setTouchable(Touchable.disabled);
		progressImage = new TextureAssetImage(progressAsset);
		progressImage.setTouchable(Touchable.disabled);
		this.progressAsset = progressAsset;
		this.halfProgressAsset = halfProgressAsset;
		this.emptyProgressAsset = emptyProgressAsset;
		
		baseAsset.setAsInDisposableAsset();
		progressAsset.setAsInDisposableAsset();
		halfProgressAsset.setAsInDisposableAsset();
		emptyProgressAsset.setAsInDisposableAsset();
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		baseImage.setX(x);
		// Centers the progress image horizontally on the base, using the base scale for both
		// widths; for example, a base of 200 and a progress image of 180 at scale 1 put it at x +
		// 10.
		progressImage.setX(x + (baseImage.getWidth() - progressImage.getWidth()) * baseImage.getScaleX() / 2f);
	}
	
	@Override
	public void setY(float y) {
		super.setY(y);
		baseImage.setY(y);
		// Centers the progress image vertically, with each image scaled by its own scaleY.
		progressImage.setY(y + baseImage.getHeight() * baseImage.getScaleY() / 2f - (progressImage.getHeight() * progressImage.getScaleY()) / 2f);
	}
	
	@Override
	public float getWidth() {
		// Reports the scaled base width, so layout sees the bar's drawn size rather than the
		// actor's stored width.
		return baseImage.getWidth() * baseImage.getScaleX();
	}
	
	
	
	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		baseImage.setScaleX(scaleX);
		progressImage.setScaleX(scaleX);
	}
	
	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		baseImage.setScaleY(scaleY);
		progressImage.setScaleY(scaleY);
	}
	
	@Override
	public void setScale(float scale) {
		super.setScale(scale);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		baseImage.draw(batch, parentAlpha);
		progressImage.draw(batch, parentAlpha);
	}
	
	/**
	 * Empty, so actions added to this bar are never run.
	 */
	@Override
	public void act(float delta) {
	}

	@Override
	public void updateProgress(float value) {
		// Values above maxValue are clamped; values below minValue are not, so they give a
		// negative fraction and the empty asset.
		currentProgress = value > maxValue ? maxValue : value; 
		// Fraction of the range; progress is offset by minValue. Example: min 0, max 10, value
		// 5 gives 0.5, which selects the half asset.
		float scaleValue = (currentProgress - minValue) / (maxValue - minValue);
		
		// A fraction below 0.33 shows the empty asset, 0.33 up to 0.66 shows the half asset, and
		// 0.66 or more shows the full asset.
		if(scaleValue < 0.66 && scaleValue >= 0.33)
		{
			progressImage.setAsset(halfProgressAsset);
		}else if(scaleValue < 0.33)
		{
			progressImage.setAsset(emptyProgressAsset);
		}else
		{
			progressImage.setAsset(progressAsset);
		}
		
		// Scales relative to the base scale, so a full bar matches the base; for example, a value
		// of 12 with max 10 clamps to 10 and gives the full asset at the base scale.
		progressImage.setScaleX(scaleValue * baseImage.getScaleX());
	}

	@Override
	public float getCurrentProgressValue() {
		return currentProgress;
	}

	@Override
	public void updateProgressBy(float deltaValue) {
		// Adds to the already clamped current value, so going past max and then back down starts
		// from max.
		updateProgress(currentProgress + deltaValue);		
	}

    @Override
    public void initialize(int minValue, int maxValue) {
        // Stores the range and resets the bar to its minimum, which gives a fraction of 0 and
        // selects the empty asset.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.updateProgress(this.minValue);
    }
}
