/*
 * A container whose single-actor add always starts a new row, so children stack top to bottom with
 * one per row. hide and show switch visibility and touchability together.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;

public class VerticalContainer extends Container {

	public VerticalContainer(){
		super();
	}
	
	public VerticalContainer(WidgetId widgetId) {
		super(widgetId);
		
	}
	
	public VerticalContainer(int width, int height) {
		super(width, height);
		
	}

	public VerticalContainer(UiAsset backgroundImage) {
		super(backgroundImage);
		
	}
	
	public VerticalContainer(UiAsset backgroundImage, WidgetId _widgetId) {
		super(backgroundImage,_widgetId);
	}
	

	public VerticalContainer(IClickListener listener) {
		super(listener);
		
	}

	/**
	 * Always add new row in case of vertical container.
	 */
	@Override
	public Cell add(Actor column) {
		// With children added this way, each row holds one cell. This lets StepScrollPane use a
		// row number as an index into getCells.
		row();
		return super.add(column);
		
	}
	
	public void hide()
	{
		// A hidden container neither draws nor takes input, and show restores both.
		this.setTouchable(Touchable.disabled);
		this.setVisible(false);
	}
	
	public void show()
	{
		this.setTouchable(Touchable.enabled);
		this.setVisible(true);
	}
	

}
