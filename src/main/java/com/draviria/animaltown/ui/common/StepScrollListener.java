/*
 * One-step scroll requests, implemented by StepScrollPane.
 */
package com.draviria.animaltown.ui.common;

public interface StepScrollListener 
{
	public void stepScrollUp();
	public void stepScrollDown();
}
