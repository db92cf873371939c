/*
 * Checks which index PlayListControl gives for next and previous under the list, single and random
 * play modes, over five tracks with ids 1 to 5. The playlist is the shared singleton, fetched as
 * each test instance is built and released after each test. The mode is written to the "play_mode"
 * preference, and changes made after installPlaylist still count, so the switch calls read it when
 * they run.
 */
package com.wellaza.apzone.singleting.service.play;

import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayListControlTest {
	private final PlayListControl playlist = PlayListControl.getPlayListManager();

	@After
	public void release() {
		PlayListControl.releaseOnExit();
	}

	@Test
	public void nextAndPreviousFollowThePlayMode() {
		// An empty playlist gives -1.
		assertEquals(-1, playlist.switchNext(true));
		List<SoundInfo> sounds = new ArrayList<SoundInfo>();
		for (int i = 1; i <= 5; i++) {
			SoundInfo sound = new SoundInfo();
			sound.trackId = i;
			sounds.add(sound);
		}
		assertTrue(playlist.installPlaylist(sounds, 0, RuntimeEnvironment.getApplication()));
		assertEquals(0, playlist.switchNext(false));
		assertEquals(0, playlist.switchPrev(false));

		playlist.swtichTo(4);
		// At index 4 switchNext(false) wraps to 0, yet switchPrev then gives 3, so these calls
		// return an index without moving the one set by swtichTo.
		assertEquals(0, playlist.switchNext(false));
		assertEquals(3, playlist.switchPrev(false));
		playlist.swtichTo(0);
		assertEquals(4, playlist.switchPrev(true));

		// In single mode the true calls step through the list (3 and 1 from 2) and the false calls
		// stay on 2; only switchNext(false) clears curPlaySrc.
		mode(PlayerConstants.PLAY_MODE_SINGLE);
		playlist.swtichTo(2);
		playlist.curPlaySrc = "http://c1.radio.example/audio/64/3.wav";
		assertEquals(3, playlist.switchNext(true));
		assertEquals(1, playlist.switchPrev(true));
		assertEquals(2, playlist.switchPrev(false));
		assertEquals("http://c1.radio.example/audio/64/3.wav", playlist.curPlaySrc);
		assertEquals(2, playlist.switchNext(false));
		assertNull(playlist.curPlaySrc);

		mode(PlayerConstants.PLAY_MODE_RANDOM);
		for (int i = 0; i < 20; i++) {
			int next = playlist.switchNext(true);
			int prev = playlist.switchPrev(false);
			assertTrue(next >= 0 && next < 5 && prev >= 0 && prev < 5);
		}
		// a random pick of the track that just ended plays it again
		assertTrue(playlist.installPlaylist(sounds.subList(0, 1), 0, RuntimeEnvironment.getApplication()));
		playlist.swtichTo(0);
		playlist.curPlaySrc = "http://c1.radio.example/audio/64/1.wav";
		assertEquals(0, playlist.switchNext(false));
		assertNull(playlist.curPlaySrc);
	}

	private static void mode(int mode) {
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveInt("play_mode", mode);
	}
}
