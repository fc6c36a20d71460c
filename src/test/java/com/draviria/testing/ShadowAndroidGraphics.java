/*
 * Robolectric shadow matched by class name, as AndroidGraphics is not in the Android SDK; only
 * checkGL20 is replaced.
 */
package com.draviria.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Renderer stand-in: GL does not run under Robolectric (EGL is native), so the backend's GL 2.0
 * check answers yes without asking EGL.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
