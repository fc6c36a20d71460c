/*
 * Sprite batch subclass that adds nothing: its no-argument constructor calls SpriteBatch's default
 * constructor, so begin, draw, end and dispose behave exactly as in SpriteBatch.
 */
package com.draviria.acore;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The one sprite batch of the game: KiwiGame builds it once and shares it between the fixed ui
 * stage, the fluid game stage (and its CacheManager) and the loading screen, and disposes it only
 * when the game exits. It draws exactly as libGDX's SpriteBatch with the default size of 1000
 * sprites and the default shader.
 */
public class CustomSpriteBatch extends SpriteBatch {

	public CustomSpriteBatch() {
		super();
	}
}
