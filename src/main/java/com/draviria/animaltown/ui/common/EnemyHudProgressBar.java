/*
 * Draws a horizontal bar from a left cap, a clipped middle strip and a right cap over a
 * background, with the strip's width showing a value between a minimum and a maximum.
 * updateProgress turns the value into a pixel width no larger than totalChunks, swaps the caps and
 * strip between full, half and empty image sets by which third of the maximum the value is in, and
 * updates the optional value labels. The top label is clipped to the same width, so its text shows
 * only over the filled part, while the bottom label shows it whole. The half and empty sets apply
 * only after their setters have run.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IProgressBar;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.UIProperties;

import java.text.NumberFormat;

public class EnemyHudProgressBar extends Container implements IProgressBar {

    /**
     * Half and empty images stay null until their setters run; updateProgress only swaps a set in
     * when its mid image is non-null.
     */
    private TextureAssetImage emptyLeftCurve, emptyMidLevel, emptyRightCurve, halfLeftCurve, halfMidLevel,
            halfRightCurve;
    private int minimumValue = 0;
    private int maximumValue = 100;
	/**
	 * Scaled pixel width of the middle strip, which is the widest the fill can get at the maximum
	 * value.
	 */
	private int totalChunks = 0;
	/**
	 * Record which image set the cells hold, so each swap happens only once when the value crosses
	 * into a new band.
	 */
	private boolean fullAssetSet = false, halfAssetSet = false, emptyAssetSet = false;
    private float scaleFactorX = 1f;
    private float scaleFactorY = 1f;
    /**
     * Last value given to updateProgress; updateProgressBy adds its delta to this.
     */
    private float lastValue = 0;
    private int lastProgress = 0;
	Container progressBarContainer;
    Container progressBarTextContainer;
    Container nonProgressBarTextContainer;
    
    Cell<Label> progressBarTextCell;
    Cell<Label> nonProgressBarTextCell;
    private TextureAssetImage fullLeftCurve;
    private Cell<TextureAssetImage> leftImageCell;
    private Container progressTable;
    private Cell<Table> progressTableCell;
    private TextureAssetImage fullMidLevel;
    private float scaleHeight;
    private Cell<TextureAssetImage> midLevelCell;
    private TextureAssetImage fullRightCurve;
    private Cell<TextureAssetImage> rightImageCell;

    /**
     * Builds the layout but does not set the range (it stays 0 to 100) or apply any value. Value
     * labels are made only when both styles are non-null; otherwise the text cells stay null and
     * updateProgress skips them.
     */
    public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset,
			UiAsset leftCurveAsset, UiAsset rightCurveAsset, Label.LabelStyle progressBarTextLabelStyle,
			Label.LabelStyle nonProgressBarTextLabelStyle, float scaleFactorX, float scaleFactorY) {
		super(backgroundAsset);
		this.scaleFactorX = scaleFactorX;
		this.scaleFactorY = scaleFactorY;
		top().left();
		progressBarContainer = new Container();
		progressBarContainer.top().left();
		if (progressBarTextLabelStyle != null && nonProgressBarTextLabelStyle != null) {
		    Label progressBarTextLabel = new CustomLabel("0", progressBarTextLabelStyle);
		    Label nonProgressBarTextLabel = new CustomLabel("0", nonProgressBarTextLabelStyle);
		    
    		Container progressBarTextOuterContainer = new Container();
            Container nonProgressBarTextOuterContainer = new Container();
            progressBarTextOuterContainer.top().left();
            nonProgressBarTextOuterContainer.top().left();
    
            progressBarTextContainer = new Container();
            progressBarTextContainer.top().left();
            nonProgressBarTextContainer = new Container();
            nonProgressBarTextContainer.top().left();
    
            progressBarTextOuterContainer.add(progressBarTextContainer).expand().left().top();
            nonProgressBarTextOuterContainer.add(nonProgressBarTextContainer).expand().left().top();
    
            progressBarTextCell = progressBarTextContainer.add(progressBarTextLabel).expand().left().top();
            // Clipping cuts the label at the width updateProgress gives its cell, so the text
            // appears only over the filled section.
            progressBarTextContainer.setClip(true);
            
            nonProgressBarTextCell = nonProgressBarTextContainer.add(nonProgressBarTextLabel).expand().left().top();
            
            // Stack children are drawn in order: the whole label at the bottom, then the bar, then
            // the clipped label on top.
            stack(nonProgressBarTextOuterContainer, progressBarContainer, progressBarTextOuterContainer);
		} else {
		    stack(progressBarContainer);
		}

        fullLeftCurve = new TextureAssetImage(leftCurveAsset);
        leftImageCell = progressBarContainer.addImage(fullLeftCurve).size(fullLeftCurve.getWidth() * scaleFactorX, fullLeftCurve.getHeight() * scaleFactorY).top().left();
        progressTable = new Container();
        progressTable.top().left().pad(0f);
        // The negative left pad of two scaled units pulls the strip left so it overlaps the left
        // cap.
        progressTableCell = progressBarContainer.add(progressTable).top().left().padLeft(-UIProperties.TWO.getValue() * scaleFactorX);
        fullMidLevel = new TextureAssetImage(progressBarValueAsset);
	    // Example: a strip asset 100 px wide at scale 1.5 gives totalChunks 150.
	    totalChunks = (int) ((progressBarValueAsset.getWidth() * scaleFactorX));
        scaleHeight = fullMidLevel.getHeight()*scaleFactorY; 
        midLevelCell = progressTable.addImage(fullMidLevel).size(fullMidLevel.getWidth() * scaleFactorX, scaleHeight).fill().top().left();
        // Clipping lets the strip be cut at the current progress width instead of being squeezed.
        progressTable.setClip(true);
        fullRightCurve = new TextureAssetImage(rightCurveAsset);
        rightImageCell = progressBarContainer.addImage(fullRightCurve).size(fullRightCurve.getWidth() * scaleFactorX, fullRightCurve.getHeight() * scaleFactorY).top().left().padLeft(-UIProperties.ONE.getValue() * scaleFactorX);
        
        setTouchable(Touchable.disabled);
	}

    /**
     * Passes null text styles, so this bar has no value labels.
     */
    public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset,
    		UiAsset leftCurveAsset, UiAsset rightCurveAsset, int minimumValue, int maximumValue, int initialValue, float scaleFactorX, float scaleFactorY) {
    	this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, minimumValue, maximumValue, initialValue, null, null, scaleFactorX, scaleFactorY);
    }
    
	/**
	 * The range is set after the base constructor, so the first updateProgress maps initialValue
	 * against the given bounds.
	 */
	public EnemyHudProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset leftCurveAsset,
                               UiAsset rightCurveAsset, int minimumValue, int maximumValue, int initialValue,
                               Label.LabelStyle progressBarTextLabelStyle, Label.LabelStyle nonProgressBarTextLabelStyle,
							   float scaleFactorX, float scaleFactorY) {
	    this(backgroundAsset, progressBarValueAsset, leftCurveAsset, rightCurveAsset, progressBarTextLabelStyle, nonProgressBarTextLabelStyle, scaleFactorX, scaleFactorY);
		this.minimumValue = minimumValue;
		this.maximumValue = maximumValue;
	    updateProgress(initialValue);
	    setTouchable(Touchable.disabled);
	}
	
    /**
     * Builds the half set, flipping the caps on request, and registers each image through
     * setRequiredImage. The set appears on the next update whose value is in the middle third.
     */
    public void setHalfProgressBarAsset(UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, boolean flipLeft, boolean flipRight) {
        halfLeftCurve = new TextureAssetImage(leftCurveAsset);
        if(flipLeft)
            halfLeftCurve.flip();
        halfRightCurve = new TextureAssetImage(rightCurveAsset);
        if(flipRight)
            halfRightCurve.flip();
        halfMidLevel = new TextureAssetImage(progressBarValueAsset);
        setRequiredImage(halfLeftCurve);
        setRequiredImage(halfRightCurve);
        setRequiredImage(halfMidLevel);
    }
    
    /**
     * Same as the half setter, for the set used below one third of the maximum.
     */
    public void setEmptyProgressBarAsset(UiAsset progressBarValueAsset, UiAsset leftCurveAsset, UiAsset rightCurveAsset, boolean flipLeft, boolean flipRight){
        emptyLeftCurve = new TextureAssetImage(leftCurveAsset);
        if(flipLeft)
            emptyLeftCurve.flip();
        emptyRightCurve = new TextureAssetImage(rightCurveAsset);
        if(flipRight)
            emptyRightCurve.flip();
        emptyMidLevel = new TextureAssetImage(progressBarValueAsset);
        setRequiredImage(emptyLeftCurve);
        setRequiredImage(emptyRightCurve);
        setRequiredImage(emptyMidLevel);
    }

    public void flipFullLeft() {
        fullLeftCurve.flip();
    }

    public void flipFullRight() {
        fullRightCurve.flip();
    }

    public void flipFullMid() {
        fullMidLevel.flip();
    }
    
    public void setLeftPadding (int leftPadding) {
    }

    @Override
    public float getCurrentProgressValue() {
        return lastValue;
    }

    @Override
    public void updateProgress(float value) {
        // Example: with range 0 to 200 and totalChunks 150, a value of 50 gives 50/200*150 = 37.5,
        // truncated to 37 pixels.
        int progress = (int) (((value - minimumValue) / (maximumValue - minimumValue)) * totalChunks);
        // Clamps the width to 1..totalChunks. Zero or negative values still get one pixel here;
        // the bar is hidden separately further down.
        if(progress > totalChunks)
            progress = totalChunks;
        if(progress <= 0)
            progress = 1;
        
        // The band limits use integer division on the maximum alone, ignoring the minimum. With a
        // maximum of 100 they are 66 and 33, so 66 is full, 33 is half and 32.9 is empty. When the
        // right cap is not flipped, the left cap pad is 0 for full and two scaled units for half
        // and empty.
        if (!fullAssetSet && (value >= (maximumValue * 2 / 3)) && fullMidLevel != null) {
            leftImageCell.setWidget(fullLeftCurve);
            if(!fullRightCurve.isFlipped()) {
                leftImageCell.padLeft(0f);
            }
            rightImageCell.setWidget(fullRightCurve);
            midLevelCell.setWidget(fullMidLevel);
            fullAssetSet = true;
            emptyAssetSet = false;
            halfAssetSet = false;
        } 
        // Middle third: only swaps if the half set was loaded and is not already showing.
        if (!halfAssetSet && (value >= (maximumValue / 3)) && (value < (maximumValue * 2 / 3)) && halfMidLevel != null) {
            leftImageCell.setWidget(halfLeftCurve);
            if(!fullRightCurve.isFlipped()) {
                leftImageCell.padLeft(UIProperties.TWO.getValue() * scaleFactorX);
            }
            rightImageCell.setWidget(halfRightCurve);
            midLevelCell.setWidget(halfMidLevel);
            halfAssetSet = true;
            emptyAssetSet = false;
            fullAssetSet = false;
        } 
        // Bottom third: only swaps if the empty set was loaded and is not already showing.
        if (!emptyAssetSet && (value < (maximumValue / 3)) && emptyMidLevel != null) {
            leftImageCell.setWidget(emptyLeftCurve);
            if(!fullRightCurve.isFlipped()) {
                leftImageCell.padLeft(UIProperties.TWO.getValue() * scaleFactorX);
            }
            rightImageCell.setWidget(emptyRightCurve);
            midLevelCell.setWidget(emptyMidLevel);
            emptyAssetSet = true;
            halfAssetSet = false;
            fullAssetSet = false;
        }
		if (progressBarTextCell != null) {
			// NumberFormat.getInstance uses the default locale, so grouping and decimal marks
			// follow it (for example 1234.5 becomes 1,234.5 in a US locale). The label's width is
			// fixed to the fill width so the clip cuts it there.
			progressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
			progressBarTextCell.minWidth(progress).maxWidth(progress);
			progressBarTextContainer.invalidateHierarchy();
		}
		if (nonProgressBarTextCell != null) {
			nonProgressBarTextCell.getWidget().setText(NumberFormat.getInstance().format(value));
		}

		// Fixes the strip cell and its image to the progress width; invalidateHierarchy below
		// makes the new width take effect on the next layout.
		progressTableCell.minWidth(progress);
		progressTableCell.maxWidth(progress);
        midLevelCell.size(progress, scaleHeight);
        // At zero or below the caps and strip are hidden but the labels are not, so the one-pixel
        // floor is never drawn.
        if(value <=0)
            progressBarContainer.setVisible(false);
        else
            progressBarContainer.setVisible(true);
		progressTable.invalidateHierarchy();
		
		lastProgress = progress;
		lastValue = value;
    }

    @Override
    public void updateProgressBy(float deltaValue) {
        // Relative update with no clamping of its own; the result goes through updateProgress like
        // any other value.
        updateProgress(lastValue + deltaValue);
    }

	@Override
	public void initialize(int minValue, int maxValue) {
    	this.minimumValue = minValue;
    	this.maximumValue = maxValue;
		this.lastValue = 0;
    	updateProgress(minValue);
	}

    public void addTopPad(int top) {
        progressTableCell.getLayout().padTop(top);
    }

    public void addPad (int top, int left, int bottom, int right) {
        // Cell.pad sets all four sides, so it replaces the negative left pad the constructor gave
        // the strip.
        progressTableCell.pad(top, left, bottom, right);
    }
    
    public int getMaximumValue(){
    	return maximumValue;
    }

    /**
     * Label pads do nothing on a bar built without text styles.
     */
    public void padLabelTop(float pad) {
        if (progressBarTextCell != null) {
            progressBarTextCell.padTop(pad);
        }

        if (nonProgressBarTextCell != null) {
        	nonProgressBarTextCell.padTop(pad);
        }
	}

	public void padLabelLeft(float pad) {
		if (progressBarTextCell != null) {
			progressBarTextCell.padLeft(pad);
		}

		if (nonProgressBarTextCell != null) {
			nonProgressBarTextCell.padLeft(pad);
		}
	}
}
