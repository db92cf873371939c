/*
 * Drives the download tab of MainTabActivity end to end under Robolectric. Rows are seeded
 * directly through DownloadTableHandler or through a real download via DownLoadTools; the tab is
 * then opened, and the lists, confirmation dialogs, the tab's child back stack, the player's
 * playlist and the files on disk are checked after taps. Every test is bracketed by
 * DownloadHost.prepare and exit. UI steps are synchronised by polling with Host.waitFor and by
 * idling the main looper, because list loads and downloads complete after the tap that starts
 * them; waitForCount and openDownloadTab are the shared steps for this.
 */
package com.wellaza.apzone.singleting.fragment.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.communication.DownLoadTools;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentGroupTest {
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
	 * Blocks until the list's adapter count equals count, then lays the list out through
	 * DownloadHost so getChildAt returns row views. In these tests the count includes one row
	 * besides the tasks: one paused task gives 2, two tasks give 3 and none gives 1, so the first
	 * task sits at position 1.
	 */
	private static void waitForCount(final ListView list, final int count) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
		DownloadHost.layout(list);
	}

	/**
	 * Launches through DownloadHost, selects tab_c and idles the main looper so the tab's fragment
	 * transactions have run before the caller looks up its views.
	 */
	private static MainTabActivity openDownloadTab() {
		MainTabActivity main = DownloadHost.launch();
		main.mTabHost.setCurrentTabByTag("tab_c");
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void theTabListsDownloadingAndDownloadedAlbumsAndPlaysAnAlbumLocally() throws Exception {
		// one track paused, one finished
		new DownloadTableHandler(app).save(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_PAUSE));
		// This task goes through the download path, not a direct save, so the wait below polls
		// this same object until the download sets it to DOWNLOAD_FINISH.
		final DownloadTask done = DownloadHost.track(3011, DownloadConstants.DOWNLOAD_WAITING);
		DownLoadTools.downloadSound(done, app);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.downloadStatus == DownloadConstants.DOWNLOAD_FINISH;
			}
		});
		// The media service is started before any track tap below reaches PlayListControl.
		DownloadHost.startMediaService();
		MainTabActivity main = openDownloadTab();

		// 下载中: a tap resumes the paused task, which leaves the list when it is finished
		ListView downloading = (ListView) main.findViewById(R.id.downloadsounds_list);
		// One paused task gives two rows; the finished 3011 is not listed, and the row at child 1
		// carries the paused status label.
		waitForCount(downloading, 2);
		assertEquals("暂停", ((TextView) downloading.getChildAt(1).findViewById(R.id.status_name)).getText().toString());
		// Tapping the paused row resumes it, and the count drops to 1 once its download finishes
		// and the row leaves the list.
		downloading.performItemClick(downloading.getChildAt(1), 1, 0);
		waitForCount(downloading, 1);

		// 已下载: the album, and in it its tracks
		main.findViewById(R.id.tab_downloaded).performClick();
		ListView albums = (ListView) main.findViewById(R.id.downloaded_album_list);
		waitForCount(albums, 1);
		assertEquals("致我们终将逝去的青春有声小说", ((TextView) albums.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// The album row counts two tracks: the one downloaded earlier and the one resumed above.
		assertEquals("2个节目", ((TextView) albums.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager tab = main.mStacks.get("tab_c").getChildFragmentManager();
		// Opening an album pushes a second entry onto tab_c's child back stack; Back later brings
		// it down to 1.
		assertEquals(2, tab.getBackStackEntryCount());
		ListView tracks = (ListView) main.findViewById(R.id.downloadalbum_title_list);
		// Three rows for the album's two tracks, with the first track at position 1.
		waitForCount(tracks, 3);

		// a tap plays the album's downloads from the download directory
		DownloadTask first = (DownloadTask) tracks.getItemAtPosition(1);
		DownloadTask second = (DownloadTask) tracks.getItemAtPosition(2);
		tracks.performItemClick(tracks.getChildAt(1), 1, 0);
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The play source is DOWNLOAD_DIR joined with the md5 of the tapped track's playUrl64, and
		// the playlist holds both of the album's tracks.
		assertEquals(AppConstants.DOWNLOAD_DIR + "/" + ToolUtil.md5(first.playUrl64), PlayListControl.getPlayListManager().curPlaySrc);
		assertEquals(2, PlayListControl.getPlayListManager().playlist.size());

		// delete removes the file and the row
		tracks.getChildAt(2).findViewById(R.id.right_btn).performClick();
		// Only the positive button of the confirmation dialog deletes; after it, the row, the file
		// and the table row are all gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForCount(tracks, 2);
		assertFalse(new File(AppConstants.DOWNLOAD_DIR, ToolUtil.md5(second.playUrl64)).exists());
		assertFalse(new DownloadTableHandler(app).contains(second.trackId));

		// Back pops the album
		main.onBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tab.getBackStackEntryCount());
		assertTrue(main.findViewById(R.id.downloaded_album_list).isShown());
	}

	@Test
	public void theBatchButtonOffersWhatTheTasksAllowAndALongPressDeletes() throws Exception {
		DownloadTableHandler table = new DownloadTableHandler(app);
		table.save(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_PAUSE));
		table.save(DownloadHost.track(3013, DownloadConstants.DOWNLOAD_FAILED));
		MainTabActivity main = openDownloadTab();
		ListView downloading = (ListView) main.findViewById(R.id.downloadsounds_list);
		waitForCount(downloading, 3);

		// Position 2 holds the failed 3013. A long press opens a confirmation dialog, and only its
		// positive button removes the task.
		downloading.getOnItemLongClickListener().onItemLongClick(downloading, downloading.getChildAt(2), 2, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除该节目?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForCount(downloading, 2);
		assertFalse(table.contains(3013));

		// nothing running and one paused: clear all, or resume all
		main.findViewById(R.id.img_batchMake).performClick();
		ShadowAlertDialog batch = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Which items the batch dialog offers depends on the tasks' states: here exactly two are
		// offered. Item 0 is chosen, and it asks for a second confirmation.
		assertArrayEquals(new CharSequence[] {"一键清空", "全部继续"}, batch.getItems());
		batch.clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One row remains while the table is empty, which is the non-task row noted at
		// waitForCount.
		waitForCount(downloading, 1);
		assertTrue(table.readDownloadList(null).isEmpty());
	}

	@Test
	public void theDownloadingListReloadsWhenTheTabComesBack() throws Exception {
		MainTabActivity main = openDownloadTab();
		// Leaving for tab_a before the task is added means tab_c's list can only show the task if
		// it reloads when the tab is shown again.
		main.mTabHost.setCurrentTabByTag("tab_a");
		shadowOf(Looper.getMainLooper()).idle();
		// with no free space the added task is stored paused
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
		DownLoadTools.downloadSound(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING), app);
		// Waiting on DownloadHandler's incomplete count confirms the task was stored before tab_c
		// comes back; 2 rows afterwards means the reload picked it up.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DownloadHandler.getCurrentInstance().getIncompleteTaskCount() == 1;
			}
		});
		main.mTabHost.setCurrentTabByTag("tab_c");
		waitForCount((ListView) main.findViewById(R.id.downloadsounds_list), 2);
		assertTrue(main.findViewById(R.id.img_batchMake).isShown());
	}

	@Test
	public void aLongPressDeletesThePressedTaskThoughAnotherLeavesTheListFirst() throws Exception {
		DownloadTableHandler table = new DownloadTableHandler(app);
		table.save(DownloadHost.track(3011, DownloadConstants.DOWNLOAD_PAUSE));
		table.save(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_PAUSE));
		table.save(DownloadHost.track(3013, DownloadConstants.DOWNLOAD_PAUSE));
		MainTabActivity main = openDownloadTab();
		ListView downloading = (ListView) main.findViewById(R.id.downloadsounds_list);
		waitForCount(downloading, 4);

		// The long press targets 3012 at position 2, and its dialog stays open while 3011 at
		// position 1 is resumed and finishes, which moves 3012 up to position 1. Confirming must
		// still delete 3012, the pressed task, and not 3013, which now sits at position 2.
		downloading.getOnItemLongClickListener().onItemLongClick(downloading, downloading.getChildAt(2), 2, 0);
		// the first task is resumed and finishes before the delete is confirmed
		downloading.performItemClick(downloading.getChildAt(1), 1, 0);
		waitForCount(downloading, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForCount(downloading, 2);
		assertFalse(table.contains(3012));
		assertTrue(table.contains(3013));
		assertEquals(3013, ((DownloadTask) downloading.getItemAtPosition(1)).trackId);
	}

	@Test
	public void theAlbumPageReloadsOnlyItsAlbumAndDeletesWhatEachDialogAsked() throws Exception {
		DownloadTableHandler table = new DownloadTableHandler(app);
		table.save(DownloadHost.track(3011, DownloadConstants.DOWNLOAD_FINISH));
		table.save(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_FINISH));
		DownloadTask other = DownloadHost.track(3111, DownloadConstants.DOWNLOAD_FINISH);
		// A different albumId puts this track in a second album, so the album list shows two rows.
		other.albumId = 311;
		table.save(other);
		MainTabActivity main = openDownloadTab();
		main.findViewById(R.id.tab_downloaded).performClick();
		ListView albums = (ListView) main.findViewById(R.id.downloaded_album_list);
		waitForCount(albums, 2);
		// Position 0 is album 301: its page has 3 rows, one for each of its two tracks plus the
		// extra row, while album 311 has one track.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView tracks = (ListView) main.findViewById(R.id.downloadalbum_title_list);
		waitForCount(tracks, 3);

		// a track of the album finishes and the page reloads
		final DownloadTask done = DownloadHost.track(3013, DownloadConstants.DOWNLOAD_WAITING);
		DownLoadTools.downloadSound(done, app);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.downloadStatus == DownloadConstants.DOWNLOAD_FINISH;
			}
		});
		FragmentManager tab = main.mStacks.get("tab_c").getChildFragmentManager();
		((DownloadSoundsListForAlbumFragment) tab.findFragmentById(R.id.download_layout)).updateListView(0, 0, DownloadConstants.ACTION_REFRESH_LIST, null);
		waitForCount(tracks, 4);

		// the last row's dialog is confirmed after the first row's
		tracks.getChildAt(3).findViewById(R.id.right_btn).performClick();
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		tracks.getChildAt(1).findViewById(R.id.right_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		last.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tracks.getCount());
		// The handler's list afterwards equals a fresh task for 3012 followed by the other album's
		// track, so 3011 and 3013 are the ones removed.
		assertEquals(Arrays.asList(DownloadHost.track(3012, DownloadConstants.DOWNLOAD_WAITING), other), DownloadHandler.getCurrentInstance().getDownloadList());
	}

	@Test
	public void theTabKeepsOneDownloadGroupWhenItsViewIsMadeAgain() {
		MainTabActivity main = openDownloadTab();
		Fragment tab = main.mStacks.get("tab_c");
		FragmentManager manager = main.getSupportFragmentManager();
		// Detaching and reattaching tab_c rebuilds its view. The child back stack must still hold
		// exactly one entry, so making the view again does not push a second download group.
		manager.beginTransaction().detach(tab).commit();
		manager.beginTransaction().attach(tab).commit();
		manager.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tab.getChildFragmentManager().getBackStackEntryCount());
	}
}
