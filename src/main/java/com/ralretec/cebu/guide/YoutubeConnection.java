package com.ralretec.cebu.guide;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images for the ad banner. Call it off the UI thread.
 */
public class YoutubeConnection {

	/** The image at imageUrl as a Drawable, or null when it cannot be loaded. */
	public static Drawable getDrawable(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			InputStream is = conn.getInputStream();
			Drawable d = Drawable.createFromStream(is, imageUrl);
			is.close();
			conn.disconnect();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
