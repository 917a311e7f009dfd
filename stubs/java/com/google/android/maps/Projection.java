// Stand-in for com.google.android.maps.Projection of the Google Maps add-on library for Android
// (no registry serves it): converts between map points and screen pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	/**
	 * The add-on's Projection also declares metersToEquatorPixels, which this stub leaves out.
	 */
	GeoPoint fromPixels(int x, int y);
}
