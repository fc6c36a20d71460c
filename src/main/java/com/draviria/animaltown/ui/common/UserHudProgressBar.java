/*
 * Draws a HUD bar over a background from three pieces: a left curve, a stretchable middle table
 * and a right curve. It can also stack two copies of the value text with the bar. updateProgress
 * maps a value in minimum..maximum onto a fill of up to the middle image's pixel width and resizes
 * the middle cells. When labels exist, it also clips the top text to the fill. Each constructor
 * builds all cells before its updateProgress call, so updates never see missing cells.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;

import java.text.NumberFormat;

/**
 * Progress bar with left and right curves and an optional value text
 * 
 */
public class UserHudProgressBar extends Container {

	private int minimumValue = 0;
	private int maximumValue = 100;
	/**
	 * Width in pixels of the middle image; a full bar fills this many pixels.
	 */
	private int totalChunks = 0;
	/**
	 * Sum of the curve widths minus the shadow; updateProgress adds it to the fill to get the text
	 * and middle image width.
	 */
	private int leftRightImageLengthSum = 0;
	private int shadowLength = (int) UIProperties.TEN.getValue();
	/**
	 * Subtracted from that width. It starts as text padding minus bar padding, and setLeftPadding
	 * replaces it.
	 */
	private int totalLeftPadding = 0;
	private float lastValue = 0f;
	private int lastProgress = 0;
	private Image leftCurve;
	private Image midLevel;
	private Image rightCurve;

	private Cell<Table> progressTableCell;
	private Cell<TextureAssetImage> midLevelCell;
	private Cell<TextureAssetImage> rightCurveCell;
	private Table progressTable;

	Container progressBarContainer;
	Container progressBarTextContainer;
	Container nonProgressBarTextContainer;
	Cell<Label> progressBarTextCell;
	Cell<Label> nonProgressBarTextCell;
	

	public UserHudProgressBar(UiAsset backgroundImage, UiAsset midLevelImage, UiAsset leftCurveImage,
			UiAsset rightCurveImage, Label.LabelStyle progressBarTextLabelStyle, Label.LabelStyle nonProgressBarTextLabelStyle)
	{
		super(backgroundImage);

		int textCellLeftPadding = (int) UIProperties.TWENTY.getValue();
		int progressBarLeftPadding = (int) UIProperties.THREE.getValue();
		totalLeftPadding = textCellLeftPadding - progressBarLeftPadding;
		// Creating outer container into which progressbar and text will go
		top().left();
		pad(0f);
		progressBarContainer = new Container();
		progressBarContainer.top().left().padLeft(progressBarLeftPadding);
		// Text is built only when both styles are given; otherwise the bar is stacked alone with a
		// small top pad.
		if (progressBarTextLabelStyle !=null && nonProgressBarTextLabelStyle != null)
		{
		// The first updateProgress call, reached through initialize, replaces this initial text.
		Label progressBarTextLabel = new CustomLabel("5000",progressBarTextLabelStyle);
		Label nonProgressBarTextLabel = new CustomLabel("5000",nonProgressBarTextLabelStyle);

		Container progressBarTextOuterContainer = new Container();
		Container nonProgressBarTextOuterContainer = new Container();

		progressBarTextOuterContainer.top().left();
		nonProgressBarTextOuterContainer.top().left();

		progressBarTextContainer = new Container();
		progressBarTextContainer.top().left();
		nonProgressBarTextContainer = new Container();
		nonProgressBarTextContainer.top().left();

			progressBarTextOuterContainer
				.add(progressBarTextContainer).left().padLeft(textCellLeftPadding).padTop(UIProperties.FIVE.getValue());
				nonProgressBarTextOuterContainer
				.add(nonProgressBarTextContainer).left().padLeft(textCellLeftPadding).padTop(UIProperties.FIVE.getValue());
		
			progressBarTextCell = progressBarTextContainer.add(progressBarTextLabel).padTop(UIProperties.TEN.getValue());
			// The stack puts the non-progress text at the bottom and this clipped copy on top. The
			// top copy's cell is pinned to the fill width, so its style shows only over the filled
			// part.
			progressBarTextContainer.setClip(true);
			nonProgressBarTextCell = nonProgressBarTextContainer.add(nonProgressBarTextLabel).padTop(UIProperties.TEN.getValue());
			stack(nonProgressBarTextOuterContainer, progressBarContainer, progressBarTextOuterContainer);
		}
		else
		{
			stack(progressBarContainer).padTop(UIProperties.ONE.getValue());
		}

		// Left curve of progress bar
		leftCurve = new TextureAssetImage(leftCurveImage);
		progressBarContainer.add(leftCurve).top().left().pad(0f);
		
		
		// Creating progress table into which the middle repeatable section of
		// the progress bar will go
		progressTable = new Container();
		progressTable.top().left().left().pad(0f);
		// The negative left pad overlaps the left curve by one unit; the right curve below is
		// overlapped the same way.
		progressTableCell = progressBarContainer.add(progressTable).top().left().padLeft(-UIProperties.ONE.getValue());

		// Loading mid level image of progress bar
		midLevel = new TextureAssetImage(midLevelImage);
		totalChunks = midLevelImage.getWidth();

		leftRightImageLengthSum = leftCurveImage.getWidth() + rightCurveImage.getWidth() - shadowLength;

		midLevelCell = progressTable.add(midLevel).top().left();

		// Right curve of progress bar
		rightCurve = new TextureAssetImage(rightCurveImage);
		rightCurveCell = progressBarContainer.add(rightCurve).top().left().padLeft(-UIProperties.ONE.getValue());
		
		// Initializing with default min and max values
		initialize(0, 100);
		this.setTouchable(Touchable.disabled);
	}
	
	public UserHudProgressBar(UiAsset backgroundImage, UiAsset midLevelImage, UiAsset leftCurveImage,
			UiAsset rightCurveImage,int minimumValue,int maximumValue, int initialValue)
	{
		this(backgroundImage, midLevelImage, leftCurveImage, rightCurveImage,null,null,minimumValue,maximumValue,initialValue);
	}
	
	public UserHudProgressBar(UiAsset backgroundImage, UiAsset midLevelImage, UiAsset leftCurveImage,
			UiAsset rightCurveImage, Label.LabelStyle progressBarTextStyleName, Label.LabelStyle nonProgressBarTextStyleName,int minimumValue,int maximumValue, int initialValue)
	{
		this(backgroundImage, midLevelImage, leftCurveImage, rightCurveImage,progressBarTextStyleName,nonProgressBarTextStyleName);
		
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
		// Replaces the default 0..100 range that the delegated constructor already applied, then
		// draws the initial value.
		updateProgress(initialValue);
		this.setTouchable(Touchable.disabled);
		
	}

	public void setLeftPadding(int leftPadding) {
		this.totalLeftPadding = leftPadding;
	}

	public float getCurrentProgressValue() {
		return lastValue;
	}
	
	/**
	 * Updates the progress bar with the envisaged value
	 * 
	 * @param value
	 */
	public void updateProgress(float value)
	{
		// Example: minimum 0, maximum 200, value 50 and a 120-pixel middle image give 0.25 × 120 =
		// 30 pixels.
		int progress = (int) (((value - minimumValue) / (maximumValue - minimumValue)) * totalChunks);
		
		if (progress > totalChunks)
		{
			progress = totalChunks;
		}

		// The fill never drops below 1 pixel. The bar is hidden for values of zero or less further
		// down.
		if (progress <= 0)
		{
			progress = 1;
		}

		// Example: curve sum 40, progress 30 and left padding 17 give a width of 53, clamped to at
		// least 1.
		int width = leftRightImageLengthSum + progress - totalLeftPadding;
		if (width <= 0)
		{
			width = 1;
		}
		
		if (progressBarTextCell != null) {
			progressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
			// Above Config.MAX_UI_NUMBER the label shrinks to 0.8. Nothing here sets the scale
			// back for later smaller values.
			if (value > Config.MAX_UI_NUMBER) {
				progressBarTextCell.getWidget().setFontScale(0.8f, 0.8f);
			}
			
			// Pinning both the minimum and maximum width makes the clipping container cut the text
			// exactly at this width.
			progressBarTextCell.minWidth(width).maxWidth(width);
			progressBarTextContainer.invalidateHierarchy();
		}
		
		if (nonProgressBarTextCell != null) {
			nonProgressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
			if (value > Config.MAX_UI_NUMBER) {
				nonProgressBarTextCell.getWidget().setFontScale(0.8f, 0.8f);
			}
		}
		
		// The table cell takes exactly progress pixels while the middle image inside it is given
		// width. The right curve follows the table cell.
		progressTableCell.minWidth(progress);
		progressTableCell.maxWidth(progress);

		midLevelCell.width(width);
		// At zero or below, the bar and the clipped text are hidden, but the non-progress text
		// stays visible with the value.
		if(value <= 0)
		{
			progressBarContainer.setVisible(false);
			if (progressBarTextContainer != null) {
				progressBarTextContainer.setVisible(false);
			}
		} else {
			progressBarContainer.setVisible(true);
			if (progressBarTextContainer != null) {
				progressBarTextContainer.setVisible(true);

			}
		}
		// Triggers a relayout so the new cell widths apply on the next layout pass.
		progressTable.invalidateHierarchy();
		lastProgress = progress;
		lastValue = value;
	}
	
	/**
	 * Increments the current value by deltaVal
	 * @param deltaVal
	 */
	public void updateProgressBy(float deltaVal)
	{
		// Relative to the last value passed to updateProgress, not to the drawn pixel fill.
		updateProgress(lastValue + deltaVal);
	}

	public void initialize(int minitialValue, int maxitialValue)
	{
		this.minimumValue = minitialValue;
		this.maximumValue = maxitialValue;

		// updateProgress then overwrites lastValue with the new minimum.
		lastValue = 0f;
		
		updateProgress(minitialValue);
	}

	public void addTopPad(int _top)
	{
		// Changes only the top padding of the progress table's cell, not the curves.
		progressTableCell.getLayout().padTop(_top);
	}
	
	public void addPad(int top, int left, int bottom, int right)
	{
		progressTableCell.pad(top, left, bottom, right);
	}

	public int getMaximumValue() {
		return maximumValue;
	}
}
