/*
 * Verbosity setting checked by Log: LOG_LVL1 lets every message through, LOG_LVL3 only errors.
 */
package com.draviria.Log;

public enum LOG_LEVEL {
	LOG_LVL1 , LOG_LVL2 , LOG_LVL3 ;
	
	
}
