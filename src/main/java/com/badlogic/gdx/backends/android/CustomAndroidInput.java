/*
 * Subclass of AndroidInput whose only constructor hands the activity, context, view and
 * configuration straight to the superclass, so all key and touch handling is AndroidInput's own.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;

import com.badlogic.gdx.Application;

/**
 * The game's own input: AndroidGame.initialize builds it in place of the input the framework's
 * initialize would pick. It lives in the backend's package because it is a backend class, built on
 * libGDX 0.9.9's AndroidInput, which registers itself as key and touch listener of the GL view.
 */
public class CustomAndroidInput extends AndroidInput {

	public CustomAndroidInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
		super(activity, context, view, config);
	}
}
