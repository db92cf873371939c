/*
 * Tests StreamProxy, the local HTTP server the player is pointed at for online tracks, which
 * forwards requests and writes what it fetched to a cache. read() fetches a URL with an optional
 * Range header and checks the status and, for 206, the start and end given by Content-Range. The
 * cache of a URL is two files in AppConstants.INCOM_AUDIO_FILE_DIRECTORY named by the MD5 of the
 * URL, with .chunk and .index suffixes, and the second test shows that .chunk holds only bytes
 * from 0 on, without gaps.
 */
package com.wellaza.apzone.singleting.transaction.proxy;

import android.os.Environment;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.service.play.TingMediaPlayer;
import com.wellaza.apzone.singleting.util.ToolUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StreamProxyTest extends PlaybackTestBase {

	@Test
	public void anOnlineTrackPlaysThroughTheProxyWhichKeepsItsBytes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launchAlbum();
		tapRow(2);
		String track = "http://c1.radio.example/audio/64/3013.wav";
		String proxied = StreamProxy.initInstance().createUri(track, null).toString();
		assertTrue(proxied.startsWith("http://127.0.0.1:"));
		// The player's data source is the proxy URI, not the track URL.
		assertEquals(DataSource.toDataSource(proxied),
				shadowOf(TingMediaPlayer.getTingMediaPlayer(service).mediaplayer).getDataSource());

		byte[] bytes = read(proxied, null, 200);
		// 44 + 8000 * 25 = 200,044 bytes: a 44-byte WAV header and 25 s at 8000 bytes a second.
		assertEquals(44 + 8000 * 25, bytes.length);
		assertArrayEquals(read(track, null, 200), bytes);
		assertArrayEquals(bytes, Files.readAllBytes(cache(track, ".chunk").toPath()));
	}

	@Test
	public void rangesComeFromTheCacheAndTheRemoteAndTheCacheHasNoGap() throws Exception {
		String track = "http://c1.radio.example/audio/64/3014.wav";
		// Both cache files are removed so the lengths checked below start from an empty cache.
		cache(track, ".chunk").delete();
		cache(track, ".index").delete();
		String proxied = StreamProxy.initInstance().createUri(track, null).toString();
		byte[] whole = read(track, null, 200);

		// A range beyond what is cached is served from the remote but not stored, since storing it
		// would leave a gap before byte 1000.
		assertArrayEquals(Arrays.copyOfRange(whole, 1000, 2000), read(proxied, "bytes=1000-1999", 206));
		assertEquals(0, cache(track, ".chunk").length());
		read(proxied, "bytes=0-499", 206);
		assertEquals(500, cache(track, ".chunk").length());
		// Bytes 400 to 499 are already cached and the rest are fetched, after which the chunk
		// holds the whole file.
		assertArrayEquals(Arrays.copyOfRange(whole, 400, whole.length), read(proxied, "bytes=400-", 206));
		assertArrayEquals(whole, Files.readAllBytes(cache(track, ".chunk").toPath()));
		assertArrayEquals(Arrays.copyOfRange(whole, 10, 20), read(proxied, "bytes=10-19", 206));
		// A start equal to the length is past the last byte, hence 416.
		read(proxied, "bytes=" + whole.length + "-", 416);
	}

	private static File cache(String url, String suffix) {
		return new File(AppConstants.INCOM_AUDIO_FILE_DIRECTORY, ToolUtil.md5(url) + suffix);
	}

	/** The body of a GET, with an optional Range, checking the status and the Content-Range. */
	private static byte[] read(String url, String range, int status) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		assertEquals(status, conn.getResponseCode());
		// A 416 is checked by its status alone; no body is read.
		if (status == 416) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		byte[] body = out.toByteArray();
		if (status == 206) {
			// For "bytes=1000-1999" and a 1000-byte body, the header must start "bytes
			// 1000-1999/"; the total after the slash goes unchecked.
			long from = Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			assertTrue(conn.getHeaderField("Content-Range").startsWith("bytes " + from + "-" + (from + body.length - 1) + "/"));
		}
		return body;
	}
}
