/*
 * Group that scales a background image by separate x and y factors and takes on the scaled size.
 * An empty Container of the same size, truncated to whole pixels, is laid on top to hold content.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class ScalableBgGroup extends Group{
	private TextureAssetImage backGround;
	private Container container;

	
	public ScalableBgGroup (UiAsset backgroundAsset, WidgetId widgetId, float _scaleX, float _scaleY) {
		this.setName(widgetId.getName());
	
		backGround = new TextureAssetImage(backgroundAsset);
		this.addActor(backGround);

		backGround.setScaleX(_scaleX);
		backGround.setScaleY(_scaleY);
		this.setWidth(backGround.getWidth()*_scaleX);
		this.setHeight(backGround.getHeight()* _scaleY);

		container = new Container ((int)this.getWidth(), (int)this.getHeight());
		this.addActor(container);
	}
	
	public Container getContainer() {
		return container;
	}
}
