/*
 * Plain public-field holder for the utm values and a country.
 */
package com.draviria.events;

public class UserDetail {
	public String utmCampaign;
	public String utmSource;
	public String utmContent;
	public String utmMedium;
	public String country;
}
