package com.wellaza.apzone.singleting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.database.DataBaseHelper;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the download tests: the stand-in, a mounted external storage with free
 * space, the network type, and the tab indicators a device keeps in the TabWidget.
 */
public final class DownloadHost {

	private static LocalMediaService service;

	private DownloadHost() {
	}

	/**
	 * Starts the stand-in, mounts external storage with 400 MB free, and starts from no downloads:
	 * the app's statics outlive a test under Robolectric, so they go as on the app's exit.
	 */
	public static void prepare() {
		stubs.ContentServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks at the shadow's 4096-byte block size come to about 400 MB, all free and
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Released before the download folder is deleted, so each test starts with no tasks and no
		// files from an earlier one.
		DownloadHandler.releaseOnExit();
		DataBaseHelper.releaseOnExit();
		FileUtils.deleteFile(new File(AppConstants.DOWNLOAD_DIR));
	}

	/** The media service as Host starts it, kept to be destroyed on exit. */
	public static LocalMediaService startMediaService() {
		service = Host.startMediaService();
		return service;
	}

	/** The app's exit after a test; the host destroys a service it started, as a device would. */
	public static void exit() {
		((MyApplication) RuntimeEnvironment.getApplication()).exitApp();
		// Null when no test started the service. It is reset so that a second exit does not
		// destroy it twice.
		if (service != null) {
			service.onDestroy();
			service = null;
		}
	}

	/** Launches the main screen; its tab indicators go into the TabWidget as on a device. */
	public static MainTabActivity launch() {
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabWidget tabs = activity.mTabHost.getTabWidget();
		// tab_e is not listed because the shipped app set adds no such tab.
		for (String tag : new String[] {"tab_a", "tab_b", "tab_c", "tab_d"}) {
			View indicator = shadowOf(shadowOf(activity.mTabHost).getSpecByTag(tag)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			tabs.addView(indicator);
		}
		return activity;
	}

	/** The active network: a ConnectivityManager.TYPE_* value, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network, as on a device with no connection.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A track of the stand-in's album 301, with the status given, as the album list gives it. */
	public static DownloadTask track(long trackId, int status) {
		DownloadTask task = new DownloadTask();
		task.trackId = trackId;
		task.title = "节目" + trackId;
		task.playUrl64 = "http://c1.radio.example/audio/64/" + trackId + ".wav";
		task.albumId = 301;
		task.albumName = "致我们终将逝去的青春有声小说";
		task.uid = 100;
		task.downloadStatus = status;
		return task;
	}

	/** Lays a list out so its rows exist as views. */
	public static void layout(View list) {
		// Exactly 480 by 4000 px, tall enough that every row of a short list gets a view, since a
		// list only makes views for rows that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}
}
