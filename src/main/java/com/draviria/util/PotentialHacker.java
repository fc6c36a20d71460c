/*
 * Lists four flag values: NONE plus three distinct named categories.
 */
package com.draviria.util;

public enum PotentialHacker 
{
	NONE,
	ROOT_USER,
	FREEDOM_USER,
	PURCHASE_TOKEN
}
