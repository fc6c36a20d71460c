/*
 * A container whose background and touchability depend on one of three style assets. It starts on
 * the up background; activate restores up and enables touch, deactivate shows the deactive asset
 * and disables touch.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.draviria.animaltown.assets.UiAsset;

public class FriendContainer extends Container {
	public ContainerGroup containerGroup;

	public static class ContainerStyle{
		public UiAsset down, up, deactive;
		public ContainerStyle(){}
		public ContainerStyle(UiAsset up, UiAsset down, UiAsset deactive){
			this.down = down;
			this.up = up;
			this.deactive = deactive;
		}
	}

	private ContainerStyle style;

	public FriendContainer(ContainerStyle style, WidgetId widgetId){
		super(style.up, widgetId);
		this.style = style;
	}

	public ContainerStyle getStyle(){
		return style;
	}

	public void activateContainer(){
		setBackground(style.up);
		setTouchable(Touchable.enabled);
	}

	public void deactivateContainer(){
		setBackground(style.deactive);
		setTouchable(Touchable.disabled);
	}

	/**
	 * Changes only the background and leaves touchability as it was.
	 */
	public void fadeContainer(){
		setBackground(style.down);
	}
}
