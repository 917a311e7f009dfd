/*
 * Builds on the course map screen (ActivityRecomMap) by adding three overlays: the trail track,
 * the trail's facilities, and a marker at ActivityMain's stored position. The intent must carry
 * PATH, a string array whose points are each "longitude,latitude", and arrFacList, the facility
 * rows. When the path has points, the map is centred on the first one. The distance from my
 * position to the nearest track point, as GetMinDistanceOfCourse gives it, is then shown in
 * distanceView.
 */
package com.ralretec.cebu.olleh;

import android.os.Bundle;
import android.view.View;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityRecomMap;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

/**
 * Map of an Olle trail: its track (PATH, "lon,lat" points), the places near it (as on the course
 * map), its facilities (arrFacList), my location, and the distance left along the track from the
 * track point nearest to my location.
 */
public class ActivityOllehMapView extends ActivityRecomMap {

	/**
	 * Overlay colours for the track, the facility markers and the my-location marker.
	 */
	static final int COLOR_TRACK = 0xFFD81B60;
	static final int COLOR_FACILITY = 0xFF2E9E44;
	static final int COLOR_MY_LOCATION = 0xFF2A7FD4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] path = getIntent().getStringArrayExtra("PATH");
		PathOverlay track = new PathOverlay(COLOR_TRACK);
		for (int i = 0; i < path.length; i++) {
			String[] lngLat = path[i].split(",");
			// Each point is stored longitude first, so index 1 is the latitude. For example,
			// "123.9,10.3" adds the point latitude 10.3, longitude 123.9.
			track.addPoint(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
		}
		// Below the markers, so they stay visible and tappable.
		mapView.getOverlays().add(0, track);

		ArrayList<XmlData> arrFacList = getIntent().getParcelableArrayListExtra("arrFacList");
		MarkerOverlay facilities = new MarkerOverlay(COLOR_FACILITY);
		for (XmlData fac : arrFacList) {
			String lat = fac.sector.get("COORDINATE_LATITUDE");
			String lon = fac.sector.get("COORDINATE_LONGITUDE");
			// A facility with no latitude or no longitude is skipped instead of being placed at a
			// made-up position.
			if (lat != null && lon != null) {
				facilities.addMarker(Double.parseDouble(lat), Double.parseDouble(lon), null, fac.sector.get("NAME"));
			}
		}
		mapView.getOverlays().add(facilities);

		MarkerOverlay me = new MarkerOverlay(COLOR_MY_LOCATION);
		// Uses ActivityMain's static lat and lon, the same position that the distance below is
		// measured from.
		me.addMarker(ActivityMain.lat, ActivityMain.lon, null, getString(R.string.my_location));
		mapView.getOverlays().add(me);

		// An empty path leaves the map centre as the parent set it and keeps distanceView hidden.
		if (path.length > 0) {
			String[] lngLat = path[0].split(",");
			setCenter(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
			Float left = new GetMinDistanceOfCourse(path, ActivityMain.lat, ActivityMain.lon).getMinDistance();
			distanceView.setText(getString(R.string.distance_left) + " " + formatDistance(left));
			distanceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void init() {
		super.init();
		// The title bar uses the trail icon and menu drawables, with the title the parent screen
		// holds.
		setTitleBar(R.drawable.tt_pk, R.drawable.ico_menu10, title);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}
}
