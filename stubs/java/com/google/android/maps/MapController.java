// Stand-in for com.google.android.maps.MapController of the Google Maps add-on library for Android
// (no registry serves it): sets the centre and zoom level of its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * The level is stored and returned unclamped, unlike the add-on's MapController, which clamps
	 * it to 1 through 21.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}
}
