/*
 * A horizontal-only scroll pane over a row of equal-width Container items that lazily initializes
 * only the items near the visible range. act tracks the scroll offset, and once it has changed and
 * no fling or pan is running, it calls lazyInitialize on each item from one before the view to one
 * after it. The parent passed in must be a ScrollTable, or the cast in the constructor fails.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.tablelayout.Cell;

import java.util.List;

public class GameScrollPane <A extends Container> extends ScrollPane {
	float gAmountX, gAmountLastX;
	ScrollTable listener;
	Table itemTable;
	float itemWidth = 0;
	private boolean refreshAssets = true;
	private boolean canLoad = true;

	public GameScrollPane(Table table, Container parent, int _itemWidth) {
		super(table);
		// left alignment
		table.align(8);
		this.setScrollingDisabled(false, true);
		itemTable = table;
		listener = (ScrollTable)parent;
		itemWidth = _itemWidth;
	}

	@Override
	public Table getWidget() {
		return itemTable;
	}
	
	public void toggleLoad(boolean canLoad){
		this.canLoad = canLoad;
	}
	
	@Override
	public void act(float delta) {
        super.act(delta);
        // refreshAssets starts true, so the first idle frame loads the items that are visible at
        // the start.
        gAmountX = getScrollX();
        if (gAmountX - gAmountLastX != 0)
        	refreshAssets = true;
        if (!isFlinging() && !isPanning() && refreshAssets){
            refreshActiveAssets(gAmountX);
            refreshAssets = false;
        }
        gAmountLastX = gAmountX;
    }

    public void refreshActiveAssets(float pos) {
    	// Example: itemWidth 100, pane width 480 and scroll 250 give start 2-1 = 1 and end
    	// 730/100+1 = 8, then the end is capped at the last cell index.
    	int activeItemStartIndex = (int)(pos / itemWidth) - 1;
    	int activeItemEndIndex = (int)((pos + this.getWidth()) / itemWidth) + 1;
    	// If the start is past the last cell, nothing is loaded.
    	if (activeItemStartIndex < itemTable.getCells().size()){
	    	// Near the left edge the start goes negative, so the range is rebuilt from 0 using the
	    	// pane width alone.
	    	if (activeItemStartIndex < 0){
	    		activeItemStartIndex = 0;
	    		activeItemEndIndex = (int)(this.getWidth() / itemWidth) + 1;
	    		if (activeItemEndIndex >= itemTable.getCells().size())
	    			activeItemEndIndex = itemTable.getCells().size() - 1;
	    	} else if (activeItemEndIndex >= itemTable.getCells().size())
	    		activeItemEndIndex = itemTable.getCells().size() - 1;
	    	
	    	// With a single cell the end clamps to 0 and fails the first test; the fallback then
	    	// loads every item when the whole row fits in the pane.
	    	if (activeItemStartIndex >= 0 && activeItemEndIndex > 0)
	    		reLoadItems(activeItemStartIndex, activeItemEndIndex);
	    	else if (this.getWidget().getWidth() <= this.getWidth()){
	    		reLoadItems(0, this.getWidget().getCells().size() - 1);
	    	}
    	}
    }

    /**
     * Every cell widget must be a Container, or the cast throws.
     */
    private void reLoadItems(int startIndex, int endIndex) {
		List<Cell> cells = getWidget().getCells();
		for (int i = startIndex; i <= endIndex; i++) {
			Container container = ((Container) cells.get(i).getWidget());
			container.lazyInitialize();
		}
	}

    /**
     * Setting this to true forces a reload on the next frame with no fling or pan.
     */
    public void setRefreshAssets (boolean flag) {
    	refreshAssets = flag;
    }
}
