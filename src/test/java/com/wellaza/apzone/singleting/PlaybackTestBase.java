package com.wellaza.apzone.singleting;

import android.os.Looper;
import android.widget.ListView;

import com.wellaza.apzone.singleting.activity.MainTabActivity;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;

import org.junit.After;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the playback tests: the host's media service, the launcher on the shipped app (one
 * album of six tracks, four a page) as DownloadHost lays it out, and the player opened by a tap
 * on a track row.
 */
public abstract class PlaybackTestBase extends StandInTestBase {
	protected LocalMediaService service;
	protected MainTabActivity main;
	protected ListView albumList;

	protected void launchAlbum() throws Exception {
		service = DownloadHost.startMediaService();
		main = DownloadHost.launch();
		albumList = list(listFragment(main));
		// Four rows and the load-more footer make the first page of four of the album's six
		// tracks.
		await(albumList, 4, "点击载入更多...");
	}

	/** Taps track row i of the album and follows to the player once it is bound and playing. */
	protected PlayerActivity tapRow(int i) throws Exception {
		// Positions include header rows, so data row i comes after them.
		albumList.performItemClick(null, albumList.getHeaderViewsCount() + i, 0);
		final PlayerActivity player = (PlayerActivity) follow(PlayerActivity.class);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The player is usable only once it is bound and playback has started.
				return player.mBoundService != null && service.isPlaying();
			}
		});
		return player;
	}

	/** Lets the host's clock run on, as playback time passes. */
	protected static void play(long millis) {
		// Advances the looper's clock and runs messages due within millis, without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the player's half-second page timer (a swipe plays the page it settles on) run out. */
	protected static void settle() throws InterruptedException {
		// A real 600 ms passes the 500 ms timer, then play(0) runs whatever is now due.
		Thread.sleep(600);
		play(0);
	}

	/** The app's exit, then the host destroys the stopped service, as a device would. */
	@After
	public void exitApp() throws Exception {
		// The exit runs even if settling throws, so the next test starts without this service.
		try {
			settle();
		} finally {
			DownloadHost.exit();
		}
	}
}
