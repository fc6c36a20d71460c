/*
 * Named base for constant-like values that subclasses can add to; the protected constructor limits
 * creation to subclasses and this package.
 */
package com.draviria.core.assets;

public class ExtendibleEnum {
	public String name;
	
	protected ExtendibleEnum(String name) {
		this.name = name;
	}
}
