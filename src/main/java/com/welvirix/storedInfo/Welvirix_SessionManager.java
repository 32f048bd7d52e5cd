/*
 * Tells whether this is the first session using a flag in shared preferences that is set the first
 * time it is checked.
 */
package com.welvirix.storedInfo;

import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Tells the first service session on the device from the later ones.
 */
public class Welvirix_SessionManager {

	private static final String FIRSTSESSIONTAG = "firstServiceSessionDone";

	/**
	 * @return true only the first time it is asked on the device
	 */
	public static boolean isFirstServiceSession() {
		SharedPreferences preferences = Welvirix_Constants.getSharedPreferences();
		// On a fresh install the flag is absent, so first is true, the flag is written and true is
		// returned. Every later call reads true and returns false.
		boolean first = !preferences.getBoolean(FIRSTSESSIONTAG, false);
		if (first) {
			preferences.edit().putBoolean(FIRSTSESSIONTAG, true).commit();
		}
		return first;
	}
}
