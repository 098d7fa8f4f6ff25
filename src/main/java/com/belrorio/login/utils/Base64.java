package com.belrorio.login.utils;

/**
 * Base64 text for bytes kept in preferences (banner bitmaps), on android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.DEFAULT);
	}

	/**
	 * Throws IllegalArgumentException when the text is not Base64.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
