/*
 * Toggle button built on Container that listens to its own clicks and switches between the select
 * and up background assets.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;

public class ContainerSelectButton extends Container implements IClickListener{
	private boolean selected = false;
	private UiAsset upAsset;
	private UiAsset downAsset;
	private UiAsset selectAsset;
	private WidgetId widgetId;
	
	public ContainerSelectButton(UiAsset upAsset, UiAsset downAsset, UiAsset selectAsset, WidgetId widgetId) {
		super(upAsset, widgetId);
		this.upAsset = upAsset;
		this.downAsset = downAsset;
		this.selectAsset = selectAsset;
		this.widgetId = widgetId;
		setListener(this);
		// Registers this button as its own click listener and adds that listener to the actor, so
		// its own clicks reach click.
		this.addListener(getListener());
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	private UiAsset getBackgroundAsset() {
		return selected? selectAsset : upAsset;
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}

	@Override
	public void click(WidgetId widgetId) {
		// Only clicks that carry this button's own WidgetId toggle it.
		if (widgetId == this.widgetId) {
			setSelected(!selected);
		}
	}

	/**
	 * Setting the state also swaps the background, so callers can select or clear the button
	 * without a click.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setBackground(getBackgroundAsset());
	}

	@Override
	public void doubleClick(WidgetId widgetId) {
	}

}
