/*
 * Wraps ConnectivityManager to report whether Wi-Fi or mobile data is up. initConnectivityManager
 * must run first, because both queries read cm.
 */
package com.ralretec.cebu.system;

import android.content.Context;
import android.net.ConnectivityManager;

public class SystemState {

	Context context = null;
	ConnectivityManager cm;

	public void initConnectivityManager(Context context)
	{
		 cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	}

	public boolean isWifiConnected()
	{
		// wifi(1) 연결 시 True, 모바일(0) 미연결 시에도 True
		return  (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())? true:
			(!is3gConnected()) ? true : false;
		
	}

	public boolean is3gConnected()
	{
		// getNetworkInfo for TYPE_MOBILE returns null on devices without a mobile radio, so it is
		// checked before use.
		return cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
	}
}
