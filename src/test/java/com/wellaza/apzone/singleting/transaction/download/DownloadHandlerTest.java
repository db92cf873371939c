/*
 * Tests the download queue run by DownloadHandler: tasks added with DownLoadTools.downloadSound,
 * the rows DownloadTableHandler keeps, and the files named by the MD5 of playUrl64 under
 * AppConstants.DOWNLOAD_DIR. DownloadHost.prepare sets the app up before each test and
 * DownloadHost.exit ends it after. The tests follow progress through packets sent to a Handler,
 * rebuild the handler from the database as after a restart, resume a part file by range, delete
 * one task and then all, race two threads for the singleton, and run a task with no handler or
 * table behind it.
 */
package com.wellaza.apzone.singleting.transaction.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.database.DataBaseHelper;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.download.PercentUpdatePacket;
import com.wellaza.apzone.singleting.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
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

	/**
	 * The name the handler gives a task's file, so the tests can check it and prefill it.
	 */
	private static File fileOf(DownloadTask task) {
		return new File(AppConstants.DOWNLOAD_DIR, ToolUtil.md5(task.playUrl64));
	}

	/**
	 * A failed task never reaches DOWNLOAD_FINISH, so it keeps this wait from being satisfied.
	 */
	private static void waitForFinish(final DownloadTask... tasks) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (DownloadTask task : tasks) {
					if (task.downloadStatus != DownloadConstants.DOWNLOAD_FINISH) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void tasksRunOneAtATimeIntoTheDownloadDirAndComeBackAfterARestart() throws Exception {
		final List<String> reports = new ArrayList<String>();
		// Packets arrive on the main looper; each trackId and action pair is kept once, so
		// repeated packets with the same action add nothing and only changes of action are
		// recorded.
		DownloadHandler.getInstance(app).getIncompleteList(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				PercentUpdatePacket packet = (PercentUpdatePacket) msg.obj;
				String report = packet.trackId + ":" + packet.action;
				if (!reports.contains(report)) {
					reports.add(report);
				}
			}
		});
		DownloadTask first = DownloadHost.track(3011, DownloadConstants.DOWNLOAD_WAITING);
		DownloadTask second = DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING);
		assertEquals(DownloadConstants.InsertResult.ENUM_SUCCESS, DownLoadTools.downloadSound(first, app));
		assertEquals(DownloadConstants.InsertResult.ENUM_SUCCESS, DownLoadTools.downloadSound(second, app));
		// 3999 is expected to fail, so its insert result goes unchecked.
		DownLoadTools.downloadSound(DownloadHost.track(3999, DownloadConstants.DOWNLOAD_WAITING), app);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.contains("3999:3");
			}
		});

		// each is queued (0), then runs (1: downloading) to its end (4, or 3: failed, for a track
		// the stand-in lacks) before the next starts
		assertTrue(reports.remove("3012:0"));
		assertTrue(reports.remove("3999:0"));
		assertEquals(Arrays.asList("3011:0", "3011:1", "3011:4", "3012:1", "3012:4", "3999:1", "3999:3"), reports);
		// A 44-byte WAV header plus 31 s at 64 kbit/s (8000 bytes a second): 248,044 bytes, both
		// on disk and in filesize.
		assertEquals(44 + 8000 * 31, fileOf(first).length());
		assertEquals(44 + 8000 * 31, first.filesize);

		// the process ends while a third task is downloading; the next start finds it paused
		DownloadTask third = DownloadHost.track(3013, DownloadConstants.DOWNLOADING);
		// Saved straight to the table as DOWNLOADING, without the handler, as if the process had
		// died in the middle of a download.
		new DownloadTableHandler(app).save(third);
		DownloadHandler.releaseOnExit();
		DataBaseHelper.releaseOnExit();
		// With both singletons released, initApp sets them up again, and the handler's list then
		// comes from the stored rows.
		app.initApp(app);
		List<DownloadTask> list = DownloadHandler.getInstance(app).getDownloadList();
		// Four rows in the order they were added: 3011, 3012, 3999 and 3013; 3012 keeps downloaded
		// at 44 + 8000 * 28 = 224,044 bytes, and the row saved as DOWNLOADING comes back as
		// DOWNLOAD_PAUSE.
		assertEquals(4, list.size());
		assertEquals(3011, list.get(0).trackId);
		assertEquals(DownloadConstants.DOWNLOAD_FINISH, list.get(1).downloadStatus);
		assertEquals(44 + 8000 * 28, list.get(1).downloaded);
		assertEquals(DownloadConstants.DOWNLOAD_FAILED, list.get(2).downloadStatus);
		assertEquals(DownloadConstants.DOWNLOAD_PAUSE, list.get(3).downloadStatus);
	}

	@Test
	public void aPausedTaskContinuesByRangeFromTheBytesOnDisk() throws Exception {
		DownloadTask paused = DownloadHost.track(3014, DownloadConstants.DOWNLOAD_PAUSE);
		paused.downloaded = 100000;
		new DownloadTableHandler(app).save(paused);
		// Created first so the FileOutputStream below can open its file.
		ToolUtil.createAppDirectory();
		// 100,000 bytes of 'X' stand for the part already fetched, matching downloaded.
		byte[] part = new byte[100000];
		Arrays.fill(part, (byte) 'X');
		FileOutputStream out = new FileOutputStream(fileOf(paused));
		out.write(part);
		out.close();

		DownloadHandler handler = DownloadHandler.getInstance(app);
		DownloadTask task = handler.getDownloadList().get(0);
		// Resuming must ask for the bytes from 100,000 on: the file ends at 44 + 8000 * 33 =
		// 264,044 bytes, byte 99,999 is still 'X' and byte 100,000 is not, so the part on disk was
		// kept and the rest appended.
		handler.resumeFromPause(task);
		waitForFinish(task);

		RandomAccessFile file = new RandomAccessFile(fileOf(task), "r");
		assertEquals(44 + 8000 * 33, file.length());
		file.seek(99999);
		assertEquals('X', file.read());
		assertTrue(file.read() != 'X');
		file.close();
	}

	@Test
	public void deletingRemovesTheFileAndTheRowAndClearingRemovesAll() throws Exception {
		DownloadHandler handler = DownloadHandler.getInstance(app);
		DownloadTableHandler table = new DownloadTableHandler(app);
		DownloadTask first = DownloadHost.track(3011, DownloadConstants.DOWNLOAD_WAITING);
		DownloadTask second = DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING);
		DownLoadTools.downloadSound(first, app);
		DownLoadTools.downloadSound(second, app);
		waitForFinish(first, second);

		// delDownloadTask returns 0 for the removed task; its file, row and list entry all go,
		// while the other task's file stays.
		assertEquals(0, handler.delDownloadTask(first));
		assertFalse(fileOf(first).exists());
		assertFalse(table.contains(3011));
		assertEquals(Arrays.asList(second), handler.getDownloadList());
		assertTrue(fileOf(second).exists());

		handler.delAllDownloadTask();
		assertTrue(handler.getDownloadList().isEmpty());
		assertTrue(table.readDownloadList(null).isEmpty());
		// Clearing everything also removes the download directory itself.
		assertFalse(new File(AppConstants.DOWNLOAD_DIR).exists());
	}

	@Test
	public void twoThreadsAskingAtOnceGetOneHandler() throws Exception {
		final DownloadHandler[] got = new DownloadHandler[2];
		final Thread[] threads = new Thread[2];
		// Holding the class monitor makes both getInstance calls block, which happens only if
		// getInstance locks DownloadHandler.class before making the handler; once the lock is
		// released, one thread makes it and the other must get the same one.
		synchronized (DownloadHandler.class) {
			for (int i = 0; i < 2; i++) {
				final int n = i;
				threads[i] = new Thread() {
					public void run() {
						got[n] = DownloadHandler.getInstance(app);
					}
				};
				threads[i].start();
			}
			// both wait at the lock while no handler exists
			Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return threads[0].getState() == Thread.State.BLOCKED && threads[1].getState() == Thread.State.BLOCKED;
				}
			});
		}
		threads[0].join();
		threads[1].join();
		assertSame(got[0], got[1]);
		assertSame(got[0], DownloadHandler.getCurrentInstance());
	}

	@Test
	public void aTaskRunWithoutTheHandlerOrItsTableIsStoredFailed() {
		DownloadTask task = DownloadHost.track(3011, DownloadConstants.DOWNLOAD_WAITING);
		// run is called directly, with a future wrapping the task; no DownloadHandler.getInstance
		// call comes before it in this test.
		task.future = new FutureTask<Void>(task, null);
		task.run();
		assertEquals(DownloadConstants.DOWNLOAD_FAILED, task.downloadStatus);

		// Now a handler exists but has no table; the status is reset to waiting so that the second
		// failure is its own.
		DownloadHandler.getInstance(app).setDownloadTableHandler(null);
		task.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
		task.run();
		assertEquals(DownloadConstants.DOWNLOAD_FAILED, task.downloadStatus);
	}
}
