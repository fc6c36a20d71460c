/*
 * A vertical button on a background showing a resource icon beside a value label. A click forwards
 * this view's widget id to the given listener and then plays the COMMON widget sound.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.acore.actors.TextureAssetImage;
import com.draviria.acore.ui.CustomLabel;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.assets.UiAsset;

public class VerticalButtonView extends VerticalContainer {

	WidgetId widgetId = null;
	Skin skin;
	IClickListener listener;

	public VerticalButtonView(UiAsset background, UiAsset resourceIcon, String resource, IClickListener listener,
			Skin _skin, WidgetId _widgetId) {
		super(background, _widgetId);
		skin = _skin;
		this.listener = listener;
		widgetId = _widgetId;
		// Skin.get throws if the skin has no label style under the HYBREA_24 name.
		Label.LabelStyle valueLabelStyle = this.skin.get(LabelStyleName.HYBREA_24.getName(), Label.LabelStyle.class);

		Container resourceContainer = new Container();
		Image resourceImage = new TextureAssetImage(resourceIcon.getAsset());
		// Icon and label go into one inner container, so they share a single row of this vertical
		// container.
		resourceContainer.add(resourceImage).left().padLeft(0).padBottom(4f);
		Label resourceLabel = new CustomLabel(resource , valueLabelStyle);
		resourceContainer.add(resourceLabel).expand().padBottom(4f);
		add(resourceContainer);
		
		// The listener is stored in the container, and whatever getListener returns is then
		// attached to this actor for input events.
		setListener(listener);
		addListener(getListener());
	}

	public void click(Actor actor, float x, float y) {
		
		// The listener always receives this view's id, not an id from the clicked actor.
		listener.click(widgetId);

		WidgetId.COMMON.getSoundName().play();
	}
}
