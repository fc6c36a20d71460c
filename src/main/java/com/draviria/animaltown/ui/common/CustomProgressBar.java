/*
 * Draws a two-layer progress bar: a background holds an inner table of a left curve, two tiled
 * fill images and an optional right curve. The constructors build that layout and compute the fill
 * span in chunks once. updateProgress then only resizes the two fill cells from values in a
 * min–max range, drawing the second value as the part that extends past the first.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class CustomProgressBar extends Container {

	private int minimumValue = 0;
	private int maximumValue = 100;

	private int totalChunks = 0;

	private Container progressTable = new Container();
	/**
	 * Field initializers run in order after the superclass constructor, so progressTable must stay
	 * declared above this line for add to get a built table.
	 */
	private Cell<Table> progressTableCell = add(progressTable);

	private TextureAssetImage leftCurve;
	private TextureAssetImage firstMidLevel;
	private TextureAssetImage secondMidLevel;
	private Cell<TextureAssetImage> firstFillCell;
	private Cell<Image> secondFillCell;
	private TextureAssetImage rightCurve;

	public CustomProgressBar(UiAsset progressBarBackgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset, float leftShadowWidth, float topShadowWidth){
		super(progressBarBackgroundAsset);
		progressTableCell.expandX().left().padLeft(leftShadowWidth).padTop(topShadowWidth);
		leftCurve = new TextureAssetImage(progressBarLeftCurveAsset);
		firstMidLevel = new TextureAssetImage(progressBarFirstFillAsset) {
			public void loadAsset() {
				setTileable(true);
				super.loadAsset();
			};
		};
		secondMidLevel = new TextureAssetImage(progressBarSecondFillAsset) {
			public void loadAsset() {
				setTileable(true);
				super.loadAsset();
			};
		};
		// The span is the background width minus the left curve and the left shadow, truncated to
		// int; e.g. background 200, curve 10 and shadow 4 give 186, and a right curve 10 wide
		// lowers it to 176.
		totalChunks = (int) (progressBarBackgroundAsset.getWidth() - progressBarLeftCurveAsset.getWidth() - leftShadowWidth);
		progressTable.addImage(leftCurve);
		firstFillCell = progressTable.addImage(firstMidLevel).fill();
		secondFillCell = progressTable.addImage(secondMidLevel).fill();
		if (progressBarRightCurveAsset != null) {
			rightCurve = new TextureAssetImage(progressBarRightCurveAsset);
			totalChunks -= progressBarRightCurveAsset.getWidth();
			progressTable.addImage(rightCurve);
		}
		// Starts with range 0..100 and both values at 0, so both fills are empty and the inner
		// table is hidden.
		initialize(0, 100);
		this.setTouchable(Touchable.disabled);
	}
	public CustomProgressBar(UiAsset progressBarBackgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset){
		this(progressBarBackgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, 0, 0);
	}
	
	public void setSecondMidLevelAplha(float alpha){
		secondMidLevel.getColor().a = alpha;
		if(rightCurve!=null){
			rightCurve.getColor().a = alpha;
		}
	}
	
	public CustomProgressBar(UiAsset progressBarBackgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset,  int minValue, int maxValue, int firstValue, int secondValue){
		this(progressBarBackgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, minValue, maxValue, firstValue, secondValue, 0, 0);
	}
	
		
	public CustomProgressBar(UiAsset progressBarBackgroundAsset, UiAsset progressBarFirstFillAsset, UiAsset progressBarSecondFillAsset, UiAsset progressBarLeftCurveAsset, UiAsset progressBarRightCurveAsset,  int minValue, int maxValue, int firstValue, int secondValue, float leftShadowWidth, float topShadowWidth){
		// The chained constructor has already run initialize(0, 100), so the range is overwritten
		// here and the bar is redrawn with the given values.
		this(progressBarBackgroundAsset, progressBarFirstFillAsset, progressBarSecondFillAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, leftShadowWidth, topShadowWidth);
		minimumValue = minValue;
		maximumValue = maxValue;
		this.updateProgress(firstValue, secondValue);
		this.setTouchable(Touchable.disabled);
	}

	public void updateProgress(float firstValue, float secondValue){
		// With range 0..100 and 176 chunks, firstValue 50 gives 88 and secondValue 75 gives 132,
		// which leaves 44 for the second fill after the subtraction below.
		int firstProgress = (int) (((firstValue - minimumValue)/(maximumValue - minimumValue))*totalChunks);
		int secondProgress = (int) (((secondValue - minimumValue)/(maximumValue - minimumValue))*totalChunks);
		// Values above the maximum are capped to the full span, while nothing caps them from
		// below.
		if(firstProgress > totalChunks)
			firstProgress = totalChunks;
		if(secondProgress > totalChunks)
			secondProgress = totalChunks;
		//the second fill only covers the part beyond the first fill, since progress is measured in chunks.
		secondProgress -= firstProgress;
		firstFillCell.width(firstProgress);
		secondFillCell.width(secondProgress);

		// With nothing left for the second fill, its image is hidden, at zero or
		// negative width, so the second fill image does not appear.
		if(secondProgress <= 0)
			secondMidLevel.setVisible(false);
		else
			secondMidLevel.setVisible(true);
		// Changed cell widths take effect only once the layout is invalidated up the hierarchy.
		progressTable.invalidateHierarchy();

		// This uses the raw secondValue, not its place in the range, so a second value of zero or
		// less hides both fills even when firstValue is positive.
		if(secondValue <= 0)
			progressTable.setVisible(false);
		else
			progressTable.setVisible(true);
	}

	public void initialize(int minValue, int maxValue){
		minimumValue = minValue;
		maximumValue = maxValue;
		updateProgress(minValue, minValue);
	}
	
	/**
	 * Cell padding setters replace the value, so this overrides the constructor's top shadow
	 * offset rather than adding to it; addPad likewise replaces the left offset.
	 */
	public void addTopPad(int top){
		progressTableCell.padTop(top);
	}
	
	public void addPad(int top, int left, int bottom, int right){
		progressTableCell.pad(top, left, bottom, right);
	}

	public int getMaximumValue(){
		return maximumValue;
	}
}
