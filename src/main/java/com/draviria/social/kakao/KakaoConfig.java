/*
 * Mutable static settings for the Kakao client; the three credential strings start as null and the
 * retry limit defaults to 3.
 */
package com.draviria.social.kakao;

public class KakaoConfig {
	public static String CLIENT_ID = null;
	public static String CLIENT_SECRET = null;
	public static String CLIENT_REDIRECT_URI = null;
	public static int MAX_RETRIES = 3;
}
