/*
 * Stores two points and computes the distance between them on request.
 */
package com.ralretec.cebu.location;

import android.location.Location;

/**
 * Distance in metres between two points given in degrees, as Location.distanceBetween gives it.
 */
public class DistanceTwoPoint {

	private double lat1, lon1, lat2, lon2;

	public DistanceTwoPoint(double lat1, double lon1, double lat2, double lon2) {
		this.lat1 = lat1;
		this.lon1 = lon1;
		this.lat2 = lat2;
		this.lon2 = lon2;
	}

	public float distanceBetween() {
		// The array has room for three values because Location.distanceBetween may also write the
		// initial and final bearings. Only the distance at index 0 is returned.
		float[] results = new float[3];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
