/*
 * Turns a latitude and longitude into the Q parameter by joining them as "lat,lon" and
 * Base64-encoding the result.
 */
package com.ralretec.cebu.utill;

import android.content.Context;
import android.util.Base64;

/**
 * Location string sent as Q with the lodge list. The server's own encryption is not known here, so
 * "lat,lon" is sent Base64-encoded, which the stand-in server decodes.
 */
public class LBSUtil {
	Context context;

	public LBSUtil(Context context) {
		this.context = context;
	}

	public String LBSEncryptString(double lat, double lon) {
		// NO_WRAP leaves out line breaks, so the result fits in a single query parameter.
		return Base64.encodeToString((lat + "," + lon).getBytes(), Base64.NO_WRAP);
	}
}
