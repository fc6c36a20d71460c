package com.draviria.acore.ui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/*
 * Text button that can be shown and enabled, or hidden and disabled, in one call
 */
public class CustomTextButton extends TextButton{
	
	public CustomTextButton(Skin skin) {
		super("", skin);
	}
	
	public CustomTextButton(String text, TextButtonStyle style, String name) {
		super(text, style);
		this.setName(name);
	}
	
	/**
	 * Makes the button visible and touchable together, so a hidden button cannot be clicked.
	 */
	public void activate() {
		this.setVisible(true);
		this.setTouchable(Touchable.enabled);
	}
	/**
	 * Hides the button and blocks touch in one call.
	 */
	public void deactivate() {
		this.setVisible(false);
		this.setTouchable(Touchable.disabled);
	}
}
