/*
 * Draws a course's stops as circles on a MapView and shows the details of a tapped stop in an info
 * panel. onCreate builds one MarkerOverlay from three parallel arrays and centres the map on the
 * first stop. Each overlay converts its GeoPoints to screen pixels on every draw, so markers
 * follow pans and zooms. A marker tap calls onMarkerTap, which either starts GetMarkerInfo to
 * fetch and parse the place and its image off the UI thread or uses the name directly; both paths
 * end in showInfo.
 */
package com.ralretec.cebu.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.location.MarkerVO;
import com.ralretec.cebu.network.Xmlparser3;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Map of a recommended course: a marker per stop (LAT_LIST, LON_LIST, CODE_LIST). Tapping a marker
 * fetches the place with getMarkerInfo (getMarkerInfoLodge for lodges) and shows its name, address,
 * intro and image. The trail map and the way to a place build on this screen.
 */
public class ActivityRecomMap extends MapActivity {

	/**
	 * Zoom level applied every time setCenter runs.
	 */
	protected static final int ZOOM = 13;
	protected static final int COLOR_STOP = 0xFFE8482C;

	protected Context context;
	protected CMSDataManager cmsDM;
	protected MapView mapView;
	protected TextView distanceView;
	protected String title;
	/**
	 * The info panel stays as the layout set it until showInfo first makes it visible.
	 */
	View infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		cmsDM = new CMSDataManager();
		setContentView(R.layout.activity_map_view);
		init();
		new InitLayout(context, this);

		Intent intent = getIntent();
		double[] latList = intent.getDoubleArrayExtra("LAT_LIST");
		double[] lonList = intent.getDoubleArrayExtra("LON_LIST");
		String[] codeList = intent.getStringArrayExtra("CODE_LIST");
		// LAT_LIST and LON_LIST must be at least as long as CODE_LIST; without codes no overlay is
		// added and the map keeps its default centre.
		if (codeList != null && codeList.length > 0) {
			MarkerOverlay stops = new MarkerOverlay(COLOR_STOP);
			for (int i = 0; i < codeList.length; i++) {
				stops.addMarker(latList[i], lonList[i], codeList[i], null);
			}
			mapView.getOverlays().add(stops);
			setCenter(latList[0], lonList[0]);
		}
	}

	protected void init() {
		title = getIntent().getStringExtra("title");
		setTitleBar(R.drawable.tt_pk, R.drawable.ico_recom, title);
		mapView = (MapView) findViewById(R.id.map_view);
		distanceView = (TextView) findViewById(R.id.map_distance);
		infoView = findViewById(R.id.map_marker_info);
	}

	protected void setTitleBar(int background, int icon, String text) {
		((ImageView) findViewById(R.id.title)).setBackgroundResource(background);
		((ImageView) findViewById(R.id.title_icon)).setBackgroundResource(icon);
		((TextView) findViewById(R.id.title_text)).setText(text);
	}

	protected void setCenter(double lat, double lon) {
		mapView.getController().setCenter(toGeoPoint(lat, lon));
		mapView.getController().setZoom(ZOOM);
	}

	protected static GeoPoint toGeoPoint(double lat, double lon) {
		// GeoPoint takes microdegrees; a latitude of 37.5 becomes 37500000, and the cast drops
		// finer fractions.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/**
	 * Under one kilometre in whole metres, else in kilometres with one decimal, as the lists show
	 * distances.
	 */
	protected static String formatDistance(float metres) {
		// Examples: 850.6 gives "851m"; 1234 gives 1234 / 100 = 12.34, truncated to 12, then 1.2,
		// so "1.2km". 1299 also gives "1.2km", since the value is truncated rather than rounded.
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		return ((int) (metres / 100)) / 10.0 + "km";
	}

	private int pixelFromDip(float dip) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	/**
	 * A place with a code is fetched from the server; one without (a facility) shows its name.
	 */
	protected void onMarkerTap(String code, String name) {
		// A null code means nothing can be fetched, so only the given name is shown.
		if (code != null) {
			new GetMarkerInfo().execute(code);
		} else {
			showInfo(name, null, null, null);
		}
	}

	protected void showInfo(String name, String address, String intro, Bitmap image) {
		((TextView) findViewById(R.id.map_marker_name)).setText(name);
		((TextView) findViewById(R.id.map_marker_address)).setText(address);
		((TextView) findViewById(R.id.map_marker_intro)).setText(intro);
		ImageView imageView = (ImageView) findViewById(R.id.map_marker_image);
		imageView.setImageBitmap(image);
		// A null image clears the previous bitmap and hides the view, so an earlier place's image
		// is never left showing.
		imageView.setVisibility(image != null ? View.VISIBLE : View.GONE);
		infoView.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the screen reports that no route is shown.
		return false;
	}

	/**
	 * Round markers of one colour; a tap within twice their radius selects the marker.
	 */
	public class MarkerOverlay extends Overlay {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		ArrayList<String> codes = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The 8 dip radius is converted once, when the overlay is constructed.
		 */
		int radius = pixelFromDip(8);

		public MarkerOverlay(int color) {
			paint.setColor(color);
		}

		public void addMarker(double lat, double lon, String code, String name) {
			points.add(toGeoPoint(lat, lon));
			codes.add(code);
			names.add(name);
		}

		public int size() {
			return points.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Point pt = new Point();
			for (GeoPoint gp : points) {
				// toPixels writes into the same Point each time, so no object is created per
				// marker per frame.
				mapView.getProjection().toPixels(gp, pt);
				canvas.drawCircle(pt.x, pt.y, radius, paint);
			}
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Point tap = mapView.getProjection().toPixels(p, null);
			Point pt = new Point();
			// Searching from the last marker backwards picks the one drawn on top when markers
			// overlap.
			for (int i = points.size() - 1; i >= 0; i--) {
				mapView.getProjection().toPixels(points.get(i), pt);
				// The hit area is a square reaching twice the radius each way; with a 16 px radius
				// a tap up to 32 px off on both axes counts.
				if (Math.abs(pt.x - tap.x) <= radius * 2 && Math.abs(pt.y - tap.y) <= radius * 2) {
					onMarkerTap(codes.get(i), names.get(i));
					// Returning true consumes the tap, so later overlays do not receive it.
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A line through its points in order, such as a trail's track.
	 */
	public class PathOverlay extends Overlay {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public PathOverlay(int color) {
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(pixelFromDip(4));
		}

		public void addPoint(double lat, double lon) {
			points.add(toGeoPoint(lat, lon));
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Path path = new Path();
			Point pt = new Point();
			// The first point starts the path and each later one extends it; an empty list draws
			// an empty path.
			for (int i = 0; i < points.size(); i++) {
				mapView.getProjection().toPixels(points.get(i), pt);
				if (i == 0) {
					path.moveTo(pt.x, pt.y);
				} else {
					path.lineTo(pt.x, pt.y);
				}
			}
			canvas.drawPath(path, paint);
		}
	}

	class GetMarkerInfo extends AsyncTask<String, Void, MarkerVO> {
		MyProgressDialog progressDialog;
		Bitmap image;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected MarkerVO doInBackground(String... params) {
			String code = params[0];
			// Codes beginning with "H" are fetched from the lodge endpoint; all other codes use
			// the general one.
			InputStream in = code.startsWith("H") ? cmsDM.getMarkerInfoLodge(code) : cmsDM.getMarkerInfo(code);
			if (in == null) {
				return null;
			}
			MarkerVO vo = new Xmlparser3().markerInfoParser(in);
			image = new DownloadBitmap().downloadBitmap(vo.imgurl);
			return vo;
		}

		@Override
		protected void onPostExecute(MarkerVO vo) {
			progressDialog.dismiss();
			// A null result or a place without a name shows the connection error instead of an
			// empty panel.
			if (vo != null && vo.name != null) {
				showInfo(vo.name, vo.address, vo.intro, image);
			} else {
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
