/*
 * Lower-cases with the English locale so the result doesn't change with the device locale; null
 * passes through as null.
 */
package com.draviria.core.assets;

import java.util.Locale;

public class AssetUtility {

	public static String toLowerCase(String string) {
		return string == null ? null : string.toLowerCase(Locale.ENGLISH);
	}
}
