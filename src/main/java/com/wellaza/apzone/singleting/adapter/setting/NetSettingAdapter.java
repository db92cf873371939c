/*
 * Shows a list of SettingInfo entries, each row with its getNameWake text and a flag icon that
 * appears only when the entry's isSetting is true. Each getView call inflates a new wakeup_list
 * row rather than recycling one.
 */
package com.wellaza.apzone.singleting.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaza.apzone.singleting.R;
import com.wellaza.apzone.singleting.model.setting.SettingInfo;

import java.util.List;

public class NetSettingAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<SettingInfo>list;


	public NetSettingAdapter(Context context,List<SettingInfo>list) {
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Reads the list's size on each call, so changes made to the passed list appear once the
		// adapter is notified.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.wakeup_list, null);
		holder.settingnameTextView = (TextView) convertView.findViewById(R.id.wakeup_name);
		holder.flagImageView=(ImageView)convertView.findViewById(R.id.next);


		SettingInfo info = (SettingInfo)getItem(position);
		// A null name leaves the row with the layout's default text.
		if(info.getNameWake() !=null){
			String settingname = info.getNameWake();
			holder.settingnameTextView.setText(settingname);
		}
		// INVISIBLE rather than GONE keeps the flag's space in the layout whether or not it shows.
		if(info.isSetting()){
			holder.flagImageView.setVisibility(View.VISIBLE);
			holder.flagImageView.setImageResource(R.drawable.issetting_flag);
		} else {
			holder.flagImageView.setVisibility(View.INVISIBLE);
		}
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder{
		ImageView settingImageView;
		TextView settingnameTextView;
		TextView intrTextView;
		ImageView flagImageView;
	}
}
