/*
 * Thin static forwards: toLowerCase passes the string to Utilities.toLowerCase and getCamelName to
 * IntlUtils.StringUtility.getCamelName, returning their results unchanged.
 */
package com.draviria.acore.utils;

import com.draviria.intl.IntlUtils;
import com.draviria.util.Utilities;

/**
 * String helpers of the engine layer; case changes use the English locale, so they don't depend
 * on the device language.
 */
public class StringUtils {

	public static String toLowerCase(String s) {
		return Utilities.toLowerCase(s);
	}

	/**
	 * "ENGLISH" gives "English", see {@link IntlUtils.StringUtility#getCamelName(String)}.
	 */
	public static String getCamelName(String s) {
		return IntlUtils.StringUtility.getCamelName(s);
	}
}
