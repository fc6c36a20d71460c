/*
 * Global, mutable Facebook app key and permission list, both initially null.
 */
package com.draviria.social;

public class FacebookConfig {

    public static String APP_KEY = null;

    public static String[] PERMISSIONS = null;
}
