/*
 * Reads the active network from ConnectivityManager to report whether the device is connected and
 * whether that connection is WiFi. Both public methods share one lookup that yields null for a
 * null context or a missing service, and they treat null as no network.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.apzone.singleting.constants.NetworkConstants;

/**
 * 网络状态工具
 */
public class NetworkUtils {

	/**
	 * @return NetworkConstants中的类型：-1 无网络，0 移动网络或其它，1 WIFI
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that exists but is not connected yet counts as none.
		if (info == null || !info.isConnected()) {
			return NetworkConstants.NETWORK_TYPE_NONE;
		}
		// Any connected type other than WiFi, not only cellular, falls through to the mobile
		// value.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkConstants.NETWORK_TYPE_WIFI;
		}
		return NetworkConstants.NETWORK_TYPE_MOBILE;
	}

	public static boolean isNetworkAvaliable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
