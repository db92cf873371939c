/*
 * Collects helpers used around the app: directories on external storage, dialog and pixel helpers,
 * duration formatting, sleep-timer minutes, a device identifier, the cache name of the stream
 * being played, and notifications that open the main screen or the player. For the cache name, the
 * playing URL goes through md5 to produce a 32-digit base name. The device token falls back from
 * IMEI to ANDROID_ID to a stored random UUID, and the result is cached in a static field.
 */
package com.wellaza.apzone.singleting.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.ApnConstants;
import com.wellaza.apzone.singleting.constants.NotificationConstants;
import com.wellaza.apzone.singleting.service.play.PlayListControl;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 通用工具
 */
public class ToolUtil {

	/** 定时关闭时长(分钟)，与R.array.sleep_delay_list的各项对应，第0项是开关 */
	private static final int[] DELAY_MINUTES = { 0, 10, 20, 30, 60, 90 };

	/**
	 * 创建应用目录及下载目录(SD卡挂载时)
	 */
	public static void createAppDirectory() {
		// Without mounted external storage nothing is created, so callers cannot assume the
		// directories exist afterwards.
		if (MemorySpaceUtil.isExternalMemoryAvailable()) {
			createDirectory(AppConstants.APP_BASE_DIR);
			createDirectory(AppConstants.DOWNLOAD_DIR);
		}
	}

	/**
	 * @return 目录已存在或创建成功时为true
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			return true;
		}
		// mkdirs returns false when the directory already exists, for example if it was created
		// between the two checks, so the result is checked again.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * @param style ProgressDialog.STYLE_SPINNER(0) 或 STYLE_HORIZONTAL(1)
	 */
	public static ProgressDialog createProgressDialog(Context context, int style,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(style);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		// Touches outside never dismiss the dialog, even when cancelable is true; that flag then
		// governs only the back key.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
		// 1.5 is 7.5 + 0.5, which gives 8 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * @param seconds 秒数
	 * @return mm:ss
	 */
	public static String formatTime(int seconds) {
		return toTime(seconds);
	}

	/**
	 * @param seconds 秒数(节目时长)
	 * @return mm:ss，分钟可超过59
	 */
	public static String toTime(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		// Minutes are not wrapped into hours, so 3725 seconds prints as "62:05". Negative input
		// was clamped to 00:00 just above.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @param index R.array.sleep_delay_list中选中项的位置
	 * @return 分钟数，无对应时长时为0
	 */
	public static int getDelayMinutes(int index) {
		// Index 0 is the on/off item and maps to 0, as does any index outside the table. Index 3
		// gives 30.
		if (index < 0 || index >= DELAY_MINUTES.length) {
			return 0;
		}
		return DELAY_MINUTES[index];
	}

	/**
	 * 设备标识：IMEI，取不到时用ANDROID_ID，再取不到时用本机生成并保存的UUID。结果缓存在AppConstants.APP_IMEI。
	 */
	public static String getDeviceToken(Context context) {
		if (Utilities.isNotBlank(AppConstants.APP_IMEI)) {
			return AppConstants.APP_IMEI;
		}
		String token = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			token = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			token = null;
		}
		if (Utilities.isBlank(token) || AppConstants.SPECIAL_IMEI.equals(token)) {
			token = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// When ANDROID_ID is also unusable, a token saved on an earlier run is reused, so the
		// identifier stays stable across launches.
		if (Utilities.isBlank(token) || AppConstants.SPECIAL_ANDROID_ID.equals(token)) {
			SharedPreferences sp = context.getSharedPreferences(
					ApnConstants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			token = sp.getString(ApnConstants.DEVICE_TOKEN, null);
			if (Utilities.isBlank(token)) {
				// A random UUID without its four dashes is 32 hex characters. It is committed
				// immediately so the next start reads the same value.
				token = UUID.randomUUID().toString().replaceAll("-", "");
				sp.edit().putString(ApnConstants.DEVICE_TOKEN, token).commit();
			}
		}
		AppConstants.APP_IMEI = token;
		return token;
	}

	/**
	 * 正在在线播放的音频在未完成缓存目录(AppConstants.INCOM_AUDIO_FILE_DIRECTORY)中的文件名(不含后缀)：
	 * 与StreamProxy一致，为url的md5，缓存存为 名称.chunk / 名称.index。不是在线播放时为null
	 */
	public static String getIncomPlayingAudioFilename(Context context) {
		String src = PlayListControl.getPlayListManager().curPlaySrc;
		// Only a source containing "http" counts as online playback; any other source gives null.
		if (Utilities.isBlank(src) || !src.contains("http")) {
			return null;
		}
		return md5(src);
	}

	/** 手机型号 */
	public static String getPhoneVersion() {
		return Build.MODEL;
	}

	/** 系统版本号，如 4.2.2 */
	public static String getSimpleSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * @return 应用版本名，取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isConnectToNetwork(Context context) {
		return NetworkUtils.isNetworkAvaliable(context);
	}

	/**
	 * 下载相关的提示通知，点击打开主界面
	 * 
	 * @param id 通知id，见NotificationConstants
	 */
	public static void makeDownloadNotification(Context context, String ticker,
			String title, String content, int id) {
		Intent intent = new Intent(context, MainTabActivity.class);
		// NEW_TASK lets the activity start from a context that is not an Activity. SINGLE_TOP
		// reuses a MainTabActivity already on top instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, ticker, title, content, id, intent);
	}

	/**
	 * 播放相关的提示通知，点击打开播放页
	 */
	public static void makePlayNotification(Context context, String ticker,
			String title, String content) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notify(context, ticker, title, content,
				NotificationConstants.IDENTIFIER_PLAYER, intent);
	}

	private static void notify(Context context, String ticker, String title,
			String content, int id, Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes notifications that open the same activity
		// share one PendingIntent. The download and player intents differ by target, so they stay
		// separate.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with an existing id replaces that notification. setAutoCancel removes it
		// when it is tapped.
		manager.notify(id, builder.build());
	}

	/**
	 * @return 32位小写十六进制MD5，null按空串计算
	 */
	public static String md5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xf
				// drops sign extension, so byte -93 (0xA3) gives "a" and then "3".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked, since every Java platform must
			// provide MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
