// Stand-in for com.google.android.maps.MapActivity of the Google Maps add-on library for Android
// (no registry serves it): an Activity that hosts a MapView. Only the members the map screens use.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
