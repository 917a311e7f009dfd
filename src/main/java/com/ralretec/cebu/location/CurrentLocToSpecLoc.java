/*
 * Builds on the map screen of ActivityRecomMap. onCreate draws a line and end markers between the
 * stored current position and the target, shows the straight-line distance, then starts
 * GetNearSearch. That task queries the places around the target in the background. It adds them as
 * one marker overlay, with each marker keyed by its code.
 */
package com.ralretec.cebu.location;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.main.ActivityAreaMap;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityRecomMap;
import com.ralretec.cebu.network.Xmlparser3;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The way from my location to a place (type, lat, lon): both on the map joined by a line, the
 * distance between them, and the places of that type around the place (getNearSearch over the
 * box of CmsDataSet.RANGE_LAT and RANGE_LON); tapping one shows its info.
 */
public class CurrentLocToSpecLoc extends ActivityRecomMap {

	static final int COLOR_WAY = 0xFF2A7FD4;
	static final int COLOR_NEAR = 0xFFF29B1D;

	int type;
	double lat, lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// lat and lon are read in init, which must already have run inside super.onCreate before
		// they are used below.
		super.onCreate(savedInstanceState);

		PathOverlay way = new PathOverlay(COLOR_WAY);
		// The current position is taken from ActivityMain.lat and ActivityMain.lon.
		way.addPoint(ActivityMain.lat, ActivityMain.lon);
		way.addPoint(lat, lon);
		mapView.getOverlays().add(way);

		MarkerOverlay ends = new MarkerOverlay(COLOR_STOP);
		ends.addMarker(ActivityMain.lat, ActivityMain.lon, null, getString(R.string.my_location));
		ends.addMarker(lat, lon, null, getString(R.string.destination));
		mapView.getOverlays().add(ends);
		setCenter(lat, lon);

		// Straight-line metres from DistanceTwoPoint, not a distance along roads.
		float distance = new DistanceTwoPoint(ActivityMain.lat, ActivityMain.lon, lat, lon).distanceBetween();
		distanceView.setText(getString(R.string.fromto) + " " + formatDistance(distance));
		distanceView.setVisibility(View.VISIBLE);

		new GetNearSearch().execute();
	}

	@Override
	protected void init() {
		super.init();
		type = getIntent().getIntExtra("type", 0);
		lat = getIntent().getDoubleExtra("lat", 0);
		lon = getIntent().getDoubleExtra("lon", 0);
		// type indexes the title arrays and arr_menu_text alike.
		setTitleBar(ActivityAreaMap.map_title[type], ActivityAreaMap.map_title_icon[type],
				getResources().getStringArray(R.array.arr_menu_text)[type]);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Returns true because this screen draws a way between two points.
		return true;
	}

	class GetNearSearch extends AsyncTask<Void, Void, ArrayList<MarkerVO>> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected ArrayList<MarkerVO> doInBackground(Void... params) {
			// Types 0 to 2 use their own category list; any higher type uses the hotel list.
			String[] category = type < 3 ? CmsDataSet.MainViewType_ALL[type]
					: CmsDataSet.HANA_TOUR_DATA_MANAGER_MainViewType_Hotel;
			// The box is ordered min lat, max lat, min lon, max lon. With lat 10.0 and RANGE_LAT
			// 0.5, the first two values are "9.5" and "10.5".
			String[] box = { String.valueOf(lat - CmsDataSet.RANGE_LAT), String.valueOf(lat + CmsDataSet.RANGE_LAT),
					String.valueOf(lon - CmsDataSet.RANGE_LON), String.valueOf(lon + CmsDataSet.RANGE_LON) };
			InputStream in = cmsDM.getNearSearch(category, box);
			if (in == null) {
				// A failed request gives an empty list, so no nearby markers appear and no error
				// is shown.
				return new ArrayList<MarkerVO>();
			}
			return new Xmlparser3().nearSearchParser(in);
		}

		@Override
		protected void onPostExecute(ArrayList<MarkerVO> list) {
			progressDialog.dismiss();
			MarkerOverlay near = new MarkerOverlay(COLOR_NEAR);
			for (MarkerVO vo : list) {
				// lat and lon arrive as strings and are parsed here; each marker keeps its place's
				// code.
				near.addMarker(Double.parseDouble(vo.lat), Double.parseDouble(vo.lon), vo.code, null);
			}
			mapView.getOverlays().add(near);
			// Redraws the map so the overlay added after loading appears.
			mapView.invalidate();
		}
	}
}
