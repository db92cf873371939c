/*
 * Tests the media service's player against Robolectric's ShadowMediaPlayer, starting each test
 * from the opened album. The foreground notification is checked by applying its contentView to a
 * new FrameLayout, reading a TextView or clicking a button in it. Other tests end a track under a
 * chosen play mode, feed a stream with no duration, take audio focus away through the listener the
 * service registered, and drop and restore the network with a connectivity broadcast.
 */
package com.wellaza.apzone.singleting.service.play;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TingMediaPlayerTest extends PlaybackTestBase {
	private final PlayListControl playlist = PlayListControl.getPlayListManager();

	@Before
	public void open() throws Exception {
		launchAlbum();
	}

	@Test
	public void theNotificationShowsTheTrackAndItsButtonsActOnThePlayer() throws Exception {
		tapRow(0);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("第一章 玉面小飞龙", text(notification, R.id.txt_notifyMusicName));

		click(notification, R.id.img_notifyPlayOrPause);
		assertFalse(service.isPlaying());
		click(notification, R.id.img_notifyPlayOrPause);
		assertTrue(service.isPlaying());
		click(notification, R.id.img_notifyNext);
		assertEquals(1, playlist.curIndex);
		play(100);
		assertTrue(service.isPlaying());
		// The text is read again from the Notification captured at the start, so this expects the
		// service to update that same object when the track changes.
		assertEquals("第二章 新生报到", text(notification, R.id.txt_notifyMusicName));
	}

	@Test
	public void aFinishedTrackIsFollowedAsThePlayModeSays() throws Exception {
		tapRow(3);
		SharedPreferencesUtil.getInstance(main).saveInt("play_mode", PlayerConstants.PLAY_MODE_SINGLE);
		// Seeking to 179 s and playing 2 s more passes the end of any track no longer than 181 s;
		// in single mode the same index restarts, hence the position under 2000 ms, while list
		// mode moves on from index 3 to index 0.
		toTheEnd();
		assertEquals(3, playlist.curIndex);
		assertTrue(service.isPlaying());
		assertTrue(service.getCurPosition() < 2000);

		SharedPreferencesUtil.getInstance(main).saveInt("play_mode", PlayerConstants.PLAY_MODE_LIST);
		toTheEnd();
		assertEquals(0, playlist.curIndex);
		assertTrue(service.isPlaying());
	}

	@Test
	public void aStreamOfUnknownDurationPlaysOn() throws Exception {
		// a live stream: the player reports no duration, and it has no end
		final ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(-1, 0);
		// The one scheduled event is an info an hour in, far past the 5 s this test plays;
		// MediaInfo(-1, 0) above gives a duration of -1 and no preparation delay.
		stream.scheduleInfoAtOffset(3600000, 0, 0);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return stream;
			}
		});
		tapRow(0);
		play(5000);
		assertTrue(service.isPlaying());
		// 4000 rather than 5000 leaves a second of slack for start-up.
		assertTrue(String.valueOf(service.getCurPosition()), service.getCurPosition() >= 4000);
	}

	@Test
	public void anotherAppTakingTheAudioFocusForGoodPausesThePlayer() throws Exception {
		tapRow(0);
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// Calls the listener from the service's last focus request with a permanent loss, as
		// another app taking focus would.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(service.isPlaying());
	}

	@Test
	public void aTrackPausedAsTheNetworkWentPlaysOnWhenWifiComesBack() throws Exception {
		tapRow(0);
		TingMediaPlayer player = TingMediaPlayer.getTingMediaPlayer(service);
		// 2 is the buffered percentage, so the track is far from fully loaded when the network
		// goes.
		player.onBufferingUpdate(player.mediaplayer, 2);
		network(-1);
		play(1000);
		assertFalse(service.isPlaying());
		network(ConnectivityManager.TYPE_WIFI);
		play(100);
		assertTrue(service.isPlaying());

		// a pause of the user's stays, and the notification's button plays on from it
		service.pause();
		network(-1);
		network(ConnectivityManager.TYPE_WIFI);
		play(100);
		assertFalse(service.isPlaying());
		click(shadowOf(service).getLastForegroundNotification(), R.id.img_notifyPlayOrPause);
		assertTrue(service.isPlaying());
	}

	/**
	 * DownloadHost.network sets the connection type, and the CONNECTIVITY_ACTION broadcast is what
	 * tells the app's registered receivers about it.
	 */
	private static void network(int type) {
		DownloadHost.network(type);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		play(0);
	}

	private void toTheEnd() {
		service.seekToPosition(179000);
		play(2000);
	}

	/**
	 * Each call builds a new view from the notification's RemoteViews, so a click goes through the
	 * pending intents the service set on it.
	 */
	private static View apply(Notification notification) {
		return notification.contentView.apply(org.robolectric.RuntimeEnvironment.getApplication(),
				new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()));
	}

	private static String text(Notification notification, int id) {
		return ((TextView) apply(notification).findViewById(id)).getText().toString();
	}

	private static void click(Notification notification, int id) {
		apply(notification).findViewById(id).performClick();
		play(0);
	}
}
