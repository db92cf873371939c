/*
 * Holds the cap of three retries after a failed upload conversion.
 */
package com.wellaza.apzone.singleting.constants;

public class CommonConstants {
	
	/**
	 * 上传转换失败重试的最大次数
	 */
	public static final  int UPLOAD_MAX_RETRY_TIMES = 3;
	
}
