package com.wellaza.apzone.singleting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.wellaza.apzone.singleting.service.play.LocalMediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does and Robolectric doesn't: running the main looper while
 * background work finishes, and starting and binding the playback service.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with a 50 ms sleep make the ten seconds. Time spent idling and checking adds
		// to that.
		for (int i = 0; i < 200; i++) {
			// Idles before the check, so results already posted are delivered first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Creates LocalMediaService as a device would and answers bindService with its binder. */
	public static LocalMediaService startMediaService() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
				// Every source reports 180000 ms (three minutes) with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(180000, 0);
			}
		});
		LocalMediaService service = Robolectric.buildService(LocalMediaService.class).create().get();
		// bindService for this component then connects with this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LocalMediaService.class),
				service.onBind(new Intent()));
		return service;
	}
}
