/*
 * Turns bytes into single-line, URL-safe Base64 text through android.util.Base64, with the padding
 * optional.
 */
package com.draviria.util;

/**
 * Base64 encoding for the values the game sends in URLs, such as the digest of its package file.
 * Decoding failures of the older decoder are reported as OldBase64DecoderException.
 */
public class Base64 {

	/**
	 * Encodes with the URL- and file-name-safe alphabet ('-' and '_' instead of '+' and '/'), on
	 * one line; '=' padding is added only when doPadding is set. 16 MD5 bytes give 24 characters
	 * with padding, 22 without.
	 */
	public static String encodeWebSafe(byte[] source, boolean doPadding) {
		// NO_WRAP is needed because the default flags insert a line break every 76 characters,
		// which would break a URL value.
		int flags = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP;
		if (!doPadding) {
			flags |= android.util.Base64.NO_PADDING;
		}
		return android.util.Base64.encodeToString(source, flags);
	}
}
