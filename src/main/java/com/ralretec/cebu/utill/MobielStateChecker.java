/*
 * Tells whether thumbnails can be downloaded. It combines SystemState's mobile-network check with
 * a wifi check made through the connectivity service.
 */
package com.ralretec.cebu.utill;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralretec.cebu.system.SystemState;

/**
 * Network check for thumbnail downloads: the mobile state comes from SystemState, wifi from the
 * same connectivity service.
 */
public class MobielStateChecker extends SystemState {
	private ConnectivityManager manager;

	public MobielStateChecker(Context context) {
		// initConnectivityManager is called before anything else, so SystemState is set up with
		// this context.
		initConnectivityManager(context);
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * True when the mobile network or wifi is connected or connecting.
	 */
	public boolean isAvaiable() {
		// The wifi check runs only when is3gConnected is false, and connecting counts as
		// available.
		return is3gConnected()
				|| manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	}
}
