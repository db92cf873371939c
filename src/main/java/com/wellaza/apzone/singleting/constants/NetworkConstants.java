package com.wellaza.apzone.singleting.constants;

/**
 * 网络常量
 */
public final class NetworkConstants {

	// 无网络
	public static final int NETWORK_TYPE_NONE = -1;
	// 2G、3G或其它
	public static final int NETWORK_TYPE_MOBILE = 0;
	// WIFI
	public static final int NETWORK_TYPE_WIFI = 1;

}
