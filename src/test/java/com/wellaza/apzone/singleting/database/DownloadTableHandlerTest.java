/*
 * Exercises the download table against the Robolectric application, with the DownloadHost fixture
 * prepared before the handler is built and released through DownloadHost.exit after each test. The
 * single test takes one track's row through save, rejection of a second save, an update, read-back
 * and deletion.
 */
package com.wellaza.apzone.singleting.database;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.model.download.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTableHandlerTest {
	private DownloadTableHandler table;

	@Before
	public void setUp() {
		DownloadHost.prepare();
		table = new DownloadTableHandler(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DownloadHost.exit();
	}

	@Test
	public void aRowIsSavedOncePerTrackUpdatedAndReadBackInOrder() {
		DownloadTask first = DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING);
		first.orderNum = 2;
		first.is_favorited = true;
		assertTrue(table.save(first));
		assertTrue(table.save(DownloadHost.track(3011, DownloadConstants.DOWNLOAD_FINISH)));
		// A second save for track 3012 returns false even though it passes a newly built task
		// object.
		assertFalse(table.save(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING)));

		first.downloaded = 1000;
		first.filesize = 224044;
		first.downloadStatus = DownloadConstants.DOWNLOAD_PAUSE;
		// The update carries downloaded 1000, filesize 224044 and status PAUSE into the row, and
		// the read-back below shows orderNum 2 and the favourite flag from the first save are
		// still there.
		table.updateSoundRecord(first);

		// Both rows come back, with 3012 first and 3011 second, which is the order in which they
		// were saved.
		List<DownloadTask> rows = table.readDownloadList(null);
		assertEquals(2, rows.size());
		DownloadTask row = rows.get(0);
		assertEquals(first.downloadId, row.downloadId);
		assertEquals(3012, row.trackId);
		assertEquals(first.playUrl64, row.playUrl64);
		assertEquals("致我们终将逝去的青春有声小说", row.albumName);
		assertEquals(301, row.albumId);
		assertEquals(100, row.uid);
		assertEquals(2, row.orderNum);
		assertTrue(row.is_favorited);
		assertEquals(1000, row.downloaded);
		assertEquals(224044, row.filesize);
		assertEquals(DownloadConstants.DOWNLOAD_PAUSE, row.downloadStatus);
		assertFalse(row.isRunning);
		assertEquals(3011, rows.get(1).trackId);

		// Deleting by track id removes only that track's row, so 3011 is still found afterwards.
		table.deleteRecord(3012);
		assertFalse(table.contains(3012));
		assertTrue(table.contains(3011));
	}
}
