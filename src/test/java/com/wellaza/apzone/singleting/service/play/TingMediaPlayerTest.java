package com.wellaza.apzone.singleting.service.play;

import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;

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
		assertEquals("第二章 新生报到", text(notification, R.id.txt_notifyMusicName));
	}

	@Test
	public void aFinishedTrackIsFollowedAsThePlayModeSays() throws Exception {
		tapRow(3);
		SharedPreferencesUtil.getInstance(main).saveInt("play_mode", 1);
		toTheEnd();
		assertEquals(3, playlist.curIndex);
		assertTrue(service.isPlaying());
		assertTrue(service.getCurPosition() < 2000);

		SharedPreferencesUtil.getInstance(main).saveInt("play_mode", 0);
		toTheEnd();
		assertEquals(0, playlist.curIndex);
		assertTrue(service.isPlaying());
	}

	private void toTheEnd() {
		service.seekToPosition(179000);
		play(2000);
	}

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
