/*
 * A context menu container that counts its visible buttons and picks its background from that
 * count: it deactivates at zero, uses the single tile for one button, and uses the wider
 * background for more. Adding or showing a button raises the count, and a successful hide lowers
 * it. Enabling and disabling fade and toggle touch on a button, while configureButton swaps its
 * art between active and deactivated assets.
 */
package com.draviria.animaltown.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.animaltown.assets.UiAsset;
import com.draviria.animaltown.ui.common.Container;
import com.draviria.animaltown.ui.common.DImageButton;
import com.draviria.animaltown.ui.common.WidgetId;
import com.draviria.animaltown.util.Utility;

public class ContextMenu extends Container {
	/**
	 * Counts only buttons added or shown here and decremented on a successful hide, so it matches
	 * the visible buttons only if every change goes through these overrides.
	 */
	private int currentButtonCount = 0;
	
	public ContextMenu(WidgetId contextMenuType) {
		super(contextMenuType);
		this.setListener(null);
	}
	
	@Override
	public Cell<Button> addImageButton(UiAsset buttonAsset, UiAsset buttonAsset_h, WidgetId widgetId) {
		currentButtonCount+=1;
		this.resetBackground();
		return super.addImageButton(buttonAsset, buttonAsset_h, widgetId);
	}
	
	@Override
	public Cell<Button> addDImageButton(UiAsset buttonAsset, UiAsset buttonAsset_h, WidgetId widgetId) {
		currentButtonCount+=1;
		this.resetBackground();
		return super.addDImageButton(buttonAsset, buttonAsset_h, widgetId);
	}

	/**
	 * Looks up art by the upper-cased widget name, with _D appended when deactivating; a name that
	 * upper-cases to INFO resolves to INFO or INFO_D. The cell must hold a DImageButton, and an
	 * unknown id is ignored.
	 */
	public void configureButton(WidgetId widgetId, boolean activate) {
		Cell<Button> cell = getCell(widgetId);
		String assetSuffix = "";
		if(activate) assetSuffix = "";
		else assetSuffix = "_D";
		if (cell != null) {
			DImageButton contexButton = (DImageButton)cell.getWidget();
			UiAsset widgetAsset = UiAsset.getAssetByName(Utility.toUpperCase(widgetId.getName()) + assetSuffix);
			if(activate) contexButton.activate(widgetAsset);
			else contexButton.deactivate(widgetAsset);
		}
	}
	
	
	@Override
	public void disableButton(WidgetId buttonWidgetId) {
		Cell<Button> cell = this.getCell(buttonWidgetId);
		if(cell != null) {
			DImageButton contextButton = (DImageButton)cell.getWidget();
			// Buttons already marked deactivated are left as configureButton set them; others lose
			// touch input and fade to 30% alpha over 0.05 s.
			if(!contextButton.isDeactivated) {
				contextButton.setTouchable(Touchable.disabled);
				contextButton.addAction(Actions.alpha(0.3f, 0.05f));
			}
		}
	}

	@Override
	public void enableButton(WidgetId buttonWidgetId) {
		Cell<Button> cell = this.getCell(buttonWidgetId);
		if(cell != null) {
			DImageButton contextButton = (DImageButton)cell.getWidget();
			// Restores touch input and fades back in over 0.05 s, again skipping deactivated
			// buttons.
			if(!contextButton.isDeactivated) {
				contextButton.setTouchable(Touchable.enabled);
				contextButton.addAction(Actions.fadeIn(0.05f));
			}
		}
	}

	@Override
	public boolean showButton(WidgetId buttonWidgetId) {
		// The count changes only when the superclass reports that the button's visibility actually
		// changed, so repeated calls do not drift it.
		if(super.showButton(buttonWidgetId)) {
			currentButtonCount+=1;
			this.resetBackground();
			return true;
		}
		return false;
	}

	@Override
	public boolean hideButton(WidgetId buttonWidgetId) {
		if(super.hideButton(buttonWidgetId)) {
			currentButtonCount-=1;
			this.resetBackground();
			return true;
		}
		return false;
	}
	
	/**
	 * With zero buttons it returns straight after deactivating, so activate is reached only for
	 * one or more buttons.
	 */
	private void resetBackground() {
		switch(currentButtonCount) {
		case 0:
			this.deactivate();
			return;
		case 1:
			this.setBackground(UiAsset.COLLECT_ITEM_TILE);
			break;
		default:
			this.setBackground(UiAsset.CONTEXT_MENU_BG_3);
			break;
		}
		this.activate();
	}
}
