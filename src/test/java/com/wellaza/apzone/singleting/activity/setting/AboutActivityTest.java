/*
 * Exercises the About screen's upgrade path end to end: the version check, the upgrade dialog,
 * UpdateService downloading the APK, the finished notification and the install intent. The static
 * helpers at the bottom are public for other tests. startedUpdate finds the UpdateService intent
 * among the services the application started, and download runs UpdateService until its download
 * ends. notification and notificationTitle read the one notification it posts. download blocks on
 * UpdateService.isDowning, a static flag, which is why each test first clears it.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.model.check_version.CheckVersionResult;
import com.wellaza.apzone.singleting.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends StandInTestBase {

	@Before
	public void mountStorage() {
		// UpdateService writes the APK to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both flags are static, so a value left by an earlier test would otherwise carry over.
		UpdateService.isDowning = false;
		UpdateService.isDownloadBg = false;
	}

	@Test
	public void versionUpgradeDownloadsTheNewApkAndOffersTheInstall() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		ListView rows = (ListView) about.findViewById(R.id.about_list);
		assertEquals("版本升级", ((TextView) rows.getChildAt(0).findViewById(R.id.about_name)).getText().toString());
		// Row 0 is the upgrade row; the dialog appears only after the version check returns, hence
		// the wait.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2.0版已经发布,快去体验新功能吧.", shadowOf(dialog).getMessage().toString());
		// Accepting queues the service start on the main looper; idle runs it so startedUpdate can
		// find the intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = startedUpdate();
		assertEquals("SingleTing_yfktyy_2.0", start.getStringExtra("apk_name"));
		// Robolectric does not run a started service by itself, so download builds and drives it.
		download(start);
		File apk = new File(AppConstants.UPDATE_DIR, "SingleTing_yfktyy_2.0.apk");
		// Opening the file as a zip and finding a known entry shows a whole archive was written.
		assertNotNull(new ZipFile(apk).getEntry("assets/version.txt"));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		Notification done = notification();
		assertEquals("下载成功，点击安装", notificationTitle(done));
		// contentView is a RemoteViews; applying it inflates a view tree whose text and progress
		// can be read.
		View view = done.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("100%", ((TextView) view.findViewById(R.id.notificationPercent)).getText().toString());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.notificationProgress)).getProgress());
		// Tapping the finished notification opens the same file the install intent points to.
		assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());

		// Rows 1 and 2 open HelpActivity with their position as flag, which picks the page it
		// shows.
		for (int flag = 1; flag <= 2; flag++) {
			rows.performItemClick(rows.getChildAt(flag), flag, flag);
			Intent help = shadowOf(about).getNextStartedActivity();
			assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
			assertEquals(flag, help.getIntExtra("flag", 0));
		}
	}

	@Test
	public void forcedUpgradeIsOfferedToo() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		CheckVersionResult forced = new CheckVersionResult();
		forced.version = "2.0";
		forced.download = "http://files.example/apk/SingleTing-2.0.apk";
		forced.forceUpdate = true;
		// Calls the task's result step directly with a hand-built result, skipping the network; a
		// forced update must still raise the same prompt.
		about.new UpgradeTask().onPostExecute(forced);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no upgrade prompt", dialog);
		assertEquals("2.0版已经发布,快去体验新功能吧.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void downloadTheServerDoesNotHaveEndsWithAFailureNotice() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
		start.putExtra("apk_name", "SingleTing_yfktyy_9.9");
		start.putExtra("download_url", "http://files.example/apk/SingleTing-9.9.apk");
		// The server does not have this version, so the download fails.
		UpdateService service = download(start);
		assertEquals("下载失败", notificationTitle(notification()));
		// A failed download starts no install activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue("service not stopped", shadowOf(service).isStoppedBySelf());
	}

	/** The last startService's intent for UpdateService (the application starts the media service first). */
	public static Intent startedUpdate() {
		Intent start;
		// Pops started services in order, skipping any that is not UpdateService; returns null
		// once the queue is empty.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName()));
		return start;
	}

	/** Creates the service as a device would, hands it the intent and waits for the download to end. */
	public static UpdateService download(Intent start) throws Exception {
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// Building the service only runs onCreate, so onStartCommand is called by hand; the
		// notification with the item layout must exist before the download ends.
		service.onStartCommand(start, 0, 1);
		assertEquals(R.layout.notification_item, notification().contentView.getLayoutId());
		// Returns once the download thread clears the flag, whether it succeeded or failed.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !UpdateService.isDowning;
			}
		});
		assertFalse(UpdateService.isDowning);
		return service;
	}

	public static Notification notification() {
		Context app = RuntimeEnvironment.getApplication();
		// The service posts under id 0 and updates that one notification as it goes.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	public static String notificationTitle(Notification notification) {
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		return ((TextView) view.findViewById(R.id.notificationTitle)).getText().toString();
	}
}
