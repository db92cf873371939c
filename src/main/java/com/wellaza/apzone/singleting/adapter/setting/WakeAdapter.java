/*
 * Shows SettingInfo entries for WakeUpSettingActivity, where entry 0 carries an on/off switch:
 * while it is on, all entries are listed, and while it is off, only entry 0. Each getView call
 * inflates a new wakeup_list row and attaches a switch listener that updates entry 0, swaps the
 * shown list and calls saveWakeupSwitch. The callback does not notify the list itself.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.activity.setting.WakeUpSettingActivity;
import com.wellaza.apzone.singleting.model.setting.SettingInfo;
import com.wellaza.apzone.singleting.view.SlipSwitch;

import java.util.ArrayList;
import java.util.List;

/***
 * 唤醒设置 列表适配器
 * @see WakeUpSettingActivity
 * 
 * */
public class WakeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<SettingInfo> list;
	private List<SettingInfo> tempList;
	private Activity activity;
	/**
	 * activity must be a WakeUpSettingActivity because the switch callback casts to it, and list
	 * must be non-empty.
	 */
	public WakeAdapter(Activity activity, List<SettingInfo> list){

		layoutInflater = LayoutInflater.from(activity);
		this.list = list;
		// When entry 0 is off, tempList is a separate one-item list, so getCount returns 1 while
		// the other entries stay in list.
		if(list.get(0).isSetting())
			tempList = list;
		else {
			tempList = new ArrayList<SettingInfo>();
			tempList.add(list.get(0));
		}
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return tempList.size();
	}

	@Override
	public Object getItem(int position) {
		return tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.wakeup_list, null);
		holder.wakegnameTextView = (TextView) convertView.findViewById(R.id.wakeup_name);
		holder.wakeTextView = (TextView) convertView.findViewById(R.id.wakeup_text);
		holder.slipSwitch = (SlipSwitch) convertView.findViewById(R.id.wakeupswitch);
		holder.slipSwitch.setImageResource(R.drawable.switch__bg_02, R.drawable.switch__bg_01,R.drawable.slip_tn_02);
		holder.slipSwitch.setStr(new String[]{"开", "关"});

		holder.nextvImageView=(ImageView)convertView.findViewById(R.id.next);


		SettingInfo info = (SettingInfo)getItem(position);
		if(info.getNameWake() !=null){
			String settingname = info.getNameWake();
			holder.wakegnameTextView.setText(settingname);
			String name = info.getTextWake();
			holder.wakeTextView.setText(name);
			// Only row 0 gets its switch shown with entry 0's state and its next arrow removed;
			// other rows keep the layout's defaults.
			if(position==0){
				holder.slipSwitch.setVisibility(View.VISIBLE);
				holder.slipSwitch.setSwitchState(info.isSetting());
				holder.nextvImageView.setVisibility(View.GONE);
			}
		}

		// Attached to every row's switch, but each listener writes only entry 0, so a toggle on
		// any row has the same effect.
		holder.slipSwitch.setOnSwitchListener(new SlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Writing entry 0 before replacing tempList keeps the on/off state in list, and
				// the one-item list holds the same entry object.
				list.get(0).setSetting(isSwitchOn);
				if(isSwitchOn)
					tempList = list;
				else {
					tempList = new ArrayList<SettingInfo>();
					tempList.add(list.get(0));
				}

				((WakeUpSettingActivity)activity).saveWakeupSwitch(isSwitchOn);
			}
		});
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder{
		//名字
		TextView wakegnameTextView;
		//阐述
		TextView wakeTextView;
		ImageView nextvImageView;
		SlipSwitch slipSwitch;
	}
}
