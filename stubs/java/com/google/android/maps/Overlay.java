// Stand-in for com.google.android.maps.Overlay of the Google Maps add-on library for Android
// (no registry serves it): something drawn on a MapView that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
