/*
 * Downloads an APK in the background and offers it for installation. onStartCommand takes the name
 * and URL from the intent, prepares the target file, builds a progress notification unless
 * isDownloadBg is set, and starts a worker thread. That thread streams the file through
 * downloadUpdateFile, which posts percent messages to the handler, and finally posts DOWN_OK or
 * DOWN_ERROR. The handler then updates the notification, launches the installer, records the
 * hasDownTingNew preference for the TINGNEW package and stops the service. downloadFile is a
 * static variant that reports progress to a caller-supplied handler instead.
 */
package com.wellaza.apzone.singleting.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.model.check_version.MsgCarry;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.util.UpgradeFileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App版本升级后台服务
 */
public class UpdateService extends Service {
	public static final String TINGNEW = "SingleTing2.0";

	private final static int TIMEOUT = 10000;
	private String down_url;
	private Intent updateIntent;
	private int notification_id = 0;
	private Notification notification;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;

	/**
	 * True from onStartCommand until the handler processes DOWN_OK or DOWN_ERROR.
	 */
	public static boolean isDowning = false;
	/**
	 * When true, no notification is built or updated and the installer is not launched, but the
	 * download still runs.
	 */
	public static boolean isDownloadBg = false;
	public static String apk_name;
	RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isDowning = true;
		if (intent != null) {
			apk_name = intent.getStringExtra("apk_name");
			down_url = intent.getStringExtra("download_url");
			UpgradeFileUtil.createFile(apk_name);
			// Cleared before the download starts and set to true only on DOWN_OK, so an
			// interrupted download leaves it false.
			if (TINGNEW.equals(apk_name)) {
				SharedPreferencesUtil.getInstance(this).saveBoolean("hasDownTingNew", false);
			}
			if (!isDownloadBg) {
				createNotification();
			}
			createThread();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*** 下载线程函数 **/
	public void createThread() {
		// One message is created and sent exactly once, by whichever branch ends the download.
		final Message message = new Message();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long downloadSize;
				try {
					downloadSize = downloadUpdateFile(down_url, UpgradeFileUtil.updateFile.toString());
					// A 404 ends as DOWN_ERROR either way: through the catch if the logger call
					// throws, or through the zero returned after it.
					message.what = downloadSize > 0 ? AppConstants.DOWN_OK : AppConstants.DOWN_ERROR; // 下载完成 : 下载失败(服务器返回404)
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					message.what = AppConstants.DOWN_ERROR; // 下载失败
					handler.sendMessage(message);
				}
			}
		});

		thread.start();
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the service;
	 * all notification and activity work happens there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// Builds the notification here if it was skipped at start, so that contentView and
			// notificationManager are non-null in the cases below.
			if (!isDownloadBg && notification == null) {
				createNotification();
			}
			switch (message.what) {
				case AppConstants.DOWN_OK: // 下载完成
					if (TINGNEW.equals(apk_name)) {
						SharedPreferencesUtil.getInstance(UpdateService.this).saveBoolean("hasDownTingNew", true);
					}
					isDowning = false;
					if (!isDownloadBg) {
						Uri uri = Uri.fromFile(UpgradeFileUtil.updateFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
						// Replaces the tap action, which opened the main screen, so that tapping
						// the finished notification opens the package installer.
						pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
						contentView.setTextViewText(R.id.notificationTitle, "下载成功，点击安装");
						contentView.setTextViewText(R.id.notificationPercent, "100%");
						contentView.setProgressBar(R.id.notificationProgress, 100, 100, false);
						notification.contentIntent = pendingIntent;
						notificationManager.notify(notification_id, notification);

						// Also starts the installer immediately; FLAG_ACTIVITY_NEW_TASK is
						// required because the activity is started from a Service context.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + UpgradeFileUtil.updateFile),
								"application/vnd.android.package-archive");
						startActivity(intent);
						if (TINGNEW.equals(apk_name)) { // 打点，新听下载安装完成
							MobclickAgent
									.onEvent(UpdateService.this, "install_ting_click", AppDataModelManage
											.getInstance().getId()
											+ " :: " + AppDataModelManage.getInstance().getTitle());
						}
					}
					// updateIntent is set only by createNotification, so its presence tells
					// whether the notification path ran.
					if (updateIntent != null) {
						stopService(new Intent(UpdateService.this, UpdateService.class));
					} else {
						stopSelf();
					}
					break;
				case AppConstants.UPGRADE_PERCENT: // 下载中
					if (!isDownloadBg) {
						contentView.setTextViewText(R.id.notificationPercent, message.obj + "%");
						// The cast relies on downloadUpdateFile sending a boxed Integer percent;
						// downloadFile sends MsgCarry objects, which must go to a different
						// handler.
						contentView.setProgressBar(R.id.notificationProgress, 100, (Integer) message.obj, false);
						notificationManager.notify(notification_id, notification);
					}
					break;
				case AppConstants.DOWN_ERROR: // 下载失败
					if (TINGNEW.equals(apk_name)) {
						SharedPreferencesUtil.getInstance(UpdateService.this).saveBoolean("hasDownTingNew", false);
					}
					isDowning = false;
					if (!isDownloadBg) {
						contentView.setTextViewText(R.id.notificationTitle, "下载失败");
						notificationManager.notify(notification_id, notification);
					}
					stopSelf();
					break;
				default:
					if (updateIntent != null) {
						stopService(new Intent(UpdateService.this, UpdateService.class));
					} else {
						stopSelf();
					}
					break;
			}
		};
	};

	/** 创建通知栏 **/
	public void createNotification() {
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "升级中...", System.currentTimeMillis());
		// 创建一个RemoteViews对象，可以通过这个对象获取notification_item.xml视图布局
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		// 点击通知时打开主界面
		updateIntent = new Intent(this, MainTabActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 如果要打开的Activity已在栈顶，则不再新建实例
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		// Every update reuses notification_id 0, so each notify replaces this same notification
		// instead of adding a new one.
		notificationManager.notify(notification_id, notification);
	}

	/**
	 * 下载升级包
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int down_step = 5;// 提示step
		int totalSize;// 文件总大小
		int notifiedPercent = 0; // 已提示的进度
		int bytesRead = 0;
		InputStream inputStream;
		OutputStream outputStream;

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// Returns -1 when the server sends no length, which disables percent progress below after
		// the first report.
		totalSize = httpURLConnection.getContentLength();
		// getResponseCode performs the request; other error statuses make getInputStream throw,
		// and the caller turns that into DOWN_ERROR.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			Logger.throwRuntimeException("下载更新文件，服务器返回404");
			return 0;
		}
		inputStream = httpURLConnection.getInputStream();
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

		byte buffer[] = new byte[1024];
		int readCount = 0; // 已经下载的大小

		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				readCount += bytesRead;
				// The first chunk always reports 5%, and then each chunk raises the percent by at
				// most 5, once it trails the real percent by at least 5. Example with totalSize
				// 1000: after the first chunk notifiedPercent is 5; at readCount 100, 10 - 5 >= 5
				// raises it to 10. The 100L keeps readCount * 100 from overflowing int on large
				// files.
				if (notifiedPercent == 0 || (totalSize > 0 && (readCount * 100L / totalSize) - down_step >= notifiedPercent)) {
					notifiedPercent += down_step;
					if (!isDownloadBg) {
						Message message = new Message();
						message.what = AppConstants.UPGRADE_PERCENT; // 下载中
						message.obj = notifiedPercent;
						handler.sendMessage(message);
					}
				}
			}
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();
		}
		// An empty body returns 0, which the worker thread reports as DOWN_ERROR.
		return readCount;
	}

	/**
	 * 下载文件
	 */
	public static void downloadFile(Handler handler, String down_url, String file) throws Exception {

		int down_step = 5; // 提示step
		int totalSize; // 文件总大小
		int notifiedPercent = 0; // 已提示的进度
		int bytesRead = 0;
		InputStream inputStream;
		OutputStream outputStream;

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		inputStream = httpURLConnection.getInputStream();
		outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

		byte buffer[] = new byte[1024];
		int readCount = 0; // 已经下载的大小

		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
				readCount += bytesRead;
				if (notifiedPercent == 0 || (totalSize > 0 && (readCount * 100L / totalSize) - down_step >= notifiedPercent)) {
					notifiedPercent += down_step;
					if (handler != null) {
						Message message = new Message();
						message.what = AppConstants.UPGRADE_PERCENT; // 下载中
						message.obj = new MsgCarry(null, null, notifiedPercent);
						handler.sendMessage(message);
					}
				}
			}
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			inputStream.close();
			outputStream.close();
		}
	}
}
