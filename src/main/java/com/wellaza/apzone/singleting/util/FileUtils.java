/*
 * Deletes a file or a whole directory tree, removing children first because File.delete only
 * removes an empty directory.
 */
package com.wellaza.apzone.singleting.util;

import java.io.File;

/**
 * 文件操作工具
 */
public class FileUtils {

	/**
	 * 删除文件；目录则连同其中的全部内容一起删除
	 * 
	 * @return 删除后文件不再存在时为true
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			// A null or missing file counts as already deleted.
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
