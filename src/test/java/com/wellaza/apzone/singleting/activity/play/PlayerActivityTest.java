/*
 * Drives PlayerActivity from an album list and checks it against the shared playlist singleton and
 * the playback service. Each test starts on the album screen and opens the player by tapping a row
 * or the album image. It then reads the pager, the page of the playing track and the control
 * buttons. The page of interest follows playlist.curIndex, which clicks and swipes change, so page
 * is resolved again at each use. Track switching and image loading finish asynchronously, so their
 * results are awaited with Host.waitFor rather than read at once.
 */
package com.wellaza.apzone.singleting.activity.play;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.service.play.TingMediaPlayer;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerActivityTest extends PlaybackTestBase {
	/**
	 * The same instance the app uses, so curPlaySrc and curIndex show what the activity and
	 * service chose.
	 */
	private final PlayListControl playlist = PlayListControl.getPlayListManager();

	@Before
	public void open() throws Exception {
		launchAlbum();
	}

	@Test
	public void aTappedTrackPlaysAndThePlayerShowsIt() throws Exception {
		// The album image starts the first track, so the player opens on page 0.
		main.findViewById(R.id.album_image).performClick();
		assertEquals(0, pager((PlayerActivity) follow(PlayerActivity.class)).getCurrentItem());
		assertEquals("http://c1.radio.example/audio/64/3011.wav", playlist.curPlaySrc);
		final PlayerActivity player = tapRow(1);
		assertEquals(4, playlist.getSize());
		assertEquals("http://c1.radio.example/audio/64/3012.wav", playlist.curPlaySrc);
		play(3000);
		// Waits until the cover's drawable is no longer built from a resource id, meaning an image
		// from loaded data has been set on it.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((ImageView) page(player).findViewById(R.id.sounds_image_s)).getDrawable())
						.getCreatedFromResId() == -1;
			}
		});
		assertEquals(1, pager(player).getCurrentItem());
		assertEquals("第二章 新生报到", text(page(player), R.id.sounds_name));
		assertEquals("03:00", text(page(player), R.id.soundtime));
		// the bar follows the player's once-a-second progress: 3 s of 180 s is 17 of 1000
		assertEquals(17, ((SeekBar) page(player).findViewById(R.id.play_progress_bar)).getProgress(), 6);

		// Reopening from the main screen's play bar must land on the page of the track still
		// playing, index 1, not on page 0.
		main.findViewById(R.id.play_layout).performClick();
		PlayerActivity again = (PlayerActivity) follow(PlayerActivity.class);
		assertEquals(1, pager(again).getCurrentItem());
	}

	@Test
	public void controlsPlayPauseSwitchSeekAndCycleTheMode() throws Exception {
		PlayerActivity player = tapRow(0);
		Button prev = (Button) player.findViewById(R.id.preced_btn);
		Button play = (Button) player.findViewById(R.id.player_btn);
		Button next = (Button) player.findViewById(R.id.pnext_btn);
		TextView mode = (TextView) player.findViewById(R.id.mode_tv);
		// At the first track there is no previous one, so the button starts disabled.
		assertFalse(prev.isEnabled());
		// The first click pauses the track tapRow started; the second resumes it.
		play.performClick();
		assertFalse(service.isPlaying());
		play.performClick();
		assertTrue(service.isPlaying());

		// Three steps from index 0 reach the last of the four tracks, index 3, where next is
		// disabled and shows its end background.
		next.performClick();
		next.performClick();
		next.performClick();
		settle();
		assertEquals("http://c1.radio.example/audio/64/3014.wav", playlist.curPlaySrc);
		assertFalse(next.isEnabled());
		assertEquals(R.drawable.bg_pnext_end_btn, shadowOf(next.getBackground()).getCreatedFromResId());
		// Stepping back to index 2 leaves a track on each side, so both buttons are enabled again.
		prev.performClick();
		settle();
		assertEquals(2, playlist.curIndex);
		assertTrue(prev.isEnabled() && next.isEnabled());

		SeekBar bar = (SeekBar) page(player).findViewById(R.id.play_progress_bar);
		// 500 of the bar's 1000 steps is half of a 180 s track, 90000 ms; the seek is applied in
		// onStopTrackingTouch, hence the explicit call, and the 200 ms delta allows for the short
		// play(100).
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		play(100);
		assertEquals(90000, service.getCurPosition(), 200);

		String[] labels = {"单曲循环", "随机播放", "列表循环"};
		int[] drawables = {R.drawable.bg_mode_single_on, R.drawable.bg_mode_random_on, R.drawable.bg_mode_list_on};
		// Each click moves to the next mode; the stored play_mode goes 1, 2, 0, so after three
		// clicks it is back at 0.
		for (int i = 0; i < 3; i++) {
			mode.performClick();
			assertEquals(labels[i], mode.getText().toString());
			assertEquals(drawables[i], shadowOf(mode.getCompoundDrawables()[1]).getCreatedFromResId());
			assertEquals((i + 1) % 3, SharedPreferencesUtil.getInstance(player).getInt("play_mode", -1));
		}
	}

	@Test
	public void aSwipeToTheLastPageEnablesPreviousAndDisablesNext() throws Exception {
		final PlayerActivity player = tapRow(0);
		// Setting the page in code stands for a swipe; the playlist index follows asynchronously,
		// hence the wait.
		pager(player).setCurrentItem(3);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return playlist.curIndex == 3;
			}
		});
		assertTrue(player.findViewById(R.id.preced_btn).isEnabled());
		assertFalse(player.findViewById(R.id.pnext_btn).isEnabled());
	}

	@Test
	public void aPlayerTheSystemRecreatesIsNoLongerCalledByTheService() throws Exception {
		PlayerActivity player = tapRow(0);
		// recreate destroys this instance and builds a new one; the old one must then be gone from
		// both listener lists, or the service and player would keep calling a destroyed activity.
		player.recreate();
		play(0);
		assertFalse(service.mPlayServiceUpdateListenerList.contains(player));
		assertFalse(TingMediaPlayer.getTingMediaPlayer(service).mPlayerStatusUpdateListenerList.contains(player));
	}

	private static ViewPager pager(PlayerActivity player) {
		return (ViewPager) player.findViewById(R.id.player_vp);
	}

	/** The page of the track playing. */
	private View page(PlayerActivity player) {
		// Looks the fragment up by the playlist's current index, so the view returned changes
		// whenever the track does.
		return player.mPlayerAdapter.getFragment(playlist.curIndex).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
