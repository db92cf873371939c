/*
 * Plays tracks from an album launched through PlaybackTestBase and checks what reaches the media
 * player. A downloaded track plays from the local file named by the md5 of its URL, tapping the
 * track already playing keeps its position, and tapping another track restarts near zero.
 */
package com.wellaza.apzone.singleting.service.play;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.DownloadHost;
import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.ToolUtil;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalMediaServiceTest extends PlaybackTestBase {
	private final PlayListControl playlist = PlayListControl.getPlayListManager();

	@Test
	public void aDownloadedTrackPlaysFromTheDownloadFolder() throws Exception {
		// Only this test prepares the DownloadHost fixture, because it alone needs a download.
		DownloadHost.prepare();
		launchAlbum();
		PlayerActivity player = tapRow(0);
		// Tapping next_img on the player leads to a download. The wait passes once the handler
		// holds exactly one task and that task is DOWNLOAD_FINISH.
		player.findViewById(R.id.next_img).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				DownloadHandler downloads = DownloadHandler.getCurrentInstance();
				return downloads != null && downloads.getDownloadList().size() == 1
						&& downloads.getDownloadList().get(0).downloadStatus == DownloadConstants.DOWNLOAD_FINISH;
			}
		});

		tapRow(0);
		File file = new File(AppConstants.DOWNLOAD_DIR, ToolUtil.md5("http://c1.radio.example/audio/64/3011.wav"));
		// The downloaded file must be 44 + 8000 * 31 = 248044 bytes long.
		assertEquals(44 + 8000 * 31, file.length());
		assertEquals(file.getPath(), playlist.curPlaySrc);
		// The shadow player's data source must be that file path, so the local file and not the
		// URL was handed to the player.
		assertEquals(DataSource.toDataSource(file.getPath()),
				shadowOf(TingMediaPlayer.getTingMediaPlayer(service).mediaplayer).getDataSource());
	}

	@Test
	public void theTrackPlayingIsNotRestartedWhenChosenAgain() throws Exception {
		launchAlbum();
		tapRow(1);
		// After play(5000), tapping the same row again keeps the position at 5000 or more, while
		// row 2 restarts below 1000 and switches the source to 3013's URL.
		play(5000);
		tapRow(1);
		assertTrue(service.getCurPosition() >= 5000);
		tapRow(2);
		assertTrue(service.getCurPosition() < 1000);
		assertEquals("http://c1.radio.example/audio/64/3013.wav", playlist.curPlaySrc);
	}
}
