/*
 * Plain holder of a reward id and its integer value, with no behaviour.
 */
package com.draviria.backend;

class NewReward {
	public int value;
	public String id;	
}
