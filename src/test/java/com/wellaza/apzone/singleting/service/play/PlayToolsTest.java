/*
 * Drives the PlayTools entry points through the app's screens and checks what PlayListControl
 * holds afterwards. The first test opens an album row, waits for the track details and the cover
 * to arrive, then plays tracks known only by their id. The second makes its choices before the
 * media service exists and checks that the player opens on the last one once the service starts.
 * Host.waitFor is used for every result that arrives later rather than a fixed delay.
 */
package com.wellaza.apzone.singleting.service.play;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayToolsTest extends PlaybackTestBase {
	private final PlayListControl playlist = PlayListControl.getPlayListManager();

	@Test
	public void detailsAreLoadedAndShownAndATrackIsPlayedByItsIdAlone() throws Exception {
		launchAlbum();
		PlayerActivity player = tapRow(0);
		final ImageView cover = (ImageView) player.mPlayerAdapter.getFragment(0).getView()
				.findViewById(R.id.playing_sounds_image);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A drawable made from a resource reports that resource's id here, so -1 means the
				// cover view now holds a drawable that was not created from a resource.
				return shadowOf(cover.getDrawable()).getCreatedFromResId() == -1;
			}
		});
		// details is keyed by track id; the large cover URL names album 301, the album that track
		// 3011 belongs to in this data.
		assertEquals("http://files.example/img/album-301-l.png", playlist.details.get(3011L).coverLarge);
		assertEquals(playlist.details.get(3011L).coverLarge, cover.getTag());
		assertEquals("致我们终将逝去的青春有声小说", playlist.details.get(3011L).albumName);

		SoundInfo sound = new SoundInfo();
		sound.trackId = 3111;
		PlayTools.gotoPlayWithoutUrl(sound, main);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "http://c1.radio.example/audio/64/3111.wav".equals(playlist.curPlaySrc) && service.isPlaying();
			}
		});
		// A track played by id alone becomes a one-item playlist, its title taken from the fetched
		// details.
		assertEquals(1, playlist.getSize());
		assertEquals("齐桓公称霸", playlist.getCurSound().title);
		follow(PlayerActivity.class);

		sound.trackId = 9999;
		PlayTools.gotoPlayWithoutUrl(sound, main);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "查询不到节目来源".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// An id with no details only raises the toast; the source already playing is left as it
		// was.
		assertEquals("http://c1.radio.example/audio/64/3111.wav", playlist.curPlaySrc);
	}

	@Test
	public void aChoiceMadeBeforeTheServiceRunsOpensThePlayerOnItAndPlayPlaysIt() throws Exception {
		main = DownloadHost.launch();
		albumList = list(listFragment(main));
		await(albumList, 4, "点击载入更多...");
		SoundInfo first = sound(3011), second = sound(3012);
		PlayTools.gotoPlay(second, main);
		// The current sound is set at once, though no media service runs yet.
		assertEquals(second, playlist.getCurSound());
		PlayTools.gotoPlayLocals(Arrays.asList(first, second), 0, main);
		// gotoPlayLocals takes over from the single track of gotoPlay, with index 0 current.
		assertEquals(first, playlist.getCurSound());
		// Positions passed to performItemClick count the list's header views, so adding
		// getHeaderViewsCount() makes 2 the third track row, which is why the player is expected
		// on page 2 and then to play track 3013.
		albumList.performItemClick(null, albumList.getHeaderViewsCount() + 2, 0);

		service = DownloadHost.startMediaService();
		final PlayerActivity player = (PlayerActivity) follow(PlayerActivity.class);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player.mBoundService != null;
			}
		});
		assertEquals(2, ((ViewPager) player.findViewById(R.id.player_vp)).getCurrentItem());
		player.findViewById(R.id.player_btn).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.isPlaying();
			}
		});
		assertEquals("http://c1.radio.example/audio/64/3013.wav", playlist.curPlaySrc);
	}

	private static SoundInfo sound(long trackId) {
		SoundInfo sound = new SoundInfo();
		sound.trackId = trackId;
		sound.playUrl64 = "http://c1.radio.example/audio/64/" + trackId + ".wav";
		return sound;
	}
}
