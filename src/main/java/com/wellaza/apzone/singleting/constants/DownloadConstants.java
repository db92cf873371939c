/*
 * Defines the download module's codes. InsertResult pairs each outcome of adding to the download
 * list with a label and an index, and plain int constants repeat those indexes alongside message
 * codes, action codes and download states.
 */
package com.wellaza.apzone.singleting.constants;

/**
 * 下载模块中的常量定义
 */
public final class DownloadConstants {

	public static enum InsertResult {// 加入下载列表结果
		ENUM_SUCCESS("加入下载列表成功", 1), 
		ENUM_SAVE_FAILED("数据库存储失败", 2), 
		ENUM_DUMP_TASK("不能重复下载", 3), 
		ENUM_NONE_NETWORK("没有可用网络", 4), 
		ENUM_INVALID_URL("无效的链接", 5),
		ENUM_NO_SDCARD("检测不到SD卡", 6), 
		ENUM_EMPTY_LIST("空列表", 7);

		private String name;
		private int index;

		private InsertResult(String name, int index) {
			this.name = name;
			this.index = index;
		}

		/**
		 * Scans the constants in declaration order and returns the label of the first whose index
		 * equals the argument, or null if none does. For example, getName(3) yields
		 * ENUM_DUMP_TASK's label and getName(0) yields null.
		 */
		public static String getName(int index) {
			for (InsertResult ir : InsertResult.values()) {
				if (ir.getIndex() == index) {
					return ir.name;
				}
			}
			return null;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	public static final int EMPTY_LIST = 7;

	// 对应于InsertResult 中的INDEX
	public static final int JOIN_DOWNLOAD_SUCCESS = 1;
	public static final int SAVE_FAILED = 2;
	public static final int DUPLICATE_DOWNLOAD = 3;
	/**
	 * This NETWORK_TYPE_NONE is 4, an InsertResult index, unlike the -1 of
	 * NetworkConstants.NETWORK_TYPE_NONE, so the two must not be mixed.
	 */
	public static final int NETWORK_TYPE_NONE = 4;
	public static final int INVALID_URL = 5;
	public static final int NO_SDCARD_DETECTED = 6;

	public static final int MESSAGE_TYPE_DO_LOGIN = 2147418114;
	public static final int MESSAGE_TYPE_ADD_DOWNLOAD = 2147418113;
	public static final int MESSAGE_TYPE_UPDATE_DOWNLOAD_STATUS = 2147422211;
	public static final int MESSAGE_TYPE_RESUME_DOWNLOAD_STATUS = 2147422212;

	/**
	 * ACTION_WAIT to ACTION_COMPLETE take 0 to 4, the same numbers as DOWNLOAD_WAITING to
	 * DOWNLOAD_FINISH, while ACTION_REFRESH_LIST's 5 has no matching state.
	 */
	public static final int ACTION_WAIT = 0;
	public static final int ACTION_UPDATE_PERCENT = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_FAILED = 3;
	public static final int ACTION_COMPLETE = 4;
	public static final int ACTION_REFRESH_LIST = 5;
	
	//下载状态定义
	public static final int DOWNLOAD_TODO = -1;
	public static final int DOWNLOAD_WAITING = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_PAUSE = 2;
	public static final int DOWNLOAD_FAILED = 3;
	public static final int DOWNLOAD_FINISH = 4;
}
