/*
 * Draws a circular countdown that fills clockwise from twelve o'clock as elapsed time approaches a
 * total duration, with a hidden red disc underneath and an icon layered on top. The progress wedge
 * is painted line by line into a pixmap that is kept between updates, and each repaint is
 * re-uploaded into one reused texture. initializeTimer clears all textures and angles and must run
 * before the image stack is built, because it creates both images. updateTimer, called with
 * elapsed milliseconds, draws only the slice between the last and new angles. The icon setters
 * swap the single icon actor drawn over the cover images.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;

public class CircularTimerProgressBar extends Container {
	
	private Pixmap pixmap;
	private Image img;
	private Texture pixmaptex;
	private Image redCircleImage;
	private Texture redPixMapTex;

	/**
	 * Minimum gap in milliseconds between two repaints in updateTimer.
	 */
	private static int TIMER_UPDATE_INTERVAL = 1000;
	private long lastTimerUpdateTime = 0;
	/**
	 * Angles are in degrees, measured clockwise from the top, from 0 to 360.
	 */
	private float newAngle = 0;
	private float lastAngle = 0;
	private float totalTimeInSec = 0;
	/**
	 * Lines drawn per degree of progress; updateTimer multiplies this by the angle delta.
	 */
	private int steps = (int) UIProperties.THIRTY.getValue();
	/**
	 * Half the edge length of the square pixmaps, so both the arc and the red disc are radius * 2
	 * pixels wide.
	 */
	private double radius = UIProperties.THIRTY_ONE.getValue();
	private TextureAssetImage iconImage;
	private Color progressBarColor;
	
	public CircularTimerProgressBar(Color progressBarColor, float totalTimeInMillis) {
		super(getBgTimerAsset());
		this.progressBarColor = progressBarColor;
		// Must come after progressBarColor is set, because the pixmap takes its colour only when
		// drawarc first creates it.
		initializeTimer(totalTimeInMillis);
		TextureAssetImage bgBrownc = new TextureAssetImage(getBgTimerCoverAsset());
		TextureAssetImage timerhg = new TextureAssetImage(getTimerCoverAsset());	
		initializeRedCircleImage();
		// Stacks the arc over the red disc. The later addActor calls put the covers, and finally
		// the icon, above them in draw order.
		stack(redCircleImage, img).expand().padTop(UIProperties.MINUS_THIRTEEN.getValue()).padLeft(UIProperties.MINUS_ONE.getValue());
		timerhg.setX(UIProperties.ONE.getValue());
		timerhg.setY(UIProperties.ONE.getValue());
		addActor(timerhg);
		bgBrownc.setX(UIProperties.ONE.getValue());
		bgBrownc.setY(UIProperties.ONE.getValue());
		addActor(bgBrownc);
		addAircraftIcon();
	}

	private static UiAsset getBgTimerAsset() {
		return UiAsset.get("callout", "bgtimer", 67, 80);
	}
	
	private static UiAsset getBgTimerCoverAsset() {
		return UiAsset.get("callout", "bgbrowncover", 67, 80);
	}
	
	private static UiAsset getTimerCoverAsset() {
		return UiAsset.get("callout", "timerhg", 67, 80);
	}

	private static UiAsset getAircraftAsset() {
		return UiAsset.get("callout", "iconaircraft", 67, 80);
	}

	private static UiAsset getBuildingAsset() {
		return UiAsset.get("callout", "iconbuilding", 67, 80);
	}

	private static UiAsset getInfantryAsset() {
		return UiAsset.get("callout", "iconinfantry", 67, 80);
	}

	private static UiAsset getRepairAsset() {
		return UiAsset.get("callout", "iconrepair", 67, 80);
	}

	private static UiAsset getResearchAsset() {
		return UiAsset.get("callout", "iconresearch", 67, 80);
	}

	private static UiAsset getTankAsset() {
		return UiAsset.get("callout", "icontank", 67, 80);
	}

	private static UiAsset getUpgradeAsset() {
		return UiAsset.get("callout", "iconupgrade", 67, 80);
	}

	private static UiAsset getRemovingAsset() {
		return UiAsset.get("callout", "iconremove", 67, 80);
	}

	/**
	 * Draws steps radial lines from the centre, starting at anglefrom and rotating back by
	 * anglediff / steps each time, so the wedge that fills covers the angles just below anglefrom.
	 * Each rotation maps (r·sin a, r·cos a) to (r·sin(a-d), r·cos(a-d)), and y is subtracted
	 * because pixmap y grows downward. With steps 0, only the pixmap, texture and image are
	 * created.
	 */
	public void drawarc(double radius, float anglefrom, float anglediff, int steps) {
		if(pixmap == null) {
			pixmap = new Pixmap((int) (radius * 2), (int)(radius * 2), Pixmap.Format.RGBA8888); 
			pixmap.setColor(progressBarColor);
		}
		double angle = Math.toRadians(anglediff / steps);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double x = radius * Math.sin(Math.toRadians(anglefrom));
		double y = radius * Math.cos(Math.toRadians(anglefrom));
		for(int i = 0; i < steps; i++) {
			pixmap.drawLine((int)radius, (int)radius, (int)(radius + x), (int)(radius - y));
			double tx = x, ty = y;
			x = cos * tx - sin * ty;
			y = sin * tx + cos * ty;
		}
		if(pixmaptex == null) 
			pixmaptex = new Texture(pixmap, Config.TEXTURE_FORMAT, false);
		// Re-uploads the whole pixmap into the existing texture without taking ownership of it, so
		// later calls can keep drawing onto the same pixmap.
		pixmaptex.load(new PixmapTextureData(pixmap, null, false, false));
		if(img == null) {
			img = new Image();
		}
		// Each call wraps the texture in a new drawable so the image shows the refreshed pixels.
		img.setDrawable(new TextureRegionDrawable(new TextureRegion(pixmaptex)));
	}
	
	private void initializeRedCircleImage(){
		// Because the red texture is disposed first, a new texture is always created below.
		disposeRedTexture();
		Pixmap redCircle = new Pixmap((int) (radius * 2), (int)(radius * 2), Pixmap.Format.RGBA8888);
		redCircle.setColor(Color.RED);
		redCircle.fillCircle((int)radius, (int)radius, (int)radius);
		if(redPixMapTex == null) {
			redPixMapTex = new Texture(redCircle, Config.TEXTURE_FORMAT, false);
		}
		redPixMapTex.load(new PixmapTextureData(redCircle, null, false, false));
		// The pixels are already uploaded to the texture, so the temporary pixmap is freed at
		// once.
		redCircle.dispose();
		if(redCircleImage == null) {
			redCircleImage = new Image();  
		}
		redCircleImage.setDrawable(new TextureRegionDrawable(new TextureRegion(redPixMapTex)));
		redCircleImage.setVisible(false);
	}
	
	public void setProgressBarColor(Color progressBarColor){
		this.progressBarColor = progressBarColor;
		if(pixmap != null) {
			 pixmap.setColor(progressBarColor);
		}
	}
	
	public void setSteps(int steps){
		this.steps = steps;
	}
	
	/**
	 * Frees the arc pixmap, its texture and the red texture, rebuilds the red disc, and redraws an
	 * empty arc. Example: 60000 ms gives totalTimeInSec = 60.
	 */
	public void initializeTimer(float totalDurationInMillis){
		dispose();
		initializeRedCircleImage();
		totalTimeInSec = totalDurationInMillis / 1000f;
		lastTimerUpdateTime = 0;
		lastAngle = 0;
		newAngle = 0;
		drawarc(radius, 0, 0, steps);
	}
	
	public void displayRedCirleImage(boolean status){
		redCircleImage.setVisible(status);
	}
	
	/**
	 * Repaints at most once per TIMER_UPDATE_INTERVAL. With a 60 s total and 15000 ms elapsed,
	 * newAngle = 360 * 15000 / 60000 = 90; if lastAngle was 84, the delta of 6 gives 30 * 6 = 180
	 * lines. A zero total or a delta under one degree skips drawing and leaves lastTimerUpdateTime
	 * unchanged, so the next call tries again.
	 */
	public void updateTimer(long currentElapabsedTime) {
		if(currentElapabsedTime - lastTimerUpdateTime >= TIMER_UPDATE_INTERVAL) {
			if (totalTimeInSec != 0) {
				newAngle = 360 * currentElapabsedTime / (totalTimeInSec * 1000f);
				newAngle = Math.min(newAngle, 360);
				if(newAngle - lastAngle < 1)
					return;
				int currentStep = (int) (steps * (newAngle - lastAngle));
				if(lastAngle <= 360) {
					drawarc(radius, newAngle, newAngle - lastAngle, currentStep);
				}else{
					disposePixMap();
					displayRedCirleImage(false);
					dispose();
				}
				lastAngle = newAngle;
				lastTimerUpdateTime = currentElapabsedTime; 
			}
		}
	}
	
	/**
	 * Returns the total duration back in milliseconds.
	 */
	public float getMaximumValue(){
		return (totalTimeInSec * 1000f);
	}
	
	public void disposePixMap(){
		if(pixmap != null) {
			pixmap.dispose();
			pixmap = null;
		}
	}
	
	public void disposeRedTexture(){
		if(redPixMapTex != null) {
			redPixMapTex.dispose();
			redPixMapTex = null;
		}
	}

	public void disposeTexture(){
		if(pixmaptex != null) {
			pixmaptex.dispose();
			pixmaptex = null;
		}
	}
	
	public void dispose() {
		disposePixMap();
		disposeTexture();
		disposeRedTexture();
	}
	
	/**
	 * Adds the icon last so it draws above the cover images, then asks the layout to recompute.
	 */
	private void setIconImage(UiAsset iconImage) {
		this.iconImage = new TextureAssetImage(iconImage);
		this.iconImage.setX(UIProperties.ONE.getValue());
		this.iconImage.setY(UIProperties.ONE.getValue());
		this.addActor(this.iconImage);
		invalidateHierarchy();
	}
	
	public void addAircraftIcon() {
		removeIcon();
		setIconImage(getAircraftAsset());
	}

	public void addBuildingIcon() {
		removeIcon();
		setIconImage(getBuildingAsset());
	}

	public void addInfantaryIcon() {
		removeIcon();
		setIconImage(getInfantryAsset());
	}

	public void addRepairIcon() {
		removeIcon();
		setIconImage(getRepairAsset());
	}

	public void addResearchIcon() {
		removeIcon();
		setIconImage(getResearchAsset());
	}

	public void addTankIcon() {
		removeIcon();
		setIconImage(getTankAsset());
	}

	public void addUpgradeIcon() {
		removeIcon();
		setIconImage(getUpgradeAsset());
	}

	public void addRemovingIcon() {
		removeIcon();
		setIconImage(getRemovingAsset());
	}

	/**
	 * Detaches the current icon from the group but keeps the field pointing at it.
	 */
	public void removeIcon() {
		if (iconImage != null) {
			this.removeActor(iconImage);
		}
	}
}
