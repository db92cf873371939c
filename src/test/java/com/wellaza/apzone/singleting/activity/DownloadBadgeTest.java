/*
 * Checks the download tab's unread badge. One test starts a download with no free space, which
 * leaves the task paused and counted in the badge with an alert and a notification, then restores
 * space and resumes it until the badge clears. The other test checks how updateDownloadInfo
 * formats the count at its bounds.
 */
package com.wellaza.apzone.singleting.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadBadgeTest {
	private MainTabActivity main;
	private TextView badge;

	@Before
	public void setUp() {
		DownloadHost.prepare();
		main = DownloadHost.launch();
		// Index 2 is the third indicator, tab_c in the order launch adds them.
		badge = (TextView) main.mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.txt_noRead);
	}

	@After
	public void tearDown() {
		DownloadHost.exit();
	}

	@Test
	public void theBadgeCountsTheUnfinishedTasks() throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.listview);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getCount includes header and footer rows, so this waits for data rows beyond
				// them.
				return list.getCount() > 4;
			}
		});
		// Rows only exist as child views after layout, and getChildAt below depends on that.
		DownloadHost.layout(list);
		assertEquals(View.GONE, badge.getVisibility());

		// with no free space the task stops paused, and stays unfinished
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		// The child at the header count is the first data row.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.down_btn).performClick();
		// The alert is the sign that the task has stopped for lack of space.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("磁盘空间不足, 请释放空间再继续下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		// Free space must come back before resuming; otherwise the resume would hit the same
		// shortage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The single task that the click queued.
		DownloadTask task = DownloadHandler.getCurrentInstance().getDownloadList().get(0);
		DownloadHandler.getCurrentInstance().resumeFromPause(task);
		// The badge hides once no task is left unfinished.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void theBadgeShowsNPast99() {
		// 99 is shown as digits, 100 and above as "N", and 0 hides the badge.
		main.updateDownloadInfo(99);
		assertEquals("99", badge.getText().toString());
		main.updateDownloadInfo(100);
		assertEquals("N", badge.getText().toString());
		main.updateDownloadInfo(0);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
