/*
 * Tests DownLoadTools.goDownload as reached from a list row's button, the player, the album's
 * download-all and direct calls. goDownload checks storage, then network, then the URL, then
 * duplicates, each failure returning an InsertResult and showing a toast. On success it hands the
 * task to the DownloadHandler singleton. Tasks are added asynchronously, so waitForTask polls the
 * handler before a task's order number is read.
 */
package com.wellaza.apzone.singleting.communication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.constants.DownloadConstants.InsertResult;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadToolsTest {

	@Before
	public void setUp() {
		DownloadHost.prepare();
	}

	@After
	public void tearDown() {
		DownloadHost.exit();
	}

	@Test
	public void tracksAreAddedFromTheRowThePlayerAndTheAlbumHeader() throws Exception {
		// The player and the tapped row need the media service running.
		DownloadHost.startMediaService();
		MainTabActivity main = DownloadHost.launch();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 4;
			}
		});
		DownloadHost.layout(list);
		// Header rows come first in the list, so track rows start at this position.
		int first = list.getHeaderViewsCount();

		// the player's button adds the track playing
		list.performItemClick(list.getChildAt(first), first, first);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		player.findViewById(R.id.next_img).performClick();
		waitForTask(3011);

		// the row's button; the order number is looked up as the task has a uid and an albumId
		list.getChildAt(first + 1).findViewById(R.id.down_btn).performClick();
		assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(2, waitForTask(3012).orderNum);
		list.getChildAt(first + 1).findViewById(R.id.down_btn).performClick();
		assertEquals("不能重复下载", ShadowToast.getTextOfLatestToast());

		// 下载全部 fetches the whole album and counts the tracks it queues
		main.findViewById(R.id.download_all).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DownloadHandler.getCurrentInstance().getDownloadList().size() == 6
						&& "加入下载列表成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加入下载队列:4/6", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theChecksRunInOrderEachWithItsToast() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DownLoadTools tools = DownLoadTools.getInstance();
		DownloadTask blank = new DownloadTask();
		blank.trackId = 3011;
		// Storage is checked before the network, so with both missing the storage result wins.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		DownloadHost.network(-1);
		assertEquals(InsertResult.ENUM_NO_SDCARD, tools.goDownload(blank, app));
		assertEquals("检测不到SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(InsertResult.ENUM_NONE_NETWORK, tools.goDownload(blank, app));
		assertEquals("没有可用的网络，无法下载", ShadowToast.getTextOfLatestToast());
		// Mobile data passes the network check; the blank task then fails for lacking a URL.
		DownloadHost.network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(InsertResult.ENUM_INVALID_URL, tools.goDownload(blank, app));
		assertEquals("下载地址无效", ShadowToast.getTextOfLatestToast());

		// without a uid the task goes in as it is; with one its order number is looked up
		DownloadTask unowned = DownloadHost.track(3013, DownloadConstants.DOWNLOAD_WAITING);
		// With uid 0 the order number is not looked up and stays 0.
		unowned.uid = 0;
		DownloadTask owned = DownloadHost.track(3014, DownloadConstants.DOWNLOAD_WAITING);
		assertEquals(InsertResult.ENUM_SUCCESS, tools.goDownload(unowned, app));
		assertEquals(InsertResult.ENUM_SUCCESS, tools.goDownload(owned, app));
		assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(0, waitForTask(3013).orderNum);
		assertEquals(4, waitForTask(3014).orderNum);
		// An Activity context is accepted as well as the application.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(InsertResult.ENUM_SUCCESS, tools.goDownload(DownloadHost.track(3015, DownloadConstants.DOWNLOAD_WAITING), screen));
		assertEquals(5, waitForTask(3015).orderNum);

		// A copy of a queued task is rejected as a duplicate.
		assertEquals(InsertResult.ENUM_DUMP_TASK, tools.goDownload(new DownloadTask(owned), app));
		assertEquals("不能重复下载", ShadowToast.getTextOfLatestToast());
		tools.release();
	}

	private static DownloadTask waitForTask(final long trackId) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DownloadHandler handler = DownloadHandler.getCurrentInstance();
				return handler != null && handler.containsTask(trackId);
			}
		});
		// Reads the task from the list once present; null only if it left the list in between.
		for (DownloadTask task : DownloadHandler.getCurrentInstance().getDownloadList()) {
			if (task.trackId == trackId) {
				return task;
			}
		}
		return null;
	}
}
