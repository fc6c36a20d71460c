/*
 * Abstract container that rebuilds itself while drawn: after more than five seconds since creation
 * or the last rebuild, it clears its children and calls initializeLayout before drawing. Click and
 * focus callbacks do nothing.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.acore.ui.IClickListener;
import com.draviria.animaltown.assets.UiAsset;

/**
 * Container that resets its data after a fixed interval.
 */
@Deprecated
public abstract class AutoResetContainer extends Container implements IClickListener {

	private static long RESET_TIME = 5000;

	private long lastEpochTime;

	public AutoResetContainer(UiAsset bgAsset) {
		super(bgAsset);
		lastEpochTime = System.currentTimeMillis();
	}

	public AutoResetContainer(UiAsset bgAsset, WidgetId widgetId) {
		super(bgAsset, widgetId);
		lastEpochTime = System.currentTimeMillis();
	}

	public AutoResetContainer(WidgetId widgetId) {
		super(widgetId);
		lastEpochTime = System.currentTimeMillis();
	}

	protected abstract void initializeLayout();

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The check runs only in draw, so a container that is not drawn is never rebuilt; these
		// constructors do not call initializeLayout.
		if (System.currentTimeMillis() - lastEpochTime > RESET_TIME) {
			lastEpochTime = System.currentTimeMillis();
			this.clear();
			initializeLayout();
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public void click(WidgetId widgetId) {
	}

	@Override
	public void unfocus() {
	}

	@Override
	public void focus() {
	}
}
