/*
 * Returns the API host from AppConstants and a fixed file host; both getters are static and do not
 * depend on initialize having run.
 */
package com.wellaza.apzone.singleting.util;

import com.wellaza.apzone.singleting.AppConstants;

public class ApiUtil {

	private static ApiUtil _instance;

	public static void initialize() {

		if (_instance == null) {
			synchronized (ApiUtil.class) {
				_instance = new ApiUtil();
			}
		}

	}

	private ApiUtil() {

	}

	public static String getApiHost() {

		return AppConstants.SERVER_NET_ADDRESS;

	}
	
	public static String getFileHost(){
		return "http://files.example/";
	}

}
