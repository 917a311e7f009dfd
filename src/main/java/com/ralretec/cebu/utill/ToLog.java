/*
 * Writes a debug-level message to Android's log under the caller's tag.
 */
package com.ralretec.cebu.utill;

import android.util.Log;

/**
 * Debug logging used across the app. A null message is logged as "null".
 */
public class ToLog {
	public static void ToLog(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
