/*
 * Holds one named property value for an alliance; the enum lists the names.
 */
package com.draviria.animaltown.alliance;

public class AllianceProperty {

	public static enum AllianceProperties{
		CHECKED_IN_USERS;
	}
	
	public long allianceId;
	public String propertyName;
	public String propertyValue;
}
