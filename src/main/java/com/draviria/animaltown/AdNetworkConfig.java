/*
 * Holds ad-network app ids and analytics names as static fields. The names cover a page code,
 * event categories and event labels, plus the set of player levels listed for tracking.
 */
package com.draviria.animaltown;

import java.util.HashSet;
import java.util.Set;

public class AdNetworkConfig {
	public static final String INMOBI_AT_APP_ID = "YOUR_INMOBI_APP_ID";

	public static final String CHARTBOOST_APP_ID =  "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIGN = "YOUR_CHARTBOOST_APP_SIGNATURE";

	/**
	 * These non-final public fields can be changed at runtime by any caller.
	 */
	public static String GOOGLE_ANALYTICS_ACTIVITY_PAGE_CODE = "/KiwiGame";

	public static String ANALYTICS_MONETIZATION_CATEGORY = "Monetization";
	public static String ANALYTICS_GAME_PLAY_CATEGORY = "Game Play";

	public static String ANALYTICS_PAYER_FLAG_EVENT = "Payer Flag set";
	public static final String EVENT_LEVEL_UP = "level-";
	public static String ANALYTICS_LEVEL_EVENT = "Level reached";
	public static Set<Integer> ANALYTICS_LEVEL_TRACKED = new HashSet<Integer>();
	public static int FIKSU_REGISTRATION_LEVEL = 2;
	static{
		ANALYTICS_LEVEL_TRACKED.add(2);
		ANALYTICS_LEVEL_TRACKED.add(10);
	}

}
