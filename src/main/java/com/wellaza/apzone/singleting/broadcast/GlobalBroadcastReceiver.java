/*
 * Reacts to connectivity-change broadcasts by fitting media and download work to the network now
 * in use. When a network is available it starts the local media service. On Wi-Fi it resumes
 * interrupted downloads on a background thread; on mobile data it asks, on the top activity,
 * whether to continue unfinished downloads. When no usable network is found it calls
 * pauseAllDownload on the current download handler, if one exists, off the main thread.
 */
package com.wellaza.apzone.singleting.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.constants.NetworkConstants;
import com.wellaza.apzone.singleting.constants.NotificationConstants;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.NetworkUtils;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

public class GlobalBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 未知网络 -1
		// 移动网络 0
		// 无线网络 1
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {//网络监听
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, so a null here, like an
			// unavailable network, falls through to the pausing branch.
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				LocalMediaService.startLocalMediaService(context.getApplicationContext());
				if (NetworkUtils.getNetType(context) == NetworkConstants.NETWORK_TYPE_WIFI) {
					MobclickAgent.onResume(context);
					// The resume runs on its own thread so onReceive, which runs on the main
					// thread, returns without waiting for the download handler.
					new Thread() {
						@Override
						public void run() {
							DownloadHandler.getInstance(context, DownloadHandler.RESUME_DOWNLOAD);
						}
					}.start();//处理被中断的续传任务
				} else {
					MobclickAgent.onPause(context);
					LocalMediaService.getInstance(context);
					// Network types that are neither Wi-Fi nor mobile only get the media service
					// and the analytics pause, with no download prompt.
					if (NetworkUtils.getNetType(context) == NetworkConstants.NETWORK_TYPE_MOBILE) {
						verifyForContinueDownload(context.getApplicationContext());
					}
				}
			} else {
				new Thread() {
					@Override
					public void run() {
						DownloadHandler handler = DownloadHandler.getCurrentInstance();
						// A null handler means nothing has been downloading, so there is nothing
						// to pause.
						if (null != handler) {
							handler.pauseAllDownload();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Prompts only when a top activity is set, a handler is obtained and it reports at least one
	 * incomplete task; it shows a notification and a dialog with the same text, and only the
	 * positive button resumes the downloads.
	 */
	private void verifyForContinueDownload(final Context appContext) {
		if (appContext != null) {
			final DownloadHandler handler = DownloadHandler.getInstance(appContext);
			if (null != MyApplication.mTopActivity && null != handler) {
				if (handler.getIncompleteTaskCount() > 0) {
					// The dialog must be built and shown on the activity's UI thread; mTopActivity
					// is read again inside run, at the moment the dialog is built.
					MyApplication.mTopActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyApplication app = MyApplication.getInstance();
							if (null != app) {
								ToolUtil.makeDownloadNotification(app, "提示", "温馨提示", "检测到3G/2G网络，需要继续未完成的下载吗?", NotificationConstants.IDENTIFIER_DOWNLOAD_CONTINUE);
								AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.mTopActivity);
								builder.setTitle("温馨提示")
										.setMessage("检测到3G/2G网络，需要继续未完成的下载吗?")
										.setPositiveButton("好的", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												new Thread() {
													@Override
													public void run() {
														DownloadHandler.getInstance(appContext, DownloadHandler.RESUME_DOWNLOAD);
													}
												}.start();//处理被中断的续传任务
											}
										})
										.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						}
					});
				}
			}
		}
	}
}
