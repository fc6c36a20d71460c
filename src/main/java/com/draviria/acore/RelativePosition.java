/*
 * Anchor points on an actor, used by BaseActor.toScreenCoordinates.
 */
package com.draviria.acore;

public enum RelativePosition
{
	TOP, RIGHT, LEFT, BOTTOM, BOTTOMRIGHT, BOTTOMLEFT, TOPLEFT, TOPRIGHT, CENTER
}
