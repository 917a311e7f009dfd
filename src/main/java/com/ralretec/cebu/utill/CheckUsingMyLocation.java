/*
 * Reads and writes the "use my location" setting in its own private preferences file. The value
 * stored is "Y" when the setting is on and "" when it is off. A fresh install has nothing stored,
 * so it reads as off.
 */
package com.ralretec.cebu.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "use my location" setting: "" when it is off, so the city's default position is used.
 */
public class CheckUsingMyLocation {
	private static final String PREFS = "CheckUsingMyLocation";
	private static final String KEY = "useMyLoc";

	public static String checkUseMyloc(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setUseMyloc(Context context, boolean use) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY, use ? "Y" : "");
		// commit writes the value at once, so a read straight after this call sees the new value.
		editor.commit();
	}
}
