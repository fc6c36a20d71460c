/*
 * Calls a static disposeOnFinish method by reflection on each class in a fixed list, so the
 * classes need no shared type. For each class the no-argument form is tried first. If its lookup
 * or call fails, a form that takes a Boolean reset flag is tried. A second failure is printed, and
 * the loop moves on to the next class.
 */
package com.draviria.util;

import com.draviria.social.data.PendingSocialGift;
import com.draviria.social.data.PendingSocialNeighbor;
import com.draviria.social.data.SocialNeighbor;
import com.draviria.social.facebook.FacebookNetworkSocialHandler;
import com.draviria.social.facebook.FacebookNetworkSocialHandler_SDK3;

import java.lang.reflect.Method;

public class CommonDisposeHandler {
	private static String DISPOSE_METHOD_NAME = "disposeOnFinish";
	private static Class[] classesToDisposeOnDestroy = {CrossPromoGame.class, SocialNeighbor.class, PendingSocialNeighbor.class, PendingSocialGift.class, FacebookNetworkSocialHandler.class, FacebookNetworkSocialHandler_SDK3.class, GameActions.class};
	
	public static void disposeOnFinish(boolean disposeWithResetCache) {
		disposeClasses(classesToDisposeOnDestroy, disposeWithResetCache);
	}
	
	private static void disposeClasses(Class[] classesToDispose, boolean disposeWithResetCache) {
		Method method;
		for(Class clazz: classesToDispose) {
			try {
				method = clazz.getDeclaredMethod(DISPOSE_METHOD_NAME);
				// A null receiver works only because the method is expected to be static.
				method.invoke(null);
			} catch (Exception e) {
				// fall back to the variant that takes a Boolean flag
				try {
					// Matches only a parameter declared as Boolean; a primitive boolean parameter
					// would not be found.
					method = clazz.getDeclaredMethod(DISPOSE_METHOD_NAME, Boolean.class);
					Object[] parametersArray = new Object[1];
					parametersArray[0] = disposeWithResetCache;
					method.invoke(null, parametersArray);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
