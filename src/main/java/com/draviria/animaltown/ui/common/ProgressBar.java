/*
 * Horizontal progress bar that draws a background with a row on top made of a left cap, a middle
 * image and a right cap. The width of the middle cell is set in proportion to the current value.
 * The constructors build the row and compute totalChunks, the pixel width the middle can fill. The
 * variants that take a range then set min and max and apply the initial value. updateProgress maps
 * a value onto that width and hides the whole row when the value is at or below the minimum.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class ProgressBar extends Container {
    /**
     * totalChunks is the largest width in pixels the middle image can take.
     */
    private int minimumValue, maximumValue, totalChunks;
    private Table progressTable;
    private Cell<Table> progressTableCell;
    private Cell<TextureAssetImage> midLevelCell;
    private Image leftCurve, rightCurve, midLevel;
    private int midLevelAssetWidth = 1;
    private float scaleFactor = 1;
    /**
     * Last value passed to updateProgress, which is the base for updateProgressBy.
     */
    private float lastValue = 0f;

    public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
            final UiAsset progressBarRightCurveAsset, float leftShadow, float topShadow, float scaleFactor,
            final boolean tileable) {
        super(backgroundAsset);
        minimumValue = 0;
        maximumValue = 100;
        totalChunks = 0;
        this.scaleFactor = scaleFactor;

        progressTable = new Container();
        progressTableCell = this.add(progressTable);
        // Shadow offsets are scaled so the row lines up inside the scaled background.
        progressTableCell.expandX().left().padLeft(leftShadow * scaleFactor).padTop(topShadow * scaleFactor);

        leftCurve = new TextureAssetImage(progressBarLeftCurveAsset);
        rightCurve = new TextureAssetImage(progressBarRightCurveAsset);
        midLevel = new TextureAssetImage(progressBarValueAsset) {
            @Override
            public void loadAsset() {
                // Tiling is set inside loadAsset so that it is in place before the texture is
                // loaded.
                this.setTileable(tileable);
                super.loadAsset();
            }
        };
        midLevelAssetWidth = progressBarValueAsset.getWidth();
        // Background width minus both caps and a shadow on each side, then scaled. Example: 200 -
        // 10 - 10 - 2*2 = 176 at scale 1.
        totalChunks = (int) ((backgroundAsset.getWidth() - progressBarLeftCurveAsset.getWidth()
                - progressBarRightCurveAsset.getWidth() - (leftShadow * 2)) * scaleFactor);

        progressTable.add(leftCurve).size(leftCurve.getWidth() * scaleFactor, leftCurve.getHeight() * scaleFactor);
        scaleHeight = midLevel.getHeight() * scaleFactor;
        midLevelCell = progressTable.add(midLevel).size(midLevel.getWidth() * scaleFactor, scaleHeight).fill();
        progressTable.add(rightCurve).size(rightCurve.getWidth() * scaleFactor, rightCurve.getHeight() * scaleFactor);
        // Starts the bar empty over 0..100. The range variants overwrite this afterwards.
        initialize(0, 100);

        setTouchable(Touchable.disabled);
    }

    public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
            UiAsset progressBarRightCurveAsset, boolean tileable) {
        this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, 0f, 0f, 1f,
                tileable);
    }

    public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
            UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue, boolean tileable) {
        // Builds the bar over 0..100 first, then replaces the range and applies the initial value.
        this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset, tileable);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        updateProgress(initialValue);

        setTouchable(Touchable.disabled);
    }

    public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
            UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue,
            float leftShadowWidth, float topShadowWidth, boolean tileable) {
        // The int 1 picks the fully scaled constructor with no scaling.
        this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset,
                minimumValue, maximumValue, initialValue, leftShadowWidth, topShadowWidth, 1, tileable);
    }

    public ProgressBar(UiAsset backgroundAsset, UiAsset progressBarValueAsset, UiAsset progressBarLeftCurveAsset,
            UiAsset progressBarRightCurveAsset, int minimumValue, int maximumValue, int initialValue,
            float leftShadowWidth, float topShadowWidth, float scaleFactor, boolean tileable) {
        this(backgroundAsset, progressBarValueAsset, progressBarLeftCurveAsset, progressBarRightCurveAsset,
                leftShadowWidth, topShadowWidth, scaleFactor, tileable);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        updateProgress(initialValue);

        setTouchable(Touchable.disabled);
    }

    public float getCurrentProgressValue() {
        return lastValue;
    }

    private int lastProgress = 0;
    private float scaleHeight;

    /**
     * Maps value linearly onto the middle width, truncates it and clamps it at the top. With range
     * 0..100, width 176 and value 50, the width is 88; value 150 clamps to 176.
     */
    public void updateProgress(float value) {
        int progress = (int)(((value - minimumValue) / (maximumValue - minimumValue)) * totalChunks);
        if (progress > totalChunks) {
        	progress = totalChunks;
        }
        midLevelCell.size(progress, scaleHeight);
        
        // Needed so the table lays itself out again with the new middle cell size.
        progressTable.invalidateHierarchy();
        // At or below the minimum the caps are hidden too, so an empty bar shows only the
        // background.
        if (value - minimumValue <= 0) {
            progressTable.setVisible(false);
        } else {
            progressTable.setVisible(true);
        }
        lastProgress = progress;
        lastValue = value;
    }
    
    /**
     * Adds a step to the last value, so 40 plus 15 shows 55. A bar that was never updated starts
     * from the value set by initialize.
     */
    public void updateProgressBy(float deltaValue){
    	updateProgress(lastValue+deltaValue);
    }

    /**
     * Resets the range and shows the bar empty at the new minimum.
     */
    public void initialize(int minValue, int maxValue) {
        minimumValue = minValue;
        maximumValue = maxValue;
        lastValue = 0;
        updateProgress(minValue);
    }

    /**
     * Replaces the top padding set from the shadow in the constructor.
     */
    public void addTopPad(int top) {
        progressTableCell.padTop(top);
    }

	public void addPad(int top, int left, int bottom, int right) {
		progressTableCell.pad(top, left, bottom, right);
	}

	public int getMaximumValue() {
		return maximumValue;
	}
}
