/*
 * Device checks for available storage and for a first play.
 */
package com.draviria.acore;

public interface BaseDevice 
{
	public boolean isStorageAvailable();
	public boolean isFirstTimePlay();
}
