/*
 * Gives the device a random id once, and each sync reloads it from the shared preferences file
 * named by Welvirix_Constants.GPCSHAREDPREFS. getOpenUDID returns null until sync has run.
 */
package com.welvirix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * The device's open unique id: made once at random and kept in the SDK's shared preferences.
 */
public class Welvirix_OpenUDID_manager {

	private static final String OPENUDIDTAG = "openudid";

	private static String openUDID;

	/**
	 * Loads the device's id, making and keeping it on the first call on the device.
	 */
	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		openUDID = preferences.getString(OPENUDIDTAG, null);
		if (openUDID == null) {
			// The id is 64 random bits as lowercase hex without leading zeros, so it has at most
			// 16 characters; the value 255 would give "ff".
			openUDID = new BigInteger(64, new SecureRandom()).toString(16);
			preferences.edit().putString(OPENUDIDTAG, openUDID).commit();
		}
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
