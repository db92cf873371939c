/*
 * Names and creates the upgrade package file inside the update directory. The current file is kept
 * in the static updateFile for other code to use.
 */
package com.wellaza.apzone.singleting.util;

import com.wellaza.apzone.singleting.AppConstants;

import java.io.File;
import java.io.IOException;

/**
 * 升级安装包文件：AppConstants.UPDATE_DIR/名称.apk
 */
public class UpgradeFileUtil {

	/** 当前下载的升级包，由createFile设置 */
	public static File updateFile = null;

	/**
	 * 创建升级目录和升级包文件，并设为updateFile
	 */
	public static void createFile(String name) {
		File updateDir = new File(AppConstants.UPDATE_DIR);
		// updateFile is set before the storage check, so it holds a path even when nothing could
		// be created.
		updateFile = new File(updateDir, name + ".apk");
		if (!MemorySpaceUtil.isExternalMemoryAvailable()) {
			return;
		}
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				Logger.log("创建升级文件失败：" + e.getMessage() + Logger.getLineInfo());
			}
		}
	}

	public static boolean existFile(String name) {
		// An empty file made by createFile already counts as existing.
		return new File(AppConstants.UPDATE_DIR, name + ".apk").exists();
	}
}
