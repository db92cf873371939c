/*
 * Checks how the connectivity broadcast steers downloads. Losing the network pauses running and
 * queued tasks, and mobile data asks before resuming. Wi-Fi resumes unfinished tasks, even when no
 * download list exists yet. DownloadHost prepares and tears down the download environment around
 * each test, and networkChangesTo is how the tests switch the network. Tasks change state on other
 * threads, so states are awaited by polling.
 */
package com.wellaza.apzone.singleting.broadcast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalBroadcastReceiverTest {
	private MyApplication app;

	@Before
	public void setUp() {
		DownloadHost.prepare();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		DownloadHost.exit();
	}

	private void save(long trackId, int status) {
		new DownloadTableHandler(app).save(DownloadHost.track(trackId, status));
	}

	/**
	 * Sets the reported network first, then sends the broadcast and drains the main looper so the
	 * receiver has run before the caller goes on.
	 */
	private void networkChangesTo(int type) {
		DownloadHost.network(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForStatus(final List<DownloadTask> tasks, final int status) throws Exception {
		// Polls until every task has the status; an empty list passes at once.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (DownloadTask task : tasks) {
					if (task.downloadStatus != status) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void noNetworkPausesMobileDataAsksFirstAndWifiResumes() throws Exception {
		save(3012, DownloadConstants.DOWNLOAD_PAUSE);
		DownloadHost.launch();
		DownloadHandler handler = DownloadHandler.getCurrentInstance();
		final DownloadTask paused = handler.getDownloadList().get(0);

		// a download waiting for an answer stops when the network goes
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final DownloadTask running = new DownloadTask();
		running.trackId = 3013;
		running.playUrl64 = "http://127.0.0.1:" + silent.getLocalPort() + "/3013.wav";
		DownLoadTools.downloadSound(running, app);
		// -1 stands for no network.
		networkChangesTo(-1);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !running.isRunning;
			}
		});
		// Closed only after the task stopped, so the stop came from the broadcast and not from a
		// broken connection.
		silent.close();
		waitForStatus(handler.getIncompleteTask(), DownloadConstants.DOWNLOAD_PAUSE);

		// on mobile data nothing resumes unless the user agrees
		networkChangesTo(ConnectivityManager.TYPE_MOBILE);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到3G/2G网络，需要继续未完成的下载吗?", shadowOf(ask).getMessage());
		// Declining keeps the paused task paused and not running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(paused.isRunning);
		assertEquals(DownloadConstants.DOWNLOAD_PAUSE, paused.downloadStatus);

		// on Wi-Fi the unfinished tasks resume without asking
		networkChangesTo(ConnectivityManager.TYPE_WIFI);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return paused.downloadStatus == DownloadConstants.DOWNLOAD_FINISH;
			}
		});
	}

	@Test
	public void wifiBeforeAnyDownloadListResumesPausedAndFailedTasks() throws Exception {
		save(3012, DownloadConstants.DOWNLOAD_PAUSE);
		save(3013, DownloadConstants.DOWNLOAD_FAILED);
		// The finished task is loaded too, making three, but only the paused and failed ones need
		// work.
		save(3014, DownloadConstants.DOWNLOAD_FINISH);
		// No DownloadHandler exists yet; the broadcast alone must create it and load the saved
		// tasks.
		networkChangesTo(ConnectivityManager.TYPE_WIFI);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DownloadHandler.getCurrentInstance() != null
						&& DownloadHandler.getCurrentInstance().getDownloadList().size() == 3;
			}
		});
		waitForStatus(DownloadHandler.getCurrentInstance().getDownloadList(), DownloadConstants.DOWNLOAD_FINISH);
	}
}
