/*
 * Holds a resource id and an integer quantity, with no behaviour.
 */
package com.draviria.backend;

class Reward {
	/** Basic Resource type: XP, FOOD, GEMS */
	public String resourceId;
	public int quantity;
}
