/*
 * Holds the static Facebook settings that the network classes share: the app key, the permission
 * lists filled once in the static block, and the SDK switch.
 */
package com.draviria.social.facebook;

import java.util.ArrayList;
import java.util.List;

public class FacebookConfig {
	public static String APP_KEY = null;
	public static List<String> PUBLISH_PERMISSIONS = new ArrayList<String>();
	public static List<String> READ_PERMISSIONS = new ArrayList<String>();
	/**
	 * This array holds one element, the four permission names in a single string, which the
	 * old-SDK handler passes to authorize.
	 */
	public static String[] PERMISSIONS = new String[] {"basic_info, user_friends, friends_likes, publish_actions"};

	static {
		PUBLISH_PERMISSIONS.add("publish_actions") ;
		READ_PERMISSIONS.add("basic_info");
		READ_PERMISSIONS.add("user_friends");
		READ_PERMISSIONS.add("friends_likes");
	}
	/**
	 * Whether to use Facebook SDK 3 or
	 * stick to the older Facebook SDK.
	 */
	public static boolean USE_FACEBOOK_SDK3 = false;
}
