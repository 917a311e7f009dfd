// Stand-in for com.google.android.maps.MapView of the Google Maps add-on library for Android
// (no registry serves it). It draws no map tiles: it draws its overlays, projecting latitude and
// longitude linearly onto its bounds around a centre (256 pixels per 360 degrees at zoom 0, doubling
// with each level), and hands a tap to its overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	/**
	 * Needs no API key and no MapActivity host, unlike the add-on's MapView, which throws without
	 * them.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	private double pixelsPerMicroDegree() {
		return 256.0 * Math.pow(2, zoom) / 360E6;
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) out = new Point();
				out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerMicroDegree());
				out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerMicroDegree());
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(
						(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / pixelsPerMicroDegree()),
						(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / pixelsPerMicroDegree()));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One pass with shadow false; the add-on first calls each overlay with true for its shadow
		// layer.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) return true;
			}
		}
		return true;
	}
}
