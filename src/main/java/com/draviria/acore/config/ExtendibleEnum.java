package com.draviria.acore.config;

/**
 * A base class for creating enumeration-like classes that can be easily extended to include new 
 * enumeration values in new derived classes.
 */
public class ExtendibleEnum
{
	/**
	 * The enumeration string name value
	 */
	public String name;
	
	/**
	 * Protected constructor
	 */
	protected ExtendibleEnum(String name)
	{
		// Subclasses add values as static instances, and the name identifies each value.
		this.name = name;
	}
}
