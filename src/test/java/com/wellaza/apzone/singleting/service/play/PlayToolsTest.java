package com.wellaza.apzone.singleting.service.play;

import android.widget.ImageView;

import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
				return shadowOf(cover.getDrawable()).getCreatedFromResId() == -1;
			}
		});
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
		assertEquals("http://c1.radio.example/audio/64/3111.wav", playlist.curPlaySrc);
	}
}
