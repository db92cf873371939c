/*
 * Lets the user switch a wake-up alarm on or off and pick its time and repeat days, all stored in
 * shared preferences. One AlarmManager alarm is kept in step with these settings: every change
 * ends in updateAlarm, which either cancels the alarm or schedules its next firing. The alarm
 * fires only once. When AlarmReceiver reopens the page with flag alarm, playback starts, and the
 * updateAlarm call at the end of onCreate schedules the next repeat.
 */
package com.wellaza.apzone.singleting.activity.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.BaseActivity;
import com.wellaza.apzone.singleting.adapter.setting.WakeAdapter;
import com.wellaza.apzone.singleting.constants.PlayerConstants;
import com.wellaza.apzone.singleting.constants.PreferenceConstants;
import com.wellaza.apzone.singleting.model.setting.DaysOfWeek;
import com.wellaza.apzone.singleting.model.setting.SettingInfo;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.util.SharedPreferencesUtil;
import com.wellaza.apzone.singleting.view.setting.CornerListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 唤醒设置：开关、时间、重复日期
 * 开启时在下一个选中日期的设定时间由 AlarmReceiver 打开本页（flag 为 alarm），并开始播放当前播放列表
 * @class WakeUpSettingActivity
 *
 */
public class WakeUpSettingActivity extends BaseActivity {

	private static final int REQUEST_REPEAT = 1;
	/** 与定时关闭（请求码 0）的 PendingIntent 区分 */
	private static final int REQUEST_CODE_WAKE_UP = 1;

	private CornerListView mListView;
	private List<SettingInfo> list;
	private WakeAdapter mAdapter;
	private SharedPreferencesUtil sp;
	private String[] dayNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeatsetting_layout);
		initCommon();
		topTextView.setText("唤醒设置");
		nextButton.setVisibility(View.INVISIBLE);
		sp = SharedPreferencesUtil.getInstance(this);
		dayNames = getResources().getStringArray(R.array.repeat_list);

		// Playback and the one-time switch-off happen before the list is built, so the switch row
		// already shows the new state.
		if ("alarm".equals(getIntent().getStringExtra("flag"))) {
			startPlaying();
			// 不重复的闹钟只响一次
			if (sp.getInt(PreferenceConstants.REPEAT_DAYS, 0) == 0) {
				sp.saveBoolean("isOnForWake", false);
			}
		}

		list = new ArrayList<SettingInfo>();
		// Rows 0, 1 and 2 are switch, time and repeat. The click handler and the later refreshes
		// rely on these positions.
		list.add(createInfo("唤醒", "", sp.getBoolean("isOnForWake", false)));
		list.add(createInfo("时间", getTimeText(), false));
		list.add(createInfo("重复", getDaysText(), false));
		mListView = (CornerListView) findViewById(R.id.repeat_setting_list);
		mAdapter = new WakeAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 1) {
					showTimePicker();
				} else if (position == 2) {
					startActivityForResult(new Intent(WakeUpSettingActivity.this, RepeatSettingActivity.class), REQUEST_REPEAT);
				}
			}
		});
		updateAlarm();
	}

	private SettingInfo createInfo(String name, String text, boolean setting) {
		SettingInfo info = new SettingInfo();
		info.setNameWake(name);
		info.setTextWake(text);
		info.setSetting(setting);
		return info;
	}

	/**
	 * 保存唤醒开关状态，并设置或取消闹钟
	 * @param isOnForWake 开关状态
	 */
	public void saveWakeupSwitch(boolean isOnForWake) {
		sp.saveBoolean("isOnForWake", isOnForWake);
		mAdapter.notifyDataSetChanged();
		updateAlarm();
	}

	/**
	 * The picker opens in 24-hour mode at the stored time, or 07:00 if none is set. Picking a time
	 * saves it, refreshes row 1 and reschedules the alarm.
	 */
	private void showTimePicker() {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				sp.saveInt(PreferenceConstants.ALARM_HOUR, hourOfDay);
				sp.saveInt(PreferenceConstants.ALARM_MINUTE, minute);
				list.get(1).setTextWake(getTimeText());
				mAdapter.notifyDataSetChanged();
				updateAlarm();
			}
		}, sp.getInt(PreferenceConstants.ALARM_HOUR, 7), sp.getInt(PreferenceConstants.ALARM_MINUTE, 0), true).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. The list refreshes only when the preference flag says the
		// repeat days changed, and the flag is cleared so a later return does not refresh again.
		if (requestCode == REQUEST_REPEAT && sp.getBoolean(PreferenceConstants.IS_REPEAT_MODIFED, false)) {
			sp.saveBoolean(PreferenceConstants.IS_REPEAT_MODIFED, false);
			list.get(2).setTextWake(getDaysText());
			mAdapter.notifyDataSetChanged();
			updateAlarm();
		}
	}

	private String getTimeText() {
		// The defaults match the picker, giving 07:00 when nothing is stored. Hour 9 and minute 5
		// give 09:05.
		return String.format("%02d:%02d", sp.getInt(PreferenceConstants.ALARM_HOUR, 7),
				sp.getInt(PreferenceConstants.ALARM_MINUTE, 0));
	}

	/**
	 * Joins the names of the set day indices with spaces; for example, indices 0 and 4 give
	 * dayNames[0] and dayNames[4]. With no day set it gives 不重复.
	 */
	private String getDaysText() {
		int days = sp.getInt(PreferenceConstants.REPEAT_DAYS, 0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dayNames.length; i++) {
			if (DaysOfWeek.isSet(days, i)) {
				if (sb.length() > 0) sb.append(" ");
				sb.append(dayNames[i]);
			}
		}
		return sb.length() == 0 ? "不重复" : sb.toString();
	}

	/**
	 * 开关开启时把闹钟设在下一个选中日期（无重复日期时为下一次到达的时间），关闭时取消
	 */
	private void updateAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("intent_type", "wake_up");
		// FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code, so a new set
		// replaces the earlier alarm and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_WAKE_UP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (!sp.getBoolean("isOnForWake", false)) {
			am.cancel(pendingIntent);
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, sp.getInt(PreferenceConstants.ALARM_HOUR, 7));
		calendar.set(Calendar.MINUTE, sp.getInt(PreferenceConstants.ALARM_MINUTE, 0));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time already reached today, including the moment the alarm itself fires, moves to
		// tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		int days = sp.getInt(PreferenceConstants.REPEAT_DAYS, 0);
		if (days != 0) {
			// 重复日期第 0 位是周一
			for (int i = 0; i < 7 && !DaysOfWeek.isSet(days, (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7); i++) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		// RTC_WAKEUP fires once at the wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * 按播放器状态开始播放当前播放列表
	 */
	private void startPlaying() {
		LocalMediaService service = LocalMediaService.getInstance(this);
		if (service == null) {
			return;
		}
		// Idle or stopped players start from scratch, prepared or paused ones resume, and failed
		// ones restart. Any other state is left alone.
		switch (service.getMediaPlayerState()) {
		case PlayerConstants.IDLE:
		case PlayerConstants.STOPPED:
			service.doPlay();
			break;
		case PlayerConstants.PREPARED:
		case PlayerConstants.PAUSED:
			service.start();
			break;
		case PlayerConstants.FAILED:
			service.restart();
			break;
		}
	}
}
