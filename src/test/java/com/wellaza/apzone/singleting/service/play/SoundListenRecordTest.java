/*
 * Checks the play-count reports sent when the playing track changes, read by adding a request
 * interceptor to the application's shared HTTP client and keeping each URI that contains
 * /playTimes/. A report names the new track in its path and the one before as lastTrackId, and the
 * rk the app stores under the lastRk preference after a report is sent along with the next one.
 * The second test checks the listenedTime of a report sent after two pauses in a row.
 */
package com.wellaza.apzone.singleting.service.play;

import android.content.Intent;

import com.wellaza.apzone.singleting.Host;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.play.PlayerActivity;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundListenRecordTest extends PlaybackTestBase {

	@Test
	public void aChangeOfTrackIsReportedWithTheRkOfTheReportBefore() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		final List<String> reports = reports();
		// the host delivers the start the application asked for, to an earlier run of the service
		// that the app's exit destroyed, and to this one
		Intent start = shadowOf(app).getNextStartedService();
		LocalMediaService earlier = Host.startMediaService();
		earlier.onStartCommand(start, 0, 1);
		earlier.onDestroy();
		launchAlbum();
		service.onStartCommand(start, 0, 1);
		PlayerActivity player = tapRow(0);
		play(3000);
		player.findViewById(R.id.pnext_btn).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The interceptor sees the request as it goes out, while the rk is stored only
				// once the answer is back, so both must be present before rk is read.
				return reports.size() == 1 && lastRk() != null;
			}
		});
		String rk = lastRk();
		// The path carries the app id (54) and the track skipped to (3012), row 0 having been
		// 3011; the first report has no earlier rk to send.
		assertTrue(reports.get(0), reports.get(0).startsWith("/youfenlei/app/playTimes/54/tracks/3012/played?"));
		assertTrue(reports.get(0).contains("lastTrackId=3011"));
		assertFalse(reports.get(0).contains("lastRk"));

		player.findViewById(R.id.pnext_btn).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() == 2;
			}
		});
		assertTrue(reports.get(1).contains("/tracks/3013/played?"));
		// The rk travels in a query string, so its URL-encoded form is matched; for a value of
		// digits and a hyphen, such as 3012-1, encoding changes nothing.
		assertTrue(reports.get(1).contains("lastRk=" + URLEncoder.encode(rk, "UTF-8")));
	}

	@Test
	public void aSecondPauseAddsNoListeningTime() throws Exception {
		final List<String> reports = reports();
		launchAlbum();
		service.onStartCommand(new Intent(), 0, 1);
		PlayerActivity player = tapRow(0);
		player.findViewById(R.id.player_btn).performClick();
		// a second pause comes after the user's
		service.pause();
		player.findViewById(R.id.pnext_btn).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reports.size() == 1;
			}
		});
		// the seconds this test ran, not the clock's seconds since 1970
		Matcher listened = Pattern.compile("listenedTime=([^&]+)").matcher(reports.get(0));
		assertTrue(reports.get(0), listened.find() && Float.parseFloat(listened.group(1)) < 60);
	}

	/** The play-count reports the app sends, as request URIs. */
	private static List<String> reports() {
		// Synchronized, since the interceptor runs on whichever thread sends the request while the
		// test thread reads the list inside waitFor.
		final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
		((DefaultHttpClient) ((MyApplication) RuntimeEnvironment.getApplication()).getHttpClient())
				.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(HttpRequest request, HttpContext context) {
						// Only play-count requests are kept, so album and detail requests made
						// through the same client do not shift the indexes the tests check.
						if (request.getRequestLine().getUri().contains("/playTimes/")) {
							reports.add(request.getRequestLine().getUri());
						}
					}
				});
		return reports;
	}

	private static String lastRk() {
		// The preference under which the app keeps the rk of the last report; the first test waits
		// until it is non-null.
		return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getString("lastRk");
	}
}
