/*
 * Robolectric shadow for GLSurfaceView that keeps the renderer it is given and makes every
 * GL-thread, surface and lifecycle call a no-op.
 */
package com.draviria.testing;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Renderer stand-in: the view keeps its renderer but starts no GL thread, since GL does not run
 * under Robolectric. Whoever hosts the game drives the renderer by hand.
 */
@Implements(GLSurfaceView.class)
public class ShadowRenderlessGLSurfaceView extends ShadowGLSurfaceView {

	private GLSurfaceView.Renderer renderer;

	/**
	 * The only way to the renderer, for a host that calls its methods itself.
	 */
	public GLSurfaceView.Renderer getRenderer() {
		return renderer;
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void requestRender() {
	}

	/**
	 * The runnable is dropped, not run, so work queued for the GL thread never happens.
	 */
	@Implementation
	protected void queueEvent(Runnable r) {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void onAttachedToWindow() {
	}

	@Implementation
	protected void onDetachedFromWindow() {
	}

	/**
	 * ShadowGLSurfaceView's pause and resume are overridden with no-ops as well.
	 */
	@Override
	@Implementation
	protected void onPause() {
	}

	@Override
	@Implementation
	protected void onResume() {
	}
}
