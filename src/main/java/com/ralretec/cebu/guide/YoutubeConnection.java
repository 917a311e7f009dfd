/*
 * Wraps DownloadBitmap to turn one image URL into a Drawable.
 */
package com.ralretec.cebu.guide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralretec.cebu.utill.DownloadBitmap;

/**
 * Loads images for the ad banner. Call it off the UI thread.
 */
public class YoutubeConnection {

	/** The image at imageUrl as a Drawable, or null when it cannot be loaded. */
	public static Drawable getDrawable(String imageUrl) {
		// The download runs on the calling thread, hence the rule above.
		Bitmap bm = new DownloadBitmap().downloadBitmap(imageUrl);
		return bm == null ? null : new BitmapDrawable(bm);
	}
}
