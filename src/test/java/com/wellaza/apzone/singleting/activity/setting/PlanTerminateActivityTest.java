/*
 * Covers the sleep timer. Turning it on reveals the duration rows, and picking one and then
 * leaving schedules an alarm. The alarm's broadcast pauses playback and clears the timer settings.
 * A second test ties each row's label to ToolUtil.getDelayMinutes.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.util.ToolUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlanTerminateActivityTest extends PlaybackTestBase {

	@Test
	public void sleepTimerSetOnLeavingPausesPlaybackAndResetsItself() throws Exception {
		// A track must be playing so the timer's effect on the service can be seen.
		launchAlbum();
		tapRow(0);

		PlanTerminateActivity plan = Robolectric.buildActivity(PlanTerminateActivity.class).setup().get();
		ListView rows = (ListView) plan.findViewById(R.id.repeat_setting_list);
		assertEquals(1, rows.getAdapter().getCount());
		// The switch expands the list from one row to six.
		rows.getChildAt(0).findViewById(R.id.delay_terminate_switch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, rows.getAdapter().getCount());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.selected_icon).getVisibility());
		// Taken before leaving, since the alarm time is computed on leaving; integer division of
		// the gap by 60000 gives whole minutes.
		long left = System.currentTimeMillis();
		// Leaving through this button is what saves the choice and schedules the alarm.
		plan.findViewById(R.id.next_img).performClick();
		assertTrue(plan.isFinishing());

		AlarmManager am = (AlarmManager) plan.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		long minutes = (alarm.triggerAtTime - left) / 60000;
		assertTrue("alarm " + minutes + " minutes on", minutes >= 19 && minutes <= 20);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("sleep_termination", fired.getStringExtra("intent_type"));

		// ShadowAlarmManager only records alarms, so the broadcast is delivered by hand.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		assertFalse(service.isPlaying());
		assertTrue(service.isMediaPlayerPaused());
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(plan);
		assertFalse(sp.getBoolean("is_delay_opend"));
		// -1 means no row chosen, and a reopened screen shows only the switch row.
		assertEquals(-1, sp.getInt("delay_minutes_index", 0));
		rows = (ListView) Robolectric.buildActivity(PlanTerminateActivity.class).setup().get()
				.findViewById(R.id.repeat_setting_list);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void sleepDurationOfEachRowIsTheMinutesItsLabelNames() {
		String[] labels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.sleep_delay_list);
		// Row 0 maps to no duration; each later row's label is its minutes followed by the suffix.
		assertEquals(0, ToolUtil.getDelayMinutes(0));
		for (int i = 1; i < labels.length; i++) {
			assertEquals(labels[i], ToolUtil.getDelayMinutes(i) + "分钟后");
		}
		// the reset index and one past the list give no duration
		assertEquals(0, ToolUtil.getDelayMinutes(-1));
		assertEquals(0, ToolUtil.getDelayMinutes(labels.length));
	}
}
