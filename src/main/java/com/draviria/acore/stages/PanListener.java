/*
 * Receives each gesture pan's raw deltas from FluidStage.
 */
package com.draviria.acore.stages;

public interface PanListener {
	void pan(float deltaX,float deltaY);
}
