/*
 * Reports whether external storage is mounted and how many bytes are free on it.
 */
package com.wellaza.apzone.singleting.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储(SD卡)空间工具
 */
public class MemorySpaceUtil {

	public static boolean isExternalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return 外部存储可用字节数，未挂载或无法读取时为0
	 */
	public static long getAvailableExternalMemorySize() {
		if (!isExternalMemoryAvailable()) {
			return 0;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are widened to long before multiplying. For example, 4096-byte blocks
			// times 1,000,000 free blocks is 4,096,000,000, which is past the int maximum of
			// 2,147,483,647.
			return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
