/*
 * Receives TimeCounter's per-minute refresh and its final end notice.
 */
package com.draviria.animaltown.ui.common;

public interface TimerListener 
{
	public void notifyTimerUpdate();
	public void endTimer();
}
