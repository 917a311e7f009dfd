/*
 * Has no fields and no methods beyond its empty constructor, so creating one has no effect.
 */
package com.ralretec.cebu.image;

/**
 * Held by CustomListAdapterRealTime and handed out by its getImageDownloader(); the adapter's own
 * DownloadThreadManager fetches the row images, so nothing is called on it.
 */
public class ImageDownloader {

	public ImageDownloader() {
	}
}
