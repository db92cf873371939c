/*
 * Tests the wake-up alarm. WakeUpSettingActivity stores the time and the switch, and
 * RepeatSettingActivity stores the chosen weekdays as a bit mask. Scheduling picks the next
 * matching time and hands AlarmManager an RTC_WAKEUP alarm. Its broadcast goes to AlarmReceiver,
 * which opens the wake-up screen with flag "alarm" and resumes playback. The second test stores
 * the settings directly and rebuilds the activity to make it schedule, and at builds the expected
 * times relative to today.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.PlaybackTestBase;
import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WakeUpSettingActivityTest extends PlaybackTestBase {

	@Test
	public void wakeUpAlarmOnTheChosenDayOpensTheScreenAndResumesPlaying() throws Exception {
		launchAlbum();
		tapRow(0);
		// Paused first, so that resumed playback after the alarm is the receiver's doing.
		service.pause();

		WakeUpSettingActivity wake = Robolectric.buildActivity(WakeUpSettingActivity.class).setup().get();
		ListView rows = (ListView) wake.findViewById(R.id.repeat_setting_list);
		assertEquals(1, rows.getAdapter().getCount());
		// Turning the switch on adds the time row and the repeat row.
		rows.getChildAt(0).findViewById(R.id.wakeupswitch).performClick();
		idle();
		assertEquals(3, rows.getAdapter().getCount());

		// Row 1 opens the time picker.
		rows.performItemClick(null, 1, 1);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Choosing only the weekday two days ahead makes that day's 06:30 the next match, whatever
		// the time now.
		Calendar expected = at(2, 6, 30);
		// Maps Calendar's Sunday=1 to Saturday=7 onto rows with Monday first: Monday gives
		// (2+5)%7=0, Sunday gives (1+5)%7=6.
		int day = (expected.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		rows.performItemClick(null, 2, 2);
		// Kept so the result can be delivered against the same request when the repeat screen
		// closes.
		Intent request = shadowOf(wake).peekNextStartedActivityForResult().intent;
		RepeatSettingActivity repeat = (RepeatSettingActivity) follow(RepeatSettingActivity.class);
		ListView days = (ListView) repeat.findViewById(R.id.repeat_setting_list);
		days.getChildAt(day).findViewById(R.id.list_select).performClick();
		repeat.findViewById(R.id.back_img).performClick();
		// The result is delivered by hand; the activity then reloads the days and reschedules.
		shadowOf(wake).receiveResult(request, 0, null);
		idle();
		String[] names = wake.getResources().getStringArray(R.array.repeat_list);
		assertEquals("06:30", text(rows, 1));
		assertEquals(names[day], text(rows, 2));

		ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger must match to the millisecond, since at zeroes seconds and milliseconds.
		assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("wake_up", fired.getStringExtra("intent_type"));

		// Delivered by hand; the receiver starts the wake-up screen and playback.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		WakeUpSettingActivity woken = (WakeUpSettingActivity) follow(WakeUpSettingActivity.class);
		assertEquals("alarm", woken.getIntent().getStringExtra("flag"));
		assertTrue(service.isPlaying());
	}

	@Test
	public void nextAlarmSkipsToAChosenDayAndAOneOffAlarmTurnsItselfOff() throws Exception {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		sp.saveBoolean("isOnForWake", true);
		sp.saveInt("alarm_hour", 0);
		sp.saveInt("alarm_minute", 0);
		// today is chosen but 00:00 has passed: a week on
		sp.saveInt("repeat_week_days", 1 << (at(0, 0, 0).get(Calendar.DAY_OF_WEEK) + 5) % 7);
		// Building the activity with the switch on schedules from the stored settings.
		Robolectric.buildActivity(WakeUpSettingActivity.class).setup();
		assertEquals(at(7, 0, 0).getTimeInMillis(), nextAlarm().triggerAtTime);

		// no repeat day: the next 00:00, and once it has rung the switch is off and no alarm is left
		sp.saveInt("repeat_week_days", 0);
		Robolectric.buildActivity(WakeUpSettingActivity.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
		assertEquals(at(1, 0, 0).getTimeInMillis(), alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		WakeUpSettingActivity woken = (WakeUpSettingActivity) follow(WakeUpSettingActivity.class);
		assertFalse(sp.getBoolean("isOnForWake"));
		// With the switch off the list is back to the switch row alone.
		assertEquals(1, ((ListView) woken.findViewById(R.id.repeat_setting_list)).getAdapter().getCount());
		assertNull(nextAlarm());

		// switched off: a late broadcast opens nothing
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void repeatDaysAreOneBitPerRowMondayFirst() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// 5 is binary 101, bits 0 and 2, so the Monday and Wednesday rows start checked.
		sp.saveInt("repeat_week_days", 5);
		RepeatSettingActivity repeat = Robolectric.buildActivity(RepeatSettingActivity.class).setup().get();
		ListView days = (ListView) repeat.findViewById(R.id.repeat_setting_list);
		for (int i = 0; i < 7; i++) {
			assertEquals(i == 0 || i == 2, ((CheckBox) days.getChildAt(i).findViewById(R.id.list_select)).isChecked());
		}
		// Closing without a change leaves is_repeat_modified false.
		repeat.finish();
		assertFalse(sp.getBoolean("is_repeat_modified"));

		repeat = Robolectric.buildActivity(RepeatSettingActivity.class).setup().get();
		days = (ListView) repeat.findViewById(R.id.repeat_setting_list);
		// Each click toggles one bit: 5 with bit 0 cleared and bit 6 set is 4 + 64 = 68.
		days.getChildAt(0).findViewById(R.id.list_select).performClick();
		days.getChildAt(6).findViewById(R.id.list_select).performClick();
		repeat.finish();
		assertEquals(4 + 64, sp.getInt("repeat_week_days", 0));
		assertTrue(sp.getBoolean("is_repeat_modified"));
	}

	/** Today plus days, at hour:minute. */
	private static Calendar at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// add carries the date across month and year ends before the time fields are fixed.
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getNextScheduledAlarm();
	}

	private static String text(ListView rows, int row) {
		return ((TextView) rows.getChildAt(row).findViewById(R.id.wakeup_text)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
