/*
 * Holds the app's shared constants: preference and intent keys, numeric status and type codes,
 * queue and connection limits, server addresses and a tree of storage paths. The paths under
 * external storage are computed once, when the class is first loaded, so they reflect the storage
 * directory at that moment. APP_IMEI and SERVER_NET_ADDRESS are the only non-final statics and can
 * be reassigned at runtime; everything else is fixed.
 */
package com.wellaza.apzone.singleting;

import android.os.Environment;

public class AppConstants {
	public static final String SPECIAL_IMEI = "000000000000000";
	public static final String SPECIAL_ANDROID_ID = "9774d56d682e549c";
	public static final String SHARED="SingleTing";
    public static final String ABOUT_WEIBO = "shareSetting";
    public final static String contents = "contents";// 返回内容
    /**
     * Hex 0x001 is simply 1.
     */
    public final static int IDENTIFIER_COMMON = 0x001;// 智能机
    public static final String ISRECORDING = "ISRECORDING";
    // 设备标识
	public static final String DEVICE_IDENTIFIER = "android";
	// 微信应用 ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * 64 * 1024 = 65536.
	 */
	public static final int DEFAULT_CHUNK_SIZE = 64 * 1024;
    //autoshare
    public static final String IS_AUTO_SHARE = "isAutoShare";
    public static final String IS_Bind_SINA = "SINA";
    public static final String IS_Bind_QQ = "QQ";

	// no connection
	public static final int NETWORK_TYPE_NONE = -1;
	// use mobile connections
	public static final int NETWORK_TYPE_MOBILE = 0;
	// use wifi connections
	public static final int NETWORK_TYPE_WIFI = 1;
    // register
    public static final String REGISTER_FILENAME = "register.xml";
    /**
     * Request outcome codes: 1 error, 2 parse failure, 3 success.
     */
    public static final int REQUEST_SUCCESS = 3;
    public static final int REQUEST_ERROR = 1;
    public static final int ANALYSIS_ERROR=2;

    public static final String ADDRESS = "ADDRESS";
    public static final String DOMAIN = "DOMAIN";

    public static final String noReadFollowers="noReadFollowers";


	public static final String LOGININFO_FILENAME = "login.xml";

	public static final int DOWN_OK = 3;
	public static final int DOWN_ERROR = 4;
	public static final String REGISTER_READ_DIRECTORY = "/SingleTing/";
	public static final String message = "message";
	public static final String DEBUG_TAG = "error status log";
	public static final String PUSH_SETTING = "pushSetting";
	public static final String UPDATESERVICE = "updateService";
	/**
	 * A compile-time constant, so any branch guarded by it is fixed at build time and cannot be
	 * switched on while the app runs.
	 */
	public static final boolean isDebug = false;
	/**
	 * Mutable and process-wide: unlike the constants around it, every reader sees the last value
	 * assigned.
	 */
	public static String APP_IMEI = "";
	public static final String GET = "get";
	public static final String POST = "post";
	public static final String TAG = "SingleTing";
	// Log 打印类名标签
	public static String makeLogTag(Class<?> cl) {
		String result = TAG;
		if (result.length() > 23) {
			result = result.substring(0, 23);
		}
		return result;
	}
	public static final int SEND_BUFFER_QUEUE_SIZE = 10;
	public static final int DOWNLOAD_QUEUE_SIZE = 10;
	public static final int DOWNLOAD_THREAD_POOL_CAPACITY = 1;
	public static final int MAX_DOWNLOAD_CONNS = 5;
	public static final int MAX_TIMES_WAITING_CONNECT = 50;
	public static final String SERVER_NET_ADDRESS_NALI = "http://www.radio.example/";
	public static final String DOWNLOAD_FILE_DOMAIN = "http://c1.radio.example/";
	/**
	 * Unlike SERVER_NET_ADDRESS_NALI this is not final, so it can be pointed at another server at
	 * runtime.
	 */
	public static String SERVER_NET_ADDRESS="http://www.radio.example/";
	public static final int UPLOAD_MAX_RETRY_TIMES = 3;
	public static final String RECORDER_ISPLAY = "RECORDER_ISPLAY";
	public static final String RECORDER_UP_FLAG = "RECORDER_UP_FLAG";
	public static final int FROM_PLAN_TERMINATE_ACTIVITY = 1;

	public static final int FlAG_ADD_PLAY_IMG = -716819;
	public static final String PLAYING = "PLAYING";
	public static final String PLAYINGNOW = "PLAYINGNOW";

	/**
	 * Concatenating the external storage File uses its string form, which is its path, and this
	 * happens once, when the class loads.
	 */
	public static final String BASE_DIR_PATH = android.os.Environment
			.getExternalStorageDirectory() + "/Android/data";
	/**
	 * Root of the app's own tree; RECORDER_FILE_PATH through INCOM_AUDIO_FILE_DIRECTORY all extend
	 * it, for example INCOM_AUDIO_FILE_DIRECTORY resolves to
	 * <external>/SingleTing/yfktyy/player_caching/files/incomplete.
	 */
	public static final String APP_BASE_DIR = android.os.Environment
			.getExternalStorageDirectory() + "/SingleTing/yfktyy";
	/**
	 * Has no external-storage prefix, unlike APP_BASE_DIR, so it is only a path fragment relative
	 * to whatever root it is joined to.
	 */
	public static final String CACHE_DIR = "/SingleTing/yfktyy/images";
	// 应用数据库路径
	public static final String DATABASE_NAME = "dtdata.db";
	/**
	 * Hard-coded to the package's private data directory instead of being resolved through a
	 * Context.
	 */
	public static final String DATABASE_PATH = "/data/data/com.wellaza.apzone.singleting/databases/";
	public static final String DATABASE_FILE = "/data/data/com.wellaza.apzone.singleting/databases/SingleTing.db";
	public static final String APP_DATA_PATH = "/data/data/com.wellaza.apzone.singleting/";

	/**
	 * Same base as APP_BASE_DIR, but built with getPath() and ending in a slash, so file names can
	 * be appended directly.
	 */
	public static final String REGISTER_DIRECTORY = android.os.Environment
			.getExternalStorageDirectory().getPath() + "/SingleTing/yfktyy/";
	public static final String RECORDER_FILE_PATH = APP_BASE_DIR + "/recorder";
	// 播放器播放缓存文件路径
	public static final String PLAYER_DIR = APP_BASE_DIR + "/player_caching";
	// 错误log文件路径
	public static final String LOG_DIR = APP_BASE_DIR + "/errorLog";
	// 文件缓存路径
	public static final String DOWNLOAD_DIR = APP_BASE_DIR + "/download";
	// 更新文件路径
	public static final String UPDATE_DIR = APP_BASE_DIR + "/update";
	/**
	 * Nested under PLAYER_DIR; COM_AUDIO_FILE_DIRECTORY and INCOM_AUDIO_FILE_DIRECTORY are its two
	 * subfolders.
	 */
	public static final String FILE_DIR_PATH = PLAYER_DIR + "/files";
	public static final String COM_AUDIO_FILE_DIRECTORY = FILE_DIR_PATH
			+ "/complete";
	public static final String INCOM_AUDIO_FILE_DIRECTORY = FILE_DIR_PATH
			+ "/incomplete";
	public static final int MAX_CACHE_FOLDER_SIZE = 100;

	public static final String TAB_A = "tab_a";
	public static final String TAB_B = "tab_b";
	public static final String TAB_C = "tab_c";
	public static final String TAB_D = "tab_d";
	public static final String TAB_E = "tab_e";



	// 1 强制升级 一般提示
	public static final int UPGRADE_ASK = 0;
	public static final int UPGRADE_FORCE = 1;
	public static final int UPGRADE_PERCENT = 2;
	public static final int UPGRADE_NORMAL = 163;
    // 头像圆角
    public static final int head_corner=50;
	 //关于微博分享图标
	public static final String about_shortcutIcon = "about_shortIcon";
}
