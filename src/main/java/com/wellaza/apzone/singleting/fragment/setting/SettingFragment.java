/*
 * Builds the settings screen from three rounded lists: an alarm list whose rows open the wake-up
 * and timed-stop screens, a storage row titled for download and cache space, and an about list
 * that opens the about and help screens. Row clicks are handled by position, so the order of the
 * title arrays decides which screen each row opens. onResume refreshes the storage row so its
 * figure is recounted after returning from other screens.
 */
package com.wellaza.apzone.singleting.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.setting.AboutActivity;
import com.wellaza.apzone.singleting.activity.setting.HelpActivity;
import com.wellaza.apzone.singleting.activity.setting.PlanTerminateActivity;
import com.wellaza.apzone.singleting.activity.setting.WakeUpSettingActivity;
import com.wellaza.apzone.singleting.adapter.setting.AboutSettingAdapter;
import com.wellaza.apzone.singleting.adapter.setting.AlarmAdapter;
import com.wellaza.apzone.singleting.adapter.setting.NetAdapter;
import com.wellaza.apzone.singleting.fragment.BaseFragment;
import com.wellaza.apzone.singleting.view.setting.CornerListView;

/**
 * 设置
 * 唤醒、定时关闭；下载及缓存占用空间；关于、帮助
 */
public class SettingFragment extends BaseFragment {

	private CornerListView alarmListView;
	private CornerListView netListView;
	private CornerListView aboutListView;
	/**
	 * Kept as a field, unlike the other two adapters, so that onResume can refresh it.
	 */
	private NetAdapter netAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentBaseContainerView = inflater.inflate(R.layout.fra_setting, container, false);
		return fragmentBaseContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleText("设置");
		alarmListView = (CornerListView) findViewById(R.id.setting_alarm_list);
		netListView = (CornerListView) findViewById(R.id.setting_net_list);
		aboutListView = (CornerListView) findViewById(R.id.setting_about_list);

		// Row 0 is the wake-up entry and row 1 the sleep delay entry; the click listener below
		// depends on this order.
		alarmListView.setAdapter(new AlarmAdapter(mCon, new String[]{"唤醒", getString(R.string.sleep_delay_title)}));
		netAdapter = new NetAdapter(mCon, new String[]{"下载及缓存占用"});
		netListView.setAdapter(netAdapter);
		aboutListView.setAdapter(new AboutSettingAdapter(mCon, new String[]{getString(R.string.setting_about), getString(R.string.setting_help)}));

		alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position other than 0 opens the timed-stop screen, so a third row added to
				// this list would open it as well.
				if (position == 0) {
					startActivity(new Intent(mCon, WakeUpSettingActivity.class));
				} else {
					startActivity(new Intent(mCon, PlanTerminateActivity.class));
				}
			}
		});
		aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the about title and any other position opens help, matching the
				// order of the array given to AboutSettingAdapter.
				if (position == 0) {
					startActivity(new Intent(mCon, AboutActivity.class));
				} else {
					startActivity(new Intent(mCon, HelpActivity.class));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新统计占用空间
		if (netAdapter != null) {
			netAdapter.notifyDataSetChanged();
		}
	}
}
