/*
 * Drives the upgrade screen through its button. With no apk, it starts the update service,
 * downloads the file and marks it downloaded. With the apk present and marked, it offers to open
 * it and finishes. When the mark is set but the file is gone, the mark is cleared and the download
 * starts again. Static service flags and the file are reset before each test, since they outlast a
 * test.
 */
package com.wellaza.apzone.singleting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.StandInTestBase;
import com.wellaza.apzone.singleting.service.UpdateService;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static com.wellaza.apzone.singleting.activity.setting.AboutActivityTest.download;
import static com.wellaza.apzone.singleting.activity.setting.AboutActivityTest.startedUpdate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeActivityTest extends StandInTestBase {

	/**
	 * This is deleted before each test so a file left over from an earlier test does not count as
	 * downloaded.
	 */
	private final File apk = new File(AppConstants.UPDATE_DIR, "SingleTing2.0.apk");

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These static flags outlive a test; leaving them set could stop the next download from
		// starting.
		UpdateService.isDowning = false;
		UpdateService.isDownloadBg = false;
		apk.delete();
	}

	@Test
	public void upgradeDownloadsTheMainAppThenOffersToOpenIt() throws Exception {
		// app 56's app set asks for the upgrade; the main screen's button opens it too
		MainTabActivity main = launch(56, 2);
		// Peeking does not consume the intent, so the next line can still read it and clear it
		// before the button starts the activity again.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertEquals(UpgradeActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.upgrade_button).performClick();
		UpgradeActivity upgrade = (UpgradeActivity) follow(UpgradeActivity.class);

		// The first press, with no apk on disk, starts the update service with the apk name and
		// download address.
		upgrade.findViewById(R.id.upgrade_button).performClick();
		Intent start = startedUpdate();
		assertEquals("SingleTing2.0", start.getStringExtra("apk_name"));
		assertEquals("http://www.vendor.example/download?&tag=childapp-56", start.getStringExtra("download_url"));
		// Runs the download with a helper from AboutActivityTest; afterwards the file exists, the
		// mark is saved, and a view intent asks to install it.
		download(start);
		assertTrue(apk.length() > 0);
		assertTrue(SharedPreferencesUtil.getInstance(upgrade).getBoolean("hasDownTingNew"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// The second press finds both the file and the mark, so it offers to open the file instead
		// of downloading.
		upgrade.findViewById(R.id.upgrade_button).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重要升级", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(apk.getPath(), open.getData().getPath());
		assertTrue(upgrade.isFinishing());
		// Opening the file must not start another download.
		assertEquals(null, startedUpdate());
	}

	@Test
	public void apkMarkedDownloadedButGoneIsDownloadedAgain() throws Exception {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// The mark says downloaded, but the file was deleted before the test.
		sp.saveBoolean("hasDownTingNew", true);
		// App data is set before the activity is built directly, without the main screen.
		setApp(54, 3);
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		upgrade.findViewById(R.id.upgrade_button).performClick();
		// The press clears the stale mark and starts the download again, and the screen stays
		// open.
		assertFalse(sp.getBoolean("hasDownTingNew"));
		assertEquals("SingleTing2.0", startedUpdate().getStringExtra("apk_name"));
		assertFalse(upgrade.isFinishing());
	}
}
