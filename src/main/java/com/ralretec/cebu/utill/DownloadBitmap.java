/*
 * Fetches a URL and decodes the response into a Bitmap. The request blocks, so it must not run on
 * the UI thread. Any exception is printed and leads to a null result, the same as data that is not
 * an image.
 */
package com.ralretec.cebu.utill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP. Call it off the UI thread. A null url, a failed request or data
 * that is no image give null.
 */
public class DownloadBitmap {

	public DownloadBitmap() {
	}

	public Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, and that null is passed to
			// the caller.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
