/*
 * Text button whose label cell is replaced by a container that holds a scaled icon followed by the
 * original label. This places the icon before the text.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.animaltown.assets.UiAsset;

public class IconButton extends TextButton {
	private TextureAssetImage iconImage;
	public IconButton(String text, TextButtonStyle skin, String name,
			UiAsset iconImagePath, float imageScaleX, float imageScaleY) {
		super(text, skin);
		setName(name);

		iconImage = new TextureAssetImage(iconImagePath);
		Container buttonContainer = new Container();
		// Scaled sizes are truncated to whole pixels, e.g. a 50 px icon at scale 0.5 gets 25.
		buttonContainer.add(iconImage).size((int)(iconImage.getWidth() * imageScaleX), (int)(iconImage.getHeight() * imageScaleY));  
		getLabelCell().setWidget(buttonContainer);
		// The label is re-added inside the container, after the icon, once the cell's widget has
		// been replaced.
		buttonContainer.add(getLabel());
	}
}
