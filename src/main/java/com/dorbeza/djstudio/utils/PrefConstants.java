/*
 * Shared constants: the preference file and key for the skin index, timing values in milliseconds,
 * deck numbers and the store selector.
 */
package com.dorbeza.djstudio.utils;

public final class PrefConstants {
	
	public static int INDEX_NONE = 0;
	public static int TIMEOUT_MS = 5000;
	public static int INTERVAL_MS = 1000;
	public static String PREF_NAME = "pref_skin";
	public static String PREF_KEY_SKIN_INDEX = "skin_index";
	public static int DECK_ONE = 1;
	public static int DECK_TWO = 2;
	/** Store used for purchases: 0 Google Play billing, 1 Amazon. */
	public static int STORE_TYPE = 0;
	
}
