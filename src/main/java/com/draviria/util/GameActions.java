/*
 * Keeps static state for a cross-promo popup and, on each render, calls
 * CrossPromoGame.checkAndShowXpromoPopup with it; when that returns true, it reflectively invokes
 * showPopup on the configured class. initialize must run before render. LevelUp also resets
 * CrossPromoGame's download status and show flag, and disposeOnFinish clears the stored
 * references.
 */
package com.draviria.util;

import java.lang.reflect.Method;

public class GameActions 
{
	private static Object contextObj = null;
	private static String path = null;
	private static boolean isProd;
	private static boolean highRes;
	private static int level;
	private static String launchXpromoPopupClass = null;

	/** Stores the state used when checking and showing the cross-promo popup.
	 */

	public static void initialize (Object _contextobj, String _path, boolean _isprod, boolean _highres, String _classname)
	{
		contextObj = _contextobj;
		path = _path;
		isProd = _isprod;
		highRes = _highres;
		// The level restarts at 1 on every initialize, whatever was set before.
		level = 1;
		launchXpromoPopupClass = _classname;
	}

	public static void render ()
	{
		boolean downloaded  = CrossPromoGame.checkAndShowXpromoPopup(contextObj, path, isProd, highRes, level, launchXpromoPopupClass);
		// Wraps the shared retry counter at 1000, so 999 becomes 0; it advances on every render
		// whether or not the call returned true.
		CrossPromoGame.xpromoDownloadRetry = ( CrossPromoGame.xpromoDownloadRetry + 1 ) % 1000;
        
		if (downloaded) {
			try {
	            // The class must declare a static no-argument showPopup, since invoke gets a null
	            // target; setAccessible lets a private one run. Any failure, including a null
	            // class name before initialize, is swallowed.
	            Class<?> launchXPClass = Class.forName(launchXpromoPopupClass);
	            Method initCrossPromo = launchXPClass.getDeclaredMethod("showPopup");
	            initCrossPromo.setAccessible(true);
	            initCrossPromo.invoke(null);
	        } catch (Exception e) {
	        }
		}
	}

	public static void LevelUp (int _level)
	{
		level = _level;
		// Unlike setLevel, this also resets CrossPromoGame's download status to 0 and sets its
		// show flag.
		CrossPromoGame.xpromoDownloadStatus = 0;
		CrossPromoGame.showXpromoPopUp = true;
	}

	public static void setLevel (int _level)
	{
		level = _level;
	}

	public static void disposeOnFinish ()
	{
		disposeOnFinish(false);
	}

	public static void disposeOnFinish (boolean isLocationSwitch)
	{
		// Only the three references are cleared; isProd, highRes and level keep their values, so a
		// render before the next initialize passes null context, path and class name.
		contextObj = null;
		path = null;
		launchXpromoPopupClass = null;
	}
}
